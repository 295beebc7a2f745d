/*
 * Holds one SEED channel identifier record (type 52) as a JPA entity, with a parser and a writer
 * that mirror each other field by field. parse() reads fixed-width fields and variable fields from
 * a raw Blockette in a set order. It resolves the numeric codes of the instrument, the two units
 * and the data format through the Abbreviation dictionary into linked Blockette033, Blockette034
 * and Blockette030 entities. toBlockette() goes the other way: it formats every field back to
 * text, writing 0 for any unresolved link and closing variable fields with '~', then sets
 * blocketteLength and appends the body to the superclass output.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.sql.Timestamp;
import java.util.Formatter;
import java.util.Locale;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

import org.apache.log4j.Logger;

/**
 * Represents blockette type 52.
 *
 */
@Entity
public class Blockette052 extends Blockette {

	/**
	 * Reports calibration-unit codes that parse cannot find in the abbreviation dictionary.
	 */
	static Logger logger = Logger.getLogger(Blockette052.class);

	@Column(length = 2)
	private String location;

	@Column(length = 3)
	private String channel;

	/**
	 * Four spaces by default, so toBlockette writes a blank four-character subchannel when none
	 * was parsed or set.
	 */
	@Column(length = 4)
	private String subChannel = "    ";

	/**
	 * Holds whatever the abbreviation lookup returned, so it may be null; toBlockette then writes
	 * lookup code 000.
	 */
	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinColumn(name = "b033_id", nullable = true)
	private Blockette033 instrument;

	/**
	 * Empty by default, so toBlockette emits only the '~' terminator for this variable field.
	 */
	@Column(length = 30)
	private String optionalComment = "";

	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinColumn(name = "unitOfSignalResponse_id", nullable = true)
	private Blockette034 unitOfSignalResponse;

	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinColumn(name = "unitOfCalibrationInput_id", nullable = true)
	private Blockette034 unitOfCalibrationInput;

	private double latitude;

	private double longitude;

	private double elevation;

	private double localDepth;

	private double azimuth;

	private double dip;

	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinColumn(name = "b030_id", nullable = true)
	private Blockette030 dataFormat;

	private int dataRecordLength;

	private double sampleRate;

	private double maxClockDrift;

	private int numberOfcomments;

	@Column(length = 26)
	private String channelFlag;

	private Timestamp startTime;

	private Timestamp endTime;

	/**
	 * 'N' by default; toBlockette writes it as the last single character of the body.
	 */
	@Column(length = 1)
	private char updateFlag = 'N';

	public Blockette052() {
		// Sets the inherited type field to 52 on every new instance, including those JPA creates
		// through this no-argument constructor.
		type = 52;
	}

	public double getAzimuth() {
		return azimuth;
	}

	public String getChannel() {
		return channel;
	}

	public String getChannelFlag() {
		return channelFlag;
	}

	public Blockette030 getDataFormat() {
		return dataFormat;
	}

	public int getDataRecordLength() {
		return dataRecordLength;
	}

	public double getDip() {
		return dip;
	}

	public double getElevation() {
		return elevation;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLocalDepth() {
		return localDepth;
	}

	public String getLocation() {
		return location;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getMaxClockDrift() {
		return maxClockDrift;
	}

	public int getNumberOfcomments() {
		return numberOfcomments;
	}

	public String getOptionalComment() {
		return optionalComment;
	}

	public double getSampleRate() {
		return sampleRate;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public String getSubChannel() {
		return subChannel;
	}

	public Blockette034 getUnitOfCalibrationInput() {
		return unitOfCalibrationInput;
	}

	public Blockette034 getUnitOfSignalResponse() {
		return unitOfSignalResponse;
	}

	public char getUpdateFlag() {
		return updateFlag;
	}

	public void setAzimuth(double azimuth) {
		this.azimuth = azimuth;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setChannelFlag(String channelFlag) {
		this.channelFlag = channelFlag;
	}

	public void setDataFormat(Blockette030 dataFormat) {
		this.dataFormat = dataFormat;
	}

	public void setDataRecordLength(int dataRecordLength) {
		this.dataRecordLength = dataRecordLength;
	}

	public void setDip(double dip) {
		this.dip = dip;
	}

	public void setElevation(double elevation) {
		this.elevation = elevation;
	}

	public void setEndTime(Timestamp endDate) {
		this.endTime = endDate;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLocalDepth(double localDepth) {
		this.localDepth = localDepth;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setMaxClockDrift(double maxClockDrift) {
		this.maxClockDrift = maxClockDrift;
	}

	public void setNumberOfcomments(int numberOfcomments) {
		this.numberOfcomments = numberOfcomments;
	}

	public void setOptionalComment(String optionalComment) {
		this.optionalComment = optionalComment;
	}

	public void setSampleRate(double sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setStartTime(Timestamp startDate) {
		this.startTime = startDate;
	}

	public void setSubChannel(String subChannel) {
		this.subChannel = subChannel;
	}

	public void setUnitOfCalibrationInput(Blockette034 unitOfCalibrationInput) {
		this.unitOfCalibrationInput = unitOfCalibrationInput;
	}

	public void setUnitOfSignalResponse(Blockette034 unitOfSignalResponse) {
		this.unitOfSignalResponse = unitOfSignalResponse;
	}

	public void setUpdateFlag(char updateFlag) {
		this.updateFlag = updateFlag;
	}

	@Override
	public void parse(Blockette block, Abbreviation abbr) {
		// Keeps the source record's declared length; toBlockette recomputes it from the formatted
		// body.
		setBlocketteLength(block.getBlocketteLength());
		// Fields must be read in exactly this order, because each getNextFixedField or
		// getNextVariableField call takes the next field from block, so reading one out of order
		// shifts every later field.
		location = block.getNextFixedField(2);
		channel = block.getNextFixedField(3);
		subChannel = block.getNextFixedField(4);
		// The three-digit code is only a key; the instrument itself comes from abbr, and a code
		// absent there leaves instrument null.
		int lookupCode = parseInt(block.getNextFixedField(3));
		instrument = abbr.findBlockette033ByIndex(lookupCode);
		// The comment has no fixed width, so it is read as a variable field rather than by a
		// character count.
		optionalComment = block.getNextVariableField();
		int unitOfSignalResponse_code = parseInt(block.getNextFixedField(3));
		unitOfSignalResponse = abbr.findBlockette034ByIndex(unitOfSignalResponse_code);
		int unitOfCalibrationInput_code = parseInt(block.getNextFixedField(3));
		unitOfCalibrationInput = abbr.findBlockette034ByIndex(unitOfCalibrationInput_code);
		// Only this lookup is logged; the other unresolved lookups just leave their field null.
		if (unitOfCalibrationInput == null) {
			logger.info("unitOfCalibrationInput_code is "+unitOfCalibrationInput_code + ", but could not found in Abbr: " + block.body);
		}
		// Widths 10, 11, 7, 5, 5 and 5 match the fixed-point widths toBlockette writes, e.g.
		// "+35.500000" for a latitude of 35.5.
		latitude = parseDouble(block.getNextFixedField(10));
		longitude = parseDouble(block.getNextFixedField(11));
		elevation = parseDouble(block.getNextFixedField(7));
		localDepth = parseDouble(block.getNextFixedField(5));
		azimuth = parseDouble(block.getNextFixedField(5));
		dip = parseDouble(block.getNextFixedField(5));
		
		int dataFormat_code = parseInt(block.getNextFixedField(4));
		dataFormat = abbr.findBlockette030ByIndex(dataFormat_code);

		dataRecordLength = parseInt(block.getNextFixedField(2));
		// Double.parseDouble throws NumberFormatException on a blank or malformed 10-character
		// field, which aborts the rest of the parse.
		sampleRate = Double.parseDouble(block.getNextFixedField(10));
		maxClockDrift = Double.parseDouble(block.getNextFixedField(10));
		numberOfcomments = parseInt(block.getNextFixedField(4));
		channelFlag = block.getNextVariableField();
		// Start and end times are variable fields converted by Blockette.toTimestamp.
		startTime = Blockette.toTimestamp(block.getNextVariableField());
		endTime = Blockette.toTimestamp(block.getNextVariableField());
		// Needs a non-empty final field; charAt(0) throws StringIndexOutOfBoundsException if an
		// empty string comes back.
		updateFlag = block.getNextFixedField(1).charAt(0);
	}

	@Override
	public String toBlockette() {
		final StringBuilder sb = new StringBuilder();
		// Locale.ENGLISH keeps '.' as the decimal separator whatever the default locale is.
		final Formatter fmt = new Formatter(sb, Locale.ENGLISH);

		// instrument can be null
		fmt.format("%1$2s%2$3s%3$-4s%4$03d", location, channel, subChannel, instrument != null ? instrument.getLookupCode() : 0);
		// The comment is written followed by '~', then the two unit codes as %03d, e.g. code 7
		// becomes "007" and an unlinked unit becomes "000".
		fmt.format("%1$s~%2$03d%3$03d", optionalComment, unitOfSignalResponse != null ? unitOfSignalResponse.getLookupCode() : 0, unitOfCalibrationInput != null ? unitOfCalibrationInput
				.getLookupCode() : 0);
		// Zero flags pad after the sign so each field keeps its width: latitude 35.5 gives
		// "+35.500000", longitude -120.25 gives "-120.250000", elevation 12.3 gives "+0012.3" and
		// depth 0 gives "000.0".
		fmt.format("%1$+010.6f%2$+011.6f%3$+07.1f%4$05.1f", latitude, longitude, elevation, localDepth);
		// Azimuth 90 gives "090.0" and dip -90 gives "-90.0"; the format code comes from
		// dataFormat.getDataFormat(), not from getLookupCode as for the other links.
		fmt.format("%1$05.1f%2$+05.1f%3$04d%4$02d", azimuth, dip, dataFormat != null ? dataFormat.getDataFormat() : 0, dataRecordLength); // 2 digit padding
		// %10.4E writes a rate of 100.0 as "1.0000E+02", which is exactly ten characters;
		// channelFlag is a variable field closed with '~'.
		fmt.format("%1$10.4E%2$10.4E%3$04d%4$s~", sampleRate, maxClockDrift, numberOfcomments, channelFlag);
		// Times are appended in the order parse reads them: start, then end.
		formatSeedTime(fmt, startTime, false);
		formatSeedTime(fmt, endTime, false);
		fmt.format("%1$c", updateFlag);

		// add header length
		blocketteLength = sb.length() + 7;
		// blocketteLength is set just above, before super.toBlockette() runs, so anything that
		// call builds from it sees the total; for example, a 100-character body gives 107.
		return super.toBlockette() + sb.substring(0);
	}

	public Blockette033 getInstrument() {
		return instrument;
	}
	
	public void setInstrument(Blockette033 instrument) {
		this.instrument = instrument;
	}
}
