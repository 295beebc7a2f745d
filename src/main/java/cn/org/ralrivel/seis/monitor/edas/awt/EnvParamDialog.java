/*
 * Dialog that asks the device behind Controler.edas24Client for voltage and temperature readings
 * and shows them in read-only fields. The constructor lays out the widgets, then calls toGUI,
 * which runs both inquiries and writes scaled values into the fields. The Get button repeats that
 * query, while Cancel and the window's close button dispose the dialog. When a query fails, toGUI
 * reports to the owning EdasFrame's status bar and disables that frame's GUI instead of throwing.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import cn.org.ralrivel.liss.port.edas.Edas24IPIO;
import cn.org.ralrivel.seis.monitor.edas.Controler;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;

import org.apache.log4j.Logger;

public class EnvParamDialog extends Dialog {
    static Logger logger = Logger.getLogger(EnvParamDialog.class);
    Panel panel1 = new Panel();
    BorderLayout borderLayout1 = new BorderLayout();
    Panel jPanel1 = new Panel();
    Button jButtonCancel = new Button();
    Button jButtonGet = new Button();
    Panel jPanel2 = new Panel();
    Panel jPanel3 = new Panel();
    Panel jPanel4 = new Panel();
    Panel jPanel5 = new Panel();
    Label jLabel1 = new Label();
    Label jLabel2 = new Label();
    TextField jTextFieldBattery = new TextField();
    Label jLabel3 = new Label();
    TextField jTextFieldInternal = new TextField();
    GridLayout gridLayout3 = new GridLayout();
    GridLayout gridLayout4 = new GridLayout();
    GridLayout gridLayout5 = new GridLayout();
    GridLayout gridLayout6 = new GridLayout();
    Panel vbox2 = new Panel();
    Label jLabel4 = new Label();
    TextField jTextFieldTemp = new TextField();
    TextField jTextFieldExternal = new TextField();
    /**
     * The owner must be an EdasFrame, since toGUI's error path casts getOwner() to one.
     * enableEvents lets processWindowEvent see window events without a listener. A layout failure
     * is only printed, and toGUI still runs afterward, so the device is queried even then.
     */
    public EnvParamDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        try  {
            enableEvents(AWTEvent.WINDOW_EVENT_MASK);
            jbInit();
            pack();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        toGUI();
    }

    /**
     * Creates a non-modal dialog whose owner is a new Frame that is never shown.
     */
    public EnvParamDialog() {
        this(new Frame(), "EnvParamDialog", false);
    }

    private void jbInit() throws Exception {
        panel1.setLayout(borderLayout1);
        jButtonCancel.setLabel("Cancel");
        jButtonCancel.addActionListener(new
                                        EnvParamDialog_jButtonCancel_actionAdapter(this));
        jButtonGet.setLabel("Get");
        jButtonGet.addActionListener(new
                                     EnvParamDialog_jButtonGet_actionAdapter(this));
        jLabel1.setText("External Voltage:");
        jLabel2.setText("Battery Voltage");
        jLabel3.setText("Temperature:");
        jTextFieldInternal.setEditable(false);
        // Nine spaces give this field a preferred width before pack(). vbox2's grid makes every
        // row as wide as the widest one, so the other rows widen too.
        jTextFieldInternal.setText("         ");
        jPanel5.setLayout(gridLayout3);
        jPanel4.setLayout(gridLayout4);
        jPanel2.setLayout(gridLayout5);
        jPanel3.setLayout(gridLayout6);
        jLabel4.setText("Internal Voltage:");
        jTextFieldTemp.setEditable(false);
        jTextFieldExternal.setEditable(false);
        jTextFieldBattery.setEditable(false);
        this.add(panel1);
        jPanel2.add(jLabel1);
        jPanel2.add(jTextFieldExternal);
        // Rows appear in the order they are added to vbox2: internal, battery, external, then
        // temperature. Each row panel's default GridLayout places its label and field side by side
        // in equal halves.
        vbox2.setLayout(new GridLayout(4, 1));
        vbox2.add(jPanel3);
        jPanel3.add(jLabel4);
        jPanel3.add(jTextFieldInternal);
        vbox2.add(jPanel4);
        vbox2.add(jPanel2);
        jPanel4.add(jLabel2);
        jPanel4.add(jTextFieldBattery);
        vbox2.add(jPanel5);
        jPanel5.add(jLabel3);
        jPanel5.add(jTextFieldTemp);
        panel1.add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(jButtonGet);
        jPanel1.add(jButtonCancel);
        panel1.add(vbox2, BorderLayout.CENTER);
    }

    protected void processWindowEvent(WindowEvent windowEvent) {
        // Disposing before calling super still lets registered WindowListeners receive the closing
        // event.
        if (windowEvent.getID() == WindowEvent.WINDOW_CLOSING) {
            dispose();
        }
        super.processWindowEvent(windowEvent);
    }

    private void toGUI() {
        // Both inquiries run on the calling thread, which blocks until each one returns.
        Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
        try {
            // 130: voltage inquiry, 131: temperature inquiry
            Edas24IPIO.Frame frm = edasIO.inquire(0, Edas24IPIO.Header.VOLTAGE);
            Edas24IPIO.VOLTAGE vol = (Edas24IPIO.VOLTAGE)frm.body;
            // Readings are divided by 10.0, so a raw 125 displays as "12.5 V".
            jTextFieldExternal.setText(vol.extVol.get() / 10.0 + " V");
            jTextFieldBattery.setText(vol.battVol.get() / 10.0 + " V");
            jTextFieldInternal.setText(vol.intVol.get() / 10.0 + " V");
            // If this second inquiry fails, the voltage fields keep the values just written, and
            // the temperature field keeps its previous text.
            frm = edasIO.inquire(0, Edas24IPIO.Header.TEMPERATURE);
            Edas24IPIO.TEMPERATURE temp = (Edas24IPIO.TEMPERATURE)frm.body;
            // Scaled the same way: a raw 253 displays as 25.3 followed by the unit suffix.
            jTextFieldTemp.setText(temp.temp.get() / 10.0 + " \ufffd\ufffd\ufffd");
        } catch (IOException ioEx) {
            logger.warn(ioEx.getMessage(), ioEx);
            EdasFrame frame = (EdasFrame) getOwner();
            frame.warnStatusBar("IOException: " + ioEx.getMessage());
            frame.enableGUI(false);
        } catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
            EdasFrame frame = (EdasFrame) getOwner();
            frame.warnStatusBar("Exception: " + ex.getMessage());
            frame.enableGUI(false);
        }
    }

    /**
     * Re-reads both values from the device. The dialog stays open even if the query fails.
     */
    public void jButtonGet_actionPerformed(ActionEvent e) {
        toGUI();
    }

    /**
     * Same effect as closing the window.
     */
    public void jButtonCancel_actionPerformed(ActionEvent e) {
        dispose();
    }
}
