/*
 * Lets the operator read and write the network address, netmask and gateway of a device reached
 * through Controler.edas24Client. The constructor lays out three labelled text fields above a
 * Set/Get/Cancel button row, then fills them at once by asking the device through toGUI. Get
 * repeats that inquiry. Set builds a fresh record from the fields in toModel and sends it, and
 * Cancel disposes the dialog. Each button click reaches these methods through its own small
 * adapter class.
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
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class IPConfigDialog extends JDialog 
{
	static Logger logger = Logger.getLogger(IPConfigDialog.class);
	
	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	Box vbox1 = Box.createVerticalBox();
	JPanel jPanel1 = new JPanel();
	JButton jButtonCancel = new JButton();
	JButton jButtonGet = new JButton();
	JButton jButtonSet = new JButton();
	JPanel jPanel4 = new JPanel();
	JPanel jPanel5 = new JPanel();
	JPanel jPanel6 = new JPanel();
	JLabel jLabel2 = new JLabel();
	JTextField jTextFieldIPAddress = new JTextField();
	JLabel jLabel3 = new JLabel();
	JLabel jLabel4 = new JLabel();
	JTextField jTextFieldNetmask = new JTextField();
	JTextField jTextFieldGateway = new JTextField();
	GridLayout gridLayout2 = new GridLayout();
	GridLayout gridLayout3 = new GridLayout();
	GridLayout gridLayout4 = new GridLayout();

	/**
	 * Layout errors from jbInit are only printed, so construction still goes on to query the
	 * device. toGUI runs after pack, so the window is sized from the placeholder field text rather
	 * than from the values the device returns.
	 */
	public IPConfigDialog(Frame owner, String title, boolean modal) 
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

	/**
	 * Creates a non-modal dialog owned by a new Frame that is never shown.
	 */
	public IPConfigDialog() 
	{
		this(new Frame(), "IPConfigDialog", false);
	}
	
	/**
	 * Builds the component tree: three GridLayout rows stacked in a vertical box in the centre,
	 * and the button row along the south edge.
	 */
	private void jbInit() throws Exception 
	{
		vbox1 = Box.createVerticalBox();
		panel1.setLayout(borderLayout1);
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new IPConfigDialog_jButtonCancel_actionAdapter(this));
		jButtonGet.setText("Get");
		jButtonGet.addActionListener(new IPConfigDialog_jButtonGet_actionAdapter(this));
		jButtonSet.setText("Set");
		jButtonSet.addActionListener(new IPConfigDialog_jButtonSet_actionAdapter(this));
		jLabel2.setText("IP Address:");
		jLabel3.setText("Netmask: ");
		jLabel4.setToolTipText("");
		jLabel4.setText("Gateway: ");
		// With no column count set, a text field's preferred width comes from its text, so these
		// spaces give the fields some width until toGUI replaces the text.
		jTextFieldNetmask.setText("         ");
		jTextFieldGateway.setText("        ");
		jPanel6.setLayout(gridLayout2);
		jPanel5.setLayout(gridLayout3);
		jPanel4.setLayout(gridLayout4);
		getContentPane().add(panel1);
		
		panel1.add(vbox1,  BorderLayout.CENTER);
	
		DefaultComboBoxModel model1 = new DefaultComboBoxModel(new String[] { "Sensor A" });
		
		vbox1.add(jPanel4);
		jPanel4.add(jLabel2);
		jPanel4.add(jTextFieldIPAddress);
		vbox1.add(jPanel5);
		jPanel5.add(jLabel3);
		jPanel5.add(jTextFieldNetmask);
		vbox1.add(jPanel6);
		jPanel6.add(jLabel4);
		jPanel6.add(jTextFieldGateway);
		
		
		panel1.add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(jButtonSet);
		jPanel1.add(jButtonGet);
		jPanel1.add(jButtonCancel);

	}
	
	/**
	 * Reads the current IP record from the device and copies its three strings into the fields.
	 * The reply body is cast to Edas24IPIO.IP, so a reply of another type ends in the generic
	 * catch. Any failure is only logged: the fields keep what they showed before, and the owner
	 * frame is not told, unlike in toModel. The getEdas24IPIO call sits outside the try, so any
	 * exception it raises reaches the caller.
	 */
	private void toGUI()
	{
		Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
		
		try 
		{	
			Edas24IPIO.Frame frm = edasIO.inquire(0, Edas24IPIO.Header.IP);
			Edas24IPIO.IP info = (Edas24IPIO.IP) frm.body;
			
			jTextFieldIPAddress.setText(info.ip.get());
			jTextFieldNetmask.setText(info.mask.get());
			jTextFieldGateway.setText(info.gw.get());
			
		}
		catch(IOException ioEx)
		{
			logger.warn(ioEx.getMessage(), ioEx);
		}
		catch(Exception ex)
		{
			logger.warn(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Sends the three field values back to the device as one 0x00D0 record; nothing is validated
	 * here, so malformed text fails inside set or config, which is logged and shown on the owner's
	 * status bar.
	 */
	private void toModel()
	{
		Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
		
		try
		{
			Edas24IPIO.IP info = new Edas24IPIO.IP();
			info.ip.set(jTextFieldIPAddress.getText());
			info.mask.set(jTextFieldNetmask.getText());
			info.gw.set(jTextFieldGateway.getText());
			// Sends the record under the same header that toGUI inquires, so pressing Get
			// afterwards reads that record back.
			edasIO.config(0, Edas24IPIO.Header.IP, info); 
		}
		catch(IOException ioEx)
		{
			logger.warn(ioEx.getMessage(), ioEx);
			((EdasFrame) getOwner()).warnStatusBar("IOException: " + ioEx.getMessage());
		}
		catch(Exception ex)
		{
			logger.warn(ex.getMessage(), ex);
			((EdasFrame) getOwner()).warnStatusBar("Exception: " + ex.getMessage());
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
	 * Closes the dialog without sending anything, so any edits in the fields are discarded.
	 */
	public void jButtonCancel_actionPerformed(ActionEvent e) 
	{
		dispose();
	}

}
