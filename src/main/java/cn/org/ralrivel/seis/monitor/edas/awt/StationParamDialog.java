/*
 * Shows and edits the device's STATION_INFO block over the Edas24IPIO link from
 * Controler.edas24Client. The fields are split over two cards, station identity and position data,
 * switched by a Choice whose item strings double as card names. The constructor builds the layout
 * and loads values through toGUI. Get reloads, Set sends the editable values through toModel and
 * then closes, and Cancel closes. Coordinates travel as scaled integers that toGUI and toModel
 * convert with matching factors.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import cn.org.ralrivel.liss.port.edas.Edas24IPIO;
import cn.org.ralrivel.seis.monitor.edas.Controler;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;

import org.apache.log4j.Logger;

public class StationParamDialog extends Dialog {
    static Logger logger = Logger.getLogger(StationParamDialog.class);
    Label jLabelSensor_sn = new Label();
    TextField jTextFieldSensorSN = new TextField(10);
    Label jLabelStnName = new Label();
    TextField jTextFieldStnName = new TextField(10);
    Label jLabel1_short_name = new Label();
    TextField jTextFieldStn_sn = new TextField(10);
    Label jLabel_stn_sn = new Label();
    TextField jTextFieldShortName = new TextField(10);
    TextField jTextFieldSenNum = new TextField(10);
    Label jLabel_num_of_sen = new Label();
    Label jLabel_num_of_ch = new Label();
    TextField jTextFieldChanNum = new TextField(10);
    TextField jTextFieldLat = new TextField(10);
    Label jLabel_latitude = new Label();
    TextField jTextFieldLong = new TextField(10);
    Label jLabel_longitude = new Label();
    Label jLabel_altitude = new Label();
    Label jLabel_start_time = new Label();
    Label jLabel_net_flag = new Label();
    Label jLabel_version = new Label();
    TextField jTextFieldAlt = new TextField(10);
    TextField jTextFieldStartTime = new TextField(10);
    TextField jTextFieldNetFlag = new TextField(10);
    TextField jTextField1Version = new TextField(10);
    Button jButtonCancel = new Button();
    Button jButtonSet = new Button();
    Button jButtonGet = new Button();
    Panel panel1 = new Panel();
    Panel panel2 = new Panel();
    Panel panel3 = new Panel();
    Panel panel4 = new Panel();
    Panel panel5 = new Panel();
    /**
     * Its item strings must equal the card names given to panel1, since the selected item is shown
     * by name.
     */
    Choice cardChoice = new Choice();
    /**
     * Builds and packs the layout, then loads from the device through toGUI; a layout failure is
     * only printed and the load still runs.
     */
    public StationParamDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        try {
            enableEvents(AWTEvent.WINDOW_EVENT_MASK);
            jbInit();
            pack();
        } catch(Exception exception) {
            exception.printStackTrace();
        }
        toGUI();
    }
    
    public StationParamDialog() {
        this(new Frame(), "StationParamDialog", false);
    }
    
    /**
     * The dialog's BorderLayout puts the card chooser on top, the card panel in the center and the
     * buttons at the bottom; each card is a 6x2 grid of label and field.
     */
    private void jbInit() throws Exception {
        this.setLayout(new BorderLayout());
        panel1.setLayout(new CardLayout());
        panel2.setLayout(new FlowLayout());
        this.add(panel5, BorderLayout.NORTH);
        panel5.add(cardChoice);
        cardChoice.addItem("Station_Info");
        cardChoice.addItem("GPS_Info");
        cardChoice.addItemListener(new cn.org.ralrivel.seis.monitor.edas.awt.StationParam_itemAdapter(this));
        this.add(panel1, BorderLayout.CENTER);
        this.add(panel2, BorderLayout.SOUTH);
        jLabelStnName.setText("stn_name:");
        jLabel1_short_name.setText("shortName:");
        jLabel_stn_sn.setText("stn_sn:");
        jLabel_num_of_sen.setText("num_sen:");
        jLabel_num_of_ch.setText("num_chan:");
        jLabel_latitude.setText("Latitude:");
        jLabel_longitude.setText("Longitude:");
        jLabel_altitude.setText("Altitude");
        jLabel_start_time.setText("StartTime:");
        jLabel_net_flag.setText("NetFlag:");
        jLabel_version.setText("Version:");
        jButtonCancel.setLabel("Cancel");
        jLabelSensor_sn.setText("sensor_sn:");
        jButtonCancel.addActionListener(new cn.org.ralrivel.seis.monitor.edas.awt.StationParamDialog_jButtonCancel_actionAdapter(this));
        jButtonSet.setLabel("Set");
        jButtonSet.addActionListener(new cn.org.ralrivel.seis.monitor.edas.awt.StationParamDialog_jButtonSet_actionAdapter(this));
        jButtonGet.setLabel("Get");
        jButtonGet.addActionListener(new cn.org.ralrivel.seis.monitor.edas.awt.StationParamDialog_jButtonGet_actionAdapter(this));
        // The five fields made read-only here are never read by toModel.
        jTextFieldSensorSN.setEditable(false);
        jTextField1Version.setEditable(false);
        jTextFieldStartTime.setEditable(false);
        jTextFieldChanNum.setEditable(false);
        jTextFieldSenNum.setEditable(false);
        panel3.setLayout(new GridLayout(6,2));
        panel4.setLayout(new GridLayout(6,2));
        
        panel3.add(jLabelSensor_sn);
        panel3.add(jTextFieldSensorSN);
        panel3.add(jLabel_stn_sn);
        panel3.add(jTextFieldStn_sn);
        panel3.add(jLabelStnName);
        panel3.add(jTextFieldStnName);
        panel3.add(jLabel1_short_name);
        panel3.add(jTextFieldShortName);
        panel3.add(jLabel_num_of_sen);
        panel3.add(jTextFieldSenNum);
        panel3.add(jLabel_num_of_ch);
        panel3.add(jTextFieldChanNum);
        
        panel4.add(jLabel_latitude);
        panel4.add(jTextFieldLat);
        panel4.add(jLabel_longitude);
        panel4.add(jTextFieldLong);
        panel4.add(jLabel_altitude);
        panel4.add(jTextFieldAlt);
        panel4.add(jLabel_start_time);
        panel4.add(jTextFieldStartTime);
        panel4.add(jLabel_net_flag);
        panel4.add(jTextFieldNetFlag);
        panel4.add(jLabel_version);
        panel4.add(jTextField1Version);
        
        panel2.add(jButtonSet);
        panel2.add(jButtonGet);
        panel2.add(jButtonCancel);
        
        // Card names match the cardChoice items added above; renaming one side alone breaks
        // switching.
        panel1.add(panel3, "Station_Info");
        panel1.add(panel4, "GPS_Info");
    }
    /**Overridden so the dialog is disposed when the window is closing*/
    protected void processWindowEvent(WindowEvent windowEvent) {
        if(windowEvent.getID() == WindowEvent.WINDOW_CLOSING) { dispose(); }
        super.processWindowEvent(windowEvent);
    }
    
    public void jButtonCancel_actionPerformed(ActionEvent e) {
        this.dispose();
    }
    
    public void jButtonGet_actionPerformed(ActionEvent e) {
        this.toGUI();
    }
    
    public void jButtonSet_actionPerformed(ActionEvent e) {
        // dispose runs after toModel returns, even when toModel caught a parse or I/O failure, so
        // the entered values are not kept for another try.
        this.toModel();
        this.dispose();
    }
    
    /**
     * Builds a fresh STATION_INFO from the editable fields and sends it with config. Number errors
     * only warn on the owner's status bar, while IOException or any other failure also disables
     * the owner's GUI.
     */
    public void toModel() {
        Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
        try {
            Edas24IPIO.STATION_INFO info = new Edas24IPIO.STATION_INFO();
            info.stanum.set(Short.parseShort(jTextFieldStn_sn.getText()));
            info.name.set(jTextFieldStnName.getText());
            info.abb.set(jTextFieldShortName.getText());
            // Degrees are scaled by 3,600,000 in float arithmetic and truncated to int, e.g. 30.5
            // becomes 109800000; toGUI divides by the same factor.
            info.lat.set((int)(Float.parseFloat(jTextFieldLat.getText())*3600000.0f));
            info.lon.set((int)(Float.parseFloat(jTextFieldLong.getText())*3600000.0f));
            // Altitude is scaled by 100000, so 1.25 becomes 125000; toGUI divides by 100 and then
            // by 1000, the same factor.
            info.alt.set((int)(Float.parseFloat(jTextFieldAlt.getText())*100000.0f));
            info.netmark.set(jTextFieldNetFlag.getText());
            edasIO.config(0,Edas24IPIO.Header.STATION_INFO, info);
        } catch(NumberFormatException nfEx) {
            logger.warn(nfEx.getMessage(), nfEx);
            EdasFrame frame = (EdasFrame)getOwner();
            frame.warnStatusBar("Exception: " + nfEx.getMessage());
        } catch(IOException ioEx) {
            logger.warn(ioEx.getMessage(), ioEx);
            EdasFrame frame = (EdasFrame)getOwner();
            frame.warnStatusBar("IOException: " + ioEx.getMessage());
            frame.enableGUI(false);
        } catch(Exception ex) {
            logger.warn(ex.getMessage(), ex);
            EdasFrame frame = (EdasFrame)getOwner();
            frame.warnStatusBar("Exception: " + ex.getMessage());
            frame.enableGUI(false);
        }
    }
    
    /**
     * Queries STATION_INFO and overwrites the fields, including the read-only ones, dropping any
     * edits. Failures are logged and reported through the owner cast to EdasFrame, and its GUI is
     * disabled.
     */
    private void toGUI() {
        
        Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
        try {
            Edas24IPIO.Frame frm = edasIO.inquire(0, Edas24IPIO.Header.STATION_INFO);
            Edas24IPIO.STATION_INFO info = (Edas24IPIO.STATION_INFO)frm.body;
            jTextFieldStn_sn.setText(""+info.stanum.get());
            jTextFieldStnName.setText(info.name.get());
            jTextFieldShortName.setText(info.abb.get());
            jTextFieldSenNum.setText(""+info.seinum.get());
            jTextFieldChanNum.setText(""+info.chnum.get());
            // Divides in double, so 109800000 shows as 30.5.
            jTextFieldLat.setText(""+(info.lat.get()/3600000.0d));
            jTextFieldLong.setText(""+(info.lon.get()/3600000.0d));
            jTextFieldAlt.setText(""+(info.alt.get()/100.0d/1000.0d));
            // The start date is shown as its raw number, not formatted as a date.
            jTextFieldStartTime.setText(""+(info.useDate.get()));
            jTextFieldNetFlag.setText(info.netmark.get());
            jTextField1Version.setText(info.version.get());
        } catch(IOException ioEx) {
            logger.warn(ioEx.getMessage(), ioEx);
            EdasFrame frame = (EdasFrame)getOwner();
            frame.warnStatusBar("IOException: " + ioEx.getMessage());
            frame.enableGUI(false);
        } catch(Exception ex) {
            logger.warn(ex.getMessage(), ex);
            EdasFrame frame = (EdasFrame)getOwner();
            frame.warnStatusBar("Exception: " + ex.getMessage());
            frame.enableGUI(false);
        }
                
    }
    
    /**
     * For a Choice, getItem returns the selected item string, which is used directly as the card
     * name.
     */
    public void stationParam_itemStateChanged(ItemEvent ie) {
        CardLayout cl = (CardLayout)(panel1.getLayout());
        cl.show(panel1, (String)ie.getItem());
    }
    
}
