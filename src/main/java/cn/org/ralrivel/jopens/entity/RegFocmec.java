/*
 * Maps one Reg_focmec row, linked one-to-one to a Catalog and to an EventInfo. It holds float
 * angles for two sets of strike, dip and slip values and for B, P and T trend and plunge, the int
 * values Pol_P, Pol_SV, Pol_SH and Rat_Err, and a float Rms_RErr. Persisting or merging this
 * entity carries the operation to its Catalog and EventInfo, so new ones are stored with it;
 * removal is not cascaded. Large content sits in focalSphere, a java.sql.Blob, and focmecInp, a
 * @Lob String. No defaults are set, so floats read 0 and references null until assigned.
 */
package cn.org.ralrivel.jopens.entity;

import java.io.Serializable;
import java.sql.Blob;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "Reg_focmec")
public class RegFocmec implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Generated on persist, and 0 before that.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;
	/**
	 * PERSIST and MERGE cascade, so persisting this entity with a new Catalog also inserts that
	 * Catalog. Deleting it leaves the Catalog in place.
	 */
	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinColumn(name = "Catalog_id")
	private Catalog catalog;
	/**
	 * Same cascades as catalog, applied to the EventInfo behind Event_id.
	 */
	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinColumn(name = "Event_id")
	private EventInfo eventInfo;

	/**
	 * Limited to 16 characters in the generated schema.
	 */
	@Column(name = "Operator", length = 16)
	private String operator;

	/**
	 * Two sets of strike, dip and slip, suffixed 1 and 2, each stored in its own float column.
	 */
	@Column(name = "Strike1")
	private float strike1;

	@Column(name = "Dip1")
	private float dip1;

	@Column(name = "Slip1")
	private float slip1;

	@Column(name = "Strike2")
	private float strike2;

	@Column(name = "Dip2")
	private float dip2;

	@Column(name = "Slip2")
	private float slip2;

	/**
	 * Trend and plunge pairs for B, P and T, making six float columns in all.
	 */
	@Column(name = "B_trend")
	private float bTrend;

	@Column(name = "B_plunge")
	private float bPlunge;

	@Column(name = "P_trend")
	private float pTrend;

	@Column(name = "P_plunge")
	private float pPlunge;

	@Column(name = "T_trend")
	private float tTrend;

	@Column(name = "T_plunge")
	private float tPlunge;

	/**
	 * These ints read 0 when never set, which cannot be told apart from a stored 0.
	 */
	@Column(name = "Pol_P")
	private int polP;

	@Column(name = "Pol_SV")
	private int polSv;

	@Column(name = "Pol_SH")
	private int polSh;

	@Column(name = "Rat_Err")
	private int ratErr;

	@Column(name = "Rms_RErr")
	private float rmsRerr;

	/**
	 * A java.sql.Blob, so its content is read through the Blob API, such as getBytes or
	 * getBinaryStream, rather than held as a byte array.
	 */
	@Column(name = "Focal_sphere")
	private Blob focalSphere;

	@Column(name = "Project_type", length = 20)
	private String projectType;

	@Lob
	@Column(name = "Focmec_inp")
	private String focmecInp;

	@Column(name = "Remark")
	private String remark;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public float getBPlunge() {
		return bPlunge;
	}

	public void setBPlunge(float bPlunge) {
		this.bPlunge = bPlunge;
	}

	public float getPPlunge() {
		return pPlunge;
	}

	public void setPPlunge(float pPlunge) {
		this.pPlunge = pPlunge;
	}

	public float getSlip1() {
		return this.slip1;
	}

	public void setSlip1(float slip1) {
		this.slip1 = slip1;
	}

	public int getRatErr() {
		return this.ratErr;
	}

	public void setRatErr(int ratErr) {
		this.ratErr = ratErr;
	}

	public int getPolSv() {
		return this.polSv;
	}

	public void setPolSv(int polSv) {
		this.polSv = polSv;
	}

	public float getSlip2() {
		return this.slip2;
	}

	public void setSlip2(float slip2) {
		this.slip2 = slip2;
	}

	public int getPolSh() {
		return this.polSh;
	}

	public void setPolSh(int polSh) {
		this.polSh = polSh;
	}

	public float getStrike2() {
		return this.strike2;
	}

	public void setStrike2(float strike2) {
		this.strike2 = strike2;
	}

	public int getPolP() {
		return this.polP;
	}

	public void setPolP(int polP) {
		this.polP = polP;
	}

	public float getBTrend() {
		return this.bTrend;
	}

	public void setBTrend(float bTrend) {
		this.bTrend = bTrend;
	}

	public float getDip2() {
		return this.dip2;
	}

	public void setDip2(float dip2) {
		this.dip2 = dip2;
	}

	public float getRmsRerr() {
		return this.rmsRerr;
	}

	public void setRmsRerr(float rmsRerr) {
		this.rmsRerr = rmsRerr;
	}

	public float getDip1() {
		return this.dip1;
	}

	public void setDip1(float dip1) {
		this.dip1 = dip1;
	}

	public float getPTrend() {
		return this.pTrend;
	}

	public void setPTrend(float pTrend) {
		this.pTrend = pTrend;
	}

	public float getStrike1() {
		return this.strike1;
	}

	public void setStrike1(float strike1) {
		this.strike1 = strike1;
	}

	public String getProjectType() {
		return this.projectType;
	}

	public void setProjectType(String projectType) {
		this.projectType = projectType;
	}

	public float getTTrend() {
		return this.tTrend;
	}

	public void setTTrend(float tTrend) {
		this.tTrend = tTrend;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getFocmecInp() {
		return this.focmecInp;
	}

	public void setFocmecInp(String focmecInp) {
		this.focmecInp = focmecInp;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public float getTPlunge() {
		return tPlunge;
	}

	public void setTPlunge(float tPlunge) {
		this.tPlunge = tPlunge;
	}

	/**
	 * Returns the Blob handle itself, not a copy of its bytes.
	 */
	public Blob getFocalSphere() {
		return focalSphere;
	}

	public void setFocalSphere(Blob focalSphere) {
		this.focalSphere = focalSphere;
	}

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
