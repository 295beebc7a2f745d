/*
 * Maps one Cali_param row that stores per-channel calibration settings through JPA. A channel is
 * keyed by network, station and location code. The row holds a pulse amplitude and width, a large
 * free-text sine parameter field and a remark. The provider generates the id, and every method is
 * a plain accessor.
 */
package cn.org.ralrivel.jopens.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

@Entity
@Table(name= "Cali_param")
public class CaliParam implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private long id;
	
	@Column(name="Net_code", length=2)
	private String netCode;
	
	@Column(name="Sta_code", length=5)
	private String staCode;
	
	@Column(name="Loc_id", length=2)
	private String locId;
	
	/**
	 * Primitive doubles start at 0.0 in a new instance, so an amplitude or width that was never
	 * set cannot be told apart from a stored zero.
	 */
	@Column(name="Pulse_amp")
	private double pulseAmp;
	
	@Column(name="Pulse_width")
	private double pulseWidth;
	
	@Lob
	@Column(name="Sine_par")
	private String sinePar;
	
	@Column(name="Remark")
	private String remark;
	
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getStaCode() {
		return staCode;
	}
	
	public void setStaCode(String staCode) {
		this.staCode = staCode;
	}
	
	public String getLocId() {
		return locId;
	}

	public void setLocId(String locId) {
		this.locId = locId;
	}

	public String getNetCode() {
		return netCode;
	}

	public void setNetCode(String netCode) {
		this.netCode = netCode;
	}

	public double getPulseAmp() {
		return pulseAmp;
	}

	public void setPulseAmp(double pulseAmp) {
		this.pulseAmp = pulseAmp;
	}

	public double getPulseWidth() {
		return pulseWidth;
	}

	public void setPulseWidth(double pulseWidth) {
		this.pulseWidth = pulseWidth;
	}

	public String getSinePar() {
		return sinePar;
	}

	public void setSinePar(String sinePar) {
		this.sinePar = sinePar;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
		
}
