/*
 * Shows and edits the acquisition hardware's sampling settings through the Edas24IPIO link
 * obtained from Controler.edas24Client. Four titled panels in a 2x2 grid hold the sample rate,
 * phase, input range and high-pass cut-off, and the Set, Get and Cancel buttons are wired through
 * adapter classes. toGUI inquires three parameter frames and maps each code onto a control; it
 * runs once from the constructor and again on Get. toModel does the reverse mapping and sends
 * three config frames on Set. A failure in either direction is logged, reported on the owning
 * EdasFrame's status bar, and disables that frame's GUI.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import cn.org.ralrivel.liss.port.edas.Edas24IPIO;
import cn.org.ralrivel.seis.monitor.edas.Controler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

/**
 * 采样控制系统配置对话框
 */

public class DasDialog extends JDialog {
	
    static Logger logger = Logger.getLogger(DasDialog.class);
    
    JPanel panel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JButton jButtonCanel = new JButton();
    JButton jButtonGet = new JButton();
    GridLayout gridLayout1 = new GridLayout();
    JPanel jPanel3 = new JPanel();
    JPanel jPanel4 = new JPanel();
    TitledBorder titledBorder1 = new TitledBorder("");
    Border border1 = BorderFactory.createLineBorder(Color.black,2);
    Border border2 = new TitledBorder(border1,"Phase");
    JLabel jLabel1 = new JLabel();
    JComboBox<Object> jComboBoxSensor = new JComboBox<Object>();
    JLabel jLabel2 = new JLabel();
    JComboBox<Object> jComboBoxSampRate = new JComboBox<Object>();
    JRadioButton jRadioButtonLinear = new JRadioButton();
    JRadioButton jRadioButtonMin = new JRadioButton();
    ButtonGroup buttonGroup1 = new ButtonGroup();
    GridLayout gridLayout2 = new GridLayout();
    JButton jButtonSet = new JButton();
    JPanel jPanel5 = new JPanel();
    JPanel jPanel6 = new JPanel();
    /**
     * jbInit replaces border2 and border4 with new etched borders before they are applied, while
     * border6 keeps the value built here.
     */
    Border border3 = BorderFactory.createEtchedBorder(EtchedBorder.RAISED,Color.white,new Color(166, 166, 166));
    Border border4 = new TitledBorder(border3,"Input Control");
    Border border5 = BorderFactory.createEtchedBorder(EtchedBorder.RAISED,Color.white,new Color(166, 166, 166));
    Border border6 = new TitledBorder(border5,"High Filter");
    JLabel jLabel3 = new JLabel();
    JComboBox<Object> jList1 =new JComboBox<Object>();
    JRadioButton jRadioButtonV10 = new JRadioButton();
    JRadioButton jRadioButtonV20 = new JRadioButton();
    ButtonGroup buttonGroup2 = new ButtonGroup();
    
    /**
     * The hardware settings are read right after the layout is built, so Controler.edas24Client
     * must already be non-null. A failed read still returns the dialog, showing the jbInit
     * defaults, with the owner's GUI disabled.
     */
    public DasDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
            jbInit();
            pack();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        toGUI();
    }
    
    /**
     * The error handling in toGUI and toModel casts the owner to EdasFrame, so that path needs a
     * dialog built with an EdasFrame owner, not this plain Frame.
     */
    public DasDialog() {
        this(new Frame(), "DAS Set", false);
    }
    
    /**
     * Fills jPanel1's 2x2 grid row by row with four titled panels: sample rate (the sensor and
     * rate combos, itself a 2x2 grid), phase, input range and high-pass cut-off. The buttons sit
     * in jPanel2 at the south edge.
     */
    private void jbInit() throws Exception {
        border4 = new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED, Color.white, new Color(166, 166, 166)), "Input Control");
        border2 = new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED, Color.white, new Color(166, 166, 166)), "Phase");
        titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED, Color.white, new Color(166, 166, 166)), "SampleRate");
        panel1.setLayout(borderLayout1);
        jButtonCanel.setText("Cancel");
        jButtonCanel.addActionListener(new Das_jButtonCanel_actionAdapter(this));
        jButtonGet.setText("Get");
        jButtonGet.addActionListener(new Das_jButtonGet_actionAdapter(this));
        jPanel1.setLayout(gridLayout1);
        jPanel3.setBorder(titledBorder1);
        jPanel3.setLayout(gridLayout2);
        jPanel4.setBorder(border2);
        gridLayout1.setColumns(2);
        gridLayout1.setRows(2);
        jLabel1.setText("Sensor:");
        jLabel2.setText("Sample Rate:");
        // Linear phase and 10V are the preselected defaults, shown until toGUI overwrites them
        // from the hardware.
        jRadioButtonLinear.setSelected(true);
        jRadioButtonLinear.setText("Linear");
        jRadioButtonMin.setText("Minimum");
        // Each entry starts with the code the hardware uses. The rate list is 1-based, so toModel
        // sends index + 1: index 4, "5:100sps", goes out as 5. The cut-off list is 0-based, and
        // its index is sent as is.
        ComboBoxModel<Object>  model2 =  new DefaultComboBoxModel<Object> (new String[]{"1:1sps", "2:10sps", "3:20sps", "4:50sps", "5:100sps", "6:125sps", "7:200sps", "8:500sps"});
        ComboBoxModel<Object>  model3 =  new DefaultComboBoxModel<Object> (new String[]{"0:DC", "1:10S", "2:30S", "3:100S", "4:300S", "5:1000S", "6:3000S"});
        
        jComboBoxSampRate.setModel(model2);        
        ComboBoxModel<Object>  model1 =  new DefaultComboBoxModel<Object> (new String[]{"Sensor A"});
        jComboBoxSensor.setModel(model1);
        gridLayout2.setColumns(2);
        gridLayout2.setRows(2);
        jButtonSet.setText("Set");
        jButtonSet.addActionListener(new Das_jButtonSet_actionAdapter(this));
        jPanel5.setBorder(border4);
        jPanel6.setBorder(border6);
        jLabel3.setText("Cut Freq:");
        jRadioButtonV10.setSelected(true);
        jRadioButtonV10.setText("10V");
        jRadioButtonV20.setText("20V");
        jList1.setModel(model3);
        getContentPane().add(panel1);
        panel1.add(jPanel1, BorderLayout.CENTER);
        jPanel1.add(jPanel3);
        jPanel3.add(jLabel1);
       
        jPanel3.add(jComboBoxSensor);
        jPanel3.add(jLabel2);
        jPanel3.add(jComboBoxSampRate);
        jPanel1.add(jPanel4);
        jPanel1.add(jPanel5);
        jPanel5.add(jRadioButtonV10);
        jPanel5.add(jRadioButtonV20);
        jPanel1.add(jPanel6);
        jPanel6.add(jLabel3);
        
        jPanel6.add(jList1);
        jPanel4.add(jRadioButtonLinear);
        jPanel4.add(jRadioButtonMin);
		
        // The groups make each radio pair mutually exclusive, which is what lets toGUI and toModel
        // test only one button of each pair.
        buttonGroup1.add(jRadioButtonLinear);
        buttonGroup1.add(jRadioButtonMin);
        buttonGroup2.add(jRadioButtonV10);
        buttonGroup2.add(jRadioButtonV20);
        panel1.add(jPanel2, BorderLayout.SOUTH);
        jPanel2.add(jButtonSet);
        jPanel2.add(jButtonGet);
        jPanel2.add(jButtonCanel);
    }    
    
    /**
     * Re-reads the hardware and discards any unsent edits in the controls.
     */
    public void jButtonGet_actionPerformed(ActionEvent e) {
        toGUI();
    }
    
    /**
     * Sends the controls' current values to the hardware without closing the dialog.
     */
    public void jButtonSet_actionPerformed(ActionEvent e) {
        toModel();
    }
    
    /**
     * Closes without sending anything; settings sent earlier by Set stay in effect.
     */
    public void jButtonCanel_actionPerformed(ActionEvent e) {
        this.dispose();
    }    

/**
 * 从采集系统读取硬件参数并显示
 */
    private void toGUI() {
        // This call is outside the try, so a null Controler.edas24Client raises a
        // NullPointerException to the caller instead of reaching the handlers below.
        Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
        try {
            /* 获得相位及采样率参数 */
            Edas24IPIO.Frame frm = edasIO.inquire(0, Edas24IPIO.Header.SAMPLE_RATE);
            // The cast relies on inquire returning a body of the requested type. A mismatch throws
            // ClassCastException, which the generic handler catches.
            Edas24IPIO.SAMPLE_RATE info = (Edas24IPIO.SAMPLE_RATE) frm.body;
            // Phase code 4 selects Linear; any other value, including 8 for minimum phase, selects
            // Minimum.
            if(info.phase.get() == 4) {
            	jRadioButtonLinear.setSelected(true);
            } else {
            	jRadioButtonMin.setSelected(true);
            }
            // Rate codes are 1-based, so code 5 gives index 4, "5:100sps". Code 0 gives -1, which
            // clears the selection. A code above 8 makes setSelectedIndex throw
            // IllegalArgumentException, which is handled below.
            jComboBoxSampRate.setSelectedIndex(info.samrate.get() - 1);
            
            /* 获得高通滤波参数 */
            frm = edasIO.inquire(0, Edas24IPIO.Header.HI_FILTER);
            Edas24IPIO.HI_FILTER filter = (Edas24IPIO.HI_FILTER) frm.body;
            // The cut-off code is used directly as the list index, so 3 selects "3:100S". Codes
            // above 6 throw, as for the rate.
            jList1.setSelectedIndex(filter.lowcut.get());
            
            /* 获得输入控制参数 */
            frm = edasIO.inquire(0, Edas24IPIO.Header.INPUT_CONTROL);
            Edas24IPIO.INPUT_CONTROL input = (Edas24IPIO.INPUT_CONTROL) frm.body;
            // Range 0 selects 10V; any other value selects 20V.
            if(input.range.get() == 0) {
            	jRadioButtonV10.setSelected(true);
            } else {
            	jRadioButtonV20.setSelected(true);
            }            
        } catch (IOException ioEx) {
			// Controls updated before the failing inquiry keep their new values. The owning
			// EdasFrame's GUI is disabled and this dialog stays open.
			logger.warn(ioEx.getMessage(), ioEx);
			EdasFrame f = ((EdasFrame) this.getOwner());
			f.warnStatusBar("IOException: " + ioEx.getMessage());
			f.enableGUI(false);
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
			EdasFrame f = ((EdasFrame) this.getOwner());
			f.warnStatusBar("Exception: " + ex.getMessage());
			f.enableGUI(false);
		}
    }
    
    private void toModel() {
        Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
        try {
            // Each parameter goes out as its own config frame, in the order sample rate, high-pass
            // filter, input control. A failure stops the remaining sends and leaves the earlier
            // ones applied.
            Edas24IPIO.SAMPLE_RATE info = new Edas24IPIO.SAMPLE_RATE();
            /* 设置相位：4 为线性相位，8 为最小相位 */
            byte selected = jRadioButtonLinear.isSelected()? (byte) 4 : (byte) 8;
            info.phase.set(selected);
            // Converts the 0-based list index back to the 1-based rate code; for example, index 7
            // ("8:500sps") sends 8.
            info.samrate.set((byte)(jComboBoxSampRate.getSelectedIndex() + 1));
            edasIO.config(0, Edas24IPIO.Header.SAMPLE_RATE, info);
            
            /* 设置高通滤波参数 */
            Edas24IPIO.HI_FILTER filter = new Edas24IPIO.HI_FILTER();
            // The cut-off index is sent unchanged, matching the 0-based codes in the list.
            filter.lowcut.set((short)jList1.getSelectedIndex());
            edasIO.config(0, Edas24IPIO.Header.HI_FILTER, filter);
            
            /* 输入控制 */
            Edas24IPIO.INPUT_CONTROL input = new Edas24IPIO.INPUT_CONTROL();
            // 10V is sent as range 0 and 20V as 1, the same codes toGUI reads back.
            if(jRadioButtonV10.isSelected()) {
            	input.range.set((short) 0);
            } else {
            	input.range.set((short) 1);
            }
            filter.lowcut.set((short)jList1.getSelectedIndex());
            edasIO.config(0, Edas24IPIO.Header.INPUT_CONTROL, input);           
		} catch (IOException ioEx) {
			// Handled as in toGUI: the error is logged, the status bar shows a warning and the
			// owner's GUI is disabled.
			logger.warn(ioEx.getMessage(), ioEx);
			EdasFrame f = ((EdasFrame) this.getOwner());
			f.warnStatusBar("IOException: " + ioEx.getMessage());
			f.enableGUI(false);
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
			EdasFrame f = ((EdasFrame) this.getOwner());
			f.warnStatusBar("Exception: " + ex.getMessage());
			f.enableGUI(false);
		}
    }

}
