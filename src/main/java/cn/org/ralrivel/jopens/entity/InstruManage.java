/*
 * Maps one managed instrument unit to a row of Instru_manage: its serial string, MAC text, the
 * network station it is installed at, how it is used, its in-service and out-of-service times and
 * a remark. Each row must point at one InstrDic entry describing the instrument; the remaining
 * members only read and write fields for the persistence provider.
 */
package cn.org.ralrivel.jopens.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name="Instru_manage")
public class InstruManage implements Serializable {

	private static final long serialVersionUID = 1L;
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private long id;
	
	@Column(name="Instru_seq", length = 40)
	private String instruSeq;
	
	@Column(name="Mac", length = 20)
	private String mac;
	
	
	/**
	 * NetStation's columns are stored inline in this row, not joined from another table.
	 */
	@Embedded
	private NetStation netStation;
	
	/**
	 * 使用类型
	 */
	@Column(name="Use_type", length = 20)
	private String useType;
	
	/**
	 * TIMESTAMP keeps both the date and the time of day; offdate below is mapped the same way.
	 */
	@Column(name = "Ondate")
	@Temporal(TemporalType.TIMESTAMP)
	private Date ondate;
	
	@Column(name = "Offdate")
	@Temporal(TemporalType.TIMESTAMP)
	private Date offdate;
	
	@Column(name = "Remark", length = 255)
	private String remark;

	/**
	 * Instru_dic_id is not nullable, so an InstrDic must be set before saving; PERSIST and MERGE
	 * cascade, so saving or merging this row also saves a new dictionary entry or merges its
	 * changes.
	 */
	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinColumn(name = "Instru_dic_id", nullable=false)
	private InstrDic InstrDic;
	
	public long getId() {
		return id;
	}

	public String getInstruSeq() {
		return instruSeq;
	}

	public String getMac() {
		return mac;
	}
	
	public NetStation getNetStation() {
		return netStation;
	}

	public Date getOffdate() {
		return offdate;
	}

	public Date getOndate() {
		return ondate;
	}

	public String getRemark() {
		return remark;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setInstruSeq(String instruSeq) {
		this.instruSeq = instruSeq;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
	
	public void setNetStation(NetStation netStation) {
		this.netStation = netStation;
	}

	public void setOffdate(Date offdate) {
		this.offdate = offdate;
	}

	public void setOndate(Date ondate) {
		this.ondate = ondate;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @return the instrDic
	 */
	public InstrDic getInstrDic() {
		// The field shares the name of its type; in an expression the simple name resolves to the
		// field.
		return InstrDic;
	}

	/**
	 * @param instrDic the instrDic to set
	 */
	public void setInstrDic(InstrDic instrDic) {
		InstrDic = instrDic;
	}

	/**
	 * @return the useType
	 */
	public String getUseType() {
		return useType;
	}

	/**
	 * @param useType the useType to set
	 */
	public void setUseType(String useType) {
		this.useType = useType;
	}
}
