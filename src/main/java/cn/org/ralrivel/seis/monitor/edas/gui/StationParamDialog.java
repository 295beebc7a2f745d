/*
 * Shows the station record held by the connected digitizer in a grid of labelled text fields and
 * lets the user edit part of it and send it back. Construction lays out the fields, then calls
 * toGUI, which inquires the STATION_INFO frame through the IO object of Controler.edas24Client and
 * fills the fields. Get repeats that read, Set calls toModel, which builds a new STATION_INFO from
 * the editable fields and sends it with config, and Cancel disposes the dialog. Both directions
 * report failures on the owner, which they cast to EdasFrame, and disable its GUI on I/O or
 * unexpected errors.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import cn.org.ralrivel.liss.port.edas.Edas24IPIO;
import cn.org.ralrivel.seis.monitor.edas.Controler;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * 数字化仪参数对话框类
 */
public class StationParamDialog extends JDialog {

    /**
     * Shared by all instances; toGUI and toModel log each caught exception here before warning the
     * owner frame.
     */
    static Logger logger = Logger.getLogger(StationParamDialog.class);
    JLabel jLabelSensor_sn = new JLabel();
    JTextField jTextFieldSensorSN = new JTextField();
    JLabel jLabelStnName = new JLabel();
    JTextField jTextFieldStnName = new JTextField();
    JLabel jLabel1_short_name = new JLabel();
    JTextField jTextFieldStn_sn = new JTextField();
    JLabel jLabel_stn_sn = new JLabel();
    JTextField jTextFieldShortName = new JTextField();
    JTextField jTextFieldSenNum = new JTextField();
    JLabel jLabel_num_of_sen = new JLabel();
    JLabel jLabel1 = new JLabel();
    JTextField jTextFieldChanNum = new JTextField();
    JTextField jTextFieldLat = new JTextField();
    JLabel jLabel2 = new JLabel();
    JTextField jTextFieldLong = new JTextField();
    JLabel jLabel3 = new JLabel();
    JLabel jLabel4 = new JLabel();
    JLabel jLabel5 = new JLabel();
    JLabel jLabel6 = new JLabel();
    JLabel jLabel7 = new JLabel();
    JTextField jTextFieldAlt = new JTextField();
    JTextField jTextFieldStartTime = new JTextField();
    JTextField jTextFieldNetFlag = new JTextField();
    JTextField jTextField1Version = new JTextField();
    JButton jButtonCancel = new JButton();
    JButton jButtonSet = new JButton();
    JButton jButtonGet = new JButton();
    /**
     * Seven rows of four cells hold the twelve label/field pairs, two pairs to a row in add order,
     * then the Set, Get and Cancel buttons on the last row, leaving its fourth cell empty.
     */
    GridLayout gridLayout1 = new GridLayout(7, 4);

    /**
     * 创建数字化仪对话框对象
     *
     * @param frame 框架对象
     * @param title 对话框标题
     * @param modal 是模式对话框，
     */
    public StationParamDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            // Closing the window disposes the dialog, the same as Cancel.
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            jbInit();
            pack();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Called outside the try, so the fields are still loaded from the device even if building
        // the layout threw; toGUI handles its own failures.
        toGUI();
    }

    public StationParamDialog() {
        // Convenience constructor with a new Frame as owner and a non-modal dialog.
        this(new Frame(), "StationParamDialog", false);
    }

    private void jbInit() throws Exception {
        // The grid fills row by row in the order of the add calls below, so reordering them moves
        // fields between cells.
        this.getContentPane().setLayout(gridLayout1);
        jLabelStnName.setToolTipText("");
        jLabelStnName.setText("stn_name:");
        jLabel1_short_name.setText("short_name");
        jLabel_stn_sn.setToolTipText("");
        jLabel_stn_sn.setText("stn_sn:");
        jLabel_num_of_sen.setText("num_of_sen:");
        jLabel1.setText("num_of_chan:");
        jLabel2.setText("Latitude:");
        jLabel3.setText("Longitude:");
        jLabel4.setText("Altitude");
        jLabel5.setText("Start Time:");
        jLabel6.setText("Net Flag:");
        jLabel7.setText("Version:");
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new StationParamDialog_jButtonCancel_actionAdapter(this));
        jButtonSet.setText("Set");
        jButtonSet.addActionListener(new StationParamDialog_jButtonSet_actionAdapter(this));
        jButtonGet.setText("Get");
        jButtonGet.addActionListener(new StationParamDialog_jButtonGet_actionAdapter(this));
        // These fields only display device values; toModel builds its outgoing record without
        // them.
        jTextFieldSensorSN.setEditable(false);
        jTextField1Version.setEditable(false);
        jTextFieldStartTime.setEditable(false);
        jTextFieldChanNum.setEditable(false);
        jTextFieldSenNum.setEditable(false);
        getContentPane().add(jLabelSensor_sn, null);
        getContentPane().add(jTextFieldSensorSN, null);
        getContentPane().add(jLabel_stn_sn, null);
        getContentPane().add(jTextFieldStn_sn, null);
        getContentPane().add(jLabelStnName, null);
        getContentPane().add(jTextFieldStnName, null);
        getContentPane().add(jLabel1_short_name, null);
        getContentPane().add(jTextFieldShortName, null);
        getContentPane().add(jLabel_num_of_sen, null);
        getContentPane().add(jTextFieldSenNum, null);
        getContentPane().add(jLabel1, null);
        getContentPane().add(jTextFieldChanNum, null);
        getContentPane().add(jLabel2, null);
        getContentPane().add(jTextFieldLat, null);
        getContentPane().add(jLabel3, null);
        getContentPane().add(jTextFieldLong, null);
        getContentPane().add(jLabel4, null);
        getContentPane().add(jTextFieldAlt, null);
        getContentPane().add(jLabel5, null);
        getContentPane().add(jTextFieldStartTime, null);
        getContentPane().add(jLabel6, null);
        getContentPane().add(jTextFieldNetFlag, null);
        getContentPane().add(jLabel7, null);
        getContentPane().add(jTextField1Version, null);
        getContentPane().add(jButtonSet, null);
        getContentPane().add(jButtonGet, null);
        getContentPane().add(jButtonCancel, null);
        jLabelSensor_sn.setText("sensor_sn:");
    }

    public void jButtonCancel_actionPerformed(ActionEvent e) {
        dispose();
    }

    public void jButtonGet_actionPerformed(ActionEvent e) {
        toGUI();
    }

    public void jButtonSet_actionPerformed(ActionEvent e) {
        toModel();
    }

    /**
     * 将对话框数据输出到模型。
     */
    public void toModel() {

        Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
        try {
            // Starts from a new record and fills only the editable fields; sensor count, channel
            // count, start time and version are not set here.
            Edas24IPIO.STATION_INFO stationInfo = new Edas24IPIO.STATION_INFO();

            // Any non-numeric or out-of-range text throws NumberFormatException, which the format
            // catch below reports on the status bar.
            stationInfo.stanum.set(Short.parseShort(jTextFieldStn_sn.getText()));
            stationInfo.name.set(jTextFieldStnName.getText());
            stationInfo.abb.set(jTextFieldShortName.getText());
            // Degrees become integer units of 1/3,600,000 degree: typing 30.5 gives 30.5 * 3.6E06F
            // = 109,800,000, which toGUI divides back to 30.5; the cast truncates toward zero.
            stationInfo.lat.set((int) (Float.parseFloat(jTextFieldLat.getText()) * 3.6E06F));
            stationInfo.lon.set((int) (Float.parseFloat(jTextFieldLong.getText()) * 3.6E06F));
            // Altitude text is multiplied by 100,000 before truncation, matching toGUI's division
            // by 100 and then 1000; for example 1.5 is sent as 150000 and shown back as 1.5.
            stationInfo.alt.set((int) (Float.parseFloat(jTextFieldAlt.getText()) * 100000));
            stationInfo.netmark.set(jTextFieldNetFlag.getText());
            // The frame returned by config is not examined; only an exception signals failure.
            edasIO.config(0, Edas24IPIO.Header.STATION_INFO, stationInfo);
        }
        catch (NumberFormatException nfEx) {
            logger.warn(nfEx.getMessage(), nfEx);
            EdasFrame frame = (EdasFrame) this.getOwner();
            frame.warnStatusBar("Exception: " + nfEx.getMessage());
        }
        catch (IOException ex) {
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
     * 获取对话框数据。
     */
    private void toGUI() {

        // Fills the fields from the device's station record, converting the scaled integers back
        // to decimal units.
        Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
        try {
            Edas24IPIO.Frame frm = edasIO.inquire(0, Edas24IPIO.Header.STATION_INFO);
            // A null frame or a body of another type throws here and lands in the generic catch,
            // which also disables the owner's GUI.
            Edas24IPIO.STATION_INFO statInfo = (Edas24IPIO.STATION_INFO) frm.
                    body;
            jTextFieldStn_sn.setText(statInfo.stanum.get() + "");
            jTextFieldStnName.setText(statInfo.name.get());
            jTextFieldShortName.setText(statInfo.abb.get());
            jTextFieldSenNum.setText(statInfo.seinum.get() + "");
            jTextFieldChanNum.setText(statInfo.chnum.get() + "");
            // Dividing by 3600000d in double arithmetic undoes toModel's scaling, so 109,800,000
            // is shown as 30.5.
            jTextFieldLat.setText(statInfo.lat.get()/3600000d + "");
            jTextFieldLong.setText(statInfo.lon.get()/3600000d + "");
            // The two divisions total 100,000, the factor toModel multiplies by.
            jTextFieldAlt.setText(statInfo.alt.get()/100d/1000d + "");
            jTextFieldStartTime.setText(statInfo.useDate.get()+ "");
            jTextFieldNetFlag.setText(statInfo.netmark.get());
            jTextField1Version.setText(statInfo.version.get());

        }
        catch (IOException ex) {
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

}
