/*
 * Holds a type-50 station record as a JPA entity: station code, coordinates, elevation, channel
 * and comment counts, site name, word orders, start and end times, an update flag and a network
 * code, plus links to a Blockette033 and a NetworkInfo. Unlike the simpler records, parse takes an
 * Abbreviation and turns the three-digit lookup code into a Blockette033 from it, keeping only
 * that reference. toBlockette writes the fields back in the order parse reads them and takes the
 * code from the linked Blockette033. Without a matching Abbreviation at parse time, that code does
 * not survive a round trip.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.NetworkInfo;

import java.sql.Timestamp;
import java.util.Formatter;
import java.util.Locale;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

@Entity
public class Blockette050 extends Blockette {

	private static final long serialVersionUID = 1L;
	
	@Column(length=5)
	private String station;
	private double latitude;
	private double longitude;
	private double elevation;
	private int numberOfChannels;
	private int numberOfcomment;
	@Column(length=60)
	private String siteName;
	/**
	 * Resolved from the lookup code during parse; when it is null, toBlockette writes 000 in its
	 * place.
	 */
	@OneToOne(cascade=CascadeType.MERGE)
	@JoinColumn(name="b033_id",nullable=true)
	private Blockette033 networkIdentifierCode;
    /**
     * Default order used until parse or setWordOrder32 replaces it; toBlockette right-justifies it
     * in four columns.
     */
    @Column(length=4)
	private String wordOrder32 = "3210";
    @Column(length=2)
	private String wordOrder16 = "10";
    private Timestamp startTime;
    private Timestamp endTime;
    @Column(length=1)
	private char updateFlag = 'N';
    @Column(length=2)
	private String networkCode;
    @OneToOne(cascade=CascadeType.MERGE)
    @JoinColumn(name="NetworkInfo_id",nullable=true)
    private NetworkInfo networkInfo;

	public Blockette050() {
		type = 50;
	}

	/**
	 * @return the elevation
	 */
	public double getElevation() {
		return elevation;
	}

	/**
	 * @return the endTime
	 */
	public Timestamp getEndTime() {
		return endTime;
	}

	/**
	 * @return the latitude
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * @return the longitude
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * @return the networkCode
	 */
	public String getNetworkCode() {
		return networkCode;
	}

	public Blockette033 getNetworkIdentifierCode() {
		return networkIdentifierCode;
	}

	/**
	 * @return the numberOfChannels
	 */
	public int getNumberOfChannels() {
		return numberOfChannels;
	}

	public String getSiteName() {
		return siteName;
	}

	public int getNumberOfcomment() {
		return numberOfcomment;
	}

	/**
	 * @return the startTime
	 */
	public Timestamp getStartTime() {
		return startTime;
	}

	/**
	 * @return the station
	 */
	public String getStation() {
		return station;
	}

	/**
	 * @return the updateFlag
	 */
	public char getUpdateFlag() {
		return updateFlag;
	}

	/**
	 * @return the wordOrder16
	 */
	public String getWordOrder16() {
		return wordOrder16;
	}

	/**
	 * @return the wordOrder32
	 */
	public String getWordOrder32() {
		return wordOrder32;
	}

	/**
	 * @param elevation
	 *            the elevation to set
	 */
	public void setElevation(double elevation) {
		this.elevation = elevation;
	}

	/**
	 * @param endTime
	 *            the endTime to set
	 */
	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	/**
	 * @param latitude
	 *            the latitude to set
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * @param longitude
	 *            the longitude to set
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * @param networkCode
	 *            the networkCode to set
	 */
	public void setNetworkCode(String networkCode) {
		this.networkCode = networkCode;
	}

	public void setNetworkIdentifierCode(
			Blockette033 networkIdentifierCode) {
		this.networkIdentifierCode = networkIdentifierCode;
	}

	/**
	 * @param numberOfChannels
	 *            the numberOfChannels to set
	 */
	public void setNumberOfChannels(int numberOfChannels) {
		this.numberOfChannels = numberOfChannels;
	}

	public void setNumberOfcomment(int numberOfcomment) {
		this.numberOfcomment = numberOfcomment;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	/**
	 * @param startTime
	 *            the startTime to set
	 */
	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	/**
	 * @param station
	 *            the station to set
	 */
	public void setStation(String station) {
		this.station = station;
	}

	/**
	 * @param updateFlag
	 *            the updateFlag to set
	 */
	public void setUpdateFlag(char updateFlag) {
		this.updateFlag = updateFlag;
	}

	/**
	 * @param wordOrder16
	 *            the wordOrder16 to set
	 */
	public void setWordOrder16(String wordOrder16) {
		this.wordOrder16 = wordOrder16;
	}

	/**
	 * @param wordOrder32
	 *            the wordOrder32 to set
	 */
	public void setWordOrder32(String wordOrder32) {
		this.wordOrder32 = wordOrder32;
	}

	public NetworkInfo getNetworkInfo() {
		return networkInfo;
	}

	public void setNetworkInfo(NetworkInfo networkInfo) {
		this.networkInfo = networkInfo;
	}

	@Override
	public void parse(Blockette block, Abbreviation abbr) {
		setBlocketteLength(block.getBlocketteLength());
		// Widths 5, 10, 11 and 7 match the widths toBlockette produces for station, latitude,
		// longitude and elevation; only the station is trimmed, so its padding is not stored.
		station = block.getNextFixedField(5).trim();
		latitude = parseDouble(block.getNextFixedField(10));
		longitude = parseDouble(block.getNextFixedField(11));
		elevation = parseDouble(block.getNextFixedField(7));
		numberOfChannels = parseInt(block.getNextFixedField(4));
		numberOfcomment = parseInt(block.getNextFixedField(3));
		siteName = block.getNextVariableField();
		int lookup = parseInt(block.getNextFixedField(3));
		// The numeric lookup code is not kept, only the matching Blockette033; a miss leaves the
		// field null and is only logged, so parsing goes on.
		networkIdentifierCode = abbr.findBlockette033ByIndex(lookup);
		if(networkIdentifierCode==null)
			logger.info("networkIdentifierCode is "+lookup+", but could not found in Abbr: "+ block.body);
		// Word orders and the network code are stored exactly as read, without trimming.
		wordOrder32=block.getNextFixedField(4);
		wordOrder16=block.getNextFixedField(2);
		startTime = toTimestamp(block.getNextVariableField());
		endTime = toTimestamp(block.getNextVariableField());
		// Takes the single update-flag character; charAt(0) throws on an empty field.
		updateFlag=block.getNextFixedField(1).charAt(0);
		networkCode=block.getNextFixedField(2);
	}

	@Override
	public String toBlockette() {
		StringBuilder sb = new StringBuilder();
		Formatter fmt = new Formatter(sb, Locale.ENGLISH);
		// The + flag forces a sign and the 0 flag pads with zeros to the width: latitude 39.9,
		// longitude 116.4 and elevation 43.5 give +39.900000 (10 columns), +116.400000 (11) and
		// +0043.5 (7), and station ABC is left-justified with two trailing spaces; values that
		// need more digits widen their field.
		fmt
				.format("%1$-5s%2$+010.6f%3$+011.6f%4$+07.1f", station,
						latitude, longitude, elevation);
		fmt.format("%1$04d%2$03d%3$s~",numberOfChannels,numberOfcomment,siteName);
		
		// Writes the linked Blockette033's lookup code, or 000 when none is linked, and then the
		// word orders right-justified in 4 and 2 columns.
		fmt.format("%1$03d%2$4s%3$2s",networkIdentifierCode!=null?networkIdentifierCode.getLookupCode():0,wordOrder32,
				wordOrder16);

		formatSeedTime(fmt, startTime, false);
		formatSeedTime(fmt, endTime, false);
		// %2s pads a one-character network code with a leading space, and a null one is written as
		// the text null.
		fmt.format("%1$c%2$2s",updateFlag,networkCode);

		blocketteLength = sb.length() + 7;
		return super.toBlockette() + sb.substring(0);
	}

	
}
