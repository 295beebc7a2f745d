/*
 * Shows an AWT dialog that collects host, port, user and password, copies them into Controler's
 * static fields and calls Controler.connect. On success the owning EdasFrame enables its controls
 * and shows the waveform; on failure its status bar shows a warning. Each button reaches the
 * dialog through its own adapter class, and both buttons dispose the dialog.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import cn.org.ralrivel.seis.monitor.edas.Controler;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

public class ConnectDialog
    extends Dialog {
  static Logger logger = Logger.getLogger(ConnectDialog.class);
  Panel panel1 = new Panel();
  BorderLayout borderLayout1 = new BorderLayout();
  Panel vbox1 = new Panel();
  Panel jPanel1 = new Panel();
  Button jButtonCancel = new Button();
  Button jButtonConnect = new Button();

  Panel jPanel2 = new Panel();
  Panel jPanel4 = new Panel();
  Panel jPanel5 = new Panel();
  Panel jPanel6 = new Panel();
  Panel jPanel7 = new Panel();
  Label jLabel1 = new Label();
  Choice jComboBoxChannel = new Choice();
  Label jLabel2 = new Label();
  TextField jTextFieldHost = new TextField(15);
  Label jLabel3 = new Label();
  Label jLabel4 = new Label();
  Label jLabel5 = new Label();
  TextField jTextFieldPort = new TextField(15);
  TextField jTextFieldUser = new TextField(15);
  TextField jTextFieldPassword = new TextField(15);
  GridLayout gridl1 = new GridLayout();
  GridLayout gridl2 = new GridLayout();
  GridLayout gridl3 = new GridLayout();
  GridLayout gridl4 = new GridLayout();
  GridLayout gridl5 = new GridLayout();

  public ConnectDialog(Frame owner, String title, boolean modal) {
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
  }

  /**
   * Uses a fresh Frame as owner, but toModel casts the owner to EdasFrame, so the Connect button
   * needs a dialog created with an EdasFrame owner.
   */
  public ConnectDialog() {
    this(new Frame(), "ConnectDialog", false);
  }

  private void jbInit() throws Exception {
    panel1.setLayout(borderLayout1);
    jButtonCancel.setLabel("Cancel");
    jButtonCancel.addActionListener(new
                                    ConnectDialog_jButtonCancel_actionAdapter(this));
    jButtonConnect.setLabel("Connect");
    jButtonConnect.addActionListener(new
        ConnectDialog_jButtonConnect_actionAdapter(this));
    jLabel1.setText("Channel:");
    jLabel2.setText("Host:");
    jLabel3.setText("Port:");
    jLabel4.setText("User:");
    jLabel5.setText("Password:");
    jTextFieldPort.setText("5000");
    jTextFieldUser.setText("root");
    jPanel7.setLayout(gridl1);
    jPanel6.setLayout(gridl2);
    jPanel5.setLayout(gridl3);
    jPanel4.setLayout(gridl4);
    jPanel2.setLayout(gridl5);
    jTextFieldPassword.setText("CHANGE_ME");
    jTextFieldPassword.setEchoChar('*');
    jTextFieldHost.setText("192.168.168.252");
    this.add(panel1);
    panel1.add(vbox1, BorderLayout.CENTER);
    // Five rows, one for each label-and-field panel added below in this order: channel, host,
    // port, user, password; the buttons go in the south region.
    vbox1.setLayout(new GridLayout(5, 1));
    vbox1.add(jPanel2);
    jPanel2.add(jLabel1);
    jComboBoxChannel.addItem(" 3 ");
    jComboBoxChannel.addItem(" 6 ");
    jPanel2.add(jComboBoxChannel);
    vbox1.add(jPanel4);
    jPanel4.add(jLabel2);
    jPanel4.add(jTextFieldHost);
    vbox1.add(jPanel5);
    jPanel5.add(jLabel3);
    jPanel5.add(jTextFieldPort);
    vbox1.add(jPanel6);
    jPanel6.add(jLabel4);
    jPanel6.add(jTextFieldUser);
    vbox1.add(jPanel7);
    jPanel7.add(jLabel5);
    jPanel7.add(jTextFieldPassword);
    panel1.add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(jButtonConnect);
    jPanel1.add(jButtonCancel);

  }

  /**
   * The fields are copied into Controler first because connect reads host, port, user and password
   * from those static fields. A non-numeric port makes Integer.parseInt throw
   * NumberFormatException, which is not caught here, so host is already changed but connect is
   * never tried.
   */
  private void toModel() {
    Controler.host = jTextFieldHost.getText();
    Controler.port = Integer.parseInt(jTextFieldPort.getText());
    Controler.user = jTextFieldUser.getText();
    Controler.password = new String(jTextFieldPassword.getText());
    EdasFrame frame = (EdasFrame) getOwner();
    // connect returns false when creating the client, logging in or opening the port throws
    // Edas24Exception or IOException; it logs those itself, so only a status bar note is added
    // here.
    if (Controler.connect()) {
      frame.enableGUI(true);
      frame.showWaveform();
    }
    else {
      frame.warnStatusBar(
          "Falit to Connect " + Controler.host);
    }

  }

  /**
   * The connection attempt runs on the event thread, so the dialog stays up until connect returns
   * and is then disposed whatever the result; if toModel throws, dispose is skipped and the dialog
   * stays open.
   */
  public void jButtonConnect_actionPerformed(ActionEvent e) {
    this.toModel();
    dispose();
  }

  public void jButtonCancel_actionPerformed(ActionEvent e) {
    dispose();
  }

}
