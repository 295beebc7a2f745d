/*
 * Maps one row of the Log_station table: a maintenance record for a station. It holds who filled
 * it in, the start and end of the event, integer codes for the event and for how it was handled,
 * free text and an entry time. The station identity comes from the embedded NetStation, whose
 * columns sit in the same row rather than in a joined table. Every other member is a plain
 * accessor pair over one field, and because the JPA annotations sit on fields, the provider reads
 * and writes the fields directly.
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
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 台站维护信息表
 */
@Entity
@Table(name = "Log_station")
public class LogStation implements Serializable {
	private static final long serialVersionUID = -1299819308577304705L;

	/**
	 * 主键
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;

	/**
	 * 网络编码+台站编码
	 */
	@Embedded
	private NetStation netStation;

	/**
	 * 网络中文名称
	 */
	@Column(name = "Net_cname", length = 40)
	private String netCname;

	/**
	 * 台站中文名称
	 */
	@Column(name = "Sta_cname", length = 20)
	private String staCname;

	/**
	 * 填表人
	 */
	@Column(name = "Operator", length = 40)
	private String operator;

	/**
	 * 事件起始时间
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "Start_time")
	private Date startTime;

	/**
	 * 事件终止时间
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "End_time")
	private Date endTime;

	/**
	 * 台站记录类型
	 */
	@Column(name = "Occur_type")
	private Integer eventType;

	/**
	 * 处置类型
	 */
	@Column(name = "Treat_type")
	private Integer treatType;

	/**
	 * 台站事件描述
	 */
	@Lob
	@Column(name = "Log_content")
	private String logContent;

	/**
	 * 入库时间
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "Create_time")
	private Date createTime;

	/**
	 * 备注
	 */
	@Column(name = "Remark", length = 255)
	private String remark;

	public Date getCreateTime() {
		return createTime;
	}

	/**
	 * The id is assigned by the provider under the AUTO strategy; until the entity is persisted it
	 * holds the long default of 0.
	 */
	public long getId() {
		return id;
	}

	public String getLogContent() {
		return logContent;
	}

	public NetStation getNetStation() {
		return netStation;
	}

	public String getOperator() {
		return operator;
	}

	public String getStaCname() {
		return staCname;
	}

	/**
	 * Stores the given Date reference itself, so later changes made to that Date object show up in
	 * this entity.
	 */
	public void setCreateTime(Date createtime) {
		this.createTime = createtime;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLogContent(String logContent) {
		this.logContent = logContent;
	}

	public void setNetStation(NetStation netStation) {
		this.netStation = netStation;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setStaCname(String staCname) {
		this.staCname = staCname;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/**
	 * Maps the Occur_type column, not a column named after the field; as an Integer it may be
	 * null, which is stored as SQL NULL instead of a number.
	 */
	public Integer getEventType() {
		return eventType;
	}

	public void setEventType(Integer eventType) {
		this.eventType = eventType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getTreatType() {
		return treatType;
	}

	public void setTreatType(Integer treatType) {
		this.treatType = treatType;
	}

	public String getNetCname() {
		return netCname;
	}

	public void setNetCname(String netCname) {
		this.netCname = netCname;
	}

}
