/*
 * Maps one row of the Cali_info table through JPA, recording a network, station and location code,
 * a calibration type, and a start and end time. Each time is split over two columns: a Date and an
 * int named with a frac suffix. Nothing in the class keeps a pair consistent, so callers set both
 * halves themselves. The persistence provider assigns the id.
 */
package cn.org.ralrivel.jopens.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name= "Cali_info")
public class CaliInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The provider assigns this under the AUTO strategy when the entity is persisted. Until then a
	 * new instance holds the primitive default 0.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private long id;
	
	/**
	 * The column lengths bound what the schema accepts: two characters for network and location
	 * codes, five for the station code and twenty for the calibration type.
	 */
	@Column(name="Net_code", length=2)
	private String netCode;
	
	@Column(name="Sta_code", length=5)
	private String staCode;
	
	@Column(name="Loc_id", length=2)
	private String locId;
	
	@Column(name="Cali_type", length=20)
	private String caliType;
	
	@Column(name="Start_time")
	@Temporal(TemporalType.TIMESTAMP)
	private Date startTime;
	
	/**
	 * Kept in its own column beside Start_time and defaults to 0. The class applies no range
	 * check, so any int is stored as given.
	 */
	@Column(name="Start_time_frac")
	private int startTimeFrac;
	
	@Column(name="End_time")
	@Temporal(TemporalType.TIMESTAMP)
	private Date endTime;
	
	@Column(name="End_time_frac")
	private int endTimeFrac;
	
	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	
	public int getStartTimeFrac() {
		return startTimeFrac;
	}

	public void setStartTimeFrac(int startTimeFrac) {
		this.startTimeFrac = startTimeFrac;
	}
	
	public int getEndTimeFrac() {
		return endTimeFrac;
	}

	public void setEndTimeFrac(int endTimeFrac) {
		this.endTimeFrac = endTimeFrac;
	}
	
	public String getStaCode() {
		return staCode;
	}
	
	public void setStaCode(String staCode) {
		this.staCode = staCode;
	}
	
	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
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

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
		

	public String getCaliType() {
		return caliType;
	}

	public void setCaliType(String caliType) {
		this.caliType = caliType;
	}
}
