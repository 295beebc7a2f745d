/*
 * Builds a dialog of four read-only fields and fills them with voltage and temperature readings.
 * The readings come from the shared Controler client when the dialog opens and each time Get is
 * pressed. The constructor lays out the widgets, packs, then calls toGUI; Cancel disposes the
 * dialog. When a query fails, the error is logged and shown on the owning EdasFrame, whose GUI is
 * then disabled.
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
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class EnvParamDialog extends JDialog {
	static Logger logger = Logger.getLogger(EnvParamDialog.class);
	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JButton jButtonCancel = new JButton();
	JButton jButtonGet = new JButton();
	JPanel jPanel2 = new JPanel();
	JPanel jPanel3 = new JPanel();
	JPanel jPanel4 = new JPanel();
	JPanel jPanel5 = new JPanel();
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	JTextField jTextFieldBattery = new JTextField();
	JLabel jLabel3 = new JLabel();
	JTextField jTextFieldInternal = new JTextField();
	GridLayout gridLayout3 = new GridLayout();
	GridLayout gridLayout4 = new GridLayout();
	GridLayout gridLayout5 = new GridLayout();
	GridLayout gridLayout6 = new GridLayout();
	Box vbox2 = Box.createVerticalBox();
	JLabel jLabel4 = new JLabel();
	JTextField jTextFieldTemp = new JTextField();
	JTextField jTextFieldExternal = new JTextField();
	public EnvParamDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		// Layout exceptions are only printed; toGUI sits after the try, so the device is still
		// queried even if jbInit failed.
		try {
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			jbInit();
			pack();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		toGUI();
	}

	public EnvParamDialog() {
		this(new Frame(), "EnvParamDialog", false);
	}
	/**
	 * Stacks four one-row grid panels in vbox2 in display order internal, battery, external,
	 * temperature, with Get and Cancel along the south edge.
	 */
	private void jbInit() throws Exception {
		// Replaces the box made at field initialisation before anything has been added to it.
		vbox2 = Box.createVerticalBox();
		panel1.setLayout(borderLayout1);
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(
			new EnvParamDialog_jButtonCancel_actionAdapter(this));
		jButtonGet.setText("Get");
		jButtonGet.addActionListener(
			new EnvParamDialog_jButtonGet_actionAdapter(this));
		jLabel1.setText("External Voltage:");
		jLabel2.setText("Battery Voltage");
		jLabel3.setText("Temperature:");
		jTextFieldInternal.setEditable(false);
		// pack runs before toGUI fills the fields, so the dialog is sized from this initial text
		// rather than from the readings shown later.
		jTextFieldInternal.setText("         ");
		jPanel5.setLayout(gridLayout3);
		jPanel4.setLayout(gridLayout4);
		jPanel2.setLayout(gridLayout5);
		jPanel3.setLayout(gridLayout6);
		jLabel4.setText("Internal Voltage:");
		jTextFieldTemp.setEditable(false);
		jTextFieldExternal.setEditable(false);
		jTextFieldBattery.setEditable(false);
		this.getContentPane().add(panel1);
		jPanel2.add(jLabel1);
		jPanel2.add(jTextFieldExternal);
		vbox2.add(jPanel3);
		jPanel3.add(jLabel4);
		jPanel3.add(jTextFieldInternal);
		vbox2.add(jPanel4);
		vbox2.add(jPanel2);
		jPanel4.add(jLabel2);
		jPanel4.add(jTextFieldBattery);
		vbox2.add(jPanel5);
		jPanel5.add(jLabel3);
		jPanel5.add(jTextFieldTemp);
		panel1.add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(jButtonGet);
		jPanel1.add(jButtonCancel);
		panel1.add(vbox2, BorderLayout.CENTER);
	}
	/**
	 * Sends two inquiries in turn and writes the results into the fields; if the second fails, the
	 * voltage fields keep the values already written.
	 */
	private void toGUI() {
		/* 填充GUI */
		Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
		try {
			// 130: voltage inquiry
			Edas24IPIO.Frame frm = edasIO.inquire(0, Edas24IPIO.Header.VOLTAGE);
			// A body of another type throws ClassCastException here, which the generic catch below
			// handles.
			Edas24IPIO.VOLTAGE vol = (Edas24IPIO.VOLTAGE)frm.body;
			// Raw readings are in tenths, so a raw 125 is shown as "12.5 V".
			jTextFieldExternal.setText(vol.extVol.get()/10.0+" V");
			jTextFieldBattery.setText(vol.battVol.get()/10.0+" V");
			jTextFieldInternal.setText(vol.intVol.get()/10.0+" V");
			
			// 131: temperature inquiry
			frm = edasIO.inquire(0, Edas24IPIO.Header.TEMPERATURE);
			Edas24IPIO.TEMPERATURE temp = (Edas24IPIO.TEMPERATURE)frm.body;
			// Same tenths scaling as the voltages: a raw 253 becomes 25.3 followed by the suffix.
			jTextFieldTemp.setText(temp.temp.get()/10.0+" \ufffd\ufffd\ufffd");
		} catch (IOException ioEx) {
			// Both handlers treat the owner as an EdasFrame: they log, show the message in its
			// status bar and disable its GUI, differing only in the message prefix.
			logger.warn(ioEx.getMessage(), ioEx);
			EdasFrame frame = (EdasFrame)this.getOwner();
			frame.warnStatusBar("IOException: "+ioEx.getMessage());
			frame.enableGUI(false);
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
			EdasFrame frame = (EdasFrame)this.getOwner();
			frame.warnStatusBar("Exception: "+ex.getMessage());
			frame.enableGUI(false);
		}
	}
	/**
	 * Re-queries the device and overwrites the displayed values.
	 */
	public void jButtonGet_actionPerformed(ActionEvent e) {
		toGUI();
	}
	public void jButtonCancel_actionPerformed(ActionEvent e) {
		this.dispose();
	}

}
