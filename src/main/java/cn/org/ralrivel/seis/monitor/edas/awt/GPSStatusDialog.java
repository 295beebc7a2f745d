/*
 * Shows the GPS state of the device reached through Controler.edas24Client in a grid of read-only
 * fields. The constructor builds the layout and then runs toGUI. toGUI sends one GPS_INFO inquiry,
 * turns the reply's values into text and fills the matching boxes. The Get button repeats that
 * query, and Cancel or the window's close button disposes the dialog. Button clicks arrive through
 * small adapter classes that call the public handler methods. Any failure while querying is
 * logged, shown on the owner's status bar and disables the owner's controls, so error reporting
 * relies on the owner being an EdasFrame.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import cn.org.ralrivel.liss.port.edas.Edas24IPIO;
import cn.org.ralrivel.seis.monitor.edas.Controler;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

public class GPSStatusDialog extends Dialog {
    static Logger logger = Logger.getLogger(GPSStatusDialog.class);
    Label jLabelSync = new Label();
    TextField jTextFieldSync = new TextField();
    Label jLabelDop = new Label();
    TextField jTextFieldDop = new TextField();
    Label jLabelRcvStatus = new Label();
    TextField jTextFieldClock = new TextField();
    Label jLabelClock = new Label();
    TextField jTextFieldRcvStatus = new TextField();
    TextField jTextFieldStar = new TextField();
    Label jLabelStar = new Label();
    TextField jTextFieldLat = new TextField();
    Label jLabel_latitude = new Label();
    TextField jTextFieldLong = new TextField();
    Label jLabel_longitude = new Label();
    Label jLabel_altitude = new Label();
    Label jLabel_time_err = new Label();
    Label jLabel_freq_err = new Label();
    TextField jTextFieldAlt = new TextField();
    TextField jTextFieldTimeErr = new TextField();
    TextField jTextFieldFreqErr = new TextField();
    Button jButtonCancel = new Button();
    Button jButtonGet = new Button();
    Panel jpanel1 = new Panel();
    Panel jpanel2 = new Panel();

    /**
     * Layout errors are only printed and toGUI still runs afterwards, so the device is queried as
     * soon as the dialog is created, before it is shown.
     */
    public GPSStatusDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        try {
            // Without this mask processWindowEvent would not receive window events and the close
            // button could not dispose the dialog.
            enableEvents(AWTEvent.WINDOW_EVENT_MASK);
            jbInit();
            pack();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        toGUI();
    }

    /**
     * Uses a new, unshown Frame as owner and makes the dialog non-modal, titled with the class
     * name.
     */
    public GPSStatusDialog() {
        this(new Frame(), "GPSStatusDialog", false);
    }

    private void jbInit() throws Exception {
        setLayout(new BorderLayout());
        // Five rows of four cells hold ten label/field pairs, two pairs per row; the order of the
        // add calls below fixes each pair's cell, left to right and then top to bottom.
        jpanel1.setLayout(new GridLayout(5, 4));
        jpanel2.setLayout(new FlowLayout());
        add(jpanel1, BorderLayout.CENTER);
        add(jpanel2, BorderLayout.SOUTH);
        jLabelDop.setText("Dop:");
        jLabelRcvStatus.setText("Rcv Stat:");
        jLabelClock.setText("GPS Clock:");
        jLabelStar.setText("Star NO.");
        jLabel_latitude.setText("Latitude:");
        jLabel_longitude.setText("Longitude:");
        jLabel_altitude.setText("Altitude:");
        jLabel_time_err.setText("Time Err:");
        jLabel_freq_err.setText("Freq Err:");
        jLabelSync.setText("Sync Flag:");
        jButtonCancel.setLabel("Cancel");
        jButtonCancel.addActionListener(new GPSStatusDialog_jButtonCancel_actionAdapter(this));
        jButtonGet.setLabel("Get");
        jButtonGet.addActionListener(new GPSStatusDialog_jButtonGet_actionAdapter(this));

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


        jpanel1.add(jLabelSync);
        jpanel1.add(jTextFieldSync);
        jpanel1.add(jLabelClock, null);
        jpanel1.add(jTextFieldClock, null);

        jpanel1.add(jLabelDop, null);
        jpanel1.add(jTextFieldDop, null);
        jpanel1.add(jLabelRcvStatus, null);
        jpanel1.add(jTextFieldRcvStatus, null);

        jpanel1.add(jLabelStar, null);
        jpanel1.add(jTextFieldStar, null);
        jpanel1.add(jLabel_latitude, null);
        jpanel1.add(jTextFieldLat, null);

        jpanel1.add(jLabel_longitude, null);
        jpanel1.add(jTextFieldLong, null);
        jpanel1.add(jLabel_altitude, null);
        jpanel1.add(jTextFieldAlt, null);

        jpanel1.add(jLabel_time_err, null);
        jpanel1.add(jTextFieldTimeErr, null);
        jpanel1.add(jLabel_freq_err, null);
        jpanel1.add(jTextFieldFreqErr, null);

        jpanel2.add(jButtonGet, null);
        jpanel2.add(jButtonCancel, null);
    }

    /**
     * An AWT Dialog does not close itself, so it is disposed here on WINDOW_CLOSING before the
     * event goes on to the superclass.
     */
    protected void processWindowEvent(WindowEvent windowEvent) {
        if (windowEvent.getID() == WindowEvent.WINDOW_CLOSING)
            dispose();
        super.processWindowEvent(windowEvent);
    }

    public void jButtonCancel_actionPerformed(ActionEvent e) {
        dispose();
    }

    /**
     * Queries the device again and overwrites every field that toGUI fills with the fresh reply.
     */
    public void jButtonGet_actionPerformed(ActionEvent e) {
        toGUI();
    }

    /**
     * Every displayed value comes from a single reply frame, so the fields set here always
     * describe the same moment.
     */
    private void toGUI() {
        Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
        try {
            // Inquires at address 0x00 with the GPS_INFO header; the body is cast to GPS_INFO, so
            // a reply of another type ends in the generic Exception handler as a
            // ClassCastException.
            Edas24IPIO.Frame frm = edasIO.inquire(0x00, Edas24IPIO.Header.GPS_INFO);
            Edas24IPIO.GPS_INFO info = (Edas24IPIO.GPS_INFO) frm.body;
            jTextFieldSync.setText(info.sync.get() + "");
            // The formatter and the calendar both use the JVM's default time zone, so the device's
            // date and time fields are printed back without any shift.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            int year = info.year.get();
            int month = info.month.get();
            int day = info.day.get();
            int hour = info.hour.get();
            int min = info.minute.get();
            int second = info.second.get();
            // GregorianCalendar takes a zero-based month, so the device's one-based month is
            // shifted down by one.
            Calendar cal = new GregorianCalendar(
                    year, month - 1, day, hour, min, second);
            // GregorianCalendar is lenient by default, so an out-of-range device value such as a
            // minute of 60 rolls into the next hour instead of raising an error.
            jTextFieldClock.setText(sdf.format(cal.getTime()));
            jTextFieldDop.setText(info.dop.get() + "");
            jTextFieldRcvStatus.setText(info.rcvStatus.get() + "");
            jTextFieldStar.setText(info.star.get() + "");
            // The raw integer is divided by 3,600,000, so a raw 144000000 displays as 40.0;
            // longitude below uses the same scale.
            jTextFieldLat.setText(info.lat.get() / 3600000.0 + "");
            jTextFieldLong.setText(info.lon.get() / 3600000.0 + "");
            // Dividing by 100 and then by 1000 scales by 100000 in all, so a raw 123456 displays
            // as 1.23456.
            jTextFieldAlt.setText(info.alt.get() / 100.0 / 1000.0 + "");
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
}
