/*
 * Edits the external trigger settings of the device reached through Controler.edas24Client, namely
 * an allow flag and an event length. The constructor lays out the widgets and then reads the
 * current settings into them through toGUI. Get repeats that read, Set sends the checkbox and text
 * field back through toModel, and Cancel only disposes the dialog. Errors are logged and shown on
 * the owner's status bar, which the catch blocks reach by casting the owner to EdasFrame. I/O and
 * unexpected errors also call enableGUI(false) on the owner, while a bad length is only reported.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import cn.org.ralrivel.liss.port.edas.Edas24IPIO;
import cn.org.ralrivel.seis.monitor.edas.Controler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

public class TriggerExternalDialog extends JDialog {
    private static final long serialVersionUID = 8988023168053731068L;

	static Logger logger = Logger.getLogger(TriggerExternalDialog.class);
  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  Box vbox1 = Box.createVerticalBox();
  JPanel jPanel1 = new JPanel();
  JButton jButtonCancel = new JButton();
  JButton jButtonGet = new JButton();
  JButton jButtonSet = new JButton();
  JPanel jPanel2 = new JPanel();
  JPanel jPanel3 = new JPanel();
  JPanel jPanel7 = new JPanel();
  JLabel jLabel1 = new JLabel();
  JComboBox<String> jComboBoxSensor = new JComboBox<String>();
  JCheckBox jCheckBox1 = new JCheckBox();
  JLabel jLabel5 = new JLabel();
  JTextField jTextFieldLength = new JTextField();
  GridLayout gridLayout1 = new GridLayout();
  GridLayout gridLayout5 = new GridLayout();
  GridLayout gridLayout6 = new GridLayout();

  public TriggerExternalDialog(Frame owner, String title, boolean modal) {
    super(owner, title, modal);
    try {
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      jbInit();
      pack();
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
    // Runs outside the try, so the device is queried even if building the layout threw; the
    // widgets it fills already exist from the field initializers.
    this.toGUI();
  }

  public TriggerExternalDialog() {
    this(new Frame(), "TriggerExternalDialog", false);
  }

  private void jbInit() throws Exception {
    vbox1 = Box.createVerticalBox();
    panel1.setLayout(borderLayout1);
    jButtonCancel.setText("Cancel");
    jButtonCancel.addActionListener(new
        TriggerExternalDialog_jButtonCancel_actionAdapter(this));
    jButtonGet.setText("Get");
    jButtonGet.addActionListener(new
                                 TriggerExternalDialog_jButtonGet_actionAdapter(this));
    jButtonSet.setText("Set");
    jButtonSet.addActionListener(new
                                 TriggerExternalDialog_jButtonSet_actionAdapter(this));
    jLabel1.setText("Sensor: ");
    jCheckBox1.setText("Allow Trig");
    jLabel5.setText("Event Length(Sec): ");
    jPanel7.setLayout(gridLayout1);
    jPanel2.setLayout(gridLayout5);
    jPanel3.setLayout(gridLayout6);
    getContentPane().add(panel1);
    panel1.add(vbox1, BorderLayout.CENTER);
    vbox1.add(jPanel2);
    jPanel2.add(jLabel1);
    ComboBoxModel<String> model1 = new DefaultComboBoxModel<String>(new String[]{"Sensor A"});
    jComboBoxSensor.setModel(model1);
    jPanel2.add(jComboBoxSensor);
    vbox1.add(jPanel3);
    jPanel3.add(jCheckBox1);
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
    try{
        // Queries the TRIGGER_EXTERNAL record; the reply body is cast to that type, and a body of
        // another type ends in the generic catch below.
        Edas24IPIO.Frame frm = edasIO.inquire(0, Edas24IPIO.Header.TRIGGER_EXTERNAL);
        Edas24IPIO.TRIGGER_EXTERNAL  info = (Edas24IPIO.TRIGGER_EXTERNAL)frm.body;
        // Any nonzero allow value checks the box, matching toModel, which writes 1 or 0.
        if (info.allow.get() == 0)
            jCheckBox1.setSelected(false);
        else
            jCheckBox1.setSelected(true);
        // Shows the length as plain decimal text, the form Short.parseShort in toModel reads back.
        jTextFieldLength.setText( info.eventLen.get() + "");
    }
    catch (IOException ioEx){
        logger.warn(ioEx.getMessage(), ioEx);
        EdasFrame frame = (EdasFrame)this.getOwner();
        frame.warnStatusBar("IOException: " + ioEx.getMessage());
        frame.enableGUI(false);
    }catch(Exception ex){
        logger.warn(ex.getMessage(), ex);
        EdasFrame frame = (EdasFrame)this.getOwner();
        frame.warnStatusBar("Exception: " + ex.getMessage());
        frame.enableGUI(false);
    }

  }

  private void toModel() {
      Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
      try{
          // Builds a fresh record from the widgets rather than editing the last one read, so both
          // fields are always sent together.
          Edas24IPIO.TRIGGER_EXTERNAL info = new Edas24IPIO.TRIGGER_EXTERNAL();
          int selected = (jCheckBox1.isSelected())?1:0;
          info.allow.set((short)selected);
          // Throws NumberFormatException for empty, non-numeric, or out-of-short-range text such
          // as 40000; the format catch reports it and the device is not written.
          info.eventLen.set(Short.parseShort(jTextFieldLength.getText()));
          // Reached only when parsing succeeded, so an invalid length never produces a partial
          // write.
          edasIO.config(0, Edas24IPIO.Header.TRIGGER_EXTERNAL, info);
      }
      catch (IOException ioEx){
          logger.warn(ioEx.getMessage(), ioEx);
          EdasFrame frame = (EdasFrame)this.getOwner();
          frame.warnStatusBar("IOException: " + ioEx.getMessage());
          frame.enableGUI(false);
      }catch(NumberFormatException nfEx){
          logger.warn(nfEx.getMessage(), nfEx);
          EdasFrame frame = (EdasFrame)this.getOwner();
          frame.warnStatusBar("Invalid event length: " + jTextFieldLength.getText());
      }catch(Exception ex){
          logger.warn(ex.getMessage(), ex);
          EdasFrame frame = (EdasFrame)this.getOwner();
          frame.warnStatusBar("Exception: " + ex.getMessage());
          frame.enableGUI(false);
      }
  }

  public void jButtonGet_actionPerformed(ActionEvent e) {
    this.toGUI();
  }

  public void jButtonSet_actionPerformed(ActionEvent e) {
      this.toModel();
  }

  /**
   * Closes without writing anything; edits not sent with Set are lost.
   */
  public void jButtonCancel_actionPerformed(ActionEvent e) {
      this.dispose();
  }

}
