package cn.org.ralrivel.jopens.entity;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The Catalog Class
 */
@Entity()
@Inheritance(strategy=InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name="Auto_flag", length=1, discriminatorType=DiscriminatorType.STRING)
public class Catalog implements Serializable {
	private static final long serialVersionUID = -7910771681106846950L;
	
	/**
	 * The id is a caller-supplied string of up to forty characters with no generation strategy. It
	 * must be set before the entity is persisted.
	 */
	@Id
	@Column(name="id", length=40)
	private String id;
	
	/**
	 * Many catalog rows may reference one EventInfo through the nullable Event_id column, so a
	 * catalog can exist with no event attached.
	 */
	@ManyToOne
	@JoinColumn(name="Event_id", nullable=true)
	private EventInfo eventInfo;
	
	@Column(name="Net_code", length = 2)
	private String netCode;
	
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="Save_time")
	private java.util.Date saveTime;
	
	@Column(name="Operator", length = 20)
	private String operator;
	
	@Column(name="Loc_program", length = 20)
	private String locProgram;
	
	@Column(name="Eq_type", length = 40)
	private String eqType;
	
	@Column(name="Sequen_name", length = 128)
	private String sequenName;
	
	/**
	 * The origin time is split like the other times: a Date column plus the int O_time_frac column
	 * beside it. updateCatalog copies both.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="O_time")
	private java.util.Date originTime;
	@Column(name="O_time_frac")
	private int originTimeFrac;
	
	/**
	 * These are float columns. The constructor seeds all three with -99999.0, so an epicentre that
	 * was never set is stored as that sentinel rather than as 0.
	 */
	@Column(name="Epi_lat", precision=3)
	private float lat;
	@Column(name="Epi_lon", precision=3)
	private float lon;
	@Column(name="Epi_depth", precision=3)
	private float depth;
	
	@Column(name="Depfix_flag")
	private int depfixFlag;
	
	/**
	 * 震级大小
	 */
	@Column(name="M")
	private float m;
	/**
	 * 震级类型
	 */
	@Column(name="M_source", length=4)
	private String mSource;
	
	@Column(name="SPmin", precision=3)
	private float spmin;
	/**
	 * 离震中最近距离
	 */
	@Column(name="Dmin", precision=2)
	private float dmin;
	/**
	 * 台站的最大方位角
	 */
	@Column(name="Gap_azi", precision=1)
	private float gapAzi;
	
	@Column(name="Rms", precision=3)
	private float rms;
	
	/**
	 * 最大水平误差
	 */
	@Column(name="Erh", precision=3)
	private float erh;
	/**
	 * 最大垂直误差
	 */
	@Column(name="Erz", precision=3)
	private float erz;
	
	@Column(name="Qloc", length=3)
	private String qloc;
	@Column(name="Qnet", length=3)
	private String qnet;
	@Column(name="Qcom", length=3)
	private String qcom;
	/**
	 * 总的台站数
	 */
	@Column(name="Sum_stn")
	private int sumStn;
	/**
	 * 用于定位的台站数
	 */
	@Column(name="Loc_stn")
	private int locStn;
	/**
	 * 总的震相数
	 */
	@Column(name="Sum_pha")
	private int sumPha;
	/**
	 * 用于定位的震相数
	 */
	@Column(name="Loc_pha")
	private int locPha;
	
	@Column(name="Epic_id", length=2)
	private String epicId;
	
	@Column(name="Source_id", length=2)
	private String sourceId;
	
	
	@Column(name="Location_cname", length=128)
	private String location;
	@Column(name="Location_sname", length=128)
	private String locationSname;
	
	@Column(name="FE_num")
	private int feNum;
	@Column(name="FE_sname", length=128)
	private String feSname;
	@Column(name="FE_cname", length=128)
	private String feCname;
	
	@Column(name="Eq_name", length=128)
	private String eqName;
	
	@Column(name="Model_name", length=20)
	private String modelName;
	
	@Column(name="Lock_flag", length=1)
	private String lock;
	
	@Column(name="Remark", length=128)
	private String remark;
	
	@Column(name="Cata_name", length=40)
	private String cataName;
	
	/**
	 * The phases are loaded lazily on first access, which needs an open persistence context.
	 * CascadeType.ALL makes them follow every persist, merge and remove of this catalog.
	 */
	@OneToMany(cascade=CascadeType.ALL,fetch=FetchType.LAZY)
	@JoinColumn(name="Catalog_id")
	private List<Phase> phases;
	
	/**
	 * Network magnitudes load eagerly with the catalog, so both findNetworkMagnitude overloads can
	 * iterate them on a detached instance. The field stays null on a new instance until setMags is
	 * called.
	 */
	@OneToMany(cascade=CascadeType.ALL, fetch=FetchType.EAGER)
	@JoinColumn(name="Catalog_id")
	private Set<Mag> mags;
	
	/**
	 * Station magnitudes are lazy like phases and are searched by both findStationMagnitude
	 * overloads.
	 */
	@OneToMany(cascade=CascadeType.ALL, fetch=FetchType.LAZY)
	@JoinColumn(name="Catalog_id")
	private List<StationMagnitude> stationMagnitudes;
	

	/**
	 * Every instance goes through fillDefaultValue. That includes instances the provider creates
	 * through this no-arg constructor when loading rows, after which it overwrites the defaults
	 * with column values.
	 */
	public Catalog(){
		fillDefaultValue();
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getCataName() {
		return cataName;
	}

	public void setCataName(String cataName) {
		this.cataName = cataName;
	}
	
	public String getNetCode() {
		return netCode;
	}

	public void setNetCode(String netCode) {
		this.netCode = netCode;
	}

	public int getSumPha() {
		return sumPha;
	}

	public void setSumPha(int sumPha) {
		this.sumPha = sumPha;
	}

	public int getSumStn() {
		return sumStn;
	}

	public void setSumStn(int sumStn) {
		this.sumStn = sumStn;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getMSource() {
		return mSource;
	}

	public void setMSource(String mSource) {
		this.mSource = mSource;
	}

	public float getErz() {
		return erz;
	}

	public void setErz(float erz) {
		this.erz = erz;
	}

	public String getQloc() {
		return qloc;
	}

	public void setQloc(String qloc) {
		this.qloc = qloc;
	}

	public float getGapAzi() {
		return gapAzi;
	}

	public void setGapAzi(float gapAzi) {
		this.gapAzi = gapAzi;
	}


	public String getQnet() {
		return qnet;
	}


	public void setQnet(String qnet) {
		this.qnet = qnet;
	}


	public float getLon() {
		return lon;
	}


	public void setLon(float epiLon) {
		this.lon = epiLon;
	}


	public int getLocPha() {
		return locPha;
	}


	public void setLocPha(int locPha) {
		this.locPha = locPha;
	}


	public float getErh() {
		return erh;
	}


	public void setErh(float erh) {
		this.erh = erh;
	}

	public String getLocationSname() {
		return locationSname;
	}

	public void setLocationSname(String locationSname) {
		this.locationSname = locationSname;
	}


	public int getLocStn() {
		return locStn;
	}


	public void setLocStn(int locStn) {
		this.locStn = locStn;
	}
	

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}


	public java.util.Date getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(java.util.Date saveTime) {
		this.saveTime = saveTime;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public float getDmin() {
		return dmin;
	}

	public void setDmin(float dmin) {
		this.dmin = dmin;
	}

	public float getLat() {
		return lat;
	}

	public void setLat(float epiLat) {
		this.lat = epiLat;
	}

	public String getEqType() {
		return eqType;
	}

	public void setEqType(String eqType) {
		this.eqType = eqType;
	}

	public java.util.Date getOriginTime() {
		return originTime;
	}

	public void setOriginTime(java.util.Date oTime) {
		this.originTime = oTime;
	}

	public float getM() {
		return m;
	}

	public void setM(float m) {
		this.m = m;
	}


	public int getFeNum() {
		return feNum;
	}


	public void setFeNum(int feNum) {
		this.feNum = feNum;
	}


	public String getQcom() {
		return qcom;
	}


	public void setQcom(String qcom) {
		this.qcom = qcom;
	}


	public int getOriginTimeFrac() {
		return originTimeFrac;
	}


	public void setOriginTimeFrac(int oTimeFrac) {
		this.originTimeFrac = oTimeFrac;
	}


	public float getSpmin() {
		return spmin;
	}


	public void setSpmin(float spmin) {
		this.spmin = spmin;
	}


	public float getDepth() {
		return depth;
	}


	public void setDepth(float epiDepth) {
		this.depth = epiDepth;
	}


	public String getEqName() {
		return eqName;
	}


	public void setEqName(String eqName) {
		this.eqName = eqName;
	}


	public String getLocProgram() {
		return locProgram;
	}


	public void setLocProgram(String locProgram) {
		this.locProgram = locProgram;
	}


	public String getRemark() {
		return remark;
	}


	public void setRemark(String remark) {
		this.remark = remark;
	}


	public String getSequenName() {
		return sequenName;
	}


	public void setSequenName(String sequenName) {
		this.sequenName = sequenName;
	}
	public String getFeSname() {
		return feSname;
	}


	public void setFeSname(String feSnmae) {
		this.feSname = feSnmae;
	}

	public String getEpicId() {
		return epicId;
	}


	public void setEpicId(String epicId) {
		this.epicId = epicId;
	}


	public int getDepfixFlag() {
		return depfixFlag;
	}


	public void setDepfixFlag(int depfixFlag) {
		this.depfixFlag = depfixFlag;
	}


	public String getModelName() {
		return modelName;
	}


	public void setModelName(String modelName) {
		this.modelName = modelName;
	}


	public float getRms() {
		return rms;
	}


	public void setRms(float rms) {
		this.rms = rms;
	}
	
	public EventInfo getEventInfo() {
		return eventInfo;
	}


	public void setEventInfo(EventInfo eventInfo) {
		this.eventInfo = eventInfo;
	}

	
	public List<Phase> getPhases() {
		return phases;
	}


	public void setPhases(List<Phase> phases) {
		this.phases = phases;
	}

	
	public Set<Mag> getMags() {
		return mags;
	}


	public void setMags(Set<Mag> mags) {
		this.mags = mags;
	}


	public String getFeCname() {
		return feCname;
	}


	public void setFeCname(String feCname) {
		this.feCname = feCname;
	}


	public String getLock() {
		return lock;
	}


	public void setLock(String lock) {
		this.lock = lock;
	}

	/**
	 * Stops at the first magnitude whose type id matches magName, ignoring case. It returns that
	 * magnitude only if its value is above 0, otherwise null, without looking further. mags is a
	 * Set, so if two entries share a type, iteration order decides which one is checked. Example:
	 * ML with value 0.0 found first gives null even if another ML entry holds 2.5.
	 */
	public Mag findNetworkMagnitude(String magName){
		for(Mag m:mags){
			if(m.getMagType().getId().equalsIgnoreCase(magName)){
				if(m.getMagVal() > 0.0f)
					return m;
				else
					return null;
			}
		}
		return null;
	}
	
	/**
	 * Builds a table from network/station to magnitude value for the phases whose magnitude type
	 * id matches magName, ignoring case. Phases with no magnitude type are skipped. A later phase
	 * on the same station overwrites an earlier one, so phases giving 2.1 then 2.3 for key
	 * "XX/ABC" leave 2.3.
	 */
	public Hashtable<String, Float> getMagList(String magName){
		Hashtable<String, Float> tbl = new Hashtable<String, Float>(64);
		// getPhases() on a managed instance triggers the lazy load of the phase list.
		for(Phase p:getPhases()){
			if(p.getMagType() != null && p.getMagType().getId().equalsIgnoreCase(magName))
				tbl.put(p.getChannelLocator().getNetCode() + "/" + p.getChannelLocator().getStationCode(), p.getMagVal());
		}
		return tbl;
	}
	
	/**
	 * Same rule as the name-based overload: the first magnitude with this id is returned only when
	 * its value is above 0, otherwise null.
	 */
	public Mag findNetworkMagnitude(long magId){
		for(Mag m:mags){
			if(m.getId() == magId){
				if(m.getMagVal() > 0.0f)
					return m;
				else
					return null;
			}
		}
		return null;
	}
	
	/**
	 * Sets -99999 for the float and most int fields, so an unset quantity stays distinguishable
	 * from a real zero. It sets operator to "importer", mSource to "Ms", and both saveTime and
	 * originTime to the construction instant. sumStn, originTimeFrac and depfixFlag stay at 0, and
	 * every string not named here stays null.
	 */
	private void fillDefaultValue(){
		final float dv = -99999.0f;
		final int idv = -99999;
		this.setOperator("importer");
		this.setSaveTime(new java.util.Date());
		this.setLocProgram(null);
		this.setOriginTime(new java.util.Date());
		this.setOriginTimeFrac(0);
		this.setLat(dv);
		this.setLon(dv);
		this.setDepth(dv);
		this.setDepfixFlag(0);
		this.setM(dv);
		this.setMSource("Ms");
		this.setSpmin(dv);
		this.setDmin(dv);
		this.setGapAzi(dv);
		this.setRms(dv);
		this.setErh(dv);
		this.setErz(dv);
		this.setSumPha(idv);
		this.setLocStn(idv);
		this.setLocPha(idv);
		this.setFeNum(idv);
		
	}
	
	/**
	 * Copies every scalar column of c onto this instance. It leaves id, eventInfo and the three
	 * child collections untouched, so the identity and relations of the target are kept. The two
	 * Dates are copied into new objects, so later changes to c's Date objects do not reach this
	 * one. c.saveTime and c.originTime must be non-null. The constructor guarantees that unless a
	 * setter cleared them.
	 */
	public void updateCatalog(Catalog c){
		this.netCode = c.netCode;
		this.saveTime = new java.util.Date(c.saveTime.getTime());
		this.operator = c.operator;
		
		this.locProgram = c.locProgram;
		this.eqType = c.eqType;
		this.sequenName = c.sequenName;
		this.originTime = new java.util.Date(c.originTime.getTime());
		this.originTimeFrac = c.originTimeFrac;
		this.lat = c.lat;
		this.lon = c.lon;
		this.depth = c.depth;
		this.depfixFlag = c.depfixFlag;
		this.m = c.m;
		this.mSource = c.mSource;
		this.spmin = c.spmin;
		this.dmin = c.dmin;
		this.gapAzi = c.gapAzi;
		this.rms = c.rms;
		this.erh = c.erh;
		this.erz = c.erz;
		
		this.qloc = c.qloc;
		this.qnet = c.qnet;
		this.qcom = c.qcom;
		this.sumStn = c.sumStn;
		this.locStn = c.locStn;
		this.sumPha = c.sumPha;
		this.locPha = c.locPha;
		this.epicId = c.epicId;
		this.sourceId = c.sourceId;
		this.location = c.location;
		this.locationSname = c.locationSname;
		this.feNum = c.feNum;
		this.feSname = c.feSname;
		this.feCname = c.feCname;
		this.eqName = c.eqName;
		this.modelName = c.modelName;
		this.lock = c.lock;
		this.remark = c.remark;
		this.cataName = c.cataName;
	}

	/**
	 * Compares pick ids with case-sensitive equals and returns the first phase in list order.
	 * Every phase scanned must carry a pick.
	 */
	public Phase findPhaseByPickId(String pckId){
		for(Phase p:phases){
			if(p.getPick().getId().equals(pckId)){
				return p;
			}
		}
		return null;
	}
	
	/**
	 * A phase matches only when both its pick's channel locator equals cl and its phase name
	 * equals phn exactly. This lets two phases on one channel, such as P and S, be told apart.
	 */
	public Phase findPhase(ChannelLocator cl, String phn){
		for(Phase p:phases){
			if(p.getPick().getChannelLocator().equals(cl) &&p.getPhaseName().equals(phn))
					return p;
		}
		return null;
	}
	/**
	 * Ignores the phase name, so when several phases share the channel, the pick of whichever
	 * comes first in the list is returned.
	 */
	public Pick findPick(ChannelLocator cl){
		for(Phase p:phases){
			if(p.getPick().getChannelLocator().equals(cl))
					return p.getPick();
		}
		return null;
	}

	/**
	 * Looks up by the station magnitude's own id with equals and returns the first match in list
	 * order, or null.
	 */
	public StationMagnitude findStationMagnitude(String magId) {
		for(StationMagnitude sm:stationMagnitudes){
			if(sm.getId().equals(magId))
				return sm;
		}
		return null;
	}
	
	/**
	 * Compares the channel locator of the station amplitude's pick against the given
	 * ChannelLocator.
	 */
	public StationMagnitude findStationMagnitude(ChannelLocator cl,String magType){
		// Both conditions must hold: the magnitude type equals magType, and the channel locator of
		// the pick behind the station amplitude equals cl. The first match in list order wins.
		for(StationMagnitude sm:stationMagnitudes){
			if(sm.getMagnitudeType().equals(magType) && sm.getStationAmplitude().getPick().getChannelLocator().equals(cl))
				return sm;
		}
		return null;
	}


	public List<StationMagnitude> getStationMagnitudes() {
		return stationMagnitudes;
	}


	public void setStationMagnitudes(List<StationMagnitude> stationMagnitudes) {
		this.stationMagnitudes = stationMagnitudes;
	}
}
