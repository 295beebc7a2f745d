package cn.org.ralrivel.seis.location.hypoinverse;

import java.util.Formatter;

/**
 * Hypoinverse输出文件源信息卡记录参数列
 *
 */
public class SourceParam {
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private float second;
	private float lat;
	private String latFlag = " ";// 纬度北则为空，南则为S
	private float latFrac;
	private float lon;
	private String lonFlag = " ";// 经度西则为空，东则为E
	private float lonFrac;
	private float depth;// 深度
	private float ampMag;// 震级
	private int usedPhas;// 震相使用个数
	private int azimuthGap;// 最大方位角
	private float distance;// 最小震中距
	private float rms;
	private float principalAzimuthError;// 长轴方位角误差
	private float principalDipError;// 长轴倾角误差
	private float principalSizeError;// 长轴误差
	private float intermediateAzimuthError;// 中轴方位角误差
	private float intermediateDipError;// 中轴倾角误差
	private float intermediateSizeError;// 中轴误差
	private float codaDurationMag;// 震级
	private String locationRemark = "   ";// 3-char size color
	private float smallestSize;// 最短轴
	private String analystQ = " ";// Q的值
	private String programQ = " ";
	private int usedS;
	private float horError;
	private float verError;
	private int usedFirstMotion;// 头动使用
	private float usedAmpMag;
	private float usedDurationMag;
	private float medianDiffAmpMag;
	private float medianDiffDurationMag;
	private String crustDelayModelCode = "MAM";
	private String authorityCode = " ";// 权限域码
	private String dataSorceCodePS = "N";
	private String dataSorceCodeDuration = " ";
	private String dataSorceCodeAmp = " ";
	private String primaryCodaDurationMagTypeCode = "D";
	private int validNumberPS;
	private String primaryAmpMagTypeCode = " ";
	private String MagLabel = "L";
	private float externalMag;
	private float externalMagWeight;
	private String alternateAmpMagLabel = "L";
	private float alternateAmpMag;
	private float totalAlternateAmpMag;
	private int eventId;
	private String perferMagLabel = " ";
	private float perferMag;
	private float totalPreferMagWeight;
	private String alternateCodaDurationMagLabel = " ";
	private float alternateCodaDurationMag;
	private float totalAlternateCodaDurationMagWeight;
	private String version1 = " ";
	private String version2 = " ";
	private String domainCode = "NC";
	private String processingVersion = "00";

	public void parse(cn.org.ralrivel.seis.SourceParam s) {

	}

	/**
	 * Reads one fixed-width source record. Each getNextField call takes the next columns in order,
	 * so the order of these calls is the column layout, and it must match the order of the fields
	 * written by format(). Numeric fields carry implied decimals and are scaled here. A blank or
	 * non-numeric numeric field makes Integer.parseInt throw NumberFormatException. A line shorter
	 * than the full layout makes substring throw StringIndexOutOfBoundsException. In either case
	 * the fields parsed before the failure keep their new values, and the fields after it keep
	 * their old ones.
	 */
	public void parse(String buf) {
		// The column cursor is kept in a field, so it has to be reset before every parse. Without
		// the reset, a second parse on the same instance would start where the last one ended.
		// Because of this shared cursor, only one parse at a time may run on an instance.
		from = 0;
		// Unlike the other numeric fields, the year is not trimmed, so all four columns must hold
		// digits.
		year = Integer.parseInt(getNextField(buf, 4));
		month = Integer.parseInt(getNextField(buf, 2).trim());
		day = Integer.parseInt(getNextField(buf, 2).trim());
		hour = Integer.parseInt(getNextField(buf, 2).trim());
		minute = Integer.parseInt(getNextField(buf, 2).trim());
		// The seconds field has two implied decimals. In the test line, "4178" gives 41.78.
		second = Integer.parseInt(getNextField(buf, 4).trim()) / 100f;
		// The record splits latitude into whole degrees, a one-character hemisphere flag and a
		// fraction with two implied decimals. In the test line, "37", " " and "3498" give 37,
		// blank and 34.98.
		lat = Integer.parseInt(getNextField(buf, 2).trim());
		latFlag = getNextField(buf, 1);
		// Float division by 100f keeps the hundredths. Integer division would drop them.
		latFrac = Integer.parseInt(getNextField(buf, 4).trim()) / 100f;
		lon = Integer.parseInt(getNextField(buf, 3).trim());
		lonFlag = getNextField(buf, 1);
		lonFrac = Integer.parseInt(getNextField(buf, 4).trim()) / 100f;
		// The depth field has five columns and two implied decimals. In the test line, "  680"
		// gives 6.80.
		depth = Integer.parseInt(getNextField(buf, 5).trim()) / 100f;
		ampMag = Integer.parseInt(getNextField(buf, 3).trim()) / 100f;
		usedPhas = Integer.parseInt(getNextField(buf, 3).trim());
		azimuthGap = Integer.parseInt(getNextField(buf, 3).trim());
		// Distance and the azimuth and dip error fields are stored as whole numbers, with no
		// scaling.
		distance = Integer.parseInt(getNextField(buf, 3).trim());
		rms = Integer.parseInt(getNextField(buf, 4).trim()) / 100f;
		principalAzimuthError = Integer.parseInt(getNextField(buf, 3).trim());
		principalDipError = Integer.parseInt(getNextField(buf, 2).trim());
		principalSizeError = Integer.parseInt(getNextField(buf, 4).trim()) / 100f;
		intermediateAzimuthError = Integer.parseInt(getNextField(buf, 3).trim());
		intermediateDipError = Integer.parseInt(getNextField(buf, 2).trim());
		intermediateSizeError = Integer.parseInt(getNextField(buf, 4).trim()) / 100f;
		codaDurationMag = Integer.parseInt(getNextField(buf, 3).trim()) / 100f;
		// This field is trimmed on parse, but format() right-justifies it back into 3 columns. Any
		// leading or inner spacing may therefore move on a round trip.
		locationRemark = getNextField(buf, 3).trim();
		smallestSize = Integer.parseInt(getNextField(buf, 4).trim()) / 100f;
		// Blank one-character fields become the empty string here. format() pads them back to one
		// space.
		analystQ = getNextField(buf, 1).trim();
		programQ = getNextField(buf, 1).trim();
		usedS = Integer.parseInt(getNextField(buf, 3).trim());
		horError = Integer.parseInt(getNextField(buf, 4).trim()) / 100f;
		verError = Integer.parseInt(getNextField(buf, 4).trim()) / 100f;
		usedFirstMotion = Integer.parseInt(getNextField(buf, 3).trim());
		// These two fields, and every weight field below, carry one implied decimal (/10), not
		// two.
		usedAmpMag = Integer.parseInt(getNextField(buf, 4).trim()) / 10f;
		usedDurationMag = Integer.parseInt(getNextField(buf, 4).trim()) / 10f;
		medianDiffAmpMag = Integer.parseInt(getNextField(buf, 3).trim()) / 100f;
		medianDiffDurationMag = Integer.parseInt(getNextField(buf, 3).trim()) / 100f;
		// The code fields below are kept untrimmed, so each keeps its exact width and writes back
		// unchanged.
		crustDelayModelCode = getNextField(buf, 3);
		authorityCode = getNextField(buf, 1);
		dataSorceCodePS = getNextField(buf, 1);
		dataSorceCodeDuration = getNextField(buf, 1);
		dataSorceCodeAmp = getNextField(buf, 1);
		primaryCodaDurationMagTypeCode = getNextField(buf, 1);
		validNumberPS = Integer.parseInt(getNextField(buf, 3).trim());
		primaryAmpMagTypeCode = getNextField(buf, 1);
		MagLabel = getNextField(buf, 1);
		externalMag = Integer.parseInt(getNextField(buf, 3).trim()) / 100f;
		externalMagWeight = Integer.parseInt(getNextField(buf, 3).trim()) / 10f;
		alternateAmpMagLabel = getNextField(buf, 1);
		alternateAmpMag = Integer.parseInt(getNextField(buf, 3).trim()) / 100f;
		totalAlternateAmpMag = Integer.parseInt(getNextField(buf, 3).trim()) / 10f;
		// The event id takes ten columns, the widest field in the record.
		eventId = Integer.parseInt(getNextField(buf, 10).trim());
		perferMagLabel = getNextField(buf, 1);
		perferMag = Integer.parseInt(getNextField(buf, 3).trim()) / 100f;
		totalPreferMagWeight = Integer.parseInt(getNextField(buf, 4).trim()) / 10f;
		alternateCodaDurationMagLabel = getNextField(buf, 1);
		alternateCodaDurationMag = Integer.parseInt(getNextField(buf, 3).trim()) / 100f;
		totalAlternateCodaDurationMagWeight = Integer.parseInt(getNextField(buf, 4).trim()) / 10f;
		version1 = getNextField(buf, 1);
		version2 = getNextField(buf, 1);
		domainCode = getNextField(buf, 2);
		processingVersion = getNextField(buf, 2);
	}

	/**
	 * Writes the fields back in the same column order that parse() reads them. Scaled numbers are
	 * multiplied back up and cast to int, which truncates toward zero. A float such as 41.78 may
	 * be stored just below its decimal value, so the last digit can come out one lower after the
	 * cast. Widths in the format strings are minimums only. A value too large for its columns, or
	 * a string longer than its width, widens the line and shifts every later column.
	 */
	public String format() {
		StringBuilder sb = new StringBuilder();
		Formatter fmt = new Formatter(sb);
		// The date, time and seconds use zero padding, so they always fill their columns exactly
		// as parse() expects.
		fmt.format("%1$04d%2$02d%3$02d%4$02d%5$02d%6$04d", year, month, day, hour, minute, (int) (second * 100));
		fmt.format("%1$02d%2$1s%3$04d%4$03d%5$1s%6$04d", (int) lat, latFlag, (int) (latFrac * 100),
				(int) lon, lonFlag, (int) (lonFrac * 100));
		// The fields from here on are space-padded on the left. parse() trims them before
		// converting, so the padding round-trips.
		fmt.format("%1$5d%2$3d%3$3d%4$3d%5$3d%6$4d", (int) (depth * 100), (int) (ampMag * 100), usedPhas, azimuthGap,
				(int) distance, (int) (rms * 100));
		fmt.format("%1$3d%2$2d%3$4d%4$3d%5$2d%6$4d", (int) principalAzimuthError, (int) principalDipError,
				(int) (principalSizeError * 100), (int) intermediateAzimuthError, (int) intermediateDipError,
				(int) (intermediateSizeError * 100));
		// A null string field is written as the text "null", which also breaks the width of the
		// line.
		fmt.format("%1$3d%2$3s%3$4d%4$1s%5$1s", (int) (codaDurationMag * 100), locationRemark,
				(int) (smallestSize * 100), analystQ, programQ);
		fmt.format("%1$3d%2$4d%3$4d%4$3d%5$4d%6$4d", usedS, (int) (horError * 100), (int) (verError * 100),
				usedFirstMotion, (int) (usedAmpMag * 10), (int) (usedDurationMag * 10));
		fmt.format("%1$3d%2$3d%3$3s%4$1s", (int) (medianDiffAmpMag * 100), (int) (medianDiffDurationMag * 100),
				crustDelayModelCode, authorityCode);
		fmt.format("%1$1s%2$1s%3$1s%4$1s%5$3d", dataSorceCodePS, dataSorceCodeDuration, dataSorceCodeAmp,
				primaryCodaDurationMagTypeCode, validNumberPS);
		fmt.format("%1$1s%2$1s%3$3d%4$3d", primaryAmpMagTypeCode, MagLabel, (int) (externalMag * 100),
				(int) (externalMagWeight * 10));
		fmt.format("%1$1s%2$3d%3$3d", alternateAmpMagLabel, (int) (alternateAmpMag * 100), (int) (totalAlternateAmpMag * 10));
		fmt.format("%1$10d%2$1s%3$3d%4$4d", eventId, perferMagLabel, (int) (perferMag * 100), (int) (totalPreferMagWeight * 10));
		fmt.format("%1$1s%2$3d%3$4d", alternateCodaDurationMagLabel, (int) (alternateCodaDurationMag * 100),
				(int) (totalAlternateCodaDurationMagWeight * 10));
		fmt.format("%1$1s%2$1s%3$2s%4$2s", version1, version2, domainCode, processingVersion);
		// Returns the whole line with no trailing newline.
		return sb.substring(0);
	}

	/**
	 * The column position of the next field to read. parse() resets it to 0, and getNextField
	 * advances it.
	 */
	private int from = 0;

	/**
	 * Returns exactly width characters starting at the cursor, then moves the cursor past them. A
	 * field that runs past the end of buf throws, and in that case the cursor is left where it
	 * was.
	 */
	private String getNextField(String buf, int width) {
		String field = buf.substring(from, from + width);
		from += width;
		return field;
	}

	/**
	 * @return the alternateAmpMag
	 */
	public float getAlternateAmpMag() {
		return alternateAmpMag;
	}

	/**
	 * @param alternateAmpMag
	 *            the alternateAmpMag to set
	 */
	public void setAlternateAmpMag(float alternateAmpMag) {
		this.alternateAmpMag = alternateAmpMag;
	}

	/**
	 * @return the alternateAmpMagLabel
	 */
	public String getAlternateAmpMagLabel() {
		return alternateAmpMagLabel;
	}

	/**
	 * @param alternateAmpMagLabel
	 *            the alternateAmpMagLabel to set
	 */
	public void setAlternateAmpMagLabel(String alternateAmpMagLabel) {
		this.alternateAmpMagLabel = alternateAmpMagLabel;
	}

	/**
	 * @return the alternateCodaDurationMag
	 */
	public float getAlternateCodaDurationMag() {
		return alternateCodaDurationMag;
	}

	/**
	 * @param alternateCodaDurationMag
	 *            the alternateCodaDurationMag to set
	 */
	public void setAlternateCodaDurationMag(float alternateCodaDurationMag) {
		this.alternateCodaDurationMag = alternateCodaDurationMag;
	}

	/**
	 * @return the alternateCodaDurationMagLabel
	 */
	public String getAlternateCodaDurationMagLabel() {
		return alternateCodaDurationMagLabel;
	}

	/**
	 * @param alternateCodaDurationMagLabel
	 *            the alternateCodaDurationMagLabel to set
	 */
	public void setAlternateCodaDurationMagLabel(String alternateCodaDurationMagLabel) {
		this.alternateCodaDurationMagLabel = alternateCodaDurationMagLabel;
	}

	/**
	 * @return the ampMag
	 */
	public float getAmpMag() {
		return ampMag;
	}

	/**
	 * @param ampMag
	 *            the ampMag to set
	 */
	public void setAmpMag(float ampMag) {
		this.ampMag = ampMag;
	}

	/**
	 * @return the analystQ
	 */
	public String getAnalystQ() {
		return analystQ;
	}

	/**
	 * @param analystQ
	 *            the analystQ to set
	 */
	public void setAnalystQ(String analystQ) {
		this.analystQ = analystQ;
	}

	/**
	 * @return the authorityCode
	 */
	public String getAuthorityCode() {
		return authorityCode;
	}

	/**
	 * @param authorityCode
	 *            the authorityCode to set
	 */
	public void setAuthorityCode(String authorityCode) {
		this.authorityCode = authorityCode;
	}

	/**
	 * @return the azimuthGap
	 */
	public int getAzimuthGap() {
		return azimuthGap;
	}

	/**
	 * @param azimuthGap
	 *            the azimuthGap to set
	 */
	public void setAzimuthGap(int azimuthGap) {
		this.azimuthGap = azimuthGap;
	}

	/**
	 * @return the codaDurationMag
	 */
	public float getCodaDurationMag() {
		return codaDurationMag;
	}

	/**
	 * @param codaDurationMag
	 *            the codaDurationMag to set
	 */
	public void setCodaDurationMag(float codaDurationMag) {
		this.codaDurationMag = codaDurationMag;
	}

	/**
	 * @return the crustDelayModelCode
	 */
	public String getCrustDelayModelCode() {
		return crustDelayModelCode;
	}

	/**
	 * @param crustDelayModelCode
	 *            the crustDelayModelCode to set
	 */
	public void setCrustDelayModelCode(String crustDelayModelCode) {
		this.crustDelayModelCode = crustDelayModelCode;
	}

	/**
	 * @return the dataSorceCodeAmp
	 */
	public String getDataSorceCodeAmp() {
		return dataSorceCodeAmp;
	}

	/**
	 * @param dataSorceCodeAmp
	 *            the dataSorceCodeAmp to set
	 */
	public void setDataSorceCodeAmp(String dataSorceCodeAmp) {
		this.dataSorceCodeAmp = dataSorceCodeAmp;
	}

	/**
	 * @return the dataSorceCodeDuration
	 */
	public String getDataSorceCodeDuration() {
		return dataSorceCodeDuration;
	}

	/**
	 * @param dataSorceCodeDuration
	 *            the dataSorceCodeDuration to set
	 */
	public void setDataSorceCodeDuration(String dataSorceCodeDuration) {
		this.dataSorceCodeDuration = dataSorceCodeDuration;
	}

	/**
	 * @return the dataSorceCodePS
	 */
	public String getDataSorceCodePS() {
		return dataSorceCodePS;
	}

	/**
	 * @param dataSorceCodePS
	 *            the dataSorceCodePS to set
	 */
	public void setDataSorceCodePS(String dataSorceCodePS) {
		this.dataSorceCodePS = dataSorceCodePS;
	}

	/**
	 * @return the day
	 */
	public int getDay() {
		return day;
	}

	/**
	 * @param day
	 *            the day to set
	 */
	public void setDay(int day) {
		this.day = day;
	}

	/**
	 * @return the depth
	 */
	public float getDepth() {
		return depth;
	}

	/**
	 * @param depth
	 *            the depth to set
	 */
	public void setDepth(float depth) {
		this.depth = depth;
	}

	/**
	 * @return the distance
	 */
	public float getDistance() {
		return distance;
	}

	/**
	 * @param distance
	 *            the distance to set
	 */
	public void setDistance(float distance) {
		this.distance = distance;
	}

	/**
	 * @return the domainCode
	 */
	public String getDomainCode() {
		return domainCode;
	}

	/**
	 * @param domainCode
	 *            the domainCode to set
	 */
	public void setDomainCode(String domainCode) {
		this.domainCode = domainCode;
	}

	/**
	 * @return the eventId
	 */
	public int getEventId() {
		return eventId;
	}

	/**
	 * @param eventId
	 *            the eventId to set
	 */
	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	/**
	 * @return the externalMag
	 */
	public float getExternalMag() {
		return externalMag;
	}

	/**
	 * @param externalMag
	 *            the externalMag to set
	 */
	public void setExternalMag(float externalMag) {
		this.externalMag = externalMag;
	}

	/**
	 * @return the externalMagWeight
	 */
	public float getExternalMagWeight() {
		return externalMagWeight;
	}

	/**
	 * @param externalMagWeight
	 *            the externalMagWeight to set
	 */
	public void setExternalMagWeight(float externalMagWeight) {
		this.externalMagWeight = externalMagWeight;
	}

	/**
	 * @return the horError
	 */
	public float getHorError() {
		return horError;
	}

	/**
	 * @param horError
	 *            the horError to set
	 */
	public void setHorError(float horError) {
		this.horError = horError;
	}

	/**
	 * @return the hour
	 */
	public int getHour() {
		return hour;
	}

	/**
	 * @param hour
	 *            the hour to set
	 */
	public void setHour(int hour) {
		this.hour = hour;
	}

	/**
	 * @return the intermediateAzimuthError
	 */
	public float getIntermediateAzimuthError() {
		return intermediateAzimuthError;
	}

	/**
	 * @param intermediateAzimuthError
	 *            the intermediateAzimuthError to set
	 */
	public void setIntermediateAzimuthError(float intermediateAzimuthError) {
		this.intermediateAzimuthError = intermediateAzimuthError;
	}

	/**
	 * @return the intermediateDipError
	 */
	public float getIntermediateDipError() {
		return intermediateDipError;
	}

	/**
	 * @param intermediateDipError
	 *            the intermediateDipError to set
	 */
	public void setIntermediateDipError(float intermediateDipError) {
		this.intermediateDipError = intermediateDipError;
	}

	/**
	 * @return the intermediateSizeError
	 */
	public float getIntermediateSizeError() {
		return intermediateSizeError;
	}

	/**
	 * @param intermediateSizeError
	 *            the intermediateSizeError to set
	 */
	public void setIntermediateSizeError(float intermediateSizeError) {
		this.intermediateSizeError = intermediateSizeError;
	}

	/**
	 * @return the lat
	 */
	public float getLat() {
		return lat;
	}

	/**
	 * @param lat
	 *            the lat to set
	 */
	public void setLat(float lat) {
		this.lat = lat;
	}

	/**
	 * @return the latFlag
	 */
	public String getLatFlag() {
		return latFlag;
	}

	/**
	 * @param latFlag
	 *            the latFlag to set
	 */
	public void setLatFlag(String latFlag) {
		this.latFlag = latFlag;
	}

	/**
	 * @return the latFrac
	 */
	public float getLatFrac() {
		return latFrac;
	}

	/**
	 * @param latFrac
	 *            the latFrac to set
	 */
	public void setLatFrac(float latFrac) {
		this.latFrac = latFrac;
	}

	/**
	 * @return the locationRemark
	 */
	public String getLocationRemark() {
		return locationRemark;
	}

	/**
	 * @param locationRemark
	 *            the locationRemark to set
	 */
	public void setLocationRemark(String locationRemark) {
		this.locationRemark = locationRemark;
	}

	/**
	 * @return the lonFrac
	 */
	public float getLonFrac() {
		return lonFrac;
	}

	/**
	 * @param logFrac
	 *            the lonFrac to set
	 */
	public void setLonFrac(float logFrac) {
		this.lonFrac = logFrac;
	}

	/**
	 * @return the lon
	 */
	public float getLon() {
		return lon;
	}

	/**
	 * @param lon
	 *            the lon to set
	 */
	public void setLon(float lon) {
		this.lon = lon;
	}

	/**
	 * @return the lonFlag
	 */
	public String getLonFlag() {
		return lonFlag;
	}

	/**
	 * @param lonFlag
	 *            the lonFlag to set
	 */
	public void setLonFlag(String lonFlag) {
		this.lonFlag = lonFlag;
	}

	/**
	 * @return the magLabel
	 */
	public String getMagLabel() {
		return MagLabel;
	}

	/**
	 * @param magLabel
	 *            the magLabel to set
	 */
	public void setMagLabel(String magLabel) {
		MagLabel = magLabel;
	}

	/**
	 * @return the medianDiffAmpMag
	 */
	public float getMedianDiffAmpMag() {
		return medianDiffAmpMag;
	}

	/**
	 * @param medianDiffAmpMag
	 *            the medianDiffAmpMag to set
	 */
	public void setMedianDiffAmpMag(float medianDiffAmpMag) {
		this.medianDiffAmpMag = medianDiffAmpMag;
	}

	/**
	 * @return the medianDiffDurationMag
	 */
	public float getMedianDiffDurationMag() {
		return medianDiffDurationMag;
	}

	/**
	 * @param medianDiffDurationMag
	 *            the medianDiffDurationMag to set
	 */
	public void setMedianDiffDurationMag(float medianDiffDurationMag) {
		this.medianDiffDurationMag = medianDiffDurationMag;
	}

	/**
	 * @return the minute
	 */
	public int getMinute() {
		return minute;
	}

	/**
	 * @param minute
	 *            the minute to set
	 */
	public void setMinute(int minute) {
		this.minute = minute;
	}

	/**
	 * @return the month
	 */
	public int getMonth() {
		return month;
	}

	/**
	 * @param month
	 *            the month to set
	 */
	public void setMonth(int month) {
		this.month = month;
	}

	/**
	 * @return the perferMag
	 */
	public float getPerferMag() {
		return perferMag;
	}

	/**
	 * @param perferMag
	 *            the perferMag to set
	 */
	public void setPerferMag(float perferMag) {
		this.perferMag = perferMag;
	}

	/**
	 * @return the perferMagLabel
	 */
	public String getPerferMagLabel() {
		return perferMagLabel;
	}

	/**
	 * @param perferMagLabel
	 *            the perferMagLabel to set
	 */
	public void setPerferMagLabel(String perferMagLabel) {
		this.perferMagLabel = perferMagLabel;
	}

	/**
	 * @return the primaryAmpMagTypeCode
	 */
	public String getPrimaryAmpMagTypeCode() {
		return primaryAmpMagTypeCode;
	}

	/**
	 * @param primaryAmpMagTypeCode
	 *            the primaryAmpMagTypeCode to set
	 */
	public void setPrimaryAmpMagTypeCode(String primaryAmpMagTypeCode) {
		this.primaryAmpMagTypeCode = primaryAmpMagTypeCode;
	}

	/**
	 * @return the primaryCodaDurationMagTypeCode
	 */
	public String getPrimaryCodaDurationMagTypeCode() {
		return primaryCodaDurationMagTypeCode;
	}

	/**
	 * @param primaryCodaDurationMagTypeCode
	 *            the primaryCodaDurationMagTypeCode to set
	 */
	public void setPrimaryCodaDurationMagTypeCode(String primaryCodaDurationMagTypeCode) {
		this.primaryCodaDurationMagTypeCode = primaryCodaDurationMagTypeCode;
	}

	/**
	 * @return the principalAzimuthError
	 */
	public float getPrincipalAzimuthError() {
		return principalAzimuthError;
	}

	/**
	 * @param principalAzimuthError
	 *            the principalAzimuthError to set
	 */
	public void setPrincipalAzimuthError(float principalAzimuthError) {
		this.principalAzimuthError = principalAzimuthError;
	}

	/**
	 * @return the principalDipError
	 */
	public float getPrincipalDipError() {
		return principalDipError;
	}

	/**
	 * @param principalDipError
	 *            the principalDipError to set
	 */
	public void setPrincipalDipError(float principalDipError) {
		this.principalDipError = principalDipError;
	}

	/**
	 * @return the principalSizeError
	 */
	public float getPrincipalSizeError() {
		return principalSizeError;
	}

	/**
	 * @param principalSizeError
	 *            the principalSizeError to set
	 */
	public void setPrincipalSizeError(float principalSizeError) {
		this.principalSizeError = principalSizeError;
	}

	/**
	 * @return the processingVersion
	 */
	public String getProcessingVersion() {
		return processingVersion;
	}

	/**
	 * @param processingVersion
	 *            the processingVersion to set
	 */
	public void setProcessingVersion(String processingVersion) {
		this.processingVersion = processingVersion;
	}

	/**
	 * @return the programQ
	 */
	public String getProgramQ() {
		return programQ;
	}

	/**
	 * @param programQ
	 *            the programQ to set
	 */
	public void setProgramQ(String programQ) {
		this.programQ = programQ;
	}

	/**
	 * @return the rms
	 */
	public float getRms() {
		return rms;
	}

	/**
	 * @param rms
	 *            the rms to set
	 */
	public void setRms(float rms) {
		this.rms = rms;
	}

	/**
	 * @return the second
	 */
	public float getSecond() {
		return second;
	}

	/**
	 * @param second
	 *            the second to set
	 */
	public void setSecond(float second) {
		this.second = second;
	}

	/**
	 * @return the smallestSize
	 */
	public float getSmallestSize() {
		return smallestSize;
	}

	/**
	 * @param smallestSize
	 *            the smallestSize to set
	 */
	public void setSmallestSize(float smallestSize) {
		this.smallestSize = smallestSize;
	}

	/**
	 * @return the totalAlternateAmpMag
	 */
	public float getTotalAlternateAmpMag() {
		return totalAlternateAmpMag;
	}

	/**
	 * @param totalAlternateAmpMag
	 *            the totalAlternateAmpMag to set
	 */
	public void setTotalAlternateAmpMag(float totalAlternateAmpMag) {
		this.totalAlternateAmpMag = totalAlternateAmpMag;
	}

	/**
	 * @return the totalAlternateCodaDurationMagWeight
	 */
	public float getTotalAlternateCodaDurationMagWeight() {
		return totalAlternateCodaDurationMagWeight;
	}

	/**
	 * @param totalAlternateCodaDurationMagWeight
	 *            the totalAlternateCodaDurationMagWeight to set
	 */
	public void setTotalAlternateCodaDurationMagWeight(float totalAlternateCodaDurationMagWeight) {
		this.totalAlternateCodaDurationMagWeight = totalAlternateCodaDurationMagWeight;
	}

	/**
	 * @return the totalPreferMagWeight
	 */
	public float getTotalPreferMagWeight() {
		return totalPreferMagWeight;
	}

	/**
	 * @param totalPreferMagWeight
	 *            the totalPreferMagWeight to set
	 */
	public void setTotalPreferMagWeight(float totalPreferMagWeight) {
		this.totalPreferMagWeight = totalPreferMagWeight;
	}

	/**
	 * @return the usedAmpMag
	 */
	public float getUsedAmpMag() {
		return usedAmpMag;
	}

	/**
	 * @param usedAmpMag
	 *            the usedAmpMag to set
	 */
	public void setUsedAmpMag(float usedAmpMag) {
		this.usedAmpMag = usedAmpMag;
	}

	/**
	 * @return the usedDurationMag
	 */
	public float getUsedDurationMag() {
		return usedDurationMag;
	}

	/**
	 * @param usedDurationMag
	 *            the usedDurationMag to set
	 */
	public void setUsedDurationMag(float usedDurationMag) {
		this.usedDurationMag = usedDurationMag;
	}

	/**
	 * @return the usedFirstMotion
	 */
	public int getUsedFirstMotion() {
		return usedFirstMotion;
	}

	/**
	 * @param usedFirstMotion
	 *            the usedFirstMotion to set
	 */
	public void setUsedFirstMotion(int usedFirstMotion) {
		this.usedFirstMotion = usedFirstMotion;
	}

	/**
	 * @return the usedPhas
	 */
	public int getUsedPhas() {
		return usedPhas;
	}

	/**
	 * @param usedPhas
	 *            the usedPhas to set
	 */
	public void setUsedPhas(int usedPhas) {
		this.usedPhas = usedPhas;
	}

	/**
	 * @return the usedS
	 */
	public int getUsedS() {
		return usedS;
	}

	/**
	 * @param usedS
	 *            the usedS to set
	 */
	public void setUsedS(int usedS) {
		this.usedS = usedS;
	}

	/**
	 * @return the validNumberPS
	 */
	public int getValidNumberPS() {
		return validNumberPS;
	}

	/**
	 * @param validNumberPS
	 *            the validNumberPS to set
	 */
	public void setValidNumberPS(int validNumberPS) {
		this.validNumberPS = validNumberPS;
	}

	/**
	 * @return the verError
	 */
	public float getVerError() {
		return verError;
	}

	/**
	 * @param verError
	 *            the verError to set
	 */
	public void setVerError(float verError) {
		this.verError = verError;
	}

	/**
	 * @return the version1
	 */
	public String getVersion1() {
		return version1;
	}

	/**
	 * @param version1
	 *            the version1 to set
	 */
	public void setVersion1(String version1) {
		this.version1 = version1;
	}

	/**
	 * @return the version2
	 */
	public String getVersion2() {
		return version2;
	}

	/**
	 * @param version2
	 *            the version2 to set
	 */
	public void setVersion2(String version2) {
		this.version2 = version2;
	}

	/**
	 * @return the year
	 */
	public int getYear() {
		return year;
	}

	/**
	 * @param year
	 *            the year to set
	 */
	public void setYear(int year) {
		this.year = year;
	}
}
