/*
 * JPA entity that gathers what is stored for one station: a Blockette050 header, a list of
 * Blockette051 records, a list of Channel objects, one-to-one links to StationInfo, StationCorr
 * and StationSite, and two InstrDic dictionary entries. Apart from findChannel, which searches the
 * channel list by location and channel code, the methods only get or set fields. The two transient
 * long ids sit beside the InstrDic links, but nothing here copies them into those links.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.InstrDic;
import cn.org.ralrivel.jopens.entity.StationCorr;
import cn.org.ralrivel.jopens.entity.StationInfo;
import cn.org.ralrivel.jopens.entity.StationSite;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

@Entity
public class Station  implements Serializable{
 
	@Id @GeneratedValue(strategy=GenerationType.AUTO)
	private long id;
    @Column(length=16) 
	private String exchangeId;
	private int seqNumber;
	/**
	 * Cascade ALL means persisting, merging or removing the station does the same to its header
	 * and to the three linked info rows below.
	 */
	@OneToOne(cascade=CascadeType.ALL) 
	@JoinColumn(name="b050_id",nullable=true) 
	private Blockette050 blockette050;
    @OneToOne(cascade=CascadeType.ALL)
    @JoinColumn(name="StationInfo_id",nullable=true)
    private StationInfo stationInfo;
    @OneToOne(cascade=CascadeType.ALL)
    @JoinColumn(name="Station_corr_id", nullable=true)
    private StationCorr stationCorr;
    @OneToOne(cascade=CascadeType.ALL)
    @JoinColumn(name="Station_site_id",nullable=true)
    private StationSite stationSite;
	/**
	 * Both lists are owned through a Station_id foreign key on the child rows and load lazily.
	 * They start as empty lists rather than null.
	 */
	@OneToMany(cascade=CascadeType.ALL, fetch = FetchType.LAZY)
	@JoinColumn(name="Station_id",nullable=true) 
	private List<Blockette051> blockette051 = new ArrayList<Blockette051>();
	@OneToMany(cascade=CascadeType.ALL, fetch = FetchType.LAZY)
	@JoinColumn(name="Station_id",nullable=true) 
	private List<Channel> channel = new ArrayList<Channel>();
	
	/**
	 * Only REFRESH cascades, so these dictionary rows are not saved or deleted along with the
	 * station.
	 */
	@OneToOne(cascade={CascadeType.REFRESH}, fetch=FetchType.EAGER)
	@JoinColumn(name="Instrument_id",nullable=true)
	private InstrDic instrument;
	@OneToOne(cascade={CascadeType.REFRESH}, fetch=FetchType.EAGER)
	@JoinColumn(name="Datarecord_id",nullable=true)
	private InstrDic datarecord;
	/**
	 * Not persisted: these ids are held apart from the instrument and datarecord links and read 0
	 * again whenever the entity is reloaded.
	 */
	@Transient
	private long instrumentId;
	@Transient
	private long datarecordId;
	

	public List<Channel> getChannel()
	{
		return channel;
	}

	public List<Blockette051> getBlockette051()
	{
		return blockette051;
	}

	public Blockette050 getBlockette050()
	{
		return blockette050;
	}
	
	public void setBlockette050(Blockette050 blockette050)
	{
		this.blockette050 = blockette050;
	}

	public void setBlockette051(List<Blockette051> blockette051)
	{
		this.blockette051 = blockette051;
	}
	
	public void setChannel(List<Channel> channel)
	{
		this.channel = channel;
	}
	
	/**
	 * Scans the channels in list order and returns the first one whose Blockette052 location and
	 * channel codes both equal the arguments, or null when none does. Matching uses String.equals,
	 * so it is exact and case-sensitive, padding counts, and a null argument never matches. For
	 * example, with location "00" and chan "BHE", a channel whose codes are "00" and "BHZ" is
	 * skipped.
	 */
	public Channel findChannel(String location, String chan)
	{
		Iterator i = channel.iterator();
		while(i.hasNext())
		{
			Channel chn = (Channel)i.next();
			if(chn.getBlockette052().getLocation().equals(location))
			{
				if(chn.getBlockette052().getChannel().equals(chan))
				{
					return chn;
				}
			}
		}
		return null;
	}


	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

    public StationCorr getStationCorr()
    {
        return stationCorr;
    }

    public void setStationCorr( StationCorr stationCorr )
    {
        this.stationCorr = stationCorr;
    }
    
    public StationInfo getStationInfo()
    {
        return stationInfo;
    }
    
    public void setStationInfo( StationInfo stationInfo )
    {
        this.stationInfo = stationInfo;
    }

    public StationSite getStationSite()
    {
        return stationSite;
    }

    public void setStationSite( StationSite stationSite )
    {
        this.stationSite = stationSite;
    }

	/**
	 * @return the exchangeId
	 */
	public String getExchangeId() {
		return exchangeId;
	}

	/**
	 * @param exchangeId the exchangeId to set
	 */
	public void setExchangeId(String exchangeId) {
		this.exchangeId = exchangeId;
	}

	public int getSeqNumber() {
		return seqNumber;
	}

	public void setSeqNumber(int order) {
		this.seqNumber = order;
	}

	public InstrDic getDatarecord() {
		return datarecord;
	}

	public void setDatarecord(InstrDic datarecord) {
		this.datarecord = datarecord;
	}

	public InstrDic getInstrument() {
		return instrument;
	}

	public void setInstrument(InstrDic instrument) {
		this.instrument = instrument;
	}

	public long getDatarecordId() {
		return datarecordId;
	}

	public void setDatarecordId(long datarecordId) {
		this.datarecordId = datarecordId;
	}

	public long getInstrumentId() {
		return instrumentId;
	}

	public void setInstrumentId(long instrumentId) {
		this.instrumentId = instrumentId;
	} 
}
