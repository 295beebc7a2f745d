/*
 * Holds one station arrival line of a fixed-width phase record and converts between three forms:
 * an in-memory cn.org.ralrivel.seis.Phase object via parse(Phase), a text line via parse(String),
 * and back to text via format(). Values are kept as floats in real units, and format scales them
 * back to implied-decimal integers, so fields read from a line can be written again in the same
 * columns. parse(String) walks the line with the shared cursor from, which getNextField advances.
 * Fields that neither parse sets keep their declared defaults, which format writes unchanged.
 */
package cn.org.ralrivel.seis.location.hypoinverse;

import java.util.Calendar;
import java.util.Formatter;
import java.util.GregorianCalendar;

public class Phase {

	/**
	 * The P columns are filled only when the phase type is 0 and the name starts with "P";
	 * otherwise the remark is two blanks and the weight code is 4. Example: name "Pg", clarity
	 * "I", weight 1 gives remarkP "IP" and weightCodeP 0, while weight 2 gives 4. Only a weight of
	 * exactly 1 maps to 0. The S columns follow the same rule further down.
	 */
	public void parse(cn.org.ralrivel.seis.Phase p) {
		stationCode = p.getStationCode();
		netCode = p.getNetCode();
		// The component code is always "0" here, whatever the source phase holds.
		compCode = "0";
		chanCode = p.getChanCode();
		if (p.getPhaType() != 0 || !p.getPhaseName().startsWith("P")) {
			remarkP = "  ";
			firstMotionP = " ";
			weightCodeP = 4;
		} else {
			if (p.getClarity() == null) {
				remarkP = " P";
			} else {
				remarkP = p.getClarity() + "P";
			}
			firstMotionP = p.getWsign();
			if (firstMotionP == null) {
				firstMotionP = " ";
			}
			if (p.getWeight() == 1) {
				weightCodeP = 0;
			} else {
				weightCodeP = 4;
			}

		}
		// The no-argument calendar uses the JVM default time zone, so the date and time parts
		// below are local to that zone.
		GregorianCalendar c = new GregorianCalendar();
		c.setTime(p.getPhaseTime());
		year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so March comes back as 2 and is stored as 3.
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		// Whole seconds plus the fraction from milliseconds, e.g. 12 s and 340 ms gives 12.34.
		arrivalP = c.get(Calendar.SECOND) + c.get(Calendar.MILLISECOND) / 1000.0f;
		residualP = 0;
		weightActuallyUsedP = 0;
		// Both arrival columns get the same seconds value; only the remark and weight code tell a
		// P pick from an S pick.
		arrivalS = c.get(Calendar.SECOND) + c.get(Calendar.MILLISECOND) / 1000.0f;
		
		if (p.getPhaType() != 0 || !p.getPhaseName().startsWith("S")) {
			remarkS = "  ";
			weightCodeS = 4;
		} else {
			if (p.getClarity() == null) {
				remarkS = " S";
			} else {
				remarkS = p.getClarity() + "S";
			}
			if (p.getWeight() == 1) {
				weightCodeS = 0;
			} else {
				weightCodeS = 4;
			}
		}
		residualS = 0;
		amp = 0;
		ampUnitsCode = 0;
		weightActuallyUsedS = 0;
		delayTimeP = 0;
		delayTimeS = 0;
		delta = 0;
		emergencAngle = 0;
		ampMagWeightCode = 0;
		durationMagWeightCode = 0;
		// The period is narrowed to float; format later writes it times 100 in three columns.
		period = (float) p.getPeriod();
		stationRemark = " ";
		codaDuration = 0;
		// The int cast truncates toward zero and negatives are clamped to 0, so 123.9 becomes 123
		// and -1.5 becomes 0.
		azimuth = (int) p.getAzimuth();
		if (azimuth < 0) {
			azimuth = 0;
		}
		durationMag = 0;
		ampMag = 0;
		importanceArrivalP = 0;
		importanceArrivalS = 0;
	}

	private String stationCode;
	private String blank1 = " ";
	private String netCode;
	private String compCode;
	private String chanCode;
	private String blank2 = " ";
	/**
	 * The trailing numbers give the column width; "5.2" means five columns with two implied
	 * decimals.
	 */
	private String remarkP = " P";// 2
	private String firstMotionP = " ";// 1
	private int weightCodeP = 0;// 1

	private int year;// 4
	private int month;// 2
	private int day;// 2
	private int hour;// 2
	private int minute;// 2
	private float arrivalP;// 5.2
	private float residualP;// 4.2
	private float weightActuallyUsedP;// 3.2

	private float arrivalS;// 5.2
	private String remarkS = "  ";
	private String blank = " ";
	private int weightCodeS = 0;// weight code 0 = full, 4 = no
	private float residualS;// 4.2
	private float amp;// 7.2
	private int ampUnitsCode = 0;// 2
	private float weightActuallyUsedS;// 3.2
	private float delayTimeP;// 4.2
	private float delayTimeS;// 4.2
	private float delta;// 4.1
	private float emergencAngle;// 3
	private int ampMagWeightCode;// 1
	private int durationMagWeightCode;// 1
	private float period;// 3.2
	private String stationRemark = " ";
	private float codaDuration;// 4
	private float azimuth;// degrees, 3
	private float durationMag;// 3.2
	private float ampMag;// 3.2
	private float importanceArrivalP;// 4.3
	private float importanceArrivalS;// 4.3
	private String dataSourceCode = "W";
	private String durationMagLabelCode = " ";

	private String ampMagLabelCode = " ";

	public Phase() {
	}

	/**
	 * These trailing columns are read only from lines of at least 120 characters, but format
	 * always writes them, defaults included.
	 */
	private String location = "  ";

	private int ampType = 0;

	private String alternateCompCode = "---";

	private String ampMagUsedFlag = " ";

	private String durationMagUsedFlag = " ";

	/**
	 * Reads a line by consecutive fixed-width fields starting from column 0. Numeric fields are
	 * implied-decimal integers, e.g. "8402" in a 5-wide arrival field gives 84.02. A field that is
	 * all blanks, or a line shorter than the fields read, throws. The trailing fields are read
	 * only when the line is at least 120 characters long.
	 */
	public void parse(String buf) {
		// Resets the cursor so a second parse on the same object starts again at column 0.
		from=0;
		stationCode = getNextField(buf, 5).trim();
		netCode = getNextField(buf, 3).trim();
		// Not trimmed, so a blank component column stays a single space.
		compCode = getNextField(buf, 1);
		chanCode = getNextField(buf, 4).trim();
		remarkP = getNextField(buf, 2);
		firstMotionP = getNextField(buf, 1);
		// Parsed without trim, so a blank weight column throws NumberFormatException.
		weightCodeP = Integer.parseInt(getNextField(buf, 1));
		year = Integer.parseInt(getNextField(buf, 4));
		month = Integer.parseInt(getNextField(buf, 2).trim());
		day = Integer.parseInt(getNextField(buf, 2).trim());
		hour = Integer.parseInt(getNextField(buf, 2).trim());
		minute = Integer.parseInt(getNextField(buf, 2).trim());
		arrivalP = Integer.parseInt(getNextField(buf, 5).trim()) / 100.0f;
		// A negative value keeps its sign within the width, e.g. "  -5" gives -0.05.
		residualP = Integer.parseInt(getNextField(buf, 4).trim()) / 100.0f;
		weightActuallyUsedP = Integer.parseInt(getNextField(buf, 3).trim()) / 100.0f;
		arrivalS = Integer.parseInt(getNextField(buf, 5).trim()) / 100.0f;
		// Reads three columns and trims them; format writes the remark in two columns plus a
		// space, so " S " is stored as "S" and written back as " S ".
		remarkS = getNextField(buf, 3).trim();
		weightCodeS = Integer.parseInt(getNextField(buf, 1));
		residualS = Integer.parseInt(getNextField(buf, 4).trim()) / 100.0f;
		amp = Integer.parseInt(getNextField(buf, 7).trim()) / 100.0f;
		ampUnitsCode = Integer.parseInt(getNextField(buf, 2).trim());
		weightActuallyUsedS = Integer.parseInt(getNextField(buf, 3).trim()) / 100.0f;
		delayTimeP = Integer.parseInt(getNextField(buf, 4).trim()) / 100.0f;
		delayTimeS = Integer.parseInt(getNextField(buf, 4).trim()) / 100.0f;
		// Distance has one implied decimal, so "1234" gives 123.4.
		delta = Integer.parseInt(getNextField(buf, 4).trim()) / 10.0f;
		emergencAngle = Integer.parseInt(getNextField(buf, 3).trim());
		ampMagWeightCode = Integer.parseInt(getNextField(buf, 1));
		durationMagWeightCode = Integer.parseInt(getNextField(buf, 1));
		period = Integer.parseInt(getNextField(buf, 3).trim()) / 100.0f;
		stationRemark = getNextField(buf, 1);
		codaDuration = Integer.parseInt(getNextField(buf, 4).trim());
		azimuth = Integer.parseInt(getNextField(buf, 3).trim());
		durationMag = Integer.parseInt(getNextField(buf, 3).trim()) / 100.0f;
		ampMag = Integer.parseInt(getNextField(buf, 3).trim()) / 100.0f;
		// Importance values have three implied decimals, so " 500" gives 0.5.
		importanceArrivalP = Integer.parseInt(getNextField(buf, 4).trim()) / 1000.0f;
		importanceArrivalS = Integer.parseInt(getNextField(buf, 4).trim()) / 1000.0f;
		dataSourceCode = getNextField(buf, 1);
		durationMagLabelCode = getNextField(buf, 1);
		ampMagLabelCode = getNextField(buf, 1);
		// Shorter lines leave the trailing fields at their current values, which are the defaults
		// on a fresh object.
		if (buf.length() >= 120) {
			location = getNextField(buf, 2);
			ampType = Integer.parseInt(getNextField(buf, 2).trim());
			alternateCompCode = getNextField(buf, 3);
			ampMagUsedFlag = getNextField(buf, 1);
			durationMagUsedFlag = getNextField(buf, 1);
		}
	}

	/**
	 * Builds the line from consecutive format groups. Each numeric field is multiplied by its
	 * scale and cast to int, which truncates toward zero instead of rounding. Formatter widths are
	 * minimums, so a value wider than its column pushes every later column to the right. Strings
	 * are right-aligned, except the station code, which is left-aligned.
	 */
	public String format() {
		StringBuilder sb = new StringBuilder();
		Formatter fmt = new Formatter(sb);

		// The station is padded to 5 columns, the network is right-aligned in 2 and followed by a
		// space, and the channel is right-aligned in 3 and followed by a space.
		fmt.format("%1$-5s%2$2s %3$1s%4$3s ", stationCode, netCode, compCode, chanCode);
		fmt.format("%1$2s%2$1s%3$1d", remarkP, firstMotionP, weightCodeP);
		// Zero-padded two-digit date and time parts, e.g. month 3 is written "03".
		fmt.format("%1$4d%2$02d%3$02d%4$02d%5$02d", year, month, day, hour, minute);
		// Arrival seconds 84.02 is written as 8402 in five columns.
		fmt.format("%1$5d%2$4d%3$3d", (int) (arrivalP * 100), (int) (residualP * 100), (int) (weightActuallyUsedP * 100));
		fmt.format("%1$5d%2$2s %3$1d%4$4d", (int) (arrivalS * 100), remarkS, weightCodeS, (int) (residualS * 100));
		fmt.format("%1$7d%2$2d%3$3d%4$4d%5$4d", (int) (amp * 100), ampUnitsCode, (int) (weightActuallyUsedS * 100),
				(int) (delayTimeP * 100), (int) (delayTimeS * 100));
		// Distance is scaled by 10, matching the single implied decimal that parse reads.
		fmt.format("%1$4d%2$3d%3$1d%4$1d%5$3d", (int) (delta * 10), (int) emergencAngle, ampMagWeightCode, durationMagWeightCode,
				(int) (period * 100));
		fmt.format("%1$1s%2$4d%3$3d%4$3d%5$3d", stationRemark, (int) codaDuration, (int) azimuth, (int) (durationMag * 100),
				(int) (ampMag * 100));
		// Importance values are scaled by 1000, matching parse.
		fmt.format("%1$4d%2$4d%3$1s%4$1s%5$1s", (int) (importanceArrivalP * 1000), (int) (importanceArrivalS * 1000), dataSourceCode,
				durationMagLabelCode, ampMagLabelCode);
		fmt.format("%1$2s%2$2d%3$3s%4$1s%5$1s", location, ampType, alternateCompCode, ampMagUsedFlag, durationMagUsedFlag);
		// Returns the accumulated text as a String.
		return sb.substring(0);
	}

	/**
	 * Column cursor shared by parse(String) and getNextField. Two parses running at once on one
	 * instance would interleave their positions.
	 */
	private int from = 0;

	/**
	 * Returns the next l characters and advances the cursor by l. It throws
	 * StringIndexOutOfBoundsException when the line ends before the field does.
	 */
	private String getNextField(String buf, int l) {
		String field = buf.substring(from, from + l);
		from += l;
		return field;
	}

	public String getAlternateCompCode() {
		return alternateCompCode;
	}

	public void setAlternateCompCode(String alternateCompCode) {
		this.alternateCompCode = alternateCompCode;
	}

	public float getAmp() {
		return amp;
	}

	public void setAmp(float amp) {
		this.amp = amp;
	}

	public float getAmpMag() {
		return ampMag;
	}

	public void setAmpMag(float ampMag) {
		this.ampMag = ampMag;
	}

	public String getAmpMagLabelCode() {
		return ampMagLabelCode;
	}

	public void setAmpMagLabelCode(String ampMagLabelCode) {
		this.ampMagLabelCode = ampMagLabelCode;
	}

	public String getAmpMagUsedFlag() {
		return ampMagUsedFlag;
	}

	public void setAmpMagUsedFlag(String ampMagUsedFlag) {
		this.ampMagUsedFlag = ampMagUsedFlag;
	}

	public int getAmpMagWeightCode() {
		return ampMagWeightCode;
	}

	public void setAmpMagWeightCode(int ampMagWeightCode) {
		this.ampMagWeightCode = ampMagWeightCode;
	}

	public int getAmpType() {
		return ampType;
	}

	public void setAmpType(int ampType) {
		this.ampType = ampType;
	}

	public int getAmpUnitsCode() {
		return ampUnitsCode;
	}

	public void setAmpUnitsCode(int ampUnitsCode) {
		this.ampUnitsCode = ampUnitsCode;
	}

	public float getArrivalP() {
		return arrivalP;
	}

	/**
	 * Seconds within the minute; format writes it times 100 in five columns.
	 */
	public void setArrivalP(float arrivalP) {
		this.arrivalP = arrivalP;
	}

	public float getArrivalS() {
		return arrivalS;
	}

	public void setArrivalS(float arrivalS) {
		this.arrivalS = arrivalS;
	}

	public float getAzimuth() {
		return azimuth;
	}

	/**
	 * Stored as float, but format writes only the truncated integer degrees.
	 */
	public void setAzimuth(float azimuth) {
		this.azimuth = azimuth;
	}

	public String getBlank() {
		return blank;
	}

	public void setBlank(String blank) {
		this.blank = blank;
	}

	public String getBlank1() {
		return blank1;
	}

	public void setBlank1(String blank1) {
		this.blank1 = blank1;
	}

	public String getBlank2() {
		return blank2;
	}

	public void setBlank2(String blank2) {
		this.blank2 = blank2;
	}

	public String getChanCode() {
		return chanCode;
	}

	public void setChanCode(String chanCode) {
		this.chanCode = chanCode;
	}

	public float getCodaDuration() {
		return codaDuration;
	}

	public void setCodaDuration(float codaDuration) {
		this.codaDuration = codaDuration;
	}

	public String getCompCode() {
		return compCode;
	}

	public void setCompCode(String compCode) {
		this.compCode = compCode;
	}

	public String getDataSourceCode() {
		return dataSourceCode;
	}

	public void setDataSourceCode(String dataSourceCode) {
		this.dataSourceCode = dataSourceCode;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public float getDelayTimeP() {
		return delayTimeP;
	}

	public void setDelayTimeP(float delayTimeP) {
		this.delayTimeP = delayTimeP;
	}

	public float getDelayTimeS() {
		return delayTimeS;
	}

	public void setDelayTimeS(float delayTimeS) {
		this.delayTimeS = delayTimeS;
	}

	public float getDelta() {
		return delta;
	}

	public void setDelta(float delta) {
		this.delta = delta;
	}

	public float getDurationMag() {
		return durationMag;
	}

	public void setDurationMag(float durationMag) {
		this.durationMag = durationMag;
	}

	public String getDurationMagLabelCode() {
		return durationMagLabelCode;
	}

	public void setDurationMagLabelCode(String durationMagLabelCode) {
		this.durationMagLabelCode = durationMagLabelCode;
	}

	public String getDurationMagUsedFlag() {
		return durationMagUsedFlag;
	}

	public void setDurationMagUsedFlag(String durationMagUsedFlag) {
		this.durationMagUsedFlag = durationMagUsedFlag;
	}

	public int getDurationMagWeightCode() {
		return durationMagWeightCode;
	}

	public void setDurationMagWeightCode(int durationMagWeightCode) {
		this.durationMagWeightCode = durationMagWeightCode;
	}

	public float getEmergencAngle() {
		return emergencAngle;
	}

	public void setEmergencAngle(float emergencAngle) {
		this.emergencAngle = emergencAngle;
	}

	public String getFirstMotionP() {
		return firstMotionP;
	}

	public void setFirstMotionP(String firstMotionP) {
		this.firstMotionP = firstMotionP;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public float getImportanceArrivalP() {
		return importanceArrivalP;
	}

	public void setImportanceArrivalP(float importanceArrivalP) {
		this.importanceArrivalP = importanceArrivalP;
	}

	public float getImportanceArrivalS() {
		return importanceArrivalS;
	}

	public void setImportanceArrivalS(float importanceArrivalS) {
		this.importanceArrivalS = importanceArrivalS;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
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

	public String getNetCode() {
		return netCode;
	}

	public void setNetCode(String netCode) {
		this.netCode = netCode;
	}

	public float getPeriod() {
		return period;
	}

	public void setPeriod(float period) {
		this.period = period;
	}

	public String getRemarkP() {
		return remarkP;
	}

	public void setRemarkP(String remarkP) {
		this.remarkP = remarkP;
	}

	public String getRemarkS() {
		return remarkS;
	}

	public void setRemarkS(String remarkS) {
		this.remarkS = remarkS;
	}

	public float getResidualP() {
		return residualP;
	}

	public void setResidualP(float residualP) {
		this.residualP = residualP;
	}

	public float getResidualS() {
		return residualS;
	}

	public void setResidualS(float residualS) {
		this.residualS = residualS;
	}

	public String getStationCode() {
		return stationCode;
	}

	public void setStationCode(String stationCode) {
		this.stationCode = stationCode;
	}

	public String getStationRemark() {
		return stationRemark;
	}

	public void setStationRemark(String stationRemark) {
		this.stationRemark = stationRemark;
	}

	public float getWeightActuallyUsedP() {
		return weightActuallyUsedP;
	}

	public void setWeightActuallyUsedP(float weightActuallyUsedP) {
		this.weightActuallyUsedP = weightActuallyUsedP;
	}

	public float getWeightActuallyUsedS() {
		return weightActuallyUsedS;
	}

	public void setWeightActuallyUsedS(float weightActuallyUsedS) {
		this.weightActuallyUsedS = weightActuallyUsedS;
	}

	public int getWeightCodeP() {
		return weightCodeP;
	}

	/**
	 * parse(Phase) sets only 0 or 4; format writes whatever single digit is stored here.
	 */
	public void setWeightCodeP(int weightCodeP) {
		this.weightCodeP = weightCodeP;
	}

	public int getWeightCodeS() {
		return weightCodeS;
	}

	public void setWeightCodeS(int weightCodeS) {
		this.weightCodeS = weightCodeS;
	}

	public int getYear() {
		return year;
	}

	/**
	 * Written as four digits without padding, so a year below 1000 would need leading spaces or
	 * zeros supplied elsewhere.
	 */
	public void setYear(int year) {
		this.year = year;
	}

}
