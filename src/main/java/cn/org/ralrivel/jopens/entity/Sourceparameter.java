/*
 * Maps each row to a serializable JPA entity holding one set of fitted source values for an event.
 * Because there is no @Table, the table name defaults to the entity name Sourceparameter. It links
 * one-to-one to a Catalog through Catalog_id and to an EventInfo through Event_id, both cascaded
 * on persist, merge and refresh. The fitted floats and station count sit next to a spectrum
 * picture held as a java.sql.Blob with its format string, the input text as a large object, and a
 * remark. The id is generated by the provider with the AUTO strategy.
 */
package cn.org.ralrivel.jopens.entity;

import java.io.Serializable;
import java.sql.Blob;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToOne;

@Entity
public class Sourceparameter implements Serializable {
	/**
	 * Fixed serialization version of 1; keep it unless earlier serialized instances may be
	 * dropped.
	 */
	private static final long serialVersionUID = 1L;

	// id
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;

	// catalog
	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH })
	@JoinColumn(name = "Catalog_id")
	private Catalog catalog;

	// event_info
	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH })
	@JoinColumn(name = "Event_id")
	private EventInfo eventInfo;

	// operator
	@Column(name = "Operator", length = 32)
	private String operator;

	// omg0
	@Column(name = "Omg0")
	private float omg0;

	// fc
	@Column(name = "Fc")
	private float fc;

	// m0
	@Column(name = "M0")
	private float m0;

	// stress_drop
	@Column(name = "Stress_drop")
	private float stressDrop;

	// radius
	@Column(name = "Radius")
	private float radius;

	// mw
	@Column(name = "Mw")
	private float mw;

	// omg0_err
	@Column(name = "Omg0_err")
	private float omg0Err;

	// sta_num
	@Column(name = "Sta_num")
	private int staNum;

	// gap
	@Column(name = "Gap")
	private float gap;

	// pic_format
	@Column(name = "Pic_format", length = 32)
	private String picFormat;

	// spec_pic
	@Column(name = "Spec_pic")
	private Blob specPic;

	// sourcepara_inp
	@Lob
	@Column(name = "Sourcepara_inp")
	private String sourceparaInp;

	// remark
	@Column(name = "Remark")
	private String remark;

	// getter and setter

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public float getOmg0() {
		return omg0;
	}

	public void setOmg0(float omg0) {
		// Set independently of omg0Err, so nothing keeps the value and its error consistent.
		this.omg0 = omg0;
	}

	/**
	 * A JDBC Blob is only guaranteed readable while the transaction that loaded it is open, so
	 * read its bytes before that transaction ends.
	 */
	public Blob getSpecPic() {
		return specPic;
	}

	public void setSpecPic(Blob specPic) {
		this.specPic = specPic;
	}

	public String getOperator() {
		return operator;
	}

	/**
	 * The Operator column allows up to 32 characters here, unlike the 20 allowed in the other
	 * entities' Operator columns.
	 */
	public void setOperator(String operator) {
		this.operator = operator;
	}

	public float getGap() {
		return gap;
	}

	public void setGap(float gap) {
		this.gap = gap;
	}

	public String getSourceparaInp() {
		return sourceparaInp;
	}

	public void setSourceparaInp(String sourceparaInp) {
		this.sourceparaInp = sourceparaInp;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getStaNum() {
		return staNum;
	}

	/**
	 * An int count stored as given; 0 is both the default and a possible stored value, so an unset
	 * count cannot be told apart from a real zero.
	 */
	public void setStaNum(int staNum) {
		this.staNum = staNum;
	}

	public float getFc() {
		return fc;
	}

	public void setFc(float fc) {
		this.fc = fc;
	}

	public float getOmg0Err() {
		return omg0Err;
	}

	public void setOmg0Err(float omg0Err) {
		this.omg0Err = omg0Err;
	}

	public float getStressDrop() {
		return stressDrop;
	}

	public void setStressDrop(float stressDrop) {
		this.stressDrop = stressDrop;
	}

	public float getMw() {
		return mw;
	}

	public void setMw(float mw) {
		this.mw = mw;
	}

	public String getPicFormat() {
		return picFormat;
	}

	public void setPicFormat(String picFormat) {
		this.picFormat = picFormat;
	}

	public float getM0() {
		return m0;
	}

	public void setM0(float m0) {
		this.m0 = m0;
	}

	/**
	 * Catalog is cascaded for persist, merge and refresh only, so removing this record keeps the linked Catalog row.
	 * That row may also be referenced by other entities such as ReirInfo.
	 */
	public Catalog getCatalog() {
		return catalog;
	}

	/**
	 * The REFRESH cascade also means that refreshing this record reloads the linked Catalog,
	 * discarding any unflushed changes made to that Catalog.
	 */
	public void setCatalog(Catalog catalog) {
		this.catalog = catalog;
	}

	/**
	 * This side owns the link, so the Event_id foreign key lives in this entity's table and
	 * changes when a different EventInfo is set and flushed.
	 */
	public EventInfo getEventInfo() {
		return eventInfo;
	}

	/**
	 * EventInfo is also cascaded for persist, merge and refresh. Persisting or merging this record does the
	 * same to the linked EventInfo; removing it does not.
	 */
	public void setEventInfo(EventInfo eventInfo) {
		this.eventInfo = eventInfo;
	}

}
