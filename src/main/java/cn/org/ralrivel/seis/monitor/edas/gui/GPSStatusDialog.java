/*
 * Shows GPS status in a grid of read-only fields, filled from one GPS information inquiry through
 * the shared Controler client. The inquiry runs when the dialog opens and each time Get is
 * pressed. Raw counts are printed as they are, the clock fields are assembled into a formatted
 * timestamp, and the position values are scaled down. Cancel disposes the dialog; on a failed
 * inquiry the error goes to the log and to the owning EdasFrame, which disables its GUI.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import cn.org.ralrivel.liss.port.edas.Edas24IPIO;
import cn.org.ralrivel.seis.monitor.edas.Controler;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class GPSStatusDialog extends JDialog {
	static Logger logger = Logger.getLogger(GPSStatusDialog.class);
	JLabel jLabelSync = new JLabel();
	JTextField jTextFieldSync = new JTextField();
	JLabel jLabelDop = new JLabel();
	JTextField jTextFieldDop = new JTextField();
	JLabel jLabelRcvStatus = new JLabel();
	JTextField jTextFieldClock = new JTextField();
	JLabel jLabelClock = new JLabel();
	JTextField jTextFieldRcvStatus = new JTextField();
	JTextField jTextFieldStar = new JTextField();
	JLabel jLabelStar = new JLabel();
	JTextField jTextFieldLat = new JTextField();
	JLabel jLabel2 = new JLabel();
	JTextField jTextFieldLong = new JTextField();
	JLabel jLabel3 = new JLabel();
	JLabel jLabel4 = new JLabel();
	JLabel jLabel5 = new JLabel();
	JLabel jLabel6 = new JLabel();
	JTextField jTextFieldAlt = new JTextField();
	JTextField jTextFieldTimeErr = new JTextField();
	JTextField jTextFieldFreqErr = new JTextField();
	JButton jButtonCancel = new JButton();
	JButton jButtonGet = new JButton();
	/**
	 * Created as 7 by 4 but set to 6 rows in jbInit; with a non-zero row count, GridLayout derives
	 * the column count from the number of components.
	 */
	GridLayout gridLayout1 = new GridLayout(7, 4);
	public GPSStatusDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		// Layout exceptions are only printed; toGUI still runs afterwards.
		try {
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			jbInit();
			pack();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		toGUI();
	}

	public GPSStatusDialog() {
		this(new Frame(), "GPSStatusDialog", false);
	}
	/**
	 * Adds ten label/field pairs and then the two buttons, 22 components in all. With 6 rows
	 * GridLayout uses ceil(22/6) = 4 columns, so each row holds two pairs and the last row holds
	 * Get and Cancel in its first two cells.
	 */
	private void jbInit() throws Exception {
		this.getContentPane().setLayout(gridLayout1);
		jLabelDop.setToolTipText("");
		jLabelDop.setText("Dop:");
		jLabelRcvStatus.setToolTipText("");
		jLabelRcvStatus.setText("Rcv Stat:");
		jLabelClock.setToolTipText("");
		jLabelClock.setText("GPS Clock:");
		jLabelStar.setText("Star NO.");
		jLabel2.setText("Latitude:");
		jLabel3.setText("Longitude:");
		jLabel4.setText("Altitude");
		jLabel5.setText("Time Err:");
		jLabel6.setText("Freq Err:");
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(
			new GPSStatusDialog_jButtonCancel_actionAdapter(this));
		jButtonGet.setText("Get");
		jButtonGet.addActionListener(
			new GPSStatusDialog_jButtonGet_actionAdapter(this));
		jTextFieldSync.setEditable(false);
		jTextFieldTimeErr.setEditable(false);
		jTextFieldStar.setEditable(false);
		jTextFieldDop.setEditable(false);
		jTextFieldLat.setEditable(false);
		jTextFieldAlt.setEditable(false);
		jTextFieldFreqErr.setEditable(false);
		jTextFieldRcvStatus.setEditable(false);
		jTextFieldClock.setEditable(false);
		jTextFieldLong.setEditable(false);
		// This must happen before pack in the constructor, because pack computes the sizes from
		// the row count.
		gridLayout1.setRows(6);
		this.getContentPane().add(jLabelSync, null);
		this.getContentPane().add(jTextFieldSync, null);
		this.getContentPane().add(jLabelClock, null);
		this.getContentPane().add(jTextFieldClock, null);
		this.getContentPane().add(jLabelDop, null);
		this.getContentPane().add(jTextFieldDop, null);
		this.getContentPane().add(jLabelRcvStatus, null);
		this.getContentPane().add(jTextFieldRcvStatus, null);
		this.getContentPane().add(jLabelStar, null);
		this.getContentPane().add(jTextFieldStar, null);
		this.getContentPane().add(jLabel2, null);
		this.getContentPane().add(jTextFieldLat, null);
		this.getContentPane().add(jLabel3, null);
		this.getContentPane().add(jTextFieldLong, null);
		this.getContentPane().add(jLabel4, null);
		this.getContentPane().add(jTextFieldAlt, null);
		this.getContentPane().add(jLabel5, null);
		this.getContentPane().add(jTextFieldTimeErr, null);
		this.getContentPane().add(jLabel6, null);
		this.getContentPane().add(jTextFieldFreqErr, null);
		this.getContentPane().add(jButtonGet, null);
		this.getContentPane().add(jButtonCancel, null);
		jLabelSync.setText("Sync Flag:");
	}
	public void jButtonCancel_actionPerformed(ActionEvent e) {
		this.dispose();
	}
	public void jButtonGet_actionPerformed(ActionEvent e) {
		toGUI();
	}
	/**
	 * Issues one inquiry and fills every field from its body; an exception part-way leaves the
	 * earlier fields updated and the later ones with their previous text.
	 */
	private void toGUI() {
		/* 填充GUI */
		Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
		try {
			// 129: GPS info inquiry
			Edas24IPIO.Frame frm = edasIO.inquire(0, Edas24IPIO.Header.GPS_INFO);
			// A body of another type throws ClassCastException, which the generic catch handles.
			Edas24IPIO.GPS_INFO info = (Edas24IPIO.GPS_INFO)frm.body;
			this.jTextFieldSync.setText(""+info.sync.get());
			// Gives 24-hour time with zero-padded fields.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			int year = info.year.get();
			int month = info.month.get();
			int day = info.day.get();
			int hour = info.hour.get();
			int min = info.minute.get();
			int second = info.second.get();
			// Calendar months are zero-based
			Calendar cal = new GregorianCalendar(year, month - 1, day, hour, min, second);
			jTextFieldClock.setText(sdf.format(cal.getTime()));
			jTextFieldDop.setText(""+info.dop.get());
			jTextFieldRcvStatus.setText(""+info.rcvStatus.get());
			jTextFieldStar.setText(""+info.star.get());
			
			// Divides by 3,600,000 (60·60·1000): a raw 108000000 is shown as 30.0, and 1800000 as
			// 0.5.
			jTextFieldLat.setText(""+(info.lat.get()/(60*60*1000.0)));
			jTextFieldLong.setText(""+(info.lon.get()/(60*60*1000.0)));
			// Divides by 100 and then by 1000, 100,000 in all: a raw 150000 is shown as 1.5.
			jTextFieldAlt.setText(""+(info.alt.get()/100.0/1000.0));
		} catch (IOException ioEx) {
			// Both handlers treat the owner as an EdasFrame: they log, report on its status bar
			// and disable its GUI, differing only in the message prefix.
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

}
