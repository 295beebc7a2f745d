/*
 * Holds one source-process record as a JPA entity with no logic of its own: a time, float
 * measures, three large text columns, three binary columns with two format columns, a remark, and
 * one-to-one links to a Catalog and an EventInfo. Each accessor reads or writes its field
 * directly, and the provider fills and flushes the fields. Persisting or merging a record carries
 * its linked Catalog and EventInfo with it.
 */
package cn.org.ralrivel.jopens.entity;

import java.io.Serializable;
import java.sql.Blob;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The persistent class for the sourceprocess database table.
 * 
 */
@Entity
public class Sourceprocess implements Serializable {
	/**
	 * Fixes the serialized form's version; changing it makes instances serialized under the old
	 * value fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -5932090677362970123L;
	/**
	 * The provider chooses the key generation strategy; as a primitive long the field reads 0 on a
	 * new instance until persist assigns the generated value.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;

	/**
	 * Persist and merge cascade to the Catalog but removal does not, so deleting this record
	 * leaves the Catalog row in place; the foreign key is this table's Catalog_id column.
	 */
	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinColumn(name = "Catalog_id")
	private Catalog catalog;

	/**
	 * Same cascade rules as the catalog link, through Event_id: a new EventInfo set here is saved
	 * along with this record.
	 */
	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinColumn(name = "Event_id")
	private EventInfo eventInfo;

	@Column(name = "Operator", length = 32)
	private String operator;

	/**
	 * The time is split across the TIMESTAMP in O_time and the int in O_time_frac, so copying or
	 * comparing a time needs both oTime and oTimeFrac.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "O_time")
	private Date oTime;

	@Column(name = "O_time_frac")
	private int oTimeFrac;

	/**
	 * These measures are primitive floats: each is 0.0 on a new instance and that 0.0 is written
	 * as a real value on persist, so an unset measure cannot be told apart from zero.
	 */
	@Column(name = "Epi_lat")
	private float epiLat;

	@Column(name = "Epi_lon")
	private float epiLon;

	@Column(name = "Epi_depth")
	private float epiDepth;

	@Column(name = "Mw")
	private float mw;

	@Column(name = "Flength")
	private float flength;

	@Column(name = "Fwidth")
	private float fwidth;

	@Column(name = "MaxSlipRate")
	private float maxSlipRate;

	@Column(name = "AveSlipRate")
	private float aveSlipRate;

	@Column(name = "MaxSlip")
	private float maxSlip;

	@Column(name = "MaxStressD")
	private float maxStressD;

	@Column(name = "AveStressD")
	private float aveStressD;

	@Column(name = "AveVr")
	private float aveVr;

	@Lob
	@Column(name = "StaticSlip")
	private String staticSlip;

	@Lob
	@Column(name = "SlipRate")
	private String slipRate;
	
	@Lob
	@Column(name = "TSprocess")
	private String tsProcess;

	@Column(name = "StaticFig")
	private Blob staticFig;

	/**
	 * Paired with StaticFig only by column name and limited to 128 characters; setting the Blob
	 * does not update this text, or the reverse.
	 */
	@Column(name = "StaticFig_fmt", length = 128)
	private String staticFigFmt;

	@Column(name = "SnapShotFig")
	private Blob snapshotFig;

	@Column(name = "SnapShotFig_fmt", length = 128)
	private String snapshotFigFmt;

	@Lob
	@Column(name = "TSmovies")
	private Blob tsMovies;

	/**
	 * No length is given, so the JPA default of 255 characters applies.
	 */
	@Column(name = "Remark")
	private String remark;

	public Sourceprocess() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getSlipRate() {
		return slipRate;
	}

	public void setSlipRate(String sliprate) {
		this.slipRate = sliprate;
	}

	public float getEpiLat() {
		return this.epiLat;
	}

	public void setEpiLat(float epiLat) {
		this.epiLat = epiLat;
	}

	public float getMaxSlip() {
		return this.maxSlip;
	}

	public void setMaxSlip(float maxslip) {
		this.maxSlip = maxslip;
	}

	public Blob getTsMovies() {
		return this.tsMovies;
	}

	public void setTsMovies(Blob tsmovies) {
		this.tsMovies = tsmovies;
	}

	public float getMaxSlipRate() {
		return this.maxSlipRate;
	}

	public void setMaxSlipRate(float maxsliprate) {
		this.maxSlipRate = maxsliprate;
	}

	public float getFwidth() {
		return this.fwidth;
	}

	public void setFwidth(float fwidth) {
		this.fwidth = fwidth;
	}

	public Blob getSnapshotFig() {
		return this.snapshotFig;
	}

	public void setSnapshotFig(Blob snapshotfig) {
		this.snapshotFig = snapshotfig;
	}

	public float getAveSlipRate() {
		return this.aveSlipRate;
	}

	public void setAveSlipRate(float avesliprate) {
		this.aveSlipRate = avesliprate;
	}

	public String getStaticSlip() {
		return this.staticSlip;
	}

	public void setStaticSlip(String staticslip) {
		this.staticSlip = staticslip;
	}

	public Date getOTime() {
		return this.oTime;
	}

	public void setOTime(Date oTime) {
		this.oTime = oTime;
	}

	public float getEpiDepth() {
		return this.epiDepth;
	}

	public void setEpiDepth(float epiDepth) {
		this.epiDepth = epiDepth;
	}

	public String getTsProcess() {
		return tsProcess;
	}

	public void setTsProcess(String tsprocess) {
		this.tsProcess = tsprocess;
	}

	public int getOTimeFrac() {
		return this.oTimeFrac;
	}

	public void setOTimeFrac(int oTimeFrac) {
		this.oTimeFrac = oTimeFrac;
	}

	public float getMw() {
		return this.mw;
	}

	public void setMw(float mw) {
		this.mw = mw;
	}

	public String getStaticFigFmt() {
		return this.staticFigFmt;
	}

	public void setStaticFigFmt(String staticfigFmt) {
		this.staticFigFmt = staticfigFmt;
	}

	public String getSnapshotFigFmt() {
		return this.snapshotFigFmt;
	}

	public void setSnapshotFigFmt(String snapshotfigFmt) {
		this.snapshotFigFmt = snapshotfigFmt;
	}

	public float getFlength() {
		return this.flength;
	}

	public void setFlength(float flength) {
		this.flength = flength;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getOperator() {
		return this.operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public float getMaxStressD() {
		return this.maxStressD;
	}

	public void setMaxStressD(float maxstressd) {
		this.maxStressD = maxstressd;
	}

	public float getAveStressD() {
		return this.aveStressD;
	}

	public void setAveStressD(float avestressd) {
		this.aveStressD = avestressd;
	}

	public Blob getStaticFig() {
		return this.staticFig;
	}

	public void setStaticFig(Blob staticfig) {
		this.staticFig = staticfig;
	}

	public float getAveVr() {
		return this.aveVr;
	}

	public void setAveVr(float avevr) {
		this.aveVr = avevr;
	}

	public float getEpiLon() {
		return this.epiLon;
	}

	public void setEpiLon(float epiLon) {
		this.epiLon = epiLon;
	}

	/**
	 * No fetch type is declared, so this one-to-one link loads eagerly by JPA default; null when
	 * no catalog was set.
	 */
	public Catalog getCatalog() {
		return catalog;
	}

	public void setCatalog(Catalog catalog) {
		this.catalog = catalog;
	}

	public EventInfo getEventInfo() {
		return eventInfo;
	}

	public void setEventInfo(EventInfo eventInfo) {
		this.eventInfo = eventInfo;
	}

}
