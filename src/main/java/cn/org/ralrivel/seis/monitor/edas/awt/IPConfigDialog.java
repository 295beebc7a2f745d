/*
 * Lets the user read and change the device's IP address, netmask and gateway through
 * Controler.edas24Client. On creation the dialog lays out three label/field rows above the Set,
 * Get and Cancel buttons, then calls toGUI to fill the fields from an IP inquiry. Set asks for
 * confirmation in a modal ConfirmDialog and sends the edited fields with toModel only if the user
 * agrees; it closes the dialog either way. Get reloads from the device and discards edits, and
 * Cancel closes without sending.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import cn.org.ralrivel.liss.port.edas.Edas24IPIO;
import cn.org.ralrivel.seis.monitor.edas.Controler;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;

import org.apache.log4j.Logger;

public class IPConfigDialog extends Dialog {
    static Logger logger = Logger.getLogger(IPConfigDialog.class);
    Panel panel1 = new Panel();
    BorderLayout borderLayout1 = new BorderLayout();
    Panel vbox1 = new Panel();
    Panel jPanel1 = new Panel();
    Button jButtonCancel = new Button();
    Button jButtonGet = new Button();
    Button jButtonSet = new Button();
    Panel jPanel4 = new Panel();
    Panel jPanel5 = new Panel();
    Panel jPanel6 = new Panel();
    Label jLabel2 = new Label();
    TextField jTextFieldIPAddress = new TextField();
    Label jLabel3 = new Label();
    Label jLabel4 = new Label();
    TextField jTextFieldNetmask = new TextField();
    TextField jTextFieldGateway = new TextField();
    GridLayout gridLayout2 = new GridLayout();
    GridLayout gridLayout3 = new GridLayout();
    GridLayout gridLayout4 = new GridLayout();

    /**
     * As with layout errors, inquiry failures in toGUI are only logged, so the dialog still opens,
     * with empty or space-filled fields, when the device cannot be reached.
     */
    public IPConfigDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        try {
            enableEvents(AWTEvent.WINDOW_EVENT_MASK);
            jbInit();
            pack();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        toGUI();
    }

    public IPConfigDialog() {
        this(new Frame(), "IPConfigDialog", false);
    }

    private void jbInit() throws Exception {
        panel1.setLayout(borderLayout1);
        jButtonCancel.setLabel("Cancel");
        jButtonCancel.addActionListener(new IPConfigDialog_jButtonCancel_actionAdapter(this));
        jButtonGet.setLabel("Get");
        jButtonGet.addActionListener(new IPConfigDialog_jButtonGet_actionAdapter(this));
        jButtonSet.setLabel("Set");
        jButtonSet.addActionListener(new IPConfigDialog_jButtonSet_actionAdapter(this));
        jLabel2.setText("IP Address:");
        jLabel3.setText("Netmask: ");
        jLabel4.setText("Gateway: ");
        // These space strings stay in the fields if toGUI's inquiry fails; a successful inquiry
        // replaces them.
        jTextFieldNetmask.setText("         ");
        jTextFieldGateway.setText("        ");
        // A no-argument GridLayout puts every component in one row, so each row panel shows its
        // label and field side by side at equal width.
        jPanel6.setLayout(gridLayout2);
        jPanel5.setLayout(gridLayout3);
        jPanel4.setLayout(gridLayout4);
        // Dialog uses BorderLayout by default, so adding without a constraint places panel1 in the
        // center.
        add(panel1);
        panel1.add(vbox1, BorderLayout.CENTER);

        vbox1.add(jPanel4);
        jPanel4.add(jLabel2);
        jPanel4.add(jTextFieldIPAddress);

        // This is set after jPanel4 is already added, but GridLayout reads the component list only
        // when laying out, so all three row panels still stack top to bottom in add order.
        vbox1.setLayout(new GridLayout(3, 1));
        vbox1.add(jPanel5);
        jPanel5.add(jLabel3);
        jPanel5.add(jTextFieldNetmask);

        vbox1.add(jPanel6);
        jPanel6.add(jLabel4);
        jPanel6.add(jTextFieldGateway);


        panel1.add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(jButtonSet);
        jPanel1.add(jButtonGet);
        jPanel1.add(jButtonCancel);
    }

    protected void processWindowEvent(WindowEvent windowEvent) {
        if (windowEvent.getID() == WindowEvent.WINDOW_CLOSING) {
            dispose();
        }
        super.processWindowEvent(windowEvent);
    }

    /**
     * Centres dlg over this dialog using its screen position, which getLocationOnScreen gives only
     * while this dialog is showing; dlg's size is read before dlg.pack(). Forcing modal makes
     * setVisible block until dlg closes, so the caller can read its result right after this
     * returns.
     */
    public void showDialog(Dialog dlg) {
        Dimension dlgSize = dlg.getSize();
        Dimension frmSize = getSize();
        Point loc = getLocationOnScreen();
        dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x,
                (frmSize.height - dlgSize.height) / 2 + loc.y);
        dlg.setModal(true);
        dlg.pack();
        dlg.setVisible(true);
    }

    /**
     * Unlike toModel, failures here are only logged, so the fields keep their previous text and
     * the user sees no message.
     */
    private void toGUI() {
        Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
        try {
            Edas24IPIO.Frame frm = edasIO.inquire(0x00, Edas24IPIO.Header.IP);
            Edas24IPIO.IP info = (Edas24IPIO.IP) frm.body;
            jTextFieldIPAddress.setText(info.ip.get());
            jTextFieldNetmask.setText(info.mask.get());
            jTextFieldGateway.setText(info.gw.get());
        } catch (IOException ioEx) {
            logger.warn(ioEx.getMessage(), ioEx);
        } catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
        }
    }

    /**
     * Sends the three field strings unchanged as a 0xd0 config; failures are logged and shown on
     * the owner's status bar.
     */
    private void toModel() {
        Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
        try {
            Edas24IPIO.IP info = new Edas24IPIO.IP();
            info.ip.set(jTextFieldIPAddress.getText());
            info.mask.set(jTextFieldNetmask.getText());
            info.gw.set(jTextFieldGateway.getText());
            edasIO.config(0x00, Edas24IPIO.Header.IP, info);
        } catch (IOException ioEx) {
            logger.warn(ioEx.getMessage(), ioEx);
            ((EdasFrame) getOwner()).warnStatusBar("IOException: " + ioEx.getMessage());
        } catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
            ((EdasFrame) getOwner()).warnStatusBar("Exception: " + ex.getMessage());
        }
    }

    /**
     * Overwrites any unsent edits with the values the device currently reports.
     */
    public void jButtonGet_actionPerformed(ActionEvent e) {
        toGUI();
    }

    public void jButtonSet_actionPerformed(ActionEvent e) {
        // showDialog blocks until the confirmation closes, so isokay is read only after the user
        // answers; dispose runs whether the user confirmed, declined or toModel failed.
        ConfirmDialog dialog = new ConfirmDialog(this, "Config IP?", "Use new IP after restarted, Are you sure?");
        showDialog(dialog);
        if (dialog.isokay) {
            toModel();
        }
        dispose();
    }

    public void jButtonCancel_actionPerformed(ActionEvent e) {
        dispose();
    }
}
