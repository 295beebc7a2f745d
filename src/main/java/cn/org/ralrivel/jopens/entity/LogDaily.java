package cn.org.ralrivel.jopens.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * JPA entity for Log_daily, one operator log entry per row.
 */
@Entity
@Table(name="Log_daily")
public class LogDaily implements Serializable {

	private static final long serialVersionUID = -8310367909045970299L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;// 自编ID
	/**
	 * Net code column holds at most 2 characters.
	 */
	@Column(name = "Net_code", length=2)
	private String netCode;
	@Column(name = "Net_cname", length=40)
	private String netCname;
	@Column(name = "Operator", length=40)
	private String operator;
	/**
	 * Creation time is stored with date and time and must be set by the caller; nothing fills it
	 * automatically.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "Create_time")
	private Date createTime;
	/**
	 * Large object column, so log text is not bounded by a normal string column length.
	 */
	@Lob
	@Column(name = "Log_content")
	private String logContent;
	@Column(name = "Remark", length=255)
	private String remark;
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
	/**
	 * @return the operator
	 */
	public String getOperator() {
		return operator;
	}
	/**
	 * @param opertor the operator to set
	 */
	public void setOperator(String opertor) {
		this.operator = opertor;
	}
	/**
	 * @return the createTime
	 */
	public Date getCreateTime() {
		return createTime;
	}
	/**
	 * @param createtime the createTime to set
	 */
	public void setCreateTime(Date createtime) {
		this.createTime = createtime;
	}
	/**
	 * @return the netCode
	 */
	public String getNetCode() {
		return netCode;
	}
	/**
	 * @param netCode the netCode to set
	 */
	public void setNetCode(String netCode) {
		this.netCode = netCode;
	}
	/**
	 * @return the logContent
	 */
	public String getLogContent() {
		return logContent;
	}
	/**
	 * @param logContent the logContent to set
	 */
	public void setLogContent(String logContent) {
		this.logContent = logContent;
	}
	/**
	 * @return the netCname
	 */
	public String getNetCname() {
		return netCname;
	}
	/**
	 * @param netCname the netCname to set
	 */
	public void setNetCname(String netCname) {
		this.netCname = netCname;
	}
	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}
	/**
	 * @param remark the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
