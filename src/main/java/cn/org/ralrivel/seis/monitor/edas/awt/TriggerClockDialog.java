/*
 * Shows and edits the clock trigger settings of the device reached through Controler.edas24Client:
 * a repeat flag, a trigger time, an interval and an event length. On construction and on Get,
 * toGUI inquires the TRIGGER_CLOCK record and fills the fields. On Set, toModel parses the fields
 * into a new TRIGGER_CLOCK body and sends it with config, and then the dialog closes. Failures do
 * not propagate: they are logged and shown on the owner's status bar, reached by casting the owner
 * to EdasFrame, and some paths also disable the owner's GUI.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class TriggerClockDialog extends Dialog {
	static Logger logger = Logger.getLogger(TriggerClockDialog.class);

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
	Panel jPanel7 = new Panel();
	Label jLabel1 = new Label();
	Choice jComboBoxSensor = new Choice();
	Checkbox jCheckBox1 = new Checkbox();
	Label jLabel2 = new Label();
	TextField jTextFieldTime = new TextField();
	Label jLabel3 = new Label();
	Label jLabel5 = new Label();
	TextField jTextFieldInterval = new TextField();
	TextField jTextFieldLength = new TextField();
	GridLayout gridLayout1 = new GridLayout();
	GridLayout gridLayout3 = new GridLayout();
	GridLayout gridLayout4 = new GridLayout();
	GridLayout gridLayout5 = new GridLayout();
	GridLayout gridLayout6 = new GridLayout();
	GridLayout gridLayout2 = new GridLayout();

	/**
	 * Reads the device only after the layout is packed. toGUI sits outside the try, so it still
	 * runs if building the components failed, and its own failures go to the status bar.
	 */
	public TriggerClockDialog(Frame owner, String title, boolean modal) {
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

	public TriggerClockDialog() {
		this(new Frame(), "TriggerClockDialog", false);
	}

	private void jbInit() throws Exception {
		panel1.setLayout(borderLayout1);

		jButtonCancel.setLabel("Cancel");
		jButtonCancel
				.addActionListener(new TriggerClockDialog_jButtonCancel_actionAdapter(
						this));

		jButtonGet.setLabel("Get");
		jButtonGet
				.addActionListener(new TriggerClockDialog_jButtonGet_actionAdapter(
						this));

		jButtonSet.setLabel("Set");
		jButtonSet
				.addActionListener(new TriggerClockDialog_jButtonSet_actionAdapter(
						this));

		jLabel1.setText("Sensor: ");

		jCheckBox1.setLabel("Repeat Trigger");

		jLabel2.setText("Trigger Time: ");

		// Placeholder in the same yyyy-MM-dd HH:mm:ss pattern that toGUI writes and toModel
		// parses.
		jTextFieldTime.setText("1970-01-01 00:00:00");

		jLabel3.setText("Trigger Interval(Sec): ");

		jLabel5.setText("Event Length(Sec): ");

		// Short.parseShort does not accept spaces, so Set ends in a NumberFormatException unless
		// toGUI or the user has replaced this text.
		jTextFieldInterval.setText("         ");

		jPanel7.setLayout(gridLayout1);

		jPanel5.setLayout(gridLayout3);

		jPanel4.setLayout(gridLayout4);

		jPanel2.setLayout(gridLayout5);

		jPanel3.setLayout(gridLayout6);

		// One column of five rows, one row for each panel added below in order: sensor, repeat,
		// time, interval and length.
		vbox1.setLayout(gridLayout2);
		gridLayout2.setColumns(1);
		gridLayout2.setRows(5);
		this.add(panel1);

		panel1.add(vbox1, BorderLayout.CENTER);

		vbox1.add(jPanel2);

		jPanel2.add(jLabel1);

		// This is the only sensor entry, and toModel never reads the selection.
		jComboBoxSensor.addItem("Sensor A");

		jPanel2.add(jComboBoxSensor);

		vbox1.add(jPanel3);

		jPanel3.add(jCheckBox1);

		vbox1.add(jPanel4);

		jPanel4.add(jLabel2);

		jPanel4.add(jTextFieldTime);

		vbox1.add(jPanel5);

		jPanel5.add(jLabel3);

		jPanel5.add(jTextFieldInterval);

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

		// The event still goes to the superclass, so registered window listeners receive it.
		super.processWindowEvent(windowEvent);
	}

	/**
	 * Fills the fields from an inquiry of the TRIGGER_CLOCK record. A null reply only warns and
	 * leaves the fields as they were.
	 */
	private void toGUI() {
		Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
		Edas24IPIO.Frame frm;
		Edas24IPIO.TRIGGER_CLOCK info;

		try {
			frm = edasIO.inquire(0, Edas24IPIO.Header.TRIGGER_CLOCK);
			if (frm != null) {
				info = (Edas24IPIO.TRIGGER_CLOCK) frm.body;
			} else {
				EdasFrame frame = (EdasFrame) getOwner();
				frame.warnStatusBar("Get Clock Trigger info failt!");
				return;
			}

			// Any nonzero repeat value checks the box.
			if (info.repeat.get() == 0) {
				jCheckBox1.setState(false);
			} else {
				jCheckBox1.setState(true);
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// triggerTime is in seconds and Date takes milliseconds, so it is multiplied by 1000L
			// in long arithmetic. The text uses the JVM default time zone, so under UTC the value
			// 86400 shows as 1970-01-02 00:00:00.
			jTextFieldTime.setText(sdf
					.format(new Date(info.triggerTime.get() * 1000L)));

			jTextFieldInterval.setText("" + info.timeInterval.get());

			jTextFieldLength.setText("" + info.eventLen.get());
		} catch (IOException ioEx) {
			// An I/O failure here is only reported, while any other exception also disables the
			// owner's GUI.
			logger.warn(ioEx.getMessage(), ioEx);
			EdasFrame frame = (EdasFrame) getOwner();
			frame.warnStatusBar("IOException: " + ioEx.getMessage());
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
			EdasFrame frame = (EdasFrame) getOwner();
			frame.warnStatusBar("Exception: " + ex.getMessage());
			frame.enableGUI(false);
		}
	}

	/**
	 * Builds a new TRIGGER_CLOCK from the fields and sends it with config. A non-null reply
	 * returns quietly, and a null reply is reported as a failure.
	 */
	private void toModel() {
		Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
		Edas24IPIO.Frame retFrm;
		Edas24IPIO.TRIGGER_CLOCK info;
		int temp;

		try {
			info = new Edas24IPIO.TRIGGER_CLOCK();

			if (jCheckBox1.getState())
				temp = 1;
			else
				temp = 0;
			// The checkbox is sent as 1 when checked and 0 when clear.
			info.repeat.set((short) temp);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Parses in the default time zone and drops the milliseconds by integer division. The
			// initial 1970-01-01 00:00:00 gives 0 under UTC but -28800 under UTC+8.
			info.triggerTime.set((int) (sdf.parse(jTextFieldTime.getText())
					.getTime() / 1000));

			// The interval must fit a short, from -32768 to 32767, while the event length below
			// accepts any int.
			info.timeInterval.set(Short.parseShort(jTextFieldInterval.getText()));

			info.eventLen.set(Integer.parseInt(jTextFieldLength.getText()));

			retFrm = edasIO.config(0, Edas24IPIO.Header.TRIGGER_CLOCK, info);
			if (retFrm != null) {
				return;
			}

			EdasFrame frame = (EdasFrame) getOwner();
			frame.warnStatusBar("Set Clock Trigger info failt!");
		} catch (ParseException pEx) {
			// Parse and number errors come from the typed text, so they are only reported and the
			// owner's GUI stays enabled.
			logger.warn(pEx.getMessage(), pEx);
			EdasFrame frame = (EdasFrame) getOwner();
			frame.warnStatusBar("ParseException: " + pEx.getMessage());
		} catch (NumberFormatException nfEx) {
			logger.warn(nfEx.getMessage(), nfEx);
			EdasFrame frame = (EdasFrame) getOwner();
			frame.warnStatusBar("Exception: " + nfEx.getMessage());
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

	public void jButtonGet_actionPerformed(ActionEvent e) {
		toGUI();
	}

	/**
	 * Closes the dialog whether or not toModel succeeded, so a failure shows only on the owner's
	 * status bar.
	 */
	public void jButtonSet_actionPerformed(ActionEvent e) {
		toModel();

		this.dispose();
	}

	public void jButtonCancel_actionPerformed(ActionEvent e) {
		this.dispose();
	}
}
