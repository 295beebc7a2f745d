// Stand-in for be.ac.luc.vdbergh.ntp.TimeStamp (a small LGPL NTP library, not served): a 64-bit
// NTP timestamp, handed on to commons-net's org.apache.commons.net.ntp.TimeStamp.
package be.ac.luc.vdbergh.ntp;

import java.util.Date;

public class TimeStamp {
	public static final TimeStamp zero = new TimeStamp(0L);

	final org.apache.commons.net.ntp.TimeStamp ts;

	/** Now. */
	public TimeStamp() {
		ts = org.apache.commons.net.ntp.TimeStamp.getCurrentTime();
	}

	public TimeStamp(Date date) {
		ts = new org.apache.commons.net.ntp.TimeStamp(date);
	}

	TimeStamp(long ntpValue) {
		ts = new org.apache.commons.net.ntp.TimeStamp(ntpValue);
	}

	public String toString() {
		return ts.ntpValue() == 0 ? "0" : ts.toUTCString();
	}
}
