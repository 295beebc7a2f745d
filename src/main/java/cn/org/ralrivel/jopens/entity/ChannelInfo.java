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
 * JPA entity mapped to the Channel_info table; the channel identity is held in an embedded
 * ChannelLocator, so its columns live in this same row.
 */
@Entity
@Table(name="Channel_info")
public class ChannelInfo implements Serializable {

	/**
	 * Fixed serial version so serialized instances stay readable while the field list is
	 * unchanged; bump it when fields change incompatibly.
	 */
	private static final long serialVersionUID = 4606825326868665911L;

	/**
	 * Generated key: leave it at 0 on new instances and let the persistence provider assign it on
	 * persist.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;// 自编ID
	/**
	 * Embedded value, not a relation: its fields are stored as columns of Channel_info and have no
	 * identity of their own.
	 */
	@Embedded
	private ChannelLocator channelLocator;
	// 设备ID
	@Column(name= "Instrument_id", nullable=true)
	private int instrumentId;
	/*
	 * 信号响应输出单位
	 */
	@Column(name = "UnitOfSignalRes", length=20, nullable=false)
	private String unitOfSignalRes;
	
	/*
	 * 标定输入单位
	 */
	@Column(name = "UnitOfCaliInput", length=20, nullable=false)
	private String unitOfCaliInput;
	
	// 水平转角
	@Column(name = "Azimuth")
	private double azimuth;
	
	// 倾斜角度
	@Column(name = "Dip")
	private double dip;
	
	// 采样率
	@Column(name= "Samp_rate")
	private double sampRate;
	
	// 仪器响应
	@Lob
	@Column(name= "Response")
	private String response;
	
	/**
	 * Stored with date and time; ondate and offdate bound the period this channel description
	 * applies to.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "Ondate")
	private Date ondate;
	
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "Offdate")
	private Date offdate;
	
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
	 * @return the sampRate
	 */
	public double getSampRate() {
		return sampRate;
	}

	/**
	 * @param sampRate the sampRate to set
	 */
	public void setSampRate(double sampRate) {
		this.sampRate = sampRate;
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

	/**
	 * @return the response
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * @param response the response to set
	 */
	public void setResponse(String response) {
		this.response = response;
	}

	/**
	 * @return the azimuth
	 */
	public double getAzimuth() {
		return azimuth;
	}

	/**
	 * @param azimuth the azimuth to set
	 */
	public void setAzimuth(double azimuth) {
		this.azimuth = azimuth;
	}

	/**
	 * @return the offdate
	 */
	public Date getOffdate() {
		return offdate;
	}

	/**
	 * @param offdate the offdate to set
	 */
	public void setOffdate(Date offdate) {
		this.offdate = offdate;
	}

	/**
	 * @return the dip
	 */
	public double getDip() {
		return dip;
	}

	/**
	 * @param dip the dip to set
	 */
	public void setDip(double dip) {
		this.dip = dip;
	}

	/**
	 * @return the ondate
	 */
	public Date getOndate() {
		return ondate;
	}

	/**
	 * @param ondate the ondate to set
	 */
	public void setOndate(Date ondate) {
		this.ondate = ondate;
	}

	/**
	 * @return the channelLocator
	 */
	public ChannelLocator getChannelLocator() {
		return channelLocator;
	}

	/**
	 * @param channelLocator the channelLocator to set
	 */
	public void setChannelLocator(ChannelLocator channelLocator) {
		this.channelLocator = channelLocator;
	}

	/**
	 * @return the instrumentId
	 */
	public int getInstrumentId() {
		return instrumentId;
	}

	/**
	 * @param instrumentId the instrumentId to set
	 */
	public void setInstrumentId(int instrumentId) {
		this.instrumentId = instrumentId;
	}
	
	/**
	 * Both unit columns are declared non-null, so set them before persisting or the insert is
	 * rejected.
	 */
	public void setUnitOfCaliInput(String unitOfCaliInput) {
		this.unitOfCaliInput = unitOfCaliInput;
	}

	public void setUnitOfSignalRes(String unitOfSignalRes) {
		this.unitOfSignalRes = unitOfSignalRes;
	}

	public String getUnitOfCaliInput() {
		return unitOfCaliInput;
	}

	public String getUnitOfSignalRes() {
		return unitOfSignalRes;
	}
}
