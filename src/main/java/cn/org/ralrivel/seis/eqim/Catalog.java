/*
 * Holds one located event for the EQIM message: catalog and event ids, locating program, save and
 * origin times as text, epicentre and depth, several magnitude values, location-quality numbers
 * and station and phase counts. EqimUtils.buildEqimLocation creates one, fills it from either a
 * catalog entity or a SourceParam, and attaches it to an EqimLocation, which the Castor mapping
 * reads and writes through these getter and setter pairs. Fields the builders do not set keep the
 * initial values below, so those values are what the object carries when it is written.
 */
package cn.org.ralrivel.seis.eqim;

public class Catalog {
	/**
	 * Placeholder id, the same as the eventId default; both builders replace it with the source's
	 * catalog id.
	 */
	private String cataId = "20040322024621.00";

	private String eventId = "20040322024621.00";

	private String operator = "";

	/**
	 * Default program name; both builders overwrite it with the source's locProgram value.
	 */
	private String program = "Genetic";

	private String saveTime = "";

	/**
	 * The entity builder copies the entity's eqType here, while the SourceParam builder always
	 * sets a fixed Chinese-text value instead.
	 */
	private String eqType = "L";

	/**
	 * The builders write the origin time with the pattern yyyyMMddHHmmss.SSS, e.g.
	 * 20040322024621.000.
	 */
	private String otime = "";

	private double lat = 0;

	private double lon = 0;

	private double depth = 0;

	private double ml = 0;

	/**
	 * From ms onward the fields have no initializer, so numbers start at 0 and strings at null
	 * until set. The entity builder fills only ms and m, both from the same value. The SourceParam
	 * builder fills ml, ms and m only when the source value is not NaN.
	 */
	private double ms;

	private double md;

	private double mb;

	private double mmB;

	private double mw;

	private double m;

	/**
	 * dmin, gapAzi, erh and erz are not set by either builder in EqimUtils, so they stay 0 there.
	 */
	private double dmin;

	private double gapAzi;

	private double rms;

	private double erh;

	private double erz;

	/**
	 * qloc, qnet and qcom start as null, unlike the other strings, which start empty or with a
	 * sample value.
	 */
	private String qloc;

	private String qnet;

	private String qcom;

	/**
	 * Only usedStn and usedPha are filled by the builders; sumStn and sumPha stay 0.
	 */
	private int sumStn;

	private int usedStn;

	private int sumPha;

	private int usedPha;

	/**
	 * Fixed Chinese-text default that neither builder in EqimUtils changes.
	 */
	private String explosionFlag = "天然地震";

	/**
	 * Both builders replace this default with the source's epicId.
	 */
	private String epicId = "00";

	private String sourceId = "";

	private String locationCname = "";

	private String comment = "";

	public String getCataId() {
		return cataId;
	}

	public String getComment() {
		return comment;
	}

	public double getDepth() {
		return depth;
	}

	public double getDmin() {
		return dmin;
	}

	public String getEpicId() {
		return epicId;
	}

	public String getEqType() {
		return eqType;
	}

	public double getErh() {
		return erh;
	}

	public double getErz() {
		return erz;
	}

	public String getEventId() {
		return eventId;
	}

	public String getExplosionFlag() {
		return explosionFlag;
	}

	public double getGapAzi() {
		return gapAzi;
	}

	public double getLat() {
		return lat;
	}

	public String getLocationCname() {
		return locationCname;
	}

	public double getLon() {
		return lon;
	}

	public double getM() {
		return m;
	}

	public double getMb() {
		return mb;
	}

	public double getMd() {
		return md;
	}

	public double getMl() {
		return ml;
	}

	public double getMs() {
		return ms;
	}

	public double getMw() {
		return mw;
	}

	public String getOperator() {
		return operator;
	}

	public String getOtime() {
		return otime;
	}

	public String getProgram() {
		return program;
	}

	public String getQcom() {
		return qcom;
	}

	public String getQloc() {
		return qloc;
	}

	public String getQnet() {
		return qnet;
	}

	public double getRms() {
		return rms;
	}

	public String getSaveTime() {
		return saveTime;
	}

	public String getSourceId() {
		return sourceId;
	}

	public double getMmB() {
		return mmB;
	}

	public int getSumPha() {
		return sumPha;
	}

	public int getSumStn() {
		return sumStn;
	}

	public int getUsedStn() {
		return usedStn;
	}

	public int getUsedPha() {
		return usedPha;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public void setSaveTime(String saveTime) {
		this.saveTime = saveTime;
	}

	public void setRms(double rms) {
		this.rms = rms;
	}

	public void setQnet(String qnet) {
		this.qnet = qnet;
	}

	public void setQloc(String qloc) {
		this.qloc = qloc;
	}

	public void setQcom(String qcom) {
		this.qcom = qcom;
	}

	public void setProgram(String program) {
		this.program = program;
	}

	public void setOtime(String otime) {
		this.otime = otime;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setMw(double mw) {
		this.mw = mw;
	}

	public void setMs(double ms) {
		this.ms = ms;
	}

	public void setCataId(String cataId) {
		this.cataId = cataId;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setDepth(double depth) {
		this.depth = depth;
	}

	public void setDmin(double dmin) {
		this.dmin = dmin;
	}

	public void setEpicId(String epicId) {
		this.epicId = epicId;
	}

	public void setEqType(String eqType) {
		this.eqType = eqType;
	}

	public void setErh(double erh) {
		this.erh = erh;
	}

	public void setErz(double erz) {
		this.erz = erz;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public void setExplosionFlag(String explosionFlag) {
		this.explosionFlag = explosionFlag;
	}

	public void setGapAzi(double gapAzi) {
		this.gapAzi = gapAzi;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLocationCname(String locationCname) {
		this.locationCname = locationCname;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setM(double m) {
		this.m = m;
	}

	public void setMb(double mb) {
		this.mb = mb;
	}

	public void setMd(double md) {
		this.md = md;
	}

	public void setMl(double ml) {
		this.ml = ml;
	}

	public void setMmB(double mmB) {
		this.mmB = mmB;
	}

	public void setSumPha(int sumPha) {
		this.sumPha = sumPha;
	}

	public void setSumStn(int sumStn) {
		this.sumStn = sumStn;
	}

	public void setUsedStn(int usedStn) {
		this.usedStn = usedStn;
	}

	public void setUsedPha(int usedPha) {
		this.usedPha = usedPha;
	}
}
