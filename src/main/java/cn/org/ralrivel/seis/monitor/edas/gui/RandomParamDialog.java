/*
 * Shows and edits the random-signal calibration settings of the device reached through
 * Controler.edas24Client. On construction and on Get, toGUI queries a RANDOM_PARAM frame and
 * copies its fields into the controls. On Set, toModel parses the controls into a new RANDOM_PARAM
 * and sends it with config. Cancel only disposes the dialog. Failures are logged and reported on
 * the owner, which is cast to EdasFrame; input errors only warn, while I/O and other failures also
 * disable the owner's controls.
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
import java.util.Date;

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

/**
 * <p>Title: 随机信号标定参数配置</p>
 */
public class RandomParamDialog extends JDialog {
    /**
     * Shared by every instance; each failure in toGUI or toModel is logged here at warn level,
     * with its stack trace, before it is shown on the status bar.
     */
    static Logger logger = Logger.getLogger(RandomParamDialog.class);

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
    JPanel jPanel6 = new JPanel();
    JPanel jPanel7 = new JPanel();
    JLabel jLabel1 = new JLabel();
    JComboBox jComboBoxSensor = new JComboBox();
    /**
     * Checked when the device's timeSwitch is nonzero, and written back as 1 or 0, so any nonzero
     * value that is read is sent back as 1.
     */
    JCheckBox jCheckBox1 = new JCheckBox();
    JLabel jLabel2 = new JLabel();
    /**
     * Read and written with the pattern yyyy-MM-dd HH:mm:ss in the JVM's default time zone, so the
     * text must match that pattern exactly for Set to send anything.
     */
    JTextField jTextFieldTime = new JTextField();
    JLabel jLabel3 = new JLabel();
    JLabel jLabel4 = new JLabel();
    JLabel jLabel5 = new JLabel();
    JTextField jTextFieldInterval = new JTextField();
    JTextField jTextFieldAmp = new JTextField();
    JTextField jTextFieldWidth = new JTextField();
    GridLayout gridLayout1 = new GridLayout();
    GridLayout gridLayout2 = new GridLayout();
    GridLayout gridLayout3 = new GridLayout();
    GridLayout gridLayout4 = new GridLayout();
    GridLayout gridLayout5 = new GridLayout();
    GridLayout gridLayout6 = new GridLayout();
    JPanel jPanel8 = new JPanel();
    JPanel jPanel9 = new JPanel();
    JLabel jLabel6 = new JLabel();
    JLabel jLabel7 = new JLabel();
    GridLayout gridLayout7 = new GridLayout();
    GridLayout gridLayout8 = new GridLayout();
    /**
     * Parsed as a short on Set, so it must hold a whole number with no surrounding spaces.
     */
    JTextField jTextFieldRepeatTimes = new JTextField();
    /**
     * Offers the choices 0, 1 and 2, so the selected index equals the shown value and is what the
     * device's signalFlag holds.
     */
    JComboBox jScrollBarSignalFlag = new JComboBox();


    /**Construct the dialog*/
    public RandomParamDialog(Frame owner, String title, boolean modal) {
        // Lays out the controls and sizes the dialog with pack, then fills them from the device;
        // toGUI sits outside the try, so it still runs if the layout throws.
        super(owner, title, modal);
        try {
            this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            jbInit();
            pack();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        toGUI();
    }
    /**Construct the dialog*/
    public RandomParamDialog() {
        this(new Frame(), "RandomParamDialog", false);
    }
    /**Component initialization*/
    private void jbInit() throws Exception{
        // Stacks one row per setting in a vertical box, with the Set, Get and Cancel buttons along
        // the bottom. Each row is a panel whose default GridLayout splits it evenly between a
        // label and its control. Each button forwards to its handler through an adapter.
        vbox1 = Box.createVerticalBox();
        panel1.setLayout(borderLayout1);
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new RandomParamDialog_jButtonCancel_actionAdapter(this));
        jButtonGet.setText("Get");
        jButtonGet.addActionListener(new RandomParamDialog_jButtonGet_actionAdapter(this));
        jButtonSet.setText("Set");
        jButtonSet.addActionListener(new RandomParamDialog_jButtonSet_actionAdapter(this));
        jLabel1.setText("Sensor: ");
        jCheckBox1.setText("Repeat Calibration");
        jLabel2.setText("Cali Time: ");
        jTextFieldTime.setText("1970-01-01 00:00:00");
        jLabel3.setText("Cali Interval(Hour): ");
        jLabel4.setToolTipText("");
        jLabel4.setText("Amplitude: ");
        jLabel5.setText("Random Width(Sec): ");
        jTextFieldInterval.setText("         ");
        jTextFieldAmp.setText("        ");
        jPanel7.setLayout(gridLayout1);
        jPanel6.setLayout(gridLayout2);
        jPanel5.setLayout(gridLayout3);
        jPanel4.setLayout(gridLayout4);
        jPanel2.setLayout(gridLayout5);
        jPanel3.setLayout(gridLayout6);
        jLabel6.setText("Signal Flag: ");
        jLabel7.setText("Repeat Times: ");
        jPanel8.setLayout(gridLayout7);
        jPanel9.setLayout(gridLayout8);
        jScrollBarSignalFlag.setModel(new DefaultComboBoxModel(new String[] {"0", "1", "2"}));
        this.getContentPane().add(panel1);
        panel1.add(vbox1, BorderLayout.CENTER);
        vbox1.add(jPanel2);
        jPanel2.add(jLabel1);
        jComboBoxSensor.setModel(new DefaultComboBoxModel(new String[] {"Sensor A"}));
        jPanel2.add(jComboBoxSensor);
        vbox1.add(jPanel3);
        jPanel3.add(jCheckBox1);
        vbox1.add(jPanel4);
        jPanel4.add(jLabel2);
        jPanel4.add(jTextFieldTime);
        vbox1.add(jPanel5);
        jPanel5.add(jLabel3);
        jPanel5.add(jTextFieldInterval);
        vbox1.add(jPanel6);
        jPanel6.add(jLabel4);
        jPanel6.add(jTextFieldAmp);
        vbox1.add(jPanel7);
        jPanel7.add(jLabel5);
        jPanel7.add(jTextFieldWidth);
        vbox1.add(jPanel8);
        jPanel8.add(jLabel6);
        jPanel8.add(jScrollBarSignalFlag);
        vbox1.add(jPanel9);
        jPanel9.add(jLabel7);
        jPanel9.add(jTextFieldRepeatTimes);
        panel1.add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(jButtonSet);
        jPanel1.add(jButtonGet);
        jPanel1.add(jButtonCancel);
    }

    /**
     * 从采集器获取信息并显示到对话框.
     *
     */
    private void toGUI(){
        Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
        try {
            Edas24IPIO.Frame frm = edasIO.inquire(0, Edas24IPIO.Header.RANDOM_PARAM);
            // The body is cast to RANDOM_PARAM because that header was requested; a body of
            // another type throws ClassCastException, which the general catch handles.
            Edas24IPIO.RANDOM_PARAM info = (Edas24IPIO.RANDOM_PARAM)frm.body;
            if (info.timeSwitch.get() == 0)
                jCheckBox1.setSelected(false);
            else
                jCheckBox1.setSelected(true);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // calTime counts seconds, and multiplying by 1000L works in long, so the millisecond
            // value cannot overflow int. For example, 3600 becomes 3,600,000 ms, one hour after
            // the epoch, shown in the default time zone.
            jTextFieldTime.setText(sdf.format(new Date(info.calTime.get() * 1000L)));
            jTextFieldAmp.setText( "" + info.amplitude.get());

            // The device stores width in tenths of a second, so it is shown divided by 10 with
            // one decimal; for example, 25 becomes "2.5".
            jTextFieldWidth.setText("" + info.width.get()/10.0);
            // setSelectedIndex throws IllegalArgumentException for a value outside 0 to 2; the
            // general catch reports it, and the repeat-times field is left unchanged.
            jScrollBarSignalFlag.setSelectedIndex(info.signalFlag.get());
            jTextFieldRepeatTimes.setText("" + info.iteration.get());
        } catch (IOException ioEx) {
            logger.warn(ioEx.getMessage(), ioEx);
            // Both catches here disable the owner's controls, unlike the input-error catches in
            // toModel.
            EdasFrame frame = (EdasFrame)getOwner();
            frame.warnStatusBar("IOException: " + ioEx.getMessage());
            frame.enableGUI(false);
        } catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
            EdasFrame frame = (EdasFrame)getOwner();
            frame.warnStatusBar("Exception: " + ex.getMessage());
            frame.enableGUI(false);
        }
    }

    /**
     * 从对话框获取用户输入的配置信息并设置监控参数.
     *
     */
    private void toModel(){
        // Parses every control in turn and calls config last, so the first bad field aborts before
        // anything reaches the device.
        Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
        try {
            Edas24IPIO.RANDOM_PARAM info = new Edas24IPIO.RANDOM_PARAM();
            int iTmp = jCheckBox1.isSelected() ? 1 : 0;
            info.timeSwitch.set((short)iTmp);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Seconds since the epoch in local time. A parse failure throws ParseException, which
            // the format catch reports on the status bar, and nothing is sent.
            info.calTime.set( (int) (sdf.parse(jTextFieldTime.getText()).getTime() / 1000));
            // Short.parseShort accepts only a whole number from -32768 to 32767 with no
            // surrounding spaces; anything else throws NumberFormatException.
            info.amplitude.set(Short.parseShort(jTextFieldAmp.getText()));
            // Converts seconds back to rounded tenths for the device. The result is cast to short,
            // so inputs above 3276.7 wrap around; for example, 5 becomes 50.
            info.width.set((short)Math.round(Double.parseDouble(jTextFieldWidth.getText()) * 10));

            info.signalFlag.set((short)jScrollBarSignalFlag.getSelectedIndex());
            info.iteration.set(Short.parseShort(jTextFieldRepeatTimes.getText()));
            // Uses the same header and first argument as the query in toGUI.
            edasIO.config(0, Edas24IPIO.Header.RANDOM_PARAM, info);
        } catch (ParseException pEx) {
            logger.warn(pEx.getMessage(), pEx);
            EdasFrame frame = (EdasFrame)getOwner();
            frame.warnStatusBar("ParseException: " + pEx.getMessage());
        } catch (NumberFormatException nfEx) {
            logger.warn(nfEx.getMessage(), nfEx);
            EdasFrame frame = (EdasFrame)getOwner();
            frame.warnStatusBar("Exception: " + nfEx.getMessage());
        } catch (IOException ioEx) {
            logger.warn(ioEx.getMessage(), ioEx);
            EdasFrame frame = (EdasFrame)getOwner();
            frame.warnStatusBar("IOException: " + ioEx.getMessage());
            frame.enableGUI(false);
        } catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
            EdasFrame frame = (EdasFrame)getOwner();
            frame.warnStatusBar("Exception: " + ex.getMessage());
            frame.enableGUI(false);
        }
    }

    public void jButtonGet_actionPerformed(ActionEvent e) {
        // Rereads the device, overwriting any edits that have not been sent.
        toGUI();
    }

    public void jButtonSet_actionPerformed(ActionEvent e) {
        toModel();
    }

    public void jButtonCancel_actionPerformed(ActionEvent e) {
        dispose();
    }
}
