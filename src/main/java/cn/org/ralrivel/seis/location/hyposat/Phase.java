/*
 * Holds one phase reading laid out as fixed-width columns, filled either from a general phase
 * object or from a text line, and written back by format. The column widths read by parse(String)
 * match those format writes, so a formatted row can be parsed again. Text parsing moves the shared
 * from cursor through getNextField, and parse(String) resets that cursor to 0 before the first
 * column.
 */
package cn.org.ralrivel.seis.location.hyposat;

import java.util.Calendar;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Hashtable;

public class Phase {
	private String stationCode;
	private String phase;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private float second;
	private float stdTime;
	private float backAzimuth;
	private float stdBackAzimuth;
	private float rayParam;
	private float stdRayParam;
	private String controllFlag;
	private float period;
	private double amp;


	public Phase() {
		controllFlag = "TASDR_";
	}

	public void parse(cn.org.ralrivel.seis.Phase p, Hashtable<String, String> ns2s) {
		// The key joins network and station with a slash, e.g. XX and ABC give XX/ABC; with no map
		// or no entry, the plain station code is used.
		String key = new StringBuilder().append(p.getNetCode()).append("/").append(p.getStationCode()).toString();

		if( ns2s != null && ns2s.get(key) != null ) {
			stationCode = ns2s.get(key);
		} else {
			stationCode = p.getStationCode();
		}

		phase = p.getPhaseName();

		// A default calendar uses the JVM's default time zone, so the fields below follow that
		// zone.
		GregorianCalendar c = new GregorianCalendar();
		c.setTime(p.getPhaseTime());
		year = c.get(Calendar.YEAR);
		// Calendar months start at 0, so January is stored as 1.
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		// E.g. 44 s and 700 ms give 44.7.
		second = c.get(Calendar.SECOND) + c.get(Calendar.MILLISECOND)/1000.0f;

		stdTime = 0.3f;
		backAzimuth = (float) p.getAzimuth();
		// Only azimuths below -9999 are replaced, by -999.0.
		if( backAzimuth < -9999f ) backAzimuth = -999.0f;
		stdBackAzimuth = 30.0f;
		rayParam = -9.99f;
		stdRayParam = 0.0f;

		// Only a weight of exactly 1 gives the lettered flag; any other weight gives six
		// underscores.
		if( p.getWeight() == 1 ) {
			controllFlag = "TASDR_";
		} else {
			controllFlag = "______";
		}

		period = (float) p.getPeriod();
		// E.g. an amplitude of 0.0045 is stored as 4.5.
		amp = p.getAmp() * 1000.0;
	}

	/**
	 * A line shorter than a column it needs makes substring throw, and a non-numeric column throws
	 * NumberFormatException.
	 */
	public void parse(String buf) {
		from = 0;

		stationCode = getNextField(buf, 6).trim();
		phase = getNextField(buf, 9).trim();
		year   = Integer.parseInt(getNextField(buf, 5).trim());
		month  = Integer.parseInt(getNextField(buf, 3).trim());
		day    = Integer.parseInt(getNextField(buf, 3).trim());
		hour   = Integer.parseInt(getNextField(buf, 3).trim());
		minute = Integer.parseInt(getNextField(buf, 3).trim());
		second = Float.parseFloat(getNextField(buf, 7).trim());
		stdTime = Float.parseFloat(getNextField(buf, 6).trim());
		backAzimuth = Float.parseFloat(getNextField(buf, 7).trim());
		stdBackAzimuth = Float.parseFloat(getNextField(buf, 6).trim());
		rayParam = Float.parseFloat(getNextField(buf, 6).trim());
		stdRayParam = Float.parseFloat(getNextField(buf, 6).trim());
		controllFlag = getNextField(buf, 7).trim();
		// A line that ends right after the flag column, at character 77, stops here and keeps the
		// earlier period and amplitude.
		if( from == buf.length() ) return;
		period = Float.parseFloat(getNextField(buf, 7).trim());
		amp = Float.parseFloat(getNextField(buf, 12).trim());
	}

	/**
	 * Each pattern's width plus its trailing space equals the width parse(String) reads, e.g. %-5s
	 * and a space make the 6-character station column; a longer value widens its column and shifts
	 * all later ones.
	 */
	public String format() {
		StringBuilder sb = new StringBuilder();
		Formatter fmt = new Formatter(sb);
		// "WRA   P        1996 06 29 00 41 44.7   0.300 331.5  20.0  11.1   1.00 TASD__  0.300         4.50"
		fmt.format("%1$-5s %2$-8s ", stationCode, phase);
		fmt.format("%1$4d %2$02d %3$02d %4$02d %5$02d ", year, month, day, hour, minute);
		fmt.format("%1$6.3f %2$5.3f %3$6.1f %4$5.2f ", second, stdTime, backAzimuth, stdBackAzimuth);
		fmt.format("%1$5.2f %2$5.2f %3$6s %4$6.3f %5$12.2f", rayParam, stdRayParam, controllFlag, period, amp);
		return sb.substring(0);
	}

	private int from = 0;
	private String getNextField(String buf, int width) {
		// Each call moves the cursor by width, so fields must be read in column order.
		String field = buf.substring(from, from+width); from += width;
		return field;
	}
	public double getAmp() {
		return amp;
	}
	public void setAmp(double amp) {
		this.amp = amp;
	}
	public float getBackAzimuth() {
		return backAzimuth;
	}
	public void setBackAzimuth(float backAzimuth) {
		this.backAzimuth = backAzimuth;
	}
	public String getControllFlag() {
		return controllFlag;
	}
	public void setControllFlag(String controllFlag) {
		this.controllFlag = controllFlag;
	}
	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = day;
	}
	public int getHour() {
		return hour;
	}
	public void setHour(int hour) {
		this.hour = hour;
	}
	public int getMinute() {
		return minute;
	}
	public void setMinute(int minute) {
		this.minute = minute;
	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public float getPeriod() {
		return period;
	}
	public void setPeriod(float period) {
		this.period = period;
	}
	public String getPhase() {
		return phase;
	}
	public void setPhase(String phase) {
		this.phase = phase;
	}
	public float getRayParam() {
		return rayParam;
	}
	public void setRayParam(float rayParam) {
		this.rayParam = rayParam;
	}
	public float getSecond() {
		return second;
	}
	public void setSecond(float second) {
		this.second = second;
	}
	public String getStationCode() {
		return stationCode;
	}
	public void setStationCode(String stationCode) {
		this.stationCode = stationCode;
	}
	public float getStdBackAzimuth() {
		return stdBackAzimuth;
	}
	public void setStdBackAzimuth(float stdBackAzimuth) {
		this.stdBackAzimuth = stdBackAzimuth;
	}
	public float getStdRayParam() {
		return stdRayParam;
	}
	public void setStdRayParam(float stdRayParam) {
		this.stdRayParam = stdRayParam;
	}
	public float getStdTime() {
		return stdTime;
	}
	public void setStdTime(float stdTime) {
		this.stdTime = stdTime;
	}
	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}
}
