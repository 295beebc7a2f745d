/*
 * Shows a dialog that reads the device's pulse calibration settings into form fields and writes
 * edited values back. The constructor builds the layout in jbInit and then calls toGUI, which
 * inquires the PULSE_PARAM frame through the controller's shared client and fills the checkbox,
 * time, amplitude and width fields. Set runs toModel, which parses the fields into a new
 * PULSE_PARAM, sends it with config and then closes the dialog. Get repeats the inquiry and Cancel
 * just closes. Errors are logged and shown on the owning EdasFrame's status bar, and communication
 * or unexpected errors also disable that frame's GUI.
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

public class PulseParamDialog extends Dialog
{
	static Logger logger = Logger.getLogger(PulseParamDialog.class);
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
	Panel jPanel6 = new Panel();
	Panel jPanel7 = new Panel();
	Label jLabel1 = new Label();
	Choice jComboBoxSensor = new Choice();
	Checkbox jCheckBox1 = new Checkbox();
	Label jLabel2 = new Label();
	TextField jTextFieldTime = new TextField();
	Label jLabel3 = new Label();
	Label jLabel4 = new Label();
	Label jLabel5 = new Label();
	TextField jTextFieldInterval = new TextField();
	TextField jTextFieldAmp = new TextField();
	TextField jTextFieldWidth = new TextField();
	GridLayout gridLayout1 = new GridLayout();
	GridLayout gridLayout2 = new GridLayout();
	GridLayout gridLayout3 = new GridLayout();
	GridLayout gridLayout4 = new GridLayout();
	GridLayout gridLayout5 = new GridLayout();
	GridLayout gridLayout6 = new GridLayout();

	public PulseParamDialog(Frame owner, String title, boolean modal)
	{
		super(owner, title, modal);
		try
		{
			// Window events must be enabled so that processWindowEvent receives WINDOW_CLOSING
			// even though no window listener is registered.
			enableEvents(AWTEvent.WINDOW_EVENT_MASK);
			jbInit();
			pack();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		// This runs outside the try, so the device is queried and the fields are filled even if
		// building the layout failed; the dialog therefore opens showing the current device
		// values.
		this.toGUI();

	}

	public PulseParamDialog()
	{
		this(new Frame(), "PulseParamDialog", false);
	}

	// 构件初始化
	private void jbInit() throws Exception
	{
		setSize(400, 500);
		panel1.setLayout(borderLayout1);
		jButtonCancel.setLabel("Cancel");
		jButtonCancel.addActionListener(new PulseParamDialog_jButtonCancel_actionAdapter(this));
		jButtonGet.setLabel("Get");
		jButtonGet.addActionListener(new PulseParamDialog_jButtonGet_actionAdapter(this));
		jButtonSet.setLabel("Set");
		jButtonSet.addActionListener(new PulseParamDialog_jButtonSet_actionAdapter(this));
		jLabel1.setText("Sensor: ");
		jCheckBox1.setLabel("Repeat Calibration");
		jLabel2.setText("Cali Time: ");
		jTextFieldTime.setText("1970-01-01 00:00:00");
		jLabel3.setText("Cali Interval(Hour): ");
		jLabel4.setText("Amplitude: ");
		jLabel5.setText("Pulse Width(Sec): ");
		jTextFieldInterval.setText("         ");
		jTextFieldAmp.setText("        ");
		jPanel7.setLayout(gridLayout1);
		jPanel6.setLayout(gridLayout2);
		jPanel5.setLayout(gridLayout3);
		jPanel4.setLayout(gridLayout4);
		jPanel2.setLayout(gridLayout5);
		jPanel3.setLayout(gridLayout6);
		add(panel1);

		panel1.add(vbox1, BorderLayout.CENTER);
		// Six rows and one column give one row to each field panel added below, in the order they
		// are added.
		vbox1.setLayout(new GridLayout(6, 1));
		vbox1.add(jPanel2);
		jPanel2.add(jLabel1);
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
		vbox1.add(jPanel6);
		jPanel6.add(jLabel4);
		jPanel6.add(jTextFieldAmp);
		vbox1.add(jPanel7);
		jPanel7.add(jLabel5);
		jPanel7.add(jTextFieldWidth);

		panel1.add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(jButtonSet);
		jPanel1.add(jButtonGet);
		jPanel1.add(jButtonCancel);
	}

	// Overridden so the dialog is disposed when the window is closed
	protected void processWindowEvent(WindowEvent e)
	{
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			dispose();
		}
		super.processWindowEvent(e);
	}

	private void toGUI()
	{
		Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
		try
		{
			Edas24IPIO.Frame frm = edasIO.inquire(0, Edas24IPIO.Header.PULSE_PARAM);
			Edas24IPIO.PULSE_PARAM info = (Edas24IPIO.PULSE_PARAM) frm.body;
			// Any non-zero switch value checks the box, while toModel writes back only 1 or 0.
			if (info.timeSwitch.get() == 0)
			{
				jCheckBox1.setState(false);
			}
			else
			{
				jCheckBox1.setState(true);
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// calTime holds seconds since the epoch. Widening to long before multiplying avoids
			// int overflow: 2000000000 * 1000 would exceed the int range. Formatting uses the
			// default time zone, which is the same one toModel parses with.
			jTextFieldTime.setText(sdf.format(new Date(((long) info.calTime.get()) * 1000)));
			jTextFieldAmp.setText("" + info.amplitude.get());
			// Width is stored in tenths of a second and shown in seconds with one decimal place,
			// e.g. 25 shows as 2.5.
			jTextFieldWidth.setText("" + info.width.get() / 10.0);
		}
		catch (IOException ioEx)
		{
			// A communication failure disables the owner's controls as well as reporting the
			// error.
			logger.warn(ioEx.getMessage(), ioEx);
			EdasFrame frame = (EdasFrame) this.getOwner();
			frame.warnStatusBar("IOException: " + ioEx.getMessage());
			frame.enableGUI(false);
		}
		catch (Exception ex)
		{
			logger.warn(ex.getMessage(), ex);
			EdasFrame frame = (EdasFrame) this.getOwner();
			frame.warnStatusBar("Exception: " + ex.getMessage());
			frame.enableGUI(false);
		}
	}

	private void toModel()
	{
		Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
		try
		{
			// A fresh object is filled from the form, so every value sent comes from the text
			// fields and none is carried over from the last inquiry.
			Edas24IPIO.PULSE_PARAM info = new Edas24IPIO.PULSE_PARAM();
			int selected = jCheckBox1.getState() ? 1 : 0;
			info.timeSwitch.set((short) selected);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Parsing uses the default time zone and drops milliseconds. Text that does not match
			// the pattern throws ParseException before anything is sent.
			info.calTime.set((int) (sdf.parse(jTextFieldTime.getText()).getTime() / 1000));
			// Until toGUI succeeds this field holds only spaces, which parseShort rejects with
			// NumberFormatException; values outside -32768..32767 are rejected the same way.
			info.amplitude.set(Short.parseShort(jTextFieldAmp.getText()));
			// Seconds become tenths, rounded to the nearest tenth; the product is cast to short, so
			// inputs above 3276 wrap around.
			short width = (short) Math.round(Double.parseDouble(jTextFieldWidth.getText().trim()) * 10);
			info.width.set(width);

			// This is reached only after every field has parsed, so any format error means nothing
			// is sent.
			edasIO.config(0, Edas24IPIO.Header.PULSE_PARAM, info);
		}
		catch (ParseException pEx)
		{
			// Input format errors are only reported on the status bar, and the owner's controls
			// stay enabled.
			logger.warn(pEx.getMessage(), pEx);
			EdasFrame frame = (EdasFrame) this.getOwner();
			frame.warnStatusBar("ParseException: " + pEx.getMessage());
		}
		catch (NumberFormatException nfEx)
		{
			logger.warn(nfEx.getMessage(), nfEx);
			EdasFrame frame = (EdasFrame) this.getOwner();
			frame.warnStatusBar("Exception: " + nfEx.getMessage());
		}
		catch (IOException ioEx)
		{
			logger.warn(ioEx.getMessage(), ioEx);
			EdasFrame frame = (EdasFrame) this.getOwner();
			frame.warnStatusBar("IOException: " + ioEx.getMessage());
			frame.enableGUI(false);
		}
		catch (Exception ex)
		{
			logger.warn(ex.getMessage(), ex);
			EdasFrame frame = (EdasFrame) this.getOwner();
			frame.warnStatusBar("Exception: " + ex.getMessage());
			frame.enableGUI(false);
		}
	}

	public void jButtonGet_actionPerformed(ActionEvent e)
	{
		toGUI();
	}

	public void jButtonSet_actionPerformed(ActionEvent e)
	{
		this.toModel();
		// dispose runs even when toModel failed, because toModel catches its own errors, so the
		// dialog also closes after a rejected Set.
		dispose();
	}

	public void jButtonCancel_actionPerformed(ActionEvent e)
	{
		dispose();
	}
}
