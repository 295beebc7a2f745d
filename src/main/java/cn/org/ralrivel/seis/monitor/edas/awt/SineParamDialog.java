/*
 * Reads and writes the device's sine-calibration settings over the Edas24IPIO link taken from
 * Controler.edas24Client. The constructor lays out the form, and then toGUI inquires the
 * SINE_PARAM block. It fills the repeat checkbox, the calibration time, the point count and a
 * tab-separated table, and the Get button repeats that load. The Set button runs toModel, which
 * tokenizes the same table back into SINE_FREQ entries and sends them with config while the dialog
 * stays open. The text area is the state both directions share, so the layout toGUI writes is
 * exactly what toModel reads back by position. Failures go to the log and to the owner's status
 * bar.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import cn.org.ralrivel.liss.port.edas.Edas24IPIO;
import cn.org.ralrivel.seis.monitor.edas.Controler;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class SineParamDialog extends Dialog {
    static Logger logger = Logger.getLogger(SineParamDialog.class);
    Panel panel1 = new Panel();
    BorderLayout borderLayout1 = new BorderLayout();
    Panel vbox1 = new Panel();
    Panel jPanel1 = new Panel();
    Button jButtonCancel = new Button();
    Button jButtonGet = new Button();
    Button jButtonSet = new Button();
    Panel jPanel2 = new Panel();
    Panel jPanel3 = new Panel();
    Panel jPanel4 = new Panel();
    Panel jPanel5 = new Panel();
    Label jLabel1 = new Label();
    Choice jComboBoxSensor = new Choice();
    /**
     * Maps to timeSwitch: checked sends 1 and unchecked sends 0, while any nonzero value read from
     * the device shows as checked.
     */
    Checkbox jCheckBox1 = new Checkbox();
    Label jLabel2 = new Label();
    /**
     * Holds the calibration time as yyyy-MM-dd HH:mm:ss in the default time zone; toGUI writes
     * that pattern and toModel parses it.
     */
    TextField jTextFieldTime = new TextField();
    Label jLabel3 = new Label();
    TextField jTextFieldInterval = new TextField();
    GridLayout gridLayout3 = new GridLayout();
    GridLayout gridLayout4 = new GridLayout();
    GridLayout gridLayout5 = new GridLayout();
    GridLayout gridLayout6 = new GridLayout();
    Panel vbox2 = new Panel();
    GridLayout gridLayout1 = new GridLayout();
    Panel sinPanel = new Panel();
    GridLayout gridLayout2 = new GridLayout();
    /**
     * Table of calibration rows: a four-word header line, then one line per point with row number,
     * periods, frequency and factor separated by tabs. toModel reads it back by token position, so
     * each row must keep exactly four whitespace-separated numbers.
     */
    TextArea text_sinParam = new TextArea(5,25);
    BorderLayout borderLayout2 = new BorderLayout();
    Panel jpanel6 = new Panel();
    GridLayout gridLayout7 = new GridLayout();
    Label jlabel4 = new Label();
    /**
     * Decides how many table rows toModel reads, independently of how many rows the text area
     * actually holds.
     */
    TextField jTextFieldPointNum = new TextField();
    /**
     * Builds and packs the layout, then queries the device at once through toGUI; a layout failure
     * is only printed, and the device query still runs.
     */
    public SineParamDialog(Frame owner, String title, boolean modal) {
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
    
    public SineParamDialog() {
        this(new Frame(), "SineParamDialog", false);
    }
    
    /**
     * panel1 puts vbox1 in the center and the button row at the bottom. vbox1's two rows hold the
     * five-row form (vbox2) above the table panel, and each form row is a two-column grid of label
     * and input.
     */
    private void jbInit() throws Exception {
        panel1.setLayout(borderLayout1);
        jButtonCancel.setLabel("Cancel");
        jButtonCancel.addActionListener(new cn.org.ralrivel.seis.monitor.edas.awt.SineParamDialog_jButtonCancel_actionAdapter(this));
        jButtonGet.setLabel("Get");
        jButtonGet.addActionListener(new cn.org.ralrivel.seis.monitor.edas.awt.SineParamDialog_jButtonGet_actionAdapter(this));
        jButtonSet.setLabel("Set");
        jButtonSet.addActionListener(new cn.org.ralrivel.seis.monitor.edas.awt.SineParamDialog_jButtonSet_actionAdapter(this));
        jLabel1.setText("Sensor: ");
        jCheckBox1.setLabel("Repeat Calibration");
        jLabel2.setText("Cali Time: ");
        // Placeholder in the pattern toModel parses; toGUI overwrites it with the device value
        // when the query succeeds.
        jTextFieldTime.setText("1970-01-01 00:00:00");
        jLabel3.setText("Cali Interval(Hour): ");
        jTextFieldInterval.setText("         ");
        jPanel5.setLayout(gridLayout3);
        jPanel4.setLayout(gridLayout4);
        jPanel2.setLayout(gridLayout5);
        jPanel3.setLayout(gridLayout6);
        vbox1.setLayout(gridLayout1);
        gridLayout1.setRows(2);
        vbox2.setLayout(gridLayout2);
        gridLayout2.setColumns(1);
        gridLayout2.setRows(5);
        text_sinParam.setText("textArea1");
        sinPanel.setLayout(borderLayout2);
        jpanel6.setLayout(gridLayout7);
        gridLayout7.setColumns(2);
        gridLayout5.setColumns(2);
        gridLayout6.setColumns(2);
        gridLayout4.setColumns(2);
        gridLayout3.setColumns(2);
        jlabel4.setText("Point Numbers");
        jTextFieldPointNum.setText("");
        this.add(panel1);
        panel1.add(vbox1, BorderLayout.CENTER);
        jComboBoxSensor.addItem("Sensor A");
        jPanel2.add(jLabel1);
        jPanel2.add(jComboBoxSensor);
        vbox2.add(jPanel2);
        vbox2.add(jPanel3);
        vbox2.add(jPanel4);
        vbox2.add(jPanel5);
        vbox2.add(jpanel6);
        jpanel6.add(jlabel4);
        jpanel6.add(jTextFieldPointNum);
        vbox1.add(vbox2);
        jPanel3.add(jCheckBox1);
        jPanel4.add(jLabel2);
        jPanel4.add(jTextFieldTime);
        jPanel5.add(jLabel3);
        jPanel5.add(jTextFieldInterval);
        vbox1.add(sinPanel);
        panel1.add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(jButtonSet);
        jPanel1.add(jButtonGet);
        jPanel1.add(jButtonCancel);
        sinPanel.add(text_sinParam, BorderLayout.CENTER);
    }
    
    /**Overridden so the dialog is disposed when the window is closing*/
    protected void processWindowEvent(WindowEvent windowEvent) {
        if(windowEvent.getID() == WindowEvent.WINDOW_CLOSING) { dispose(); }
        super.processWindowEvent(windowEvent);
    }
    
    /**
     * Loads SINE_PARAM from the device and overwrites every shown field, discarding unsaved edits.
     * Any failure is logged and posted to the status bar of the owner, which is cast to EdasFrame,
     * and that frame's GUI is disabled.
     */
    private void toGUI() {
        Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
        try {
            Edas24IPIO.Frame frm = edasIO.inquire(0,Edas24IPIO.Header.SINE_PARAM);
            Edas24IPIO.SINE_PARAM info = (Edas24IPIO.SINE_PARAM)frm.body;
            if(info.timeSwitch.get()==0) {
                jCheckBox1.setState(false);
            } else {
                jCheckBox1.setState(true);
            }
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // calTime is in seconds; multiplying by 1000L in long arithmetic gives the
            // milliseconds Date needs, e.g. 86400 becomes 86400000, one day after the epoch,
            // formatted in the local zone.
            jTextFieldTime.setText(sdf.format(new Date(info.calTime.get()*1000L)));
            jTextFieldPointNum.setText(""+info.pointNum.get());
            // Cleared first so repeated Get presses replace the table instead of appending to it.
            text_sinParam.setText("");
            text_sinParam.append("No.\tPer_num\tFre\tfactor");
            short pnum = info.pointNum.get();
            for(short i=0;i<pnum;i++) {
                text_sinParam.append("\n"+(i+1)+"\t"+info.freqs[i].periods.get()+"\t"+
                        info.freqs[i].freq.get()+"\t"+info.freqs[i].factor.get());
            }
            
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
     * Builds a SINE_PARAM from the form and sends it with config(0,33). Parse failures are
     * reported on the status bar by the format catch blocks.
     */
    private void toModel() {
        Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
        String textAreaStr = text_sinParam.getText();
        // StringTokenizer splits on spaces, tabs and newlines, so the header words and every cell
        // become one flat token list; the array is sized by countTokens before it is filled.
        StringTokenizer st = new StringTokenizer(textAreaStr);
        String sinpar[] = new String[st.countTokens()];
        short count = 0;
        while(st.hasMoreTokens()) {
            sinpar[count] = st.nextToken();
            count++;
        }
        try {
            Edas24IPIO.SINE_PARAM info = new Edas24IPIO.SINE_PARAM();
            int selected;
            if(jCheckBox1.getState()) {
                selected=1;
            } else {
                selected=0;
            }
            info.timeSwitch.set((short)selected);
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Parses in the default time zone and divides by 1000L to get whole seconds, matching
            // how toGUI formats; text that does not fit the pattern throws ParseException.
            info.calTime.set((int)(sdf.parse(jTextFieldTime.getText()).getTime()/1000L));
            // An empty or non-numeric point count throws NumberFormatException, which only warns
            // on the status bar and leaves the GUI enabled.
            info.pointNum.set(Short.parseShort(jTextFieldPointNum.getText()));
            info.freqs = new Edas24IPIO.SINE_FREQ[info.pointNum.get()];
            // skip the four header tokens and the row number of each line
            short j =4;
            // j is incremented before each read, so for the first row the number at index 4 is
            // skipped and periods, frequency and factor come from 5, 6 and 7; the trailing
            // increment leaves j at 8, the next row's number. If pointNum exceeds the rows
            // present, indexing past sinpar lands in the general Exception catch, which disables
            // the GUI.
            for( int i=0; i<info.pointNum.get();i++) {
                info.freqs[i] = new Edas24IPIO.SINE_FREQ();
                j++;
                info.freqs[i].periods.set(Short.parseShort(sinpar[j]));
                System.out.print(Short.parseShort(sinpar[j])+"\t");
                j++;
                info.freqs[i].freq.set(Short.parseShort(sinpar[j]));
                System.out.print(Short.parseShort(sinpar[j])+"\t");
                j++;
                info.freqs[i].factor.set(Short.parseShort(sinpar[j]));
                System.out.println(Short.parseShort(sinpar[j]));
                j++;
            }
            
            // A null return is only logged, and the dialog stays open either way.
            Edas24IPIO.Frame ret = edasIO.config(0,Edas24IPIO.Header.SINE_PARAM,info);
            if(ret==null)
                logger.warn("return null in Sine cal");
        } catch(ParseException pEx) {
            logger.warn(pEx.getMessage(), pEx);
            EdasFrame frame = (EdasFrame)getOwner();
            frame.warnStatusBar("ParseException: " + pEx.getMessage());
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
     * Reloads from the device, replacing any edits.
     */
    public void jButtonGet_actionPerformed(ActionEvent e) {
        this.toGUI();
    }
    
    /**
     * Sends the form; the dialog stays open afterwards.
     */
    public void jButtonSet_actionPerformed(ActionEvent e) {
        this.toModel();
    }
    
    /**
     * Closes the dialog without calling toModel.
     */
    public void jButtonCancel_actionPerformed(ActionEvent e) {
        this.dispose();
    }
}
