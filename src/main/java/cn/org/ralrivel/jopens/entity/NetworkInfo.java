/*
 * Maps one row of the Network_info table, describing a network by its two-character code, a unique
 * numeric code, names, centre location, station count, contacts, in-service dates and an
 * own-network flag. The constructor fills sentinel defaults before any setter runs, so a fresh
 * instance has a location and station count of -99999 and the flag N until they are overwritten.
 * When the provider loads a row, it runs the same constructor and then replaces these defaults
 * with the stored values.
 */
package cn.org.ralrivel.jopens.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 网络信息表. 功能：记录网络参数信息
 */
@Entity
@Table(name = "Network_info")
public class NetworkInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 网络代码 */
	@Id
	@Column(name = "Net_code", length = 2)
	private String id = "XX";

	/**
	 * uniCode is a primitive long that starts at 0; with unique = true, two rows saved without
	 * setting it clash on that value.
	 */
	@Column(name = "UniCode", unique = true)
	private long uniCode;

	/** 中文名称 */
	@Column(name = "Net_cname", length = 40)
	private String netCname;

	/** 网络名称 */
	@Column(name = "Net_sname", length = 60)
	private String netSname;

	/** 网络中心位置 */
	@Column(name = "Net_lat")
	private float netLat;

	/** 网络中心位置 */
	@Column(name = "Net_lon")
	private float netLon;

	/** 网络中心位置 */
	@Column(name = "Net_elev")
	private float netElev;

	/** 网络类型 */
	@Column(name = "Net_type", length = 20)
	private String netType;

	/** 台站数量 */
	@Column(name = "Sta_num")
	private int staNum;

	/** 负责人 */
	@Column(name = "Director", length = 20)
	private String director;

	/** 邮箱 */
	@Column(name = "Mail_address", length = 20)
	private String mailAddress;

	/** 电话号 */
	@Column(name = "Telphone", length = 20)
	private String telphone;

	/** 邮政编码 */
	@Column(name = "Postalcode", length = 6)
	private String postalCode;

	/** 通信地址 */
	@Column(name = "Address", length = 60)
	private String address;

	/** 投入时间 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "Ondate")
	private Date ondate;

	/** 撤销投入时间 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "Offdate")
	private Date offdate;

	/** 备注 */
	@Column(name = "Remark", length = 255)
	private String remark;

	/** 自建台网标志，Y为自建台网，N为第三方台网 */
	private char self;

	public NetworkInfo() {
		fillDefaultValue();
	}
	/**
	 * The key is assigned, not generated, and starts as XX, so callers must call setId with a
	 * distinct code before persisting; two instances left at XX share one primary key.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * getPostalcode/setPostalcode and getPostalCode/setPostalCode both read and write the same
	 * postalCode field, so either pair gives the same result.
	 */
	public String getPostalcode() {
		return postalCode;
	}

	public void setPostalcode(String postalcode) {
		this.postalCode = postalcode;
	}

	public String getNetType() {
		return netType;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	public Date getOffdate() {
		return offdate;
	}

	public void setOffdate(Date offdate) {
		this.offdate = offdate;
	}

	public int getStaNum() {
		return staNum;
	}

	public void setStaNum(int staNum) {
		this.staNum = staNum;
	}

	public String getNetSname() {
		return netSname;
	}

	public void setNetSname(String netSname) {
		this.netSname = netSname;
	}

	public String getMailAddress() {
		return mailAddress;
	}

	public void setMailAddress(String mailAddress) {
		this.mailAddress = mailAddress;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public float getNetElev() {
		return netElev;
	}

	public void setNetElev(float netElev) {
		this.netElev = netElev;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public Date getOndate() {
		return ondate;
	}

	public void setOndate(Date ondate) {
		this.ondate = ondate;
	}

	public float getNetLon() {
		return netLon;
	}

	public void setNetLon(float netLon) {
		this.netLon = netLon;
	}

	public String getNetCname() {
		return netCname;
	}

	public void setNetCname(String netCname) {
		this.netCname = netCname;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public float getNetLat() {
		return netLat;
	}

	public void setNetLat(float netLat) {
		this.netLat = netLat;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}


    public char getSelf() {
        return self;
    }

    public void setSelf(char self) {
        this.self = self;
    }

	public long getUniCode() {
		return uniCode;
	}

	public void setUniCode(long uniCode) {
		this.uniCode = uniCode;
	}

	/** 填补默认值：位置与台站数量置为无效值，自建标志置为N */
	private void fillDefaultValue() {
		// -99999 fits a float exactly, so netLat, netLon and netElev each become -99999.0 and
		// staNum becomes -99999; the chained assignment runs right to left, giving all three
		// floats the same value.
		float fDV = -99999;
		int iDV = -99999;
		netLat = netLon = netElev = fDV;
		staNum = iDV;
		self = 'N';
	}
}
