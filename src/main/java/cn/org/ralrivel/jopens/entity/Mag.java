/*
 * Maps network magnitude rows, with every subclass stored in this one table and told apart by its
 * one-character Auto_flag value. Each row links to an optional catalog and a required magnitude
 * type. It also owns its list of station magnitudes, which are saved and removed along with it.
 */
package cn.org.ralrivel.jopens.entity;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

/**
 * 震级信息. 子类按 Auto_flag 列区分.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "Auto_flag", length = 1, discriminatorType = DiscriminatorType.STRING)
public class Mag implements Serializable {

	private static final long serialVersionUID = -7147669152258340859L;

	/** 主键 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;

	/** 外键，目录编码 */
	@ManyToOne
	@JoinColumn(name = "Catalog_id", nullable = true)
	private Catalog catalog;

	/** 外键，震级类型 */
	@OneToOne(cascade = CascadeType.MERGE)
	@JoinColumn(name = "Mag_name", nullable = false)
	private MagType magType;

	/** 震级值 */
	@Column(name = "Mag_val")
	private float magVal;

	/** 误差 */
	@Column(name = "Mag_error")
	private Float magError;

	/** 检测误差 */
	@Column(name = "Mag_gap")
	private float magGap;

	/** 使用检测项次 */
	@Column(name = "Mag_stn")
	private int magStn;

	/** 说明 */
	@Column(name = "Remark", length = 255)
	private String remark;
	
	/**
	 * The relation is unidirectional: the Network_magnitude_id foreign key lives in the station
	 * magnitude rows. CascadeType.ALL means persisting, merging or removing this Mag does the same
	 * to every element. The list loads lazily, so reading it after the persistence context has
	 * closed can fail.
	 */
	@OneToMany(cascade = CascadeType.ALL,fetch = FetchType.LAZY)
	@JoinColumn(name = "Network_magnitude_id", nullable = true)
	private List<StationMagnitude> stationMagnitudes;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public float getMagGap() {
		return magGap;
	}

	public void setMagGap(float magGap) {
		this.magGap = magGap;
	}

	public float getMagVal() {
		return magVal;
	}

	public void setMagVal(float magVal) {
		this.magVal = magVal;
	}

	public int getMagStn() {
		return magStn;
	}

	public void setMagStn(int magStn) {
		this.magStn = magStn;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Catalog getCatalog() {
		return catalog;
	}

	public void setCatalog(Catalog catalog) {
		this.catalog = catalog;
	}

	public MagType getMagType() {
		return magType;
	}

	/**
	 * The Mag_name join column is non-null and only MERGE cascades, so a MagType not yet in the
	 * database is carried along when the Mag is merged but not when it is persisted.
	 */
	public void setMagType(MagType magType) {
		this.magType = magType;
	}

	/**
	 * Unlike the other numeric fields, the error is a Float, so the column may hold NULL and reads
	 * back as null rather than 0.
	 */
	public Float getMagError() {
		return magError;
	}

	public void setMagError(Float magError) {
		this.magError = magError;
	}

	public List<StationMagnitude> getStationMagnitudes() {
		return stationMagnitudes;
	}

	public void setStationMagnitudes(List<StationMagnitude> stationMagnitudes) {
		this.stationMagnitudes = stationMagnitudes;
	}
}
