package cn.org.ralrivel.seis.location.hyposat;

import cn.org.ralrivel.seis.evtformat.Location;
import cn.org.ralrivel.seis.evtformat.TimeSeries;

import java.util.Formatter;
import java.util.Hashtable;

/**
 * <pre>
 * 1-5	station code
 *  6-6	station flag
 *  7-8	degrees latitude
 *  9-10	minutes latitude
 * 11-14	seconds latitude
 * 15-15	N or S (latitude)
 * 16-18	degrees longitude
 * 19-20	minutes longitude
 * 21-24	seconds longitude
 * 25-25	E or W (longitude)
 * 28-33	elevation, meters 
 *      For each station, this card provides its latitude, longitude, 
 *      elevation, and a station identification code. 
 *      Note - the station code should be the same as in the correction file
 *      if static station corrections are used.
 * </pre>
 * 
 * 
 */
public class HyposatStation {
	/**
	 *  1-5	STA	station code
	 */
	private String stationCode;
	/**
	 * 6-6	S	station flag
	 */
	private String flag = " ";

	/**
	 * 7-8	LATD	degrees latitude
	 */
	private int lat; 
	
	/**
	 *  9-10	AMLT	minutes latitude
	 */
	private int lat_min;
	/**
	 * 11-14	XLAT	seconds latitude
	 */
	private float lat_sec;
	
	/**
	 * 15-15	S	N or S (latitude)
	 */
	private String latFlag = "";
	
	/**
	 *  16-18	LOND	degrees longitude
	 */
	private int lon;
	
	/**
	 * 19-20	AMLN	minutes longitude
	 */
	private int lon_min; 
	/**
	 * 21-24	XLNG	seconds longitude
	 */
	private float lon_sec;
	/**
	 * 25-25	W	E or W (longitude)
	 */
	private String lonFlag = " ";
	/**
	 * Blank separator before the elevation.
	 */
	private String space = " ";
	/**
	 * Elevation, meters ( be sure the sign is correct!)
	 */
	private float elevation;
	private String desc;
	
	public void parse(TimeSeries ts, Hashtable<String, String> ns2s){
		String key  =  ts.getNetworkCode() + "/" + ts.getStationCode();
		// Looks up the station code by "network/station". When there is no mapping or no entry for
		// that key, the raw station code is used.
		if ( ns2s != null && ns2s.get(key) != null ){
			stationCode = ns2s.get(key);
		}
		else{
			stationCode = ts.getStationCode();
		}
		
		Location sl = ts.getStationLocation();
    	//lat
    	sl.getLatitude();
    	// A latitude of exactly 0.0 is marked "S". The same applies to longitude, which is marked
    	// "W".
    	if ( sl.getLatitude()  > 0.0){
    		this.latFlag = "N";
    	}
    	else{
    		this.latFlag = "S";
    	}
		// The value is converted to unsigned degrees, minutes and seconds. For example, 36.51
		// becomes 36°, 30.6 minutes, which gives lat_min = 30 and lat_sec about 36.0. Float
		// rounding can leave lat_sec just under 60, and format() may then round that up to 60.0.
		this.lat =  (int) Math.abs(sl.getLatitude());
		float latFrac = (float)(Math.abs(sl.getLatitude()) - lat) * 60.0f;
		this.lat_min = (int)latFrac;
		this.lat_sec = (latFrac - lat_min) * 60.0f;
		//lon
    	if ( sl.getLongtitude()  > 0.0){
    		this.lonFlag = "E";
    	}
    	else{
    		this.lonFlag = "W";
    	}
		lon = (int)(Math.abs(sl.getLongtitude()));
		float lonFrac = (float)(Math.abs(sl.getLongtitude()) - lon) * 60.0f;
		this.lon_min= (int) lonFrac;
		this.lon_sec = (lonFrac - lon_min) * 60.0f;
		//elevation
		this.elevation = (float)sl.getAltitude()*1000.0f;
		// desc keeps the raw station code even when stationCode has been replaced from the map.
		this.desc = ts.getStationCode();
	}
	
	/**
	 * Parse hyposat station line.
	 */
	public void parse(String buf){
		// Resets the shared cursor so each line is read from its first column.
		from = 0;
    	stationCode = getNextField(buf, 5).trim();
    	flag = getNextField(buf, 1);
    	lat = Integer.parseInt(getNextField(buf, 2).trim());
    	lat_min = Integer.parseInt(getNextField(buf, 2).trim());
    	lat_sec = Float.parseFloat(getNextField(buf, 4));
    	latFlag = getNextField(buf, 1);
    	
    	lon = Integer.parseInt(getNextField(buf, 3).trim());
    	lon_min = Integer.parseInt(getNextField(buf, 2).trim());
    	lon_sec = Float.parseFloat(getNextField(buf, 4));
    	lonFlag = getNextField(buf, 1);
    	
    	
    	// Reads the gap columns before the elevation.
    	space = getNextField(buf, 1);
    	elevation = Float.parseFloat(getNextField(buf, 6).trim());
    	// Everything after the elevation goes into desc. This needs at least 30 characters in the
    	// line, or substring throws.
    	desc = getNextField(buf, -1);
   
	}
	
    /**
     * Format this station to a hyposat station line.
     * @return the formatted station line
     */
    public String format(){
    	StringBuilder sb = new StringBuilder();
    	Formatter fmt = new Formatter(sb);
    	fmt.format("%1$-5s%2$1s", this.stationCode, this.flag);
    	// %04.1f gives zero-padded seconds in 4 characters, such as "05.3". Values of 100 or more
    	// widen the field.
    	fmt.format("%1$02d%2$02d%3$04.1f%4$1s", this.lat,this.lat_min,this.lat_sec,this.latFlag);
    	// desc is appended with no separator or width limit, and a null desc prints as "null".
    	fmt.format("%1$03d%2$02d%3$04.1f%4$1s %5$6.1f%6$s", this.lon,this.lon_min,this.lon_sec,this.lonFlag,this.elevation, this.desc);
    	
    	return sb.substring(0);
    }
    
    private int from = 0;
    
    /**
     * Retrieve a field.
     * @param buf
     * @param width field width, or -1 for the rest of the line
     * @return
     */
    private String getNextField(String buf, int width){
    	// A width of -1 returns the rest of the line and does not advance the cursor.
    	if ( width == -1){
    		// the rest of the string
    		return buf.substring(from);
    	}
    	String field = buf.substring(from, from + width);
    	from = from + width;
    	return field;
    }

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public float getElevation() {
		return elevation;
	}

	public void setElevation(float elevation) {
		this.elevation = elevation;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public int getLat() {
		return lat;
	}

	public void setLat(int lat) {
		this.lat = lat;
	}

	public int getLat_min() {
		return lat_min;
	}

	public void setLat_min(int lat_min) {
		this.lat_min = lat_min;
	}

	public float getLat_sec() {
		return lat_sec;
	}

	public void setLat_sec(float lat_sec) {
		this.lat_sec = lat_sec;
	}

	public String getLatFlag() {
		return latFlag;
	}

	public void setLatFlag(String latFlag) {
		this.latFlag = latFlag;
	}

	public int getLon() {
		return lon;
	}

	public void setLon(int lon) {
		this.lon = lon;
	}

	public int getLon_min() {
		return lon_min;
	}

	public void setLon_min(int lon_min) {
		this.lon_min = lon_min;
	}

	public float getLon_sec() {
		return lon_sec;
	}

	public void setLon_sec(float lon_sec) {
		this.lon_sec = lon_sec;
	}

	public String getLonFlag() {
		return lonFlag;
	}

	public void setLonFlag(String lonFlag) {
		this.lonFlag = lonFlag;
	}

	public String getSpace() {
		return space;
	}

	public void setSpace(String space) {
		this.space = space;
	}

	public String getStationCode() {
		return stationCode;
	}

	public void setStationCode(String stationCode) {
		this.stationCode = stationCode;
	}
	
	
}
