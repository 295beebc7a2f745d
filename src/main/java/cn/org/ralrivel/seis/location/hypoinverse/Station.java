package cn.org.ralrivel.seis.location.hypoinverse;

import cn.org.ralrivel.seis.evtformat.Location;
import cn.org.ralrivel.seis.evtformat.TimeSeries;

import java.util.Formatter;

/**
 * <pre>
 * A station card contains information about a station containing pick data. The
 * first card of this type for each station must contain the latitude, longitude,
 * elevation and period entries. Optional entries must be blank if not relevant to
 * the user's calculations.
 * 
 * The corrections in columns 46-71 depend on the alternate model chosen in column
 * 45.
 * COLS.	ITEM	FMT	ENTRY
 *  1-5		STA1	a5	station code of digital station or analog component
 *  6-7		NET	a2	network code; phase cards have a blank in this field
 *  8		COM	a1	digital component
 *  9-12		ICOM	a4	instrument component
 *  13		IW	a1	blank, 0, 1 - first-motion weight code
 *  14-15	LATD	i2	degrees of latitude (or use an F5.6 entry)
 *  16-22	AMLT	f7.4	minutes of latitude (NEGATIVE for south)
 *  23-23	NS	a1	NORTH OR SOUTH OF EQUATOR BLANK OR S
 *  24-26	LOND	i3	degrees of longitude (or use an F5.6 entry)
 *  27-33	AMLN	f7.4	minutes of longitude (POSITIVE for west)
 *  34-34	EW	a1	EAST OR WEST OF GREENWICH BLANK OR W
 *  35-38	IELV	i4	meters elevation, + for above sea-level
 *  39-41	AXR	f3.1	seconds for saturation
 *  42-42	IPFX	a1	estimation equation
 *  43-43	IPSS	a1	B, D, or blank
 *  	--*the next four entries specify corrections to velocity model--*--*
 *  44-47	DLAY1	f4.2	last-arriving P phase (after any corrections)
 *  48-51	DLAYS1	f4.2	last arriving S phase (after any corrections)
 *  52-56	AR	f5.2	amplitude magnitude correction
 *  57-57	W1	a1	weight (0 to 9) of amplitude station magnitude
 *  58-62	DUR	f5.2	duration magnitude correction
 *  63-63	W2	a1	weight (0 to 9) of duration station magnitude
 *  64-64	KMAG	i1	magnification key:
 *		0	no station magnitude
 *		1	short period - USGS, MEQ, ALA
 *		2	short period - BSL
 *		3	wwssn sp		4) 15 sec pendulum (USC)
 *		5	wwssn lp
 *		6	medium period (5 sec - PAS)
 *		7	15 sec pendulum - NAO
 *		8	metal oxide varistor (MOVA) USGS
 *		9	long period simulation - USGS
 *  65-70	MAG	f6.2	calibration factor
 *  71-72	INST	a2	instrument type
 *  73-75	CHRT	a3	alternate component code
 * 
 * </pre>
 * 
 * 
 */
public class Station {
	/**
	 *  1-5		STA1	a5	station code of digital station or analog component
	 */
	private String stationCode;
	/**
	 *  6-7	NET	a2	network code; phase cards have a blank in this field
	 */
	private String netCode;
	/**
	 * 8	COM	a1	digital component
	 */
	private String compCode;
    /**
    * 9-12	ICOM	a4	instrument component
    * Channel code
    */
    private String chanCode;
    /** 13	IW	a1	blank, 0, 1 - first-motion weight code */
    private String stationWeightCode = " ";
    /** 14-15	LATD	i2	degrees of latitude (or use an F5.6 entry) latidude
    */
    private int lat;
    /**
    * 16-22	AMLT	f7.4	minutes of latitude (NEGATIVE for south) (minutes of latitude *60)
    */
    private float latFrac;
    /**
    * 23-23	NS	a1	NORTH OR SOUTH OF EQUATOR BLANK OR S
    */
    private String latFlag = " ";
    /**
    * 24-26	LOND	i3	degrees of longitude (or use an F5.6 entry)
    */
    private int lon;
    /**
    * 27-33	AMLN	f7.4	minutes of longitude (POSITIVE for west)
    */
    private float lonFrac;
    /**
    * 34-34	EW	a1	EAST OR WEST OF GREENWICH BLANK OR W
    */
    private String lonFlag = " ";
    /**
    * 35-38	IELV	i4	meters elevation, + for above sea-level
    */
    private int elevation;
    /**
    * 39-41	AXR	f3.1	seconds for saturation default period in earthworm
    */
    private float defaultPeriod;
    
    /**
    * 42-42	IPFX	a1	estimation equation ALTERNATE MODEL
    */
    private String alternateModelFlag = " ";
    /**
    * 43-43	IPSS	a1	B, D, or blank  COPY FLAG (B for earthworm)
    */
    private String copyFlag = "B";
    
    //--*the next four entries specify corrections to velocity model--*--*

    /**
    * 44-47	DLAY1	f4.2	last-arriving P phase (after any corrections)
    */
    private float delayP1;
    
    /**
    * 48-51	DLAYS1	f4.2	last arriving S phase (after any corrections)
    */
    private float delayP2;
    
    /**
    * 52-56	AR	f5.2	amplitude magnitude correction
    */
    private float ampMagCorr;
    
    /**
    * 57-57	W1	a1	weight (0 to 9) of amplitude station magnitude
    */
    private String ampMagWeight = " ";
    /**
    * 58-62	DUR	f5.2	duration magnitude correction
    */
    private float durationMagCorr;
    /**
    * 63-63	W2	a1	weight (0 to 9) of duration station magnitude
    */
    private String durationMagWeight = " ";
    /**
    * 64-64	KMAG	i1	magnification key:
	0	no station magnitude
	1	short period - USGS, MEQ, ALA
	2	short period - BSL
	3	wwssn sp		4) 15 sec pendulum (USC)
	5	wwssn lp
	6	medium period (5 sec - PAS)
	7	15 sec pendulum - NAO
	8	metal oxide varistor (MOVA) USGS
	9	long period simulation - USGS
    */
    private int instrumentTypeCode;
    /**
    * 65-70	MAG	f6.2	calibration factor
    */
    private float caliFactor;
    /**
    * 71-72	INST	a2	instrument type
    */
    private String locationCode = "  ";
    /**
    * 73-75	CHRT	a3	alternate component code
    */
    private String alternateCompcode = "---";
    
    
    

    /**
     * Parse hypoinverse station line from a TimeSeries object.
     * @param ts
     */
    public void parse(TimeSeries ts){
    	// Fills the station from a TimeSeries instead of a text line. stationWeightCode, the
    	// flags other than the hemisphere ones, the delays and the magnitude fields keep whatever
    	// values they already hold, so on a new object they stay at their field defaults.
    	this.stationCode = ts.getStationCode();
    	this.netCode = ts.getNetworkCode();
    	this.compCode = " ";
    	this.chanCode = ts.getChannelCode();
    	
    	Location sl = ts.getStationLocation();
    	//lat
    	sl.getLatitude();
		// The cast truncates the absolute value. For a latitude of 36.51 this gives lat = 36 and latFrac
		// = 0.51 * 60 = 30.6 minutes. For a negative latitude both parts stay positive and
		// latFlag is set to S; a negative longitude likewise sets lonFlag to W.
		latFlag = sl.getLatitude() < 0 ? "S" : " ";
		lat =  (int)Math.abs(sl.getLatitude());
		latFrac = (float)(Math.abs(sl.getLatitude()) - lat) * 60.0f;
		//lon
		lonFlag = sl.getLongtitude() < 0 ? "W" : " ";
		lon = (int)Math.abs(sl.getLongtitude());
		lonFrac = (float)(Math.abs(sl.getLongtitude()) - lon) * 60.0f;
		//elevation
		elevation = (int)sl.getAltitude();
		defaultPeriod = 0.1f;
		// The aux id and the channel code are written into the two trailing fields. format() pads
		// them to 2 and 3 characters but does not cut them, so longer values push the line past
		// its fixed width.
		locationCode = ts.getAuxId();
		alternateCompcode = ts.getChannelCode();
    }
    
    
    
    /**
     * Parse a hypoinverse station line.
     * @param buf
     */
    public void parse(String buf){
    	// The read position must be reset here, because getNextField advances a shared cursor and
    	// a second parse would otherwise start where the last one stopped.
    	from = 0;
    	// The widths include the separator columns. Station code plus blank is 6 and network plus
    	// blank is 3, matching the blanks format() writes, so the sum of the widths must agree
    	// with format().
    	this.stationCode = getNextField(buf, 6).trim();
    	this.netCode = getNextField(buf, 3).trim();
    	this.compCode = getNextField(buf, 1);
    	this.chanCode = getNextField(buf, 4).trim();
    	this.stationWeightCode = getNextField(buf, 1);
    	// lat is read from 3 characters (blank plus two digits) and lon from 4. Blank or
    	// non-numeric fields throw NumberFormatException, and a line shorter than the fields
    	// throws StringIndexOutOfBoundsException.
    	this.lat = Integer.parseInt(getNextField(buf, 3).trim());
    	this.latFrac = Float.parseFloat(getNextField(buf, 7));
    	this.latFlag = getNextField(buf, 1);
    	this.lon = Integer.parseInt(getNextField(buf, 4).trim());
    	this.lonFrac = Float.parseFloat(getNextField(buf, 7));
    	this.lonFlag = getNextField(buf, 1);
    	this.elevation = Integer.parseInt(getNextField(buf, 4).trim());
    	this.defaultPeriod = Float.parseFloat(getNextField(buf, 5).trim());
    	this.alternateModelFlag = getNextField(buf, 1);
    	this.copyFlag = getNextField(buf, 1);
    	// The float fields are not trimmed. Float.parseFloat ignores leading and trailing
    	// whitespace, but a field that is all blanks still fails to parse.
    	this.delayP1 = Float.parseFloat(getNextField(buf, 6));
    	this.delayP2 = Float.parseFloat(getNextField(buf, 6));
    	this.ampMagCorr = Float.parseFloat(getNextField(buf, 5));
    	this.ampMagWeight = getNextField(buf, 1);
    	this.durationMagCorr = Float.parseFloat(getNextField(buf, 5));
    	this.durationMagWeight = getNextField(buf, 1);
    	// A single character is read here, so only instrument keys 0 to 9 fit.
    	this.instrumentTypeCode = Integer.parseInt(getNextField(buf, 1));
    	this.caliFactor = Float.parseFloat(getNextField(buf, 6));
    	this.locationCode = getNextField(buf, 2);
    	this.alternateCompcode = getNextField(buf, 3);
    }
    /**
     * Format a Station object to hypoinverse station line.
     * @return the formatted station line
     */
    public String format(){
    	StringBuilder sb = new StringBuilder();
    	Formatter fmt = new Formatter(sb);
    	// The widths here must mirror those read in parse(String) for a round trip. Codes longer
    	// than their width are not truncated and shift every later column.
    	fmt.format("%1$-5s %2$2s %3$1s%4$3s %5$1s", this.stationCode, this.netCode, compCode,chanCode,stationWeightCode);
    	// %02d gives a zero-padded degree, so 5 is written as "05". parse(String) reads it back
    	// with Integer.parseInt, which accepts the leading zero.
    	fmt.format("%1$02d %2$7.4f%3$1s%4$3d %5$7.4f%6$1s%7$4d", lat, latFrac, latFlag, lon, lonFrac, lonFlag, elevation);
    	// The two blanks after the period fill the 5-character field that parse(String) reads for
    	// it.
    	fmt.format("%1$3.1f  %2$1s%3$1s%4$5.2f %5$5.2f ", defaultPeriod,alternateModelFlag,copyFlag, delayP1,delayP2);
    	fmt.format("%1$5.2f%2$1s%3$5.2f%4$1s", ampMagCorr, ampMagWeight, durationMagCorr, durationMagWeight);
    	fmt.format("%1$1d%2$6.2f%3$2s%4$3s", instrumentTypeCode, caliFactor, locationCode, alternateCompcode);
    	
    	// Returns the built line without a trailing newline.
    	return sb.substring(0);
    }
    
    private int from = 0;
    /**
     * Returns the next width characters from the cursor and moves the cursor forward. Callers must
     * reset from to 0 before each new line.
     */
    private String getNextField(String buf, int width){
    	String field = buf.substring(from, from + width);
    	from = from + width;
    	return field;
    }
    
	public String getAlternateCompcode() {
		return alternateCompcode;
	}
	public void setAlternateCompcode(String alternateCompcode) {
		this.alternateCompcode = alternateCompcode;
	}
	public String getAlternateModelFlag() {
		return alternateModelFlag;
	}
	public void setAlternateModelFlag(String alternateModelFlag) {
		this.alternateModelFlag = alternateModelFlag;
	}
	public float getAmpMagCorr() {
		return ampMagCorr;
	}
	public void setAmpMagCorr(float ampMagCorr) {
		this.ampMagCorr = ampMagCorr;
	}
	public String getAmpMagWeight() {
		return ampMagWeight;
	}
	public void setAmpMagWeight(String ampMagWeight) {
		this.ampMagWeight = ampMagWeight;
	}
	public float getCaliFactor() {
		return caliFactor;
	}
	public void setCaliFactor(float caliFactor) {
		this.caliFactor = caliFactor;
	}
	public String getChanCode() {
		return chanCode;
	}
	public void setChanCode(String chanCode) {
		this.chanCode = chanCode;
	}
	public String getCompCode() {
		return compCode;
	}
	public void setCompCode(String compCode) {
		this.compCode = compCode;
	}
	public String getCopyFlag() {
		return copyFlag;
	}
	public void setCopyFlag(String copyFlag) {
		this.copyFlag = copyFlag;
	}
	public float getDefaultPeriod() {
		return defaultPeriod;
	}
	public void setDefaultPeriod(float defaultPeriod) {
		this.defaultPeriod = defaultPeriod;
	}
	public float getDelayP1() {
		return delayP1;
	}
	public void setDelayP1(float delayP1) {
		this.delayP1 = delayP1;
	}
	public float getDelayP2() {
		return delayP2;
	}
	public void setDelayP2(float delayP2) {
		this.delayP2 = delayP2;
	}
	public float getDurationMagCorr() {
		return durationMagCorr;
	}
	public void setDurationMagCorr(float durationMagCorr) {
		this.durationMagCorr = durationMagCorr;
	}
	public String getDurationMagWeight() {
		return durationMagWeight;
	}
	public void setDurationMagWeight(String durationMagWeight) {
		this.durationMagWeight = durationMagWeight;
	}
	public int getElevation() {
		return elevation;
	}
	public void setElevation(int elevation) {
		this.elevation = elevation;
	}
	public int getInstrumentTypeCode() {
		return instrumentTypeCode;
	}
	public void setInstrumentTypeCode(int instrumentTypeCode) {
		this.instrumentTypeCode = instrumentTypeCode;
	}
	public int getLat() {
		return lat;
	}
	public void setLat(int lat) {
		this.lat = lat;
	}
	public String getLatFlag() {
		return latFlag;
	}
	public void setLatFlag(String latFlag) {
		this.latFlag = latFlag;
	}
	public float getLatFrac() {
		return latFrac;
	}
	public void setLatFrac(float latFrac) {
		this.latFrac = latFrac;
	}
	public String getLocationCode() {
		return locationCode;
	}
	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}
	public int getLon() {
		return lon;
	}
	public void setLon(int lon) {
		this.lon = lon;
	}
	public String getLonFlag() {
		return lonFlag;
	}
	public void setLonFlag(String lonFlag) {
		this.lonFlag = lonFlag;
	}
	public float getLonFrac() {
		return lonFrac;
	}
	public void setLonFrac(float lonFrac) {
		this.lonFrac = lonFrac;
	}
	public String getNetCode() {
		return netCode;
	}
	public void setNetCode(String netCode) {
		this.netCode = netCode;
	}
	public String getStationCode() {
		return stationCode;
	}
	public void setStationCode(String stationCode) {
		this.stationCode = stationCode;
	}
	public String getStationWeightCode() {
		return stationWeightCode;
	}
	public void setStationWeightCode(String stationWeightCode) {
		this.stationWeightCode = stationWeightCode;
	}
	
}
