/*
 * Shows and edits the sine-signal calibration settings of the device reached through
 * Controler.edas24Client. toGUI runs on construction and on Get; it queries a SINE_PARAM frame and
 * copies its repeat switch and calibration time into the controls. toModel runs on Set; it builds
 * a new SINE_PARAM from those two controls and sends it with config. Cancel disposes the dialog.
 * Errors are logged and reported on the owner, cast to EdasFrame; parse errors only warn, while
 * I/O and other failures also disable the owner's controls.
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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * <p>Title: 正弦信号标定参数配置</p>
 */
public class SineParamDialog extends JDialog {
    static Logger logger = Logger.getLogger(SineParamDialog.class);

    JPanel panel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    /**
     * Given a two-row GridLayout in jbInit, with the settings box in the upper half and the
     * table's scroll pane in the lower half.
     */
    JPanel vbox1 = new JPanel();
    JPanel jPanel1 = new JPanel();
    JButton jButtonCancel = new JButton();
    JButton jButtonGet = new JButton();
    JButton jButtonSet = new JButton();
    JPanel jPanel2 = new JPanel();
    JPanel jPanel3 = new JPanel();
    JPanel jPanel4 = new JPanel();
    JPanel jPanel5 = new JPanel();
    JLabel jLabel1 = new JLabel();
    JComboBox jComboBoxSensor = new JComboBox();
    /**
     * Checked when the device's timeSwitch is nonzero; it is written back as 1 or 0.
     */
    JCheckBox jCheckBox1 = new JCheckBox();
    JLabel jLabel2 = new JLabel();
    /**
     * Uses the pattern yyyy-MM-dd HH:mm:ss in the default time zone for both display and parsing.
     */
    JTextField jTextFieldTime = new JTextField();
    JLabel jLabel3 = new JLabel();
    JTextField jTextFieldInterval = new JTextField();
    GridLayout gridLayout3 = new GridLayout();
    GridLayout gridLayout4 = new GridLayout();
    GridLayout gridLayout5 = new GridLayout();
    GridLayout gridLayout6 = new GridLayout();
    Box vbox2 = Box.createVerticalBox();
    GridLayout gridLayout1 = new GridLayout();
    JScrollPane jScrollPane1 = new JScrollPane();
    JTable jTable1 = new JTable();

    /**Construct the dialog*/
    public SineParamDialog(Frame owner, String title, boolean modal) {
        // Lays out and sizes the dialog, then fills it from the device; toGUI runs even if the
        // layout throws.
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
    public SineParamDialog() {
        this(new Frame(), "SineParamDialog", false);
    }
    /**Component initialization*/
    private void jbInit() throws Exception{
        // Builds the upper half as a vertical box of four rows, each a panel whose GridLayout
        // splits it evenly. The table's scroll pane goes below it, and the Set, Get and Cancel
        // buttons sit at the bottom.
        vbox2 = Box.createVerticalBox();
        panel1.setLayout(borderLayout1);
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new SineParamDialog_jButtonCancel_actionAdapter(this));
        jButtonGet.setText("Get");
        jButtonGet.addActionListener(new SineParamDialog_jButtonGet_actionAdapter(this));
        jButtonSet.setText("Set");
        jButtonSet.addActionListener(new SineParamDialog_jButtonSet_actionAdapter(this));
        jLabel1.setText("Sensor: ");
        jCheckBox1.setText("Repeat Calibration");
        jLabel2.setText("Cali Time: ");
        jTextFieldTime.setText("1970-01-01 00:00:00");
        jLabel3.setText("Cali Interval(Hour): ");
        jTextFieldInterval.setText("         ");
        jPanel5.setLayout(gridLayout3);
        jPanel4.setLayout(gridLayout4);
        jPanel2.setLayout(gridLayout5);
        jPanel3.setLayout(gridLayout6);
        vbox1.setLayout(gridLayout1);
        // With the column count left at zero, the columns come from the component count, so the
        // two children each get half the height.
        gridLayout1.setRows(2);
        this.getContentPane().add(panel1);
        panel1.add(vbox1, BorderLayout.CENTER);
        jComboBoxSensor.setModel(new DefaultComboBoxModel(new String[] {"Sensor A"}));
        jPanel2.add(jLabel1);
        jPanel2.add(jComboBoxSensor);
        vbox2.add(jPanel2);
        vbox2.add(jPanel3);
        vbox2.add(jPanel4);
        vbox2.add(jPanel5);
        vbox1.add(vbox2);
        jPanel3.add(jCheckBox1);
        jPanel4.add(jLabel2);
        jPanel4.add(jTextFieldTime);
        jPanel5.add(jLabel3);
        jPanel5.add(jTextFieldInterval);
        vbox1.add(jScrollPane1);
        panel1.add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(jButtonSet);
        jPanel1.add(jButtonGet);
        jPanel1.add(jButtonCancel);
        jScrollPane1.getViewport().add(jTable1);
    }

    /**
     * 从采集器获取信息并显示到对话框.
     *
     */
    private void toGUI(){
        Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
        try {
            Edas24IPIO.Frame frm = edasIO.inquire(0, Edas24IPIO.Header.SINE_PARAM);
            // The body is cast to SINE_PARAM because that header was requested; any other body
            // type throws ClassCastException, which the general catch handles.
            Edas24IPIO.SINE_PARAM info = (Edas24IPIO.SINE_PARAM) frm.body;
            if (info.timeSwitch.get() == 0)
                jCheckBox1.setSelected(false);
            else
                jCheckBox1.setSelected(true);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Multiplying the seconds by 1000L works in long, so it cannot overflow int; for
            // example, 60 becomes 60,000 ms, one minute after the epoch.
            jTextFieldTime.setText(sdf.format(new Date(info.calTime.get() * 1000L)));
        } catch (IOException ioEx) {
            logger.warn(ioEx.getMessage(), ioEx);
            // Both catches here disable the owner's controls as well as reporting.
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
        // Only timeSwitch and calTime are filled from the dialog, and config is called last, so a
        // parse failure sends nothing.
        Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
        try {
            Edas24IPIO.SINE_PARAM info = new Edas24IPIO.SINE_PARAM();
            int iTmp = jCheckBox1.isSelected() ? 1 : 0;
            info.timeSwitch.set((short)iTmp);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            info.calTime.set( (int) (sdf.parse(jTextFieldTime.getText()).getTime() / 1000));
            edasIO.config(0, Edas24IPIO.Header.SINE_PARAM, info);
        } catch (ParseException pEx) {
            logger.warn(pEx.getMessage(), pEx);
            EdasFrame frame = (EdasFrame)getOwner();
            frame.warnStatusBar("ParseException: " + pEx.getMessage());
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
