/*
 * Maps each row of the Reir_info table to a serializable JPA entity that records one data
 * transfer: network code, send and arrival timestamps, transfer type, sending address, supplying
 * user and processing operator. The only relation is a one-to-one link to a Catalog held in the
 * Catalog_id foreign key. Persisting or merging this record cascades to that Catalog, but removal
 * does not. The id is generated by the provider under the AUTO strategy, so it stays 0 on a new
 * instance until the row is persisted.
 */
package cn.org.ralrivel.jopens.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 
 * entity - Reir_info 实复测信息表
 * 
 */
@Entity
@Table(name = "Reir_info")
public class ReirInfo implements Serializable {

	/**
	 * Fixed serialization version; changing it makes previously serialized instances fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 8170602513600928010L;

	// 实复测记录编号
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;

	// 台网代码
	@Column(name = "Net_code", length = 2)
	private String netCode;

	// 目录编号
	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinColumn(name = "Catalog_id")
	private Catalog catalog;

	// 数据发送时间
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "Send_time")
	private Date sendTime;

	// 数据通过网络到达时间
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "Recv_time")
	private Date recvTime;

	// 数据传输类型
	@Column(name = "Type", length = 10)
	private String type;

	// 数据发送地址
	@Column(name = "Send_ip", length = 32)
	private String sendIp;

	// 提供数据传输的用户名
	@Column(name = "Username", length = 20)
	private String username;

	// 数据处理者
	@Column(name = "Operator", length = 20)
	private String operater;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Date getRecvTime() {
		return recvTime;
	}

	/**
	 * The caller's Date is stored without a copy, so later changes to that Date object also change
	 * this entity's arrival time.
	 */
	public void setRecvTime(Date recvTime) {
		this.recvTime = recvTime;
	}

	public String getSendIp() {
		return sendIp;
	}

	public void setSendIp(String sendIp) {
		this.sendIp = sendIp;
	}

	/**
	 * The field is spelled operater and mapped to the Operator column; because access is by field,
	 * JPQL queries must use the name operater.
	 */
	public String getOperater() {
		return operater;
	}

	public void setOperater(String operater) {
		this.operater = operater;
	}

	public String getNetCode() {
		return netCode;
	}

	/**
	 * Column length is 2, but nothing here checks it, so a longer code is only rejected or cut by
	 * the database at flush time.
	 */
	public void setNetCode(String netCode) {
		this.netCode = netCode;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Catalog getCatalog() {
		return catalog;
	}

	/**
	 * Replacing the Catalog rewrites Catalog_id on the next flush; an unsaved Catalog passed here
	 * is persisted together with this record through the PERSIST cascade.
	 */
	public void setCatalog(Catalog catalog) {
		this.catalog = catalog;
	}

}
