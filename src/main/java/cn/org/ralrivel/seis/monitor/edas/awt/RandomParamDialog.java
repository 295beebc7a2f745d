/*
 * Shows a dialog that reads the device's random calibration settings into form fields and writes
 * edited values back. The constructor lays out eight rows in jbInit and then calls toGUI. toGUI
 * inquires the RANDOM_PARAM frame through the controller's shared client and fills the switch,
 * time, amplitude, width, signal flag and repeat count. Set runs toModel, which parses every field
 * into a new RANDOM_PARAM, sends it with config and then closes the dialog. Get re-reads the
 * device and Cancel just closes. Errors are logged and shown on the owning EdasFrame's status bar,
 * and communication or unexpected errors also disable that frame's GUI.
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

public class RandomParamDialog extends Dialog
{
	static Logger logger = Logger.getLogger(RandomParamDialog.class);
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
	Choice jScrollBarSignalFlag = new Choice();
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
	Panel jPanel8 = new Panel();
	Panel jPanel9 = new Panel();
	Label jLabel6 = new Label();
	Label jLabel7 = new Label();
	GridLayout gridLayout7 = new GridLayout();
	GridLayout gridLayout8 = new GridLayout();
	TextField jTextFieldRepeatTimes = new TextField();
	Choice choice1 = new Choice();
	GridLayout gridLayout9 = new GridLayout();

	public RandomParamDialog(Frame owner, String title, boolean modal)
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
		// building the layout failed.
		toGUI();
	}

	public RandomParamDialog()
	{
		this(new Frame(), "RandomParamDialog", false);
	}

	// 构件初始化
	private void jbInit() throws Exception
	{
		panel1.setLayout(borderLayout1);
		jButtonCancel.setLabel("Cancel");
		jButtonCancel.addActionListener(new RandomParamDialog_jButtonCancel_actionAdapter(this));
		jButtonGet.setLabel("Get");
		jButtonGet.addActionListener(new RandomParamDialog_jButtonGet_actionAdapter(this));
		jButtonSet.setLabel("Set");
		jButtonSet.addActionListener(new RandomParamDialog_jButtonSet_actionAdapter(this));
		jLabel1.setText("Sensor: ");
		jCheckBox1.setLabel("Repeat Calibration");
		jLabel2.setText("Cali Time: ");
		jTextFieldTime.setText("1970-01-01 00:00:00");
		jLabel3.setText("Cali Interval(Hour): ");
		jLabel4.setText("Amplitude: ");
		jLabel5.setText("Random Width(Sec): ");
		jTextFieldInterval.setText("         ");
		jTextFieldAmp.setText("        ");
		jPanel7.setLayout(gridLayout1);
		jPanel6.setLayout(gridLayout2);
		jPanel5.setLayout(gridLayout3);
		jPanel4.setLayout(gridLayout4);
		jPanel2.setLayout(gridLayout5);
		jPanel3.setLayout(gridLayout6);
		jLabel6.setText("Signal Flag: ");
		jLabel7.setText("Repeat Times: ");
		jPanel8.setLayout(gridLayout7);
		jPanel9.setLayout(gridLayout8);
		// Item positions match their labels, so the index passed to select and the index read by
		// getSelectedIndex both equal the flag value shown.
		jScrollBarSignalFlag.addItem("0");
		jScrollBarSignalFlag.addItem("1");
		jScrollBarSignalFlag.addItem("2");
		// Eight rows and one column give one row to each panel added below, from Sensor down to
		// Repeat Times.
		vbox1.setLayout(gridLayout9);
		gridLayout9.setColumns(1);
		gridLayout9.setRows(8);
		add(panel1);

		panel1.add(vbox1, BorderLayout.CENTER);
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
		vbox1.add(jPanel8);
		jPanel8.add(jLabel6);
		jPanel8.add(jScrollBarSignalFlag);
		vbox1.add(jPanel9);
		jPanel9.add(jLabel7);
		jPanel9.add(jTextFieldRepeatTimes);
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
			Edas24IPIO.Frame frm = edasIO.inquire(0, Edas24IPIO.Header.RANDOM_PARAM);
			Edas24IPIO.RANDOM_PARAM info = (Edas24IPIO.RANDOM_PARAM) frm.body;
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
			// default time zone, which toModel also parses with.
			jTextFieldTime.setText(sdf.format(new Date(((long) info.calTime.get()) * 1000)));
			jTextFieldAmp.setText("" + info.amplitude.get());
			// Width is stored in tenths of a second and shown in seconds with one decimal, e.g.
			// 37 shows as 3.7.
			jTextFieldWidth.setText("" + info.width.get() / 10.0);
			// Choice.select throws IllegalArgumentException for a flag outside 0..2. The general
			// catch then disables the owner's GUI and leaves the repeat count unfilled, while
			// fields set above keep their new values.
			jScrollBarSignalFlag.select(info.signalFlag.get());
			jTextFieldRepeatTimes.setText("" + info.iteration.get());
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
			// A fresh object is filled from the form, so every value sent comes from the dialog
			// and none is carried over from the last inquiry.
			Edas24IPIO.RANDOM_PARAM info = new Edas24IPIO.RANDOM_PARAM();
			int selected = jCheckBox1.getState() ? 1 : 0;
			info.timeSwitch.set((short) selected);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Parsing uses the default time zone and drops milliseconds. Text that does not match
			// the pattern throws ParseException before anything is sent.
			info.calTime.set((int) (sdf.parse(jTextFieldTime.getText()).getTime() / 1000));
			// Until toGUI succeeds this field holds only spaces, which parseShort rejects with
			// NumberFormatException; values outside -32768..32767 are rejected the same way.
			info.amplitude.set(Short.parseShort(jTextFieldAmp.getText()));
			// Seconds become rounded tenths; the result is cast to short, so inputs above 3276.7
			// wrap around.
			short width = (short) Math.round(Double.parseDouble(jTextFieldWidth.getText()) * 10);
			info.width.set(width);
			// The selected position, 0, 1 or 2, is sent directly as the flag.
			info.signalFlag.set((short) jScrollBarSignalFlag.getSelectedIndex());
			// Blank or non-numeric text throws NumberFormatException, reported on the status bar
			// by the format catch, and nothing is sent.
			info.iteration.set(Short.parseShort(jTextFieldRepeatTimes.getText()));

			// This is reached only after every field has parsed, so any format error means nothing
			// is sent.
			edasIO.config(0, Edas24IPIO.Header.RANDOM_PARAM, info);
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
