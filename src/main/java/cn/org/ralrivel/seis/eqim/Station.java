/*
 * Describes one recording station: net and station codes, names, a type, coordinates with their
 * system, elevation, a measurement type, travel-time and magnitude corrections, on and off dates,
 * and a comment. The initializers describe a sample station. The entity builder in EqimUtils sets
 * net, code, lat, lon and elev. The SourceParam builder sets all of those except net, so every
 * other field keeps its initial value.
 */
package cn.org.ralrivel.seis.eqim;

public class Station {
     private String net  = "";

    private  String code  = "SHT";

    private String cname  = "";

    private String sname = "";

    /**
     * Both builders leave this at "3C", and mtype at "BH".
     */
    private String staType  = "3C";


    // Longitude : 东经116.6333, 北纬23.4167
    private double lat  = 23.4167;

    private double lon  = 116.6333;

    /**
     * The coordinate system defaults to WGS-84, and neither builder changes it.
     */
    private String coordsys  = "WGS-84";

    private double elev  = 0;

    private String mtype  = "BH";

    private String transmitType  = "";
    
    /**
     * The travel-time and magnitude corrections start at 0 and are not set by the builders.
     */
    private double ptravtimeCorr  = 0;
    
    private double stravtimeCorr  = 0;
    
    private double magCorr  = 0;
    
    /**
     * ondate and offdate are plain strings with no format checking in this class.
     */
    private String ondate  = "";
    
    private String offdate  = "";
    
    private String comment  = "";     

    public Station() {
    }

	public String getCname() {
		return cname;
	}

	public String getCode() {
		return code;
	}

	public String getComment() {
		return comment;
	}

	public String getCoordsys() {
		return coordsys;
	}
	
	public double getElev() {
		return elev;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public double getMagCorr() {
		return magCorr;
	}

	public String getMtype() {
		return mtype;
	}

	public String getNet() {
		return net;
	}

	public String getOffdate() {
		return offdate;
	}

	public String getOndate() {
		return ondate;
	}

	public double getPtravtimeCorr() {
		return ptravtimeCorr;
	}

	public String getSname() {
		return sname;
	}

	public String getStaType() {
		return staType;
	}

	public double getStravtimeCorr() {
		return stravtimeCorr;
	}

	public String getTransmitType() {
		return transmitType;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setCoordsys(String coordsys) {
		this.coordsys = coordsys;
	}

	public void setElev(double elev) {
		this.elev = elev;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setMagCorr(double magCorr) {
		this.magCorr = magCorr;
	}

	public void setMtype(String mtype) {
		this.mtype = mtype;
	}

	public void setNet(String net) {
		this.net = net;
	}

	public void setOffdate(String offdate) {
		this.offdate = offdate;
	}

	public void setOndate(String ondate) {
		this.ondate = ondate;
	}

	public void setPtravtimeCorr(double ptravtimeCorr) {
		this.ptravtimeCorr = ptravtimeCorr;
	}
	
	public void setSname(String sname) {
		this.sname = sname;
	}

	public void setStaType(String staType) {
		this.staType = staType;
	}

	public void setStravtimeCorr(double stravtimeCorr) {
		this.stravtimeCorr = stravtimeCorr;
	}

	public void setTransmitType(String transmitType) {
		this.transmitType = transmitType;
	}

	
}
