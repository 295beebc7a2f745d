/*
 * Maps per-station correction values to the Station_corr table: P and S travel-time corrections
 * and a magnitude correction, with an on date and an off date, and the station identified by an
 * embedded NetStation stored in the same row. It holds data only; each accessor reads or writes
 * one field directly.
 */
package cn.org.ralrivel.jopens.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The persistent class for the Station_corr database table.
 * 
 */
@Entity
@Table(name="Station_corr")
public class StationCorr implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;

	/**
	 * Embedded, not a relation: the NetStation fields become columns of Station_corr and are saved
	 * and loaded with the row, with no separate table or foreign key.
	 */
	@Embedded
	private NetStation netStation;

	/**
	 * Primitive floats, so an unset correction is stored as 0.0 and cannot be told apart from an
	 * explicit zero.
	 */
	@Column(name="P_travtime_corr")
	private float phaseCorrP;

	@Column(name="S_travtime_corr")
    private float phaseCorrS;

	@Column(name="Mag_corr")
	private float magCorr;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="Ondate")
	private Date ondate;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="Offdate")
	private Date offdate;

	@Column(name="Remark", length=255)
	private String remark;

	public StationCorr() {
	}

	public float getPhaseCorrP() {
		return this.phaseCorrP;
	}

	public void setPhaseCorrP(float pTravtimeCorr) {
		this.phaseCorrP = pTravtimeCorr;
	}

	public Date getOndate() {
		return this.ondate;
	}

	public void setOndate(Date ondate) {
		this.ondate = ondate;
	}

	public Date getOffdate() {
		return this.offdate;
	}

	public void setOffdate(Date offdate) {
		this.offdate = offdate;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public float getPhaseCorrS() {
		return phaseCorrS;
	}

	public void setPhaseCorrS(float sTravtimeCorr) {
		this.phaseCorrS = sTravtimeCorr;
	}

	public float getMagCorr() {
        return magCorr;
    }

    public void setMagCorr(float magCorr) {
        this.magCorr = magCorr;
    }

    public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public NetStation getNetStation() {
		return netStation;
	}

	public void setNetStation(NetStation netStation) {
		this.netStation = netStation;
	}

}
