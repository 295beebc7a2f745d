/*
 * Carries the solution for one earthquake event: hypocentre, origin time, several magnitude types,
 * location errors and quality codes, catalogue and region identifiers, and per-station magnitude,
 * amplitude and period tables. Most values are public fields that also have getters and setters,
 * so both routes read and write the same storage. Magnitudes and error values start at -99999 as
 * an unset marker, rms at -1 and the quality codes at "0". clone copies fields one by one, so the
 * copy shares its Date objects and hashtables with the original.
 */
package cn.org.ralrivel.seis;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

/**
 * <p>地震事件信息Java类</p>
 *
 */
public class SourceParam
    implements Cloneable, Serializable {

    static final long serialVersionUID = -6435193223047032773L;

    //基本参数
    public double lat;

    public double lon;

    public double depth;

    /**
     * Starts at the epoch, Date(0L), rather than null; the five-argument constructor and
     * setOriginTime replace it with whatever is passed, null included.
     */
    public Date originTime = new Date(0L);

    /**
     * Private, defaults to 0 and is reached only through getOriginTimeError and
     * setOriginTimeError.
     */
    private double originTimeError;

    /**
     * Each magnitude keeps -99999 until it is set, so a caller can tell which ones hold a value.
     */
    public double ml = -99999.d;

    public double ms = -99999.d;

    public double md = -99999.d;

    public double mb = -99999.d;

    public double mw = -99999.d;

    public double mwp = -99999.d; //Mwp by Tsuboi

    public double mwp_nishimae = -99999.d; //Mwp by Nishimae

    /**
     * Unlike the other magnitudes, m is private and reached only through getM and setM.
     */
    private double m = -99999.d;

    public double mB = -99999.d;

    public double ms7 = -99999.d;

    /**
     * rms starts at -1, not at the -99999 used elsewhere.
     */
    public double rms = -1d;

    /**
     * cenLat, cenLon, delta and azimuth default to 0 and are only stored and returned here.
     */
    public double cenLat;

    public double cenLon;

    public double delta;

    private double azimuth;

    private String netCode;

    /**
     * Identifier strings start empty, except netCode, mSource, feRegion and sequenName, which stay
     * null until set.
     */
    private String cataId = "";

    private String cataName = "";

    public String eventId = "";

    public String operator = "";

    public String locProgram = "";

    /**
     * Holds the moment this object was constructed unless it is replaced.
     */
    public Date saveTime = new Date();

    /**
     * The event type defaults to the Chinese label for a natural earthquake.
     */
    public String eqType = "天然地震";

    //收录参数
    public String epicId = ""; //EpicenterID

    public String sourceId = ""; //震源编号

    private String mSource;

    public String location = "";

    public String remark = "";

    /**
     * Station and phase counts default to 0; setLocStn and setLocPha write them.
     */
    public int locStn;

    public int locPha;

    /**
     * Vertical and horizontal errors, minimum distance and azimuthal gap share the -99999 unset
     * value.
     */
    public double erz = -99999.d;

    public double erh = -99999.d;

    public double dmin = -99999.d;

    public double gapAzi = -99999.d;

    /**
     * Quality codes are strings that start at "0", not numbers.
     */
    public String qloc = "0";

    public String qnet = "0";

    public String qcom = "0";

    public boolean bReport = false;

    /**
     * Leaves every field at its declared default.
     */
    public SourceParam() {
    }

    /**
     * Longitude comes before latitude in the arguments; only these four values and feRegion are
     * set, so the other magnitudes stay -99999 and saveTime is the construction time.
     */
    public SourceParam(double lon, double lat, Date originTime, double ms,
                       String feRegion) {
        this.lon = lon;
        this.lat = lat;
        this.originTime = originTime;
        this.ms = ms;

        this.feRegion = feRegion;
    }

    /**
     * A shallow copy: originTime, saveTime and every hashtable are shared, so putting a station
     * value into mag_ml on the clone also changes the original.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null; // won't happen
        }
    }


    public double getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(double azimuth) {
        this.azimuth = azimuth;
    }

    public boolean isBReport() {
        return bReport;
    }

    public void setBReport(boolean report) {
        bReport = report;
    }

    public String getCataId() {
        return cataId;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public double getCenLat() {
        return cenLat;
    }

    public void setCenLat(double cenLat) {
        this.cenLat = cenLat;
    }

    public double getCenLon() {
        return cenLon;
    }

    public void setCenLon(double cenLon) {
        this.cenLon = cenLon;
    }

    public double getDelta() {
        return delta;
    }

    public void setDelta(double delta) {
        this.delta = delta;
    }

    public double getDepth() {
        return depth;
    }

    public void setDepth(double depth) {
        this.depth = depth;
    }

    public double getDmin() {
        return dmin;
    }

    public void setDmin(double dmin) {
        this.dmin = dmin;
    }

    public String getEpicId() {
        return epicId;
    }

    public void setEpicId(String epicId) {
        this.epicId = epicId;
    }

    public String getEqType() {
        return eqType;
    }

    public void setEqType(String eqType) {
        this.eqType = eqType;
    }

    public double getErh() {
        return erh;
    }

    public void setErh(double erh) {
        this.erh = erh;
    }

    public double getErz() {
        return erz;
    }

    public void setErz(double erz) {
        this.erz = erz;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public double getGapAzi() {
        return gapAzi;
    }

    public void setGapAzi(double gapAzi) {
        this.gapAzi = gapAzi;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocProgram() {
        return locProgram;
    }

    public void setLocProgram(String locProgram) {
        this.locProgram = locProgram;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getM() {
        return m;
    }

    public void setM(double m) {
        this.m = m;
    }

    public double getMb() {
        return mb;
    }

    public void setMb(double mb) {
        this.mb = mb;
    }

    public double getMd() {
        return md;
    }

    public void setMd(double md) {
        this.md = md;
    }

    public double getMl() {
        return ml;
    }

    public void setMl(double ml) {
        this.ml = ml;
    }

    public double getMB() {
        return mB;
    }

    public void setMB(double mB) {
        this.mB = mB;
    }

    public double getMs() {
        return ms;
    }

    public void setMs(double ms) {
        this.ms = ms;
    }

    public double getMw() {
        return mw;
    }

    public void setMw(double mw) {
        this.mw = mw;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String originId) {
        this.sourceId = originId;
    }

    /**
     * Returns the stored Date itself, so changing it alters this event's time.
     */
    public Date getOriginTime() {
        return originTime;
    }

    public void setOriginTime(Date time) {
        originTime = time;
    }

    public String getQcom() {
        return qcom;
    }

    public void setQcom(String qcom) {
        this.qcom = qcom;
    }

    public String getQloc() {
        return qloc;
    }

    public void setQloc(String qloc) {
        this.qloc = qloc;
    }

    public String getQnet() {
        return qnet;
    }

    public void setQnet(String qnet) {
        this.qnet = qnet;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public double getRms() {
        return rms;
    }

    public void setRms(double rms) {
        this.rms = rms;
    }

    public Date getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(Date saveTime) {
        this.saveTime = saveTime;
    }

    public int getLocPha() {
        return locPha;
    }

    public void setLocPha(int usedPha) {
        this.locPha = usedPha;
    }

    public int getLocStn() {
        return locStn;
    }

    public void setLocStn(int usedStn) {
        this.locStn = usedStn;
    }

    public String getNetCode() {
        return netCode;
    }

    public void setNetCode(String netCode) {
        this.netCode = netCode;
    }

    public String getMSource() {
        return mSource;
    }

    public void setMSource(String source) {
        mSource = source;
    }

    public double getOriginTimeError() {
        return originTimeError;
    }

    public void setOriginTimeError(double originTimeError) {
        this.originTimeError = originTimeError;
    }

    public String getFeRegion() {
        return feRegion;
    }

    public void setFeRegion(String feRegion) {
        this.feRegion = feRegion;
    }

    public String getCataName() {
        return cataName;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    /**
     * feNum has no initializer and reads 0 until setFeNum is called.
     */
    public int getFeNum() {
        return feNum;
    }

    public void setFeNum(int feNum) {
        this.feNum = feNum;
    }

    public double getMwp() {
        return mwp;
    }

    public void setMwp(double mwp) {
        this.mwp = mwp;
    }

    public double getMwp_nishimae() {
        return mwp_nishimae;
    }

    public void setMwp_nishimae(double mwp_nishimae) {
        this.mwp_nishimae = mwp_nishimae;
    }

    /**
     * feRegion is filled by the five-argument constructor; feNum is set only through setFeNum.
     */
    private String feRegion;
    private int feNum;

    /**
     * String-keyed tables, empty at construction, one set for each magnitude method; Hashtable
     * rejects null keys and values, so each entry needs both.
     */
    public Hashtable<String, Double> mag_mb = new Hashtable<String, Double>();
    public Hashtable<String, Double> amp_mb = new Hashtable<String, Double>();
    public Hashtable<String, Double> per_mb = new Hashtable<String, Double>();

    public Hashtable<String, Double> mag_mB = new Hashtable<String, Double>();
    public Hashtable<String, Double> amp_mB = new Hashtable<String, Double>();

    public Hashtable<String, Double> mag_mw = new Hashtable<String, Double>();

    public Hashtable<String, Double> mag_ml = new Hashtable<String, Double>();
    public Hashtable<String, Double> amp_ml = new Hashtable<String, Double>();

    public Hashtable<String, Double> mag_mwp_tsuboi = new Hashtable<String, Double>();
    public Hashtable<String, Double> amp_mwp_tsuboi = new Hashtable<String, Double>();

    /**
     * sequenName is null until setSequenName is called.
     */
    private String sequenName;

    public String getSequenName() {
        return sequenName;
    }

    public void setSequenName(String sequenName) {
        this.sequenName = sequenName;
    }

}
