/*
 * Maps one row of the Lost_waveform table: a gap in a waveform channel. The gap is given by the
 * embedded channel codes, a start time split into a Date and a separate integer fraction, and a
 * duration in seconds. Instances come from the no-argument constructor, from a copy constructor,
 * or from a constructor that builds the ChannelLocator out of four codes.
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
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 丢失波形信息.
 */
@Entity
@Table(name = "Lost_waveform")
public class LostWaveform implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 主键 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;

	/**
	 * 波形通道编码
	 */
	@Embedded
	private ChannelLocator channelLocator;

	/** 波形起始时间 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "Start_time")
	private Date startTime;

	/** 起始时间小数部分 */
	@Column(name = "Start_time_frac")
	private int startTimeFrac;

	/** 波形持续秒数 */
	@Column(name = "Dura_secs")
	private float duraSecs;

	/**
	 * JPA needs this no-argument constructor to build instances when it loads rows.
	 */
	public LostWaveform() {
	}

	/**
	 * 拷贝构造方法
	 */
	public LostWaveform(LostWaveform lst) {
		// The copy is shallow: the new object shares the same ChannelLocator and Date instances as
		// lst, so mutating either object through one entity shows through the other; a null lst
		// throws NullPointerException.
		this.id = lst.id;
		this.channelLocator = lst.channelLocator;
		this.startTime = lst.startTime;
		this.startTimeFrac = lst.startTimeFrac;
		this.duraSecs = lst.duraSecs;
	}

	public LostWaveform(long id, String netCode, String staCode,
			String locId, String chnCode, Date startTime, int startTimeFrac,
			float duraSecs) {
		super();
		this.id = id;
		// Builds a fresh ChannelLocator from the four codes in the order net, station, location,
		// channel.
		this.channelLocator = new ChannelLocator(netCode, staCode,
				locId, chnCode);
		this.startTime = startTime;
		this.startTimeFrac = startTimeFrac;
		this.duraSecs = duraSecs;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public float getDuraSecs() {
		return duraSecs;
	}

	public void setDuraSecs(float duraSecs) {
		this.duraSecs = duraSecs;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public int getStartTimeFrac() {
		return startTimeFrac;
	}

	public void setStartTimeFrac(int startTimeFrac) {
		this.startTimeFrac = startTimeFrac;
	}

	public ChannelLocator getChannelLocator() {
		return channelLocator;
	}

	public void setChannelLocator(ChannelLocator channelLocator) {
		this.channelLocator = channelLocator;
	}

}
