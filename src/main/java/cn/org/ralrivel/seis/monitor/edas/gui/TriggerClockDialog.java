/*
 * Shows and edits the digitizer's clock trigger settings: a repeat flag, a trigger time, a trigger
 * interval and an event length. Construction builds a vertical stack of one-row panels with Set,
 * Get and Cancel buttons at the bottom, then calls toGUI to fill the controls from the
 * TRIGGER_CLOCK frame inquired through the IO object of Controler.edas24Client. Set runs toModel,
 * which parses the controls into a new TRIGGER_CLOCK and sends it with config; Get rereads and
 * Cancel disposes. Trigger times travel as whole seconds since the Unix epoch and are shown in the
 * JVM's default time zone, and errors are reported on the owner, cast to EdasFrame.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import cn.org.ralrivel.liss.port.edas.Edas24IPIO;
import cn.org.ralrivel.seis.monitor.edas.Controler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class TriggerClockDialog extends JDialog {
    static Logger logger = Logger.getLogger(TriggerClockDialog.class);
    JPanel panel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    Box vbox1 = Box.createVerticalBox();
    JPanel jPanel1 = new JPanel();
    JButton jButtonCancel = new JButton();
    JButton jButtonGet = new JButton();
    JButton jButtonSet = new JButton();
    JPanel jPanel2 = new JPanel();
    JPanel jPanel3 = new JPanel();
    JPanel jPanel4 = new JPanel();
    JPanel jPanel5 = new JPanel();
    JPanel jPanel7 = new JPanel();
    JLabel jLabel1 = new JLabel();
    JComboBox jComboBoxSensor = new JComboBox();
    JCheckBox jCheckBox1 = new JCheckBox();
    JLabel jLabel2 = new JLabel();
    JTextField jTextFieldTime = new JTextField();
    JLabel jLabel3 = new JLabel();
    JLabel jLabel5 = new JLabel();
    JTextField jTextFieldInterval = new JTextField();
    JTextField jTextFieldLength = new JTextField();
    GridLayout gridLayout1 = new GridLayout();
    GridLayout gridLayout3 = new GridLayout();
    GridLayout gridLayout4 = new GridLayout();
    GridLayout gridLayout5 = new GridLayout();
    GridLayout gridLayout6 = new GridLayout();

    public TriggerClockDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            jbInit();
            pack();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Loads the current settings once the layout exists, even if building it threw; toGUI
        // catches its own errors.
        toGUI();
    }

    public TriggerClockDialog() {
        this(new Frame(), "TriggerClockDialog", false);
    }

    private void jbInit() throws Exception {
        // Replaces the box created by the field initializer; only this new box is placed in
        // panel1.
        vbox1 = Box.createVerticalBox();
        panel1.setLayout(borderLayout1);
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new
                                        TriggerClockDialog_jButtonCancel_actionAdapter(this));
        jButtonGet.setText("Get");
        jButtonGet.addActionListener(new
                                     TriggerClockDialog_jButtonGet_actionAdapter(this));
        jButtonSet.setText("Set");
        jButtonSet.addActionListener(new
                                     TriggerClockDialog_jButtonSet_actionAdapter(this));
        jLabel1.setText("Sensor: ");
        jCheckBox1.setText("Repeat Trigger");
        jLabel2.setText("Trigger Time: ");
        // Placeholder in the pattern toModel parses, kept only if toGUI cannot load the device's
        // value.
        jTextFieldTime.setText("1970-01-01 00:00:00");
        jLabel3.setText("Trigger Interval(Sec): ");
        jLabel5.setText("Event Length(Sec): ");
        // Until toGUI succeeds the interval holds only spaces, and since Short.parseShort does not
        // trim, pressing Set then reports a NumberFormatException.
        jTextFieldInterval.setText("         ");
        jPanel7.setLayout(gridLayout1);
        jPanel5.setLayout(gridLayout3);
        jPanel4.setLayout(gridLayout4);
        jPanel2.setLayout(gridLayout5);
        jPanel3.setLayout(gridLayout6);
        getContentPane().add(panel1);
        // Row panels stack in the vertical box in add order: sensor, repeat flag, time, interval,
        // length.
        panel1.add(vbox1, BorderLayout.CENTER);
        vbox1.add(jPanel2);
        jPanel2.add(jLabel1);
        jComboBoxSensor.setModel(new DefaultComboBoxModel(new String[] {
                                 "Sensor A"}));
        jPanel2.add(jComboBoxSensor);
        vbox1.add(jPanel3);
        jPanel3.add(jCheckBox1);
        vbox1.add(jPanel4);
        jPanel4.add(jLabel2);
        jPanel4.add(jTextFieldTime);
        vbox1.add(jPanel5);
        jPanel5.add(jLabel3);
        jPanel5.add(jTextFieldInterval);
        vbox1.add(jPanel7);
        jPanel7.add(jLabel5);
        jPanel7.add(jTextFieldLength);
        panel1.add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(jButtonSet);
        jPanel1.add(jButtonGet);
        jPanel1.add(jButtonCancel);
    }

    private void toGUI() {
        Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
        try {
            // 145: clock trigger frame
            Edas24IPIO.Frame frm = edasIO.inquire(0, Edas24IPIO.Header.TRIGGER_CLOCK);
            // A missing reply is only warned about and leaves the controls and the owner's GUI as
            // they were.
            if (frm == null) {
                EdasFrame frame = (EdasFrame) this.getOwner();
                frame.warnStatusBar("Get Clock Trigger info failt!");
                return;
            }
            Edas24IPIO.TRIGGER_CLOCK clockTrigger = (Edas24IPIO.TRIGGER_CLOCK)
                    frm.body;

            // Any nonzero repeat value ticks the box; toModel writes it back as exactly 1.
            if (clockTrigger.repeat.get() == 0) {
                jCheckBox1.setSelected(false);
            }
            else {
                jCheckBox1.setSelected(true);
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The stored seconds are widened to long before multiplying by 1000, so a value such
            // as 2,000,000,000 s (2e12 ms) does not overflow int; formatting uses the default time
            // zone, so 0 shows as 1970-01-01 00:00:00 only where that zone is UTC.
            jTextFieldTime.setText(sdf.format(new java.util.Date( (long)clockTrigger.
                    triggerTime.get() * 1000L)));
            jTextFieldInterval.setText(clockTrigger.timeInterval.get() + "");
            jTextFieldLength.setText(clockTrigger.eventLen.get() + "");
        }
        catch (IOException ex) {
            logger.warn(ex.getMessage(), ex);
            EdasFrame frame = (EdasFrame) this.getOwner();
            frame.warnStatusBar("IOException: " + ex.getMessage());

        }
        catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
            EdasFrame frame = (EdasFrame) this.getOwner();
            frame.warnStatusBar("Exception: " + ex.getMessage());
            frame.enableGUI(false);
        }
    }

    private void toModel() {
        Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
        try {
            Edas24IPIO.TRIGGER_CLOCK clockTrigger = new Edas24IPIO.
                    TRIGGER_CLOCK();
            int repeat = jCheckBox1.isSelected() ? 1 : 0;

            clockTrigger.repeat.set((short) repeat);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Parses in the same default time zone as toGUI, so a shown time round-trips;
            // milliseconds are divided by 1000 and truncated, and lenient parsing rolls
            // out-of-range fields over, e.g. month 13 into January of the next year.
            clockTrigger.triggerTime.set((int) (sdf.parse(
                    jTextFieldTime.getText()).getTime() / 1000));
            // Interval must fit in a short (at most 32767 seconds) and length in an int; otherwise
            // NumberFormatException is reported on the status bar by the format catch.
            clockTrigger.timeInterval.set(Short.parseShort(jTextFieldInterval.
                    getText()));
            clockTrigger.eventLen.set(Integer.parseInt(jTextFieldLength.
                                                       getText()));
            Edas24IPIO.Frame retFrm = edasIO.config(0, Edas24IPIO.Header.TRIGGER_CLOCK,
                    clockTrigger);
            // A null result from config is treated as failure: warn and return.
            if (retFrm == null) {
                EdasFrame frame = (EdasFrame) this.getOwner();
                frame.warnStatusBar("Set Clock Trigger info failt!");
                return;
            }
        }
        catch (ParseException pEx) {
            logger.warn(pEx.getMessage(), pEx);
            EdasFrame frame = (EdasFrame) this.getOwner();
            frame.warnStatusBar("ParseException: " + pEx.getMessage());
        }
        catch (NumberFormatException nfEx) {
            logger.warn(nfEx.getMessage(), nfEx);
            EdasFrame frame = (EdasFrame) this.getOwner();
            frame.warnStatusBar("Exception: " + nfEx.getMessage());
        }
        catch (IOException ex) {
            // I/O and any other failures warn and then disable the owner's GUI.
            logger.warn(ex.getMessage(), ex);
            EdasFrame frame = (EdasFrame) this.getOwner();
            frame.warnStatusBar("IOException: " + ex.getMessage());
            frame.enableGUI(false);
        }
        catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
            EdasFrame frame = (EdasFrame) this.getOwner();
            frame.warnStatusBar("Exception: " + ex.getMessage());
            frame.enableGUI(false);
        }
    }

    /**
     * Rereads the device settings, overwriting unsent edits when the read succeeds.
     */
    public void jButtonGet_actionPerformed(ActionEvent e) {
        toGUI();
    }

    public void jButtonSet_actionPerformed(ActionEvent e) {
        toModel();
    }

    public void jButtonCancel_actionPerformed(ActionEvent e) {
        this.dispose();
    }

}
