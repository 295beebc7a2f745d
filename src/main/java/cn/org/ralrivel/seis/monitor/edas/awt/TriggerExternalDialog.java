/*
 * Shows and edits the external trigger settings of the device reached through
 * Controler.edas24Client: an allow flag and an event length. Construction and Get call toGUI,
 * which inquires the TRIGGER_EXTERNAL record and fills the two fields. Set calls toModel, which
 * builds a new TRIGGER_EXTERNAL body from the fields and sends it with config, and then the dialog
 * closes. Errors are logged and shown on the owner's status bar, reached by casting the owner to
 * EdasFrame.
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
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;

import org.apache.log4j.Logger;

public class TriggerExternalDialog extends Dialog
{
	static Logger logger = Logger.getLogger(TriggerExternalDialog.class);

	Panel panel1 = new Panel();
	BorderLayout borderLayout1 = new BorderLayout();
	Panel vbox1 = new Panel();
	Panel jPanel1 = new Panel();
	Button jButtonCancel = new Button();
	Button jButtonGet = new Button();
	Button jButtonSet = new Button();
	Panel jPanel2 = new Panel();
	Panel jPanel3 = new Panel();
	Panel jPanel7 = new Panel();
	Label jLabel1 = new Label();
	Choice jComboBoxSensor = new Choice();
	Checkbox jCheckBox1 = new Checkbox();
	Label jLabel5 = new Label();
	TextField jTextFieldLength = new TextField();
	GridLayout gridLayout1 = new GridLayout();
	GridLayout gridLayout5 = new GridLayout();
	GridLayout gridLayout6 = new GridLayout();
	GridLayout gridLayout2 = new GridLayout();

	/**
	 * Builds and packs the components, then reads the device so the fields open with its current
	 * values.
	 */
	public TriggerExternalDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		try {
			enableEvents(AWTEvent.WINDOW_EVENT_MASK);
			jbInit();
			pack();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		toGUI();
	}

	public TriggerExternalDialog() {
		this(new Frame(), "TriggerExternalDialog", false);
	}

	// Component initialization
	private void jbInit() throws Exception {
		panel1.setLayout(borderLayout1);

		jButtonCancel.setLabel("Cancel");
		jButtonCancel
				.addActionListener(new TriggerExternalDialog_jButtonCancel_actionAdapter(
						this));

		jButtonGet.setLabel("Get");
		jButtonGet
				.addActionListener(new TriggerExternalDialog_jButtonGet_actionAdapter(
						this));

		jButtonSet.setLabel("Set");
		jButtonSet
				.addActionListener(new TriggerExternalDialog_jButtonSet_actionAdapter(
						this));

		jLabel1.setText("Sensor: ");

		jCheckBox1.setLabel("Allow Trig");

		jLabel5.setText("Event Length(Sec): ");

		jPanel7.setLayout(gridLayout1);

		jPanel2.setLayout(gridLayout5);

		jPanel3.setLayout(gridLayout6);

		// One column of three rows: sensor, allow checkbox and event length.
		vbox1.setLayout(gridLayout2);
		gridLayout2.setColumns(1);
		gridLayout2.setRows(3);
		this.add(panel1);

		panel1.add(vbox1, BorderLayout.CENTER);

		vbox1.add(jPanel2);

		jPanel2.add(jLabel1);

		// This is the only sensor entry, and toModel never reads the selection.
		jComboBoxSensor.addItem("Sensor A");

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

	// Overridden so the dialog is disposed when the window is closed
	protected void processWindowEvent(WindowEvent windowEvent) {
		if (windowEvent.getID() == WindowEvent.WINDOW_CLOSING) {
			this.dispose();
		}

		super.processWindowEvent(windowEvent);
	}

	/**
	 * Fills the checkbox and the length from the inquired record. Any failure, including a null
	 * reply that makes frm.body throw, ends in a catch block that also disables the owner's GUI.
	 */
	private void toGUI() {
		Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
		Edas24IPIO.Frame frm;
		Edas24IPIO.TRIGGER_EXTERNAL info;

		try {
			frm = edasIO.inquire(0, Edas24IPIO.Header.TRIGGER_EXTERNAL);

			info = (Edas24IPIO.TRIGGER_EXTERNAL) frm.body;

			// Any nonzero allow value checks the box.
			if (info.allow.get() == 0) {
				jCheckBox1.setState(false);
			} else {
				jCheckBox1.setState(true);
			}

			jTextFieldLength.setText("" + info.eventLen.get());
		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
			EdasFrame frame = (EdasFrame) getOwner();
			frame.warnStatusBar("IOException: " + ioEx.getMessage());
			frame.enableGUI(false);
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
			EdasFrame frame = (EdasFrame) getOwner();
			frame.warnStatusBar("Exception: " + ex.getMessage());
			frame.enableGUI(false);
		}
	}

	/**
	 * Sends allow as 1 or 0 together with the length from the text field. The reply from config is
	 * not checked, so only an exception produces a warning.
	 */
	private void toModel() {
		Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
		Edas24IPIO.TRIGGER_EXTERNAL info;
		int temp;

		try {
			info = new Edas24IPIO.TRIGGER_EXTERNAL();

			if (jCheckBox1.getState())
				temp = 1;
			else
				temp = 0;
			info.allow.set((short) temp);

			// The length must parse as a short, from -32768 to 32767. An empty field throws a
			// NumberFormatException, which is only reported.
			info.eventLen.set(Short.parseShort(jTextFieldLength.getText()));

			edasIO.config(0, Edas24IPIO.Header.TRIGGER_EXTERNAL, info);
		} catch (NumberFormatException nfEx) {
			logger.warn(nfEx.getMessage(), nfEx);
			EdasFrame frame = (EdasFrame) getOwner();
			frame.warnStatusBar("Exception: " + nfEx.getMessage());
		} catch (IOException ioEx) {
			// I/O and unexpected errors also disable the owner's GUI, unlike the input error
			// above.
			logger.warn(ioEx.getMessage(), ioEx);
			EdasFrame frame = (EdasFrame) getOwner();
			frame.warnStatusBar("IOException: " + ioEx.getMessage());
			frame.enableGUI(false);
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
			EdasFrame frame = (EdasFrame) getOwner();
			frame.warnStatusBar("Exception: " + ex.getMessage());
			frame.enableGUI(false);
		}
	}

	public void jButtonGet_actionPerformed(ActionEvent e) {
		toGUI();
	}

	/**
	 * Disposes the dialog even when toModel has reported an error.
	 */
	public void jButtonSet_actionPerformed(ActionEvent e) {
		toModel();

		this.dispose();
	}

	public void jButtonCancel_actionPerformed(ActionEvent e) {
		this.dispose();
	}
}
