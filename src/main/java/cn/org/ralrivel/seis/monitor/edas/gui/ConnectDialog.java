/*
 * Collects connection settings in a Swing dialog and hands them to Controler. jbInit builds a
 * vertical stack of label and field rows with Connect and Cancel buttons, and two adapter classes
 * route the button events back into the dialog. Pressing Connect runs toModel, which writes host,
 * port, user and password into Controler's static fields and calls Controler.connect(). On the
 * result it either enables the owning EdasFrame's GUI and shows the waveform, or posts a warning
 * on that frame's status bar. The dialog is then disposed, and Cancel only disposes it.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import cn.org.ralrivel.seis.monitor.edas.Controler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * 配置连接对话框，设置连接参数(Host,User等)
 */

public class ConnectDialog extends JDialog {

    static Logger logger = Logger.getLogger(ConnectDialog.class);

    JPanel panel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    Box vbox1 = Box.createVerticalBox();
    JPanel jPanel1 = new JPanel();
    JButton jButtonCancel = new JButton();
    JButton jButtonConnect = new JButton();
    JPanel jPanel2 = new JPanel();
    JPanel jPanel4 = new JPanel();
    JPanel jPanel5 = new JPanel();
    JPanel jPanel6 = new JPanel();
    JPanel jPanel7 = new JPanel();
    JLabel jLabel1 = new JLabel();
    JComboBox<Object> jComboBoxChannel = new JComboBox<Object>();
    JLabel jLabel2 = new JLabel();
    JTextField jTextFieldHost = new JTextField();
    JLabel jLabel3 = new JLabel();
    JLabel jLabel4 = new JLabel();
    JLabel jLabel5 = new JLabel();
    JTextField jTextFieldPort = new JTextField();
    JTextField jTextFieldUser = new JTextField();
    JPasswordField jTextFieldPassword = new JPasswordField();
    GridLayout gridLayout1 = new GridLayout();
    GridLayout gridLayout2 = new GridLayout();
    GridLayout gridLayout3 = new GridLayout();
    GridLayout gridLayout4 = new GridLayout();
    GridLayout gridLayout5 = new GridLayout();
    /**
     * Closing the window disposes the dialog. An exception from jbInit is printed and also skips
     * pack, yet the dialog is still constructed.
     */
    public ConnectDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
            jbInit();
            pack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The owner here is a new plain Frame, not an EdasFrame, and toModel casts getOwner() to
     * EdasFrame, so connecting needs a dialog built with an EdasFrame owner.
     */
    public ConnectDialog() {
        this(new Frame(), "ConnectDialog", false);
    }

    /**
     * Each of the five row panels holds one label and its input. The no-argument GridLayout places
     * that pair side by side in a single row, and vbox1 stacks the rows top to bottom. The buttons
     * go in jPanel1 at the south edge.
     */
    private void jbInit() throws Exception {
        vbox1 = Box.createVerticalBox();
        panel1.setLayout(borderLayout1);
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ConnectDialog_jButtonCancel_actionAdapter(this));
        jButtonConnect.setText("Connect");
        jButtonConnect.addActionListener(new ConnectDialog_jButtonConnect_actionAdapter(this));
        jLabel1.setText("Channel:");
        jLabel2.setText("Host:");
        jLabel3.setToolTipText("");
        jLabel3.setText("Port:");
        jLabel4.setToolTipText("");
        jLabel4.setText("User:");
        jLabel5.setText("Password:");
        // These defaults are shown when the dialog opens. The port text must stay a decimal
        // integer because toModel parses it with parseInt.
        jTextFieldPort.setText("5000");
        jTextFieldUser.setText("root");
        jPanel7.setLayout(gridLayout1);
        jPanel6.setLayout(gridLayout2);
        jPanel5.setLayout(gridLayout3);
        jPanel4.setLayout(gridLayout4);
        jPanel2.setLayout(gridLayout5);
        jTextFieldPassword.setText("password");
        jTextFieldHost.setText("192.168.168.252");
        getContentPane().add(panel1);
        panel1.add(vbox1, BorderLayout.CENTER);
        vbox1.add(jPanel2);
        jPanel2.add(jLabel1);

        ComboBoxModel<Object> model1 = new javax.swing.DefaultComboBoxModel<Object>(new String[]{"3", "6"});
        jComboBoxChannel.setModel(model1);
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
     * The four entries are written into Controler's static fields before connecting, so they stay
     * there even when the connection fails. A port text that is not an integer, such as "50a0",
     * makes parseInt throw NumberFormatException, which leaves this method before connect() and
     * propagates to the caller.
     */
    private void toModel() {
        Controler.host = jTextFieldHost.getText();
        Controler.port = Integer.parseInt(jTextFieldPort.getText());
        Controler.user = jTextFieldUser.getText();
        Controler.password = new String(jTextFieldPassword.getPassword());
        // The owner must be an EdasFrame. On success its controls are enabled and the waveform is
        // shown; otherwise only the status bar reports the host.
        EdasFrame f = ((EdasFrame)this.getOwner());
        if(Controler.connect()) {
            f.enableGUI(true);
            f.showWaveform();
        } else {
            f.warnStatusBar("Falit to Connect " + Controler.host);
        }        
    }

    /**
     * The dialog is disposed after toModel returns, whatever the connect result. If toModel
     * throws, dispose is not reached and the dialog stays open.
     */
    public void jButtonConnect_actionPerformed(ActionEvent e) {
        toModel();

        this.dispose();
    }

    /**
     * Closes without touching Controler, so any values written there earlier remain.
     */
    public void jButtonCancel_actionPerformed(ActionEvent e) {
        this.dispose();
    }

}
