/*
 * Lets the operator read and write pulse calibration settings on a device reached through
 * Controler.edas24Client. The form shows sensor, repeat switch, start time, interval, amplitude
 * and width, but only the switch, time, amplitude and width are exchanged with the device. The
 * constructor builds the form and loads the device's record at once with toGUI. Get reloads the
 * record, Set converts the form in toModel and sends a new one, and Cancel disposes the dialog.
 * Time is kept as epoch seconds but shown as local date text, and width is kept in tenths of a
 * second but shown in seconds.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import cn.org.ralrivel.liss.port.edas.Edas24IPIO;
import cn.org.ralrivel.seis.monitor.edas.Controler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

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

import org.apache.log4j.Logger;

public class PulseParamDialog extends JDialog 
{
	static Logger logger = Logger.getLogger(PulseParamDialog.class);
	
	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	Box vbox1 = Box.createVerticalBox();
	JPanel jPanel1 = new JPanel();
	JButton jButtonCancel = new JButton();
	JButton jButtonGet = new JButton();
	JButton jButtonSet = new JButton();
	JPanel jPanel2 = new JPanel();
	JPanel jPanel3 = new JPanel();
	JPanel jPanel4 = new JPanel();
	JPanel jPanel5 = new JPanel();
	JPanel jPanel6 = new JPanel();
	JPanel jPanel7 = new JPanel();
	JLabel jLabel1 = new JLabel();
	JComboBox jComboBoxSensor = new JComboBox();
	JCheckBox jCheckBox1 = new JCheckBox();
	JLabel jLabel2 = new JLabel();
	JTextField jTextFieldTime = new JTextField();
	JLabel jLabel3 = new JLabel();
	JLabel jLabel4 = new JLabel();
	JLabel jLabel5 = new JLabel();
	JTextField jTextFieldInterval = new JTextField();
	JTextField jTextFieldAmp = new JTextField();
	JTextField jTextFieldWidth = new JTextField();
	GridLayout gridLayout1 = new GridLayout();
	GridLayout gridLayout2 = new GridLayout();
	GridLayout gridLayout3 = new GridLayout();
	GridLayout gridLayout4 = new GridLayout();
	GridLayout gridLayout5 = new GridLayout();
	GridLayout gridLayout6 = new GridLayout();

	/**
	 * Layout errors from jbInit are only printed, so construction still goes on to query the
	 * device. A failure inside toGUI casts the owner to EdasFrame and disables its GUI, so the
	 * owner must be an EdasFrame.
	 */
	public PulseParamDialog(Frame owner, String title, boolean modal) 
	{
		super(owner, title, modal);
		try 
		{
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			jbInit();
			pack();
		}
		catch(Exception exception) 
		{
			exception.printStackTrace();
		}
		toGUI();
	}

	public PulseParamDialog() 
	{
		this(new Frame(), "PulseParamDialog", false);
	}
	
	/**
	 * Stacks six GridLayout rows in the vertical box (sensor, repeat switch, time, interval,
	 * amplitude and width) and puts the button row below them.
	 */
	private void jbInit() throws Exception 
	{
		vbox1 = Box.createVerticalBox();
		panel1.setLayout(borderLayout1);
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new PulseParamDialog_jButtonCancel_actionAdapter(this));
		jButtonGet.setText("Get");
		jButtonGet.addActionListener(new PulseParamDialog_jButtonGet_actionAdapter(this));
		jButtonSet.setText("Set");
		jButtonSet.addActionListener(new PulseParamDialog_jButtonSet_actionAdapter(this));
		jLabel1.setText("Sensor: ");
		jCheckBox1.setText("Repeat Calibration");
		jLabel2.setText("Cali Time: ");
		// The default text matches the yyyy-MM-dd HH:mm:ss pattern that toModel parses, so Set can
		// parse the time even before a successful Get.
		jTextFieldTime.setText("1970-01-01 00:00:00");
		jLabel3.setText("Cali Interval(Hour): ");
		jLabel4.setToolTipText("");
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
		getContentPane().add(panel1);
		panel1.add(vbox1,  BorderLayout.CENTER);

		vbox1.add(jPanel2);
		jPanel2.add(jLabel1);
		// The sensor list holds a single entry.
		ComboBoxModel model1 = new DefaultComboBoxModel(new String[] { "Sensor A" });
		jComboBoxSensor.setModel(model1);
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
	
	/**
	 * Loads the PULSE_PARAM record and shows it, casting the reply body to PULSE_PARAM. The
	 * interval field is not written here, so it keeps whatever text it had.
	 */
	private void toGUI()
	{
		Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
		
		try 
		{	
			Edas24IPIO.Frame frm = edasIO.inquire(0, Edas24IPIO.Header.PULSE_PARAM);
			Edas24IPIO.PULSE_PARAM info = (Edas24IPIO.PULSE_PARAM) frm.body;
			
			// Any nonzero switch value ticks the box, while toModel only ever writes back 0 or 1.
			if(info.timeSwitch.get() == 0)
				jCheckBox1.setSelected(false);
			else
				jCheckBox1.setSelected(true);
			
			// This pattern must match the one in toModel so that shown text parses back. Both
			// formatters use the JVM default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
			
			// calTime holds seconds since the epoch. The 1000L forces long arithmetic; in int
			// arithmetic a value such as 1,700,000,000 times 1000 would overflow before the Date
			// is built.
			jTextFieldTime.setText(sdf.format(new Date(info.calTime.get() * 1000L)));

			jTextFieldAmp.setText(info.amplitude.get() + "");
			// Width is stored in tenths of a second and shown in seconds with one decimal place,
			// e.g. 25 shows as 2.5.
			jTextFieldWidth.setText(info.width.get()/10.0 + "");
		}
		catch(IOException ioEx)
		{
			logger.warn(ioEx.getMessage(), ioEx);
			EdasFrame frame = (EdasFrame) getOwner();
			frame.warnStatusBar("IOException: " + ioEx.getMessage());
			frame.enableGUI(false);
		}
		catch(Exception ex)
		{
			logger.warn(ex.getMessage(), ex);
			EdasFrame frame = (EdasFrame) getOwner();
			frame.warnStatusBar("Exception: " + ex.getMessage());
			frame.enableGUI(false);
		}
	}
	
	/**
	 * Builds a new 0x0020 record from the form and sends it; parse errors are reported on the
	 * status bar by the format catch.
	 */
	private void toModel()
	{
		Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
		
		try
		{
			// A new record is built on each Set instead of reusing the one read by toGUI, so every
			// value sent comes from the form.
			Edas24IPIO.PULSE_PARAM info = new Edas24IPIO.PULSE_PARAM();
			
			// A ticked box sends 1 and an unticked box sends 0.
			int intIsChecked = jCheckBox1.isSelected() ? 1 : 0;
			
			info.timeSwitch.set((short)intIsChecked);
			SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
			// Parses the text as local time and turns milliseconds into whole seconds. For
			// example, in a UTC default zone, "1970-01-01 00:01:40" gives 100000 ms and then 100.
			// Seconds beyond the int range wrap in the cast.
			info.calTime.set((int)(sdf.parse(jTextFieldTime.getText()).getTime() / 1000));
			
			// parseShort accepts only whole numbers from -32768 to 32767. Anything else, including
			// blank text or text with spaces around it, throws NumberFormatException.
			info.amplitude.set(Short.parseShort(jTextFieldAmp.getText()));
			
			// Seconds to rounded tenths; the result is narrowed to short, so input above 3276.7
			// wraps around.
			short width = (short)Math.round(Double.parseDouble(jTextFieldWidth.getText())*10);
			// For example, "2.54" becomes 25.4, which rounds to 25 tenths.
			info.width.set(width);
			
			edasIO.config(0, Edas24IPIO.Header.PULSE_PARAM, info); 
		}
		catch(ParseException pEx)
		{
			logger.warn(pEx.getMessage(), pEx);
			EdasFrame frame = (EdasFrame) getOwner();
			frame.warnStatusBar("ParseException: " + pEx.getMessage());
		}
		catch(NumberFormatException nfEx)
		{
			logger.warn(nfEx.getMessage(), nfEx);
			EdasFrame frame = (EdasFrame) getOwner();
			frame.warnStatusBar("Exception: " + nfEx.getMessage());
		}
		catch(IOException ioEx)
		{
			logger.warn(ioEx.getMessage(), ioEx);
			EdasFrame frame = (EdasFrame) getOwner();
			frame.warnStatusBar("IOException: " + ioEx.getMessage());
			frame.enableGUI(false);
		}
		catch(Exception ex)
		{
			logger.warn(ex.getMessage(), ex);
			EdasFrame frame = (EdasFrame) getOwner();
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
		toModel();
	}

	/**
	 * Closes the dialog without sending, discarding any unsaved edits.
	 */
	public void jButtonCancel_actionPerformed(ActionEvent e) 
	{
		dispose();
	}

}
