/*
 * Maps one row of the Momenttensor table, which takes the entity's name because no table name is
 * given: a centroid moment tensor solution tied to one catalog entry and one event. It holds the
 * centroid time and location, the six tensor components with a scale factor, the T, B and P axes,
 * two nodal planes, a binary focal sphere and the input text. Both relations cascade persist and
 * merge, so saving a new solution also saves a new catalog or event that it points to. Every other
 * member is an accessor pair over a single field.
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
 * 矩心矩震源参数表.
 */
@Entity
public class Momenttensor implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 主键 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;

	/**
	 * Unlike Mag, which is many-to-one to Catalog, this link is one-to-one through the Catalog_id
	 * column; PERSIST and MERGE cascade but REMOVE does not, so deleting the solution leaves the
	 * catalog row in place.
	 */
	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinColumn(name = "Catalog_id")
	private Catalog catalog;

	/** 外键，事件发震编码 */
	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinColumn(name = "Event_id")
	private EventInfo eventInfo;

	/** 操作人 */
	@Column(name = "Operator", length = 20)
	private String operator;

	/** 处理程序名称 */
	@Column(name = "Program", length = 20)
	private String program;

	/**
	 * 矩心发震时刻
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "O_time")
	private Date oTime;

	/**
	 * 矩心发震时刻小数部分
	 */
	@Column(name = "O_time_frac")
	private int oTimeFrac;

	/** 纬度 */
	@Column(name = "Epi_lat")
	private float epiLat;

	/** 经度 */
	@Column(name = "Epi_lon")
	private float epiLon;

	/** 深度 */
	@Column(name = "Epi_depth")
	private float epiDepth;
	
	/** 矩心使用台数 */
	@Column(name = "Sta_num")
	private int staNum;

	/** 矩震级 */
	@Column(name = "Mw")
	private float mw;

	/** 震级比例因子 */
	@Column(name = "M_scale")
	private int mScale;

	/** RR分量 */
	@Column(name = "Mrr")
	private float mrr;

	
	/** TT分量 */
	@Column(name = "Mtt")
	private float mtt;

	/** FF分量 */
	@Column(name = "Mff")
	private float mff;

	/** RT分量 */
	@Column(name = "Mrt")
	private float mrt;

	/** RF分量 */
	@Column(name = "Mrf")
	private float mrf;
	
	/** TF分量 */
	@Column(name = "Mtf")
	private float mtf;

	/**
	 * 坐标系标识
	 */
	@Column(name = "Coordinate")
	private int coordinate;
	
	/** Clvd比例 */
	@Column(name = "Clvd_scal")
	private float clvdScal;

	/** T轴应力值 */
	@Column(name = "T_val")
	private float tVal;

	/** T轴应力仰角 */
	@Column(name = "T_plg")
	private float tPlg;

	/** T轴方位角 */
	@Column(name = "T_azm")
	private float tAzm;

	/** B轴应力值 */
	@Column(name = "B_val")
	private float bVal;

	/** B轴应力仰角 */
	@Column(name = "B_plg")
	private float bPlg;

	/** B轴方位角 */
	@Column(name = "B_azm")
	private float bAzm;

	/** P轴应力值 */
	@Column(name = "P_val")
	private float pVal;

	/** P轴应力仰角 */
	@Column(name = "P_plg")
	private float pPlg;

	/** P轴方位角 */
	@Column(name = "P_azm")
	private float pAzm;

	/** M0 */
	@Column(name = "M0")
	private float m0;

	/** 节面参数 Strike1 */
	@Column(name = "Strike1")
	private float strike1;

	/** 节面参数 Dip1 */
	@Column(name = "Dip1")
	private float dip1;

	/** 节面参数 Slip1 */
	@Column(name = "Slip1")
	private float slip1;

	/** 节面参数 Strike2 */
	@Column(name = "Strike2")
	private float strike2;

	/** 节面参数 Dip2 */
	@Column(name = "Dip2")
	private float dip2;

	/** 节面参数 Slip2 */
	@Column(name = "Slip2")
	private float slip2;

	/** 震源球二进制数据 */
	@Column(name = "Focal_sphere")
	private Blob focalSphere;

	/**
	 * 工程类型
	 */
	@Column(name = "Project_type", length = 20)
	private String projectType;

	/** 输入参数 */
	@Lob
	@Column(name = "Momentten_inp")
	private String momenttenInp;

	/** 备注 */
	@Column(name = "Remark", length = 255)
	private String remark;

	/**
	 * Because the mapping annotations sit on fields, JPA reads the fields directly, so accessor
	 * names such as getOTime or setMScale do not affect which columns are used.
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Mrr through Mtf are six independent float columns; nothing here enforces any relation among
	 * them or with Mw or M0.
	 */
	public float getMrr() {
		return mrr;
	}

	public void setMrr(float mrr) {
		this.mrr = mrr;
	}

	/**
	 * The fractional part is kept apart from oTime, a java.util.Date with millisecond precision,
	 * so the two fields are read together to give the full centroid time.
	 */
	public int getOTimeFrac() {
		return oTimeFrac;
	}

	/**
	 * The parameter name differs from the field, so no this prefix is needed; the same pattern
	 * recurs in the other renamed setters below.
	 */
	public void setOTimeFrac(int timeFrac) {
		oTimeFrac = timeFrac;
	}

	public float getTAzm() {
		return tAzm;
	}

	public void setTAzm(float tAzm) {
		this.tAzm = tAzm;
	}

	public int getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(int coordinate) {
		this.coordinate = coordinate;
	}

	public float getSlip2() {
		return slip2;
	}

	public void setSlip2(float slip2) {
		this.slip2 = slip2;
	}

	public float getBPlg() {
		return bPlg;
	}

	public void setBPlg(float plg) {
		bPlg = plg;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getProjectType() {
		return projectType;
	}

	public void setProjectType(String projectType) {
		this.projectType = projectType;
	}

	public float getM0() {
		return m0;
	}

	public void setM0(float m0) {
		this.m0 = m0;
	}

	public float getStrike1() {
		return strike1;
	}

	public void setStrike1(float strike1) {
		this.strike1 = strike1;
	}

	public float getSlip1() {
		return slip1;
	}

	public void setSlip1(float slip1) {
		this.slip1 = slip1;
	}

	public float getBAzm() {
		return bAzm;
	}

	public void setBAzm(float azm) {
		bAzm = azm;
	}

	public float getTPlg() {
		return tPlg;
	}

	public void setTPlg(float plg) {
		tPlg = plg;
	}

	public float getClvdScal() {
		return clvdScal;
	}

	public void setClvdScal(float clvdScal) {
		this.clvdScal = clvdScal;
	}

	/**
	 * The scale factor is a separate integer column; this class never multiplies the stored
	 * components or M0 by it.
	 */
	public int getMScale() {
		return mScale;
	}

	public void setMScale(int scale) {
		mScale = scale;
	}

	/**
	 * A java.sql.Blob is a JDBC handle to the stored bytes rather than the bytes themselves, so
	 * reading it may need the database connection that produced it to still be open.
	 */
	public Blob getFocalSphere() {
		return focalSphere;
	}

	public void setFocalSphere(Blob focalSphere) {
		this.focalSphere = focalSphere;
	}

	public float getBVal() {
		return bVal;
	}

	public void setBVal(float val) {
		bVal = val;
	}

	public float getPVal() {
		return pVal;
	}

	public void setPVal(float val) {
		pVal = val;
	}

	public float getMtf() {
		return mtf;
	}

	public void setMtf(float mtf) {
		this.mtf = mtf;
	}

	public float getMtt() {
		return mtt;
	}

	public void setMtt(float mtt) {
		this.mtt = mtt;
	}

	public float getMrf() {
		return mrf;
	}

	public void setMrf(float mrf) {
		this.mrf = mrf;
	}

	public float getMff() {
		return mff;
	}

	public void setMff(float mff) {
		this.mff = mff;
	}

	public float getStrike2() {
		return strike2;
	}

	public void setStrike2(float strike2) {
		this.strike2 = strike2;
	}

	public float getEpiLon() {
		return epiLon;
	}

	public void setEpiLon(float epiLon) {
		this.epiLon = epiLon;
	}


	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public float getTVal() {
		return tVal;
	}

	public void setTVal(float val) {
		tVal = val;
	}

	public float getDip1() {
		return dip1;
	}

	public void setDip1(float dip1) {
		this.dip1 = dip1;
	}

	public int getStaNum() {
		return staNum;
	}

	public void setStaNum(int staNum) {
		this.staNum = staNum;
	}

	public String getProgram() {
		return program;
	}

	public void setProgram(String program) {
		this.program = program;
	}

	public float getMrt() {
		return mrt;
	}

	public void setMrt(float mrt) {
		this.mrt = mrt;
	}

	public float getMw() {
		return mw;
	}

	public void setMw(float mw) {
		this.mw = mw;
	}

	public float getEpiDepth() {
		return epiDepth;
	}

	public void setEpiDepth(float epiDepth) {
		this.epiDepth = epiDepth;
	}

	public String getMomenttenInp() {
		return momenttenInp;
	}

	public void setMomenttenInp(String momenttenInp) {
		this.momenttenInp = momenttenInp;
	}

	/**
	 * Returns the stored Date reference, not a copy, so changing that object alters the entity's
	 * centroid time.
	 */
	public Date getOTime() {
		return oTime;
	}

	public void setOTime(Date time) {
		oTime = time;
	}

	public float getDip2() {
		return dip2;
	}

	public void setDip2(float dip2) {
		this.dip2 = dip2;
	}

	public float getPAzm() {
		return pAzm;
	}

	public void setPAzm(float azm) {
		pAzm = azm;
	}

	public float getPPlg() {
		return pPlg;
	}

	public void setPPlg(float plg) {
		pPlg = plg;
	}

	/**
	 * Latitude, longitude and depth are primitive floats with no range check, so an unset value
	 * persists as 0.
	 */
	public float getEpiLat() {
		return epiLat;
	}

	public void setEpiLat(float epiLat) {
		this.epiLat = epiLat;
	}


	public Catalog getCatalog() {
		return catalog;
	}

	public void setCatalog(Catalog catalog) {
		this.catalog = catalog;
	}

	/**
	 * The event link uses the Event_id column and cascades like the catalog link, so an EventInfo
	 * passed here is merged when the solution is merged.
	 */
	public EventInfo getEventInfo() {
		return eventInfo;
	}

	public void setEventInfo(EventInfo eventInfo) {
		this.eventInfo = eventInfo;
	}

}
