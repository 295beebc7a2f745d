/*
 * Persists one waveform delay record as a row of Delay_waveform: the channel it belongs to, the
 * moment it was taken, when it was saved and the delay in seconds. The copy constructor builds a
 * duplicate whose embedded locator is a separate object, so edits to the copy's locator do not
 * reach the source.
 */
package cn.org.ralrivel.jopens.entity;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.apache.commons.beanutils.BeanUtils;

@Entity
@Table(name="Delay_waveform")
public class DelayStatus {
	/**
	 * The value is generated on insert; a new instance holds 0 until then because the field is a
	 * primitive long.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;
	/**
	 * The locator's own columns are stored inline in this table's row, not in a table of their
	 * own.
	 */
	@Embedded
	private ChannelLocator channelLocator;
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "Action_time")
	private Date actionTime;
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "Save_time")
	private Date saveTime;
	@Column(name = "Delay_second")
	private float delaySecond;
	
	/* 构造函数 */
	public DelayStatus() {
		super();
	}
	
	/* 克隆构造函数 */
	public DelayStatus(DelayStatus obj) {
		super();
		this.id = obj.id;
		// A fresh locator is filled from the source's through name-matched bean properties, so the
		// two never share one instance.
		this.channelLocator = new ChannelLocator();
		try {
			BeanUtils.copyProperties(this.channelLocator, obj.channelLocator);
		} catch (IllegalAccessException e) {
			// A copy failure is only printed; construction goes on and the locator keeps whatever
			// properties were copied before it.
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		try {
			BeanUtils.copyProperties(this.channelLocator, obj.channelLocator);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}		
		// Date is mutable and assigned by reference, so the copy and the source share one
		// actionTime object.
		this.actionTime = obj.actionTime;
		this.delaySecond = obj.delaySecond;		
	}

	public Date getActionTime() {
		return actionTime;
	}

	public void setActionTime(Date actionTime) {
		this.actionTime = actionTime;
	}

	public float getDelaySecond() {
		return delaySecond;
	}

	public void setDelaySecond(float delaySecond) {
		this.delaySecond = delaySecond;
	}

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
	 * @return the saveTime
	 */
	public Date getSaveTime() {
		return saveTime;
	}

	/**
	 * @param saveTime the saveTime to set
	 */
	public void setSaveTime(Date saveTime) {
		this.saveTime = saveTime;
	}
}
