package cn.org.ralrivel.jopens.entity;

import cn.org.ralrivel.jopens.entity.seed.Channel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * JPA entity for the Instr_dic table, describing one instrument model with manufacturer and
 * supplier details.
 */
@Entity
@Table(name="Instr_dic")
public class InstrDic implements Serializable{
	
	private static final long serialVersionUID = -2110964943785457743L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;// 自编ID
	/**
	 * Column lengths limit the stored values; longer strings are rejected or cut off depending on
	 * the database.
	 */
	@Column(name = "Instr_type", length=20)
	private String instrType;
	@Column(name = "Instr_model", length=40)
	private String instrModel;
	@Column(name = "Instr_ver", length=20)
	private String instrVer;
	@Column(name = "Manufacturer", length=60)
	private String manufacturer;
	/**
	 * M_ fields hold the manufacturer's address and contact, S_ fields the supplier's.
	 */
	@Column(name = "M_address", length=255)
	private String addressOfM;
	@Column(name = "M_communication", length=60)
	private String communicationOfM;
	@Column(name = "Supplier", length=60)
	private String supplier;
	@Column(name = "S_address", length=255)
	private String addressOfS;
	@Column(name = "S_communication", length=60)
	private String communicationOfS;
	@Column(name = "Remark", length=255)
	private String remark;
	
	/*
	 * 仪器通道
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch=FetchType.LAZY)
	private List<Channel> channel = new ArrayList<Channel>();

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
	 * @return the addressOfM
	 */
	public String getAddressOfM() {
		return addressOfM;
	}

	/**
	 * @param mAddress the addressOfM to set
	 */
	public void setAddressOfM(String mAddress) {
		this.addressOfM = mAddress;
	}

	/**
	 * @return the instrVer
	 */
	public String getInstrVer() {
		return instrVer;
	}

	/**
	 * @param instrVer the instrVer to set
	 */
	public void setInstrVer(String instrVer) {
		this.instrVer = instrVer;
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
	 * @return the communicationOfS
	 */
	public String getCommunicationOfS() {
		return communicationOfS;
	}

	/**
	 * @param sCommunication the communicationOfS to set
	 */
	public void setCommunicationOfS(String sCommunication) {
		this.communicationOfS = sCommunication;
	}

	/**
	 * @return the instrType
	 */
	public String getInstrType() {
		return instrType;
	}

	/**
	 * @param instrType the instrType to set
	 */
	public void setInstrType(String instrType) {
		this.instrType = instrType;
	}

	/**
	 * @return the addressOfS
	 */
	public String getAddressOfS() {
		return addressOfS;
	}

	/**
	 * @param sAddress the addressOfS to set
	 */
	public void setAddressOfS(String sAddress) {
		this.addressOfS = sAddress;
	}

	/**
	 * @return the manufacturer
	 */
	public String getManufacturer() {
		return manufacturer;
	}

	/**
	 * @param manufacturer the manufacturer to set
	 */
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	/**
	 * @return the supplier
	 */
	public String getSupplier() {
		return supplier;
	}

	/**
	 * @param supplier the supplier to set
	 */
	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}

	/**
	 * @return the communicationOfM
	 */
	public String getCommunicationOfM() {
		return communicationOfM;
	}

	/**
	 * @param mCommunication the communicationOfM to set
	 */
	public void setCommunicationOfM(String mCommunication) {
		this.communicationOfM = mCommunication;
	}

	/**
	 * @return the instrModel
	 */
	public String getInstrModel() {
		return instrModel;
	}

	/**
	 * @param instrModel the instrModel to set
	 */
	public void setInstrModel(String instrModel) {
		this.instrModel = instrModel;
	}

	/**
	 * @return the channel
	 */
	public List<Channel> getChannel() {
		return channel;
	}

	/**
	 * @param channel the channel to set
	 */
	public void setChannel(List<Channel> channel) {
		this.channel = channel;
	}
	
}
