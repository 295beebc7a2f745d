/*
 * Lets the user read and change an acquisition unit's filter phase, sample rate, high-pass cut
 * frequency and input range through the Edas24IPIO of Controler.edas24Client. toGUI inquires each
 * setting and selects the matching widget; toModel builds the same three settings from the widgets
 * and sends each one with config. The constructor reads the current settings once, Get reads them
 * again, Set writes and then closes, and Cancel closes without writing. Failures inside the
 * exchange are logged, shown in the owning EdasFrame's status bar and disable that frame's
 * controls.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import cn.org.ralrivel.liss.port.edas.Edas24IPIO;
import cn.org.ralrivel.seis.monitor.edas.Controler;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;

import org.apache.log4j.Logger;

public class DasDialog
    extends Dialog {
  static Logger logger = Logger.getLogger(DasDialog.class);
  Panel panel1 = new Panel();
  BorderLayout borderLayout1 = new BorderLayout();
  Panel jPanel1 = new Panel();
  Panel jPanel2 = new Panel();
  Button jButtonCanel = new Button();
  Button jButtonGet = new Button();
  GridLayout gridLayout1 = new GridLayout();
  Panel jPanel3 = new Panel();
  Panel jPanel4 = new Panel();
  Label jLabel1 = new Label();
  Choice jComboBoxSensor = new Choice();
  Label jLabel2 = new Label();
  Choice jComboBoxSampRate = new Choice();
  Checkbox jRadioButtonLinear = new Checkbox();
  Checkbox jRadioButtonMin = new Checkbox();
  CheckboxGroup buttonGroup1 = new CheckboxGroup();
  GridLayout gridLayout2 = new GridLayout();
  Button jButtonSet = new Button();
  Panel jPanel5 = new Panel();
  Panel jPanel6 = new Panel();
  Label jLabel3 = new Label();
  Choice jList1 = new Choice();
  Checkbox jRadioButtonV10 = new Checkbox();
  Checkbox jRadioButtonV20 = new Checkbox();
  CheckboxGroup buttonGroup2 = new CheckboxGroup();
  GridLayout gridLayout3 = new GridLayout();
  GridLayout gridLayout4 = new GridLayout();
  GridLayout gridLayout5 = new GridLayout();

  /**
   * Runs toGUI even if building failed; toGUI reads Controler.edas24Client before its try block,
   * so that client must already be set by Controler.connect, and the owner must be an EdasFrame
   * for errors to be reported.
   */
  public DasDialog(Frame owner, String title, boolean modal) {
    super(owner, title, modal);
    try {
      // insert this line to enable the Dialog syntheic window close event
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      jbInit();
      pack();
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
    toGUI();
  }

  public DasDialog() {
    this(new Frame(), "DAS Set", false);
  }

  private void jbInit() throws Exception {
    panel1.setLayout(borderLayout1);
    jButtonCanel.setLabel("Cancel");
    jButtonCanel.addActionListener(new Das_jButtonCanel_actionAdapter(this));
    jButtonGet.setLabel("Get");
    jButtonGet.addActionListener(new Das_jButtonGet_actionAdapter(this));
    jPanel1.setLayout(gridLayout1);
    jPanel3.setLayout(gridLayout2);
    // Four rows in one column: the sensor and sample rate grid, the phase radio pair, the range
    // radio pair and the cut frequency row.
    gridLayout1.setColumns(1);
    gridLayout1.setRows(4);
    jLabel1.setText("Sensor:");
    jLabel2.setText("Sample Rate:");
    jRadioButtonLinear.setState(true);
    jRadioButtonLinear.setLabel("Linear");
    jRadioButtonMin.setLabel("Minimum");
    // Each item's position is its code minus one, so toGUI selects code - 1 and toModel sends
    // index + 1; for example code 5 is index 4, "5:100sps".
    String[] mode2 = {
        "1:1sps", "2:10sps", "3:20sps", "4:50sps", "5:100sps", "6:125sps",
        "7:200sps", "8:500sps"};
    for (int i = 0; i < mode2.length; ++i) {
      jComboBoxSampRate.addItem(mode2[i]);
    }
    // Here position equals the code, so code 2 is index 2, "2:30S", and the index is sent back
    // unchanged.
    String[] mode3 = {
        "0:DC", "1:10S", "2:30S", "3:100S", "4:300S", "5:1000S",
        "6:3000S"};
    for (int i = 0; i < mode3.length; ++i) {
      jList1.addItem(mode3[i]);
    }
    jComboBoxSensor.addItem("Sensor A");
    gridLayout2.setColumns(2);
    gridLayout2.setRows(2);
    jButtonSet.setLabel("Set");
    jButtonSet.addActionListener(new Das_jButtonSet_actionAdapter(this));
    jLabel3.setText("Cut Freq:");

    jRadioButtonV10.setState(true);
    jRadioButtonV10.setLabel("10V");
    jRadioButtonV20.setLabel("20V");
    jPanel4.setLayout(gridLayout3);
    jPanel5.setLayout(gridLayout4);
    jPanel6.setLayout(gridLayout5);
    this.add(panel1);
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
    // Grouping makes each pair exclusive, so setting one member's state in toGUI clears the other.
    jRadioButtonLinear.setCheckboxGroup(buttonGroup1);
    jRadioButtonMin.setCheckboxGroup(buttonGroup1);
    jRadioButtonV10.setCheckboxGroup(buttonGroup2);
    jRadioButtonV20.setCheckboxGroup(buttonGroup2);
    panel1.add(jPanel2, BorderLayout.SOUTH);
    jPanel2.add(jButtonSet);
    jPanel2.add(jButtonGet);
    jPanel2.add(jButtonCanel);

  }

  // Overridden so we can dispose the dialog when window is closed
  protected void processWindowEvent(WindowEvent windowEvent) {
    if (windowEvent.getID() == WindowEvent.WINDOW_CLOSING) {
      dispose();
    }
    super.processWindowEvent(windowEvent);
  }

  public void jButtonGet_actionPerformed(ActionEvent e) {
    this.toGUI();
  }

  /**
   * Disposes even when toModel failed, so errors are seen only in the owner's status bar.
   */
  public void jButtonSet_actionPerformed(ActionEvent e) {
    this.toModel();
    dispose();
  }

  public void jButtonCanel_actionPerformed(ActionEvent e) {
    dispose();
  }

  private void toGUI() {
    Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
    try {
      // The three inquiries run in order; if one throws, the later widgets keep whatever they
      // showed before.
      Edas24IPIO.Frame frm = edasIO.inquire(0, Edas24IPIO.Header.SAMPLE_RATE);
      Edas24IPIO.SAMPLE_RATE info = (Edas24IPIO.SAMPLE_RATE) frm.body;
      // Phase 4 shows as Linear and any other value as Minimum, matching toModel, which writes 4
      // or 8.
      if (info.phase.get() == 4) {
        this.jRadioButtonLinear.setState(true);
      }
      else {
        this.jRadioButtonMin.setState(true);
      }
      // A rate code of 0 or above 8 gives an index outside the list, so select throws
      // IllegalArgumentException, which the generic handler below reports.
      this.jComboBoxSampRate.select(info.samrate.get() - 1);

      frm = edasIO.inquire(0, Edas24IPIO.Header.HI_FILTER);
      Edas24IPIO.HI_FILTER filter = (Edas24IPIO.HI_FILTER) frm.body;
      this.jList1.select(filter.lowcut.get());

      frm = edasIO.inquire(0, Edas24IPIO.Header.INPUT_CONTROL);
      Edas24IPIO.INPUT_CONTROL input = (Edas24IPIO.INPUT_CONTROL) frm.body;
      // Range 0 shows as 10V and any other value as 20V; toModel writes back 0 or 1.
      if (input.range.get() == 0) {
        this.jRadioButtonV10.setState(true);
      }
      else {
        this.jRadioButtonV20.setState(true);
      }
    }
    catch (IOException ioEx) {
      logger.warn(ioEx.getMessage(), ioEx);
      EdasFrame frame = (EdasFrame) getOwner();
      frame.warnStatusBar(
          "IOException: " + ioEx.getMessage());
      frame.enableGUI(false);
    }
    catch (Exception ex) {
      logger.warn(ex.getMessage(), ex);
      EdasFrame frame = (EdasFrame) getOwner();
      frame.warnStatusBar("Exception: " +
                          ex.getMessage());
      frame.enableGUI(false);
    }

  }

  private void toModel() {
    Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
    try {
      Edas24IPIO.SAMPLE_RATE info = new Edas24IPIO.SAMPLE_RATE();
      byte selected = this.jRadioButtonLinear.getState() ? (byte) 4 : (byte) 8;
      info.phase.set(selected);
      info.samrate.set( (byte) (this.jComboBoxSampRate.getSelectedIndex() + 1));
      // Each setting is sent with its own config call, so a failure partway leaves the earlier
      // settings already changed on the unit and the later ones untouched.
      edasIO.config(0, Edas24IPIO.Header.SAMPLE_RATE, info);

      Edas24IPIO.HI_FILTER filter = new Edas24IPIO.HI_FILTER();
      filter.lowcut.set( (short) this.jList1.getSelectedIndex());
      edasIO.config(0, Edas24IPIO.Header.HI_FILTER, filter);

      Edas24IPIO.INPUT_CONTROL input = new Edas24IPIO.INPUT_CONTROL();
      if (this.jRadioButtonV10.getState()) {
        input.range.set( (short) 0);
      }
      else {
        input.range.set( (short) 1);
      }
      filter.lowcut.set( (short) this.jList1.getSelectedIndex());
      edasIO.config(0, Edas24IPIO.Header.INPUT_CONTROL, input);

    }
    catch (IOException ioEx) {
      logger.warn(ioEx.getMessage(), ioEx);
      EdasFrame frame = (EdasFrame) getOwner();
      frame.warnStatusBar(
          "IOException: " + ioEx.getMessage());
      frame.enableGUI(false);
    }
    catch (Exception ex) {
      logger.warn(ex.getMessage(), ex);
      EdasFrame frame = (EdasFrame) getOwner();
      frame.warnStatusBar(
          "Exception: " + ex.getMessage());
      frame.enableGUI(false);
    }
  }

}
