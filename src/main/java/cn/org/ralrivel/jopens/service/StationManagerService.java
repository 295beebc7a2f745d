/*
 * Declares the station-metadata operations that a separate station manager supplies. It covers
 * stations and their info, site, correction and instrument records, channels, responses,
 * instrument dictionary entries, SEED dictionary blockettes 030 to 034, response blockettes 053 to
 * 061 and network info. Most record kinds are found, added, removed and updated by a numeric id.
 * Network info uses a String id, and stations can also be found by exchange id.
 * StationSyncServiceBean in this document gets an implementation from a Spring bean factory under
 * the name stationManagerService and pushes local stations and network info through it.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.InstrDic;
import cn.org.ralrivel.jopens.entity.InstruManage;
import cn.org.ralrivel.jopens.entity.NetworkInfo;
import cn.org.ralrivel.jopens.entity.SeedConfig;
import cn.org.ralrivel.jopens.entity.StationCorr;
import cn.org.ralrivel.jopens.entity.StationInfo;
import cn.org.ralrivel.jopens.entity.StationSite;
import cn.org.ralrivel.jopens.entity.seed.Blockette030;
import cn.org.ralrivel.jopens.entity.seed.Blockette031;
import cn.org.ralrivel.jopens.entity.seed.Blockette032;
import cn.org.ralrivel.jopens.entity.seed.Blockette033;
import cn.org.ralrivel.jopens.entity.seed.Blockette034;
import cn.org.ralrivel.jopens.entity.seed.Blockette053;
import cn.org.ralrivel.jopens.entity.seed.Blockette054;
import cn.org.ralrivel.jopens.entity.seed.Blockette057;
import cn.org.ralrivel.jopens.entity.seed.Blockette058;
import cn.org.ralrivel.jopens.entity.seed.Blockette059;
import cn.org.ralrivel.jopens.entity.seed.Blockette061;
import cn.org.ralrivel.jopens.entity.seed.Channel;
import cn.org.ralrivel.jopens.entity.seed.Response;
import cn.org.ralrivel.jopens.entity.seed.Station;

import java.util.Collection;

public interface StationManagerService 
{
	public void updateAllStation();	
	
	/**
	 * Seed configuration is read either by id or as the newest entry, and written back through
	 * updateSeedConfig.
	 */
	public SeedConfig findSeedConifgById(long id);
	
	public SeedConfig findNewestSeedConifg();
	
	/**
	 * findNetworkInfoSelf takes no key, unlike findNetworkInfoById, so the implementation alone
	 * decides which record it returns.
	 */
	public NetworkInfo findNetworkInfoSelf();
	
	public void updateSeedConfig(SeedConfig conf);

	public void initStationInfo();
	
	public Station findStationById(long id);
	
	/**
	 * Looks a station up by the string that StationSyncServiceBean matches against
	 * Station.exchangeId. That caller reads a null result as no such station and then calls
	 * addStation instead of updateStation.
	 */
	public Station findStationByEId(String eid);
	
	public Collection<Station> findAllStation();
	
	/**
	 * From StationSyncServiceBean, addStation receives a station graph whose ids have all been set
	 * to 0. Its unit and network references point at records that this service returned.
	 */
	public void addStation(Station station);
	
	public void removeStation(long id);
	
	/**
	 * From StationSyncServiceBean, updateStation receives a graph whose ids were copied back from
	 * an earlier findStationByEId result. They are paired channel by channel and response by
	 * response in list order.
	 */
	public void updateStation(Station station);

	public StationInfo findStationInfoById(long id);

	public StationSite findStationSiteById(long id);
	
	public void addStationSite(StationSite site);
	
	public void removeStationSite(long id);
	
	public void updateStationSite(StationSite site);

	public StationCorr findStationCorrById(long id);
	
	public void addStationCorr(StationCorr corr);
	
	public void removeStationCorr(long id);
	
	public void updateStationCorr(StationCorr corr);
	
	public InstruManage findInstruManageById(long id);
	
	public void addInstruManage(InstruManage instru);
	
	public void removeInstruManage(long id);
	
	public void updateInstruManage(InstruManage instru);
	
	public Channel findChannelById(long id);

	public void addChannel(Channel channel);
	
	public void removeChannel(long id);
	
	public void updateChannel(Channel channel);
	
	/**
	 * Instrument dictionary entries can be found by numeric id or by name.
	 */
	public InstrDic findInstrDicById(long id);

	public InstrDic findInstrDicByName(String name);

	public Collection<InstrDic> findAllInstrDic();
	

	public void addInstrDic(InstrDic ins);
	
	public void removeInstrDic(long id);

	/**
	 * Takes both an instrument id and a channel id, so it acts on one instrument-channel pairing
	 * rather than on either record alone.
	 */
	public void removeInstrumentChannel(long instrumentId, long channelId);
	
	public void updateInstrDic(InstrDic ins);
	
	public Blockette030 findBlockette030ById(long id);
	
	/**
	 * Blockettes 030 to 034 can be fetched by an int lookup code as well as by their numeric id.
	 */
	public Blockette030 findBlockette030ByLookupCode(int lookupCode);

	public Collection<Blockette030> findAllBlockette030();
	
	public void addBlockette030(Blockette030 blockette);

	public void removeBlockette030(long id);

	public void updateBlockette030(Blockette030 blockette);
	
	public Blockette031 findBlockette031ById(long id);
	
	public Blockette031 findBlockette031ByLookupCode(int lookupCode);

	public Collection<Blockette031> findAllBlockette031();
	
	public void addBlockette031(Blockette031 blockette);

	public void removeBlockette031(long id);

	public void updateBlockette031(Blockette031 blockette);

	public Blockette032 findBlockette032ById(long id);
	
	public Blockette032 findBlockette032ByLookupCode(int lookupCode);

	public Collection<Blockette032> findAllBlockette032();
	
	public void addBlockette032(Blockette032 blockette);

	public void removeBlockette032(long id);

	public void updateBlockette032(Blockette032 blockette);
	
	public Blockette033 findBlockette033ById(long id);
	
	public Blockette033 findBlockette033ByLookupCode(int lookupCode);

	public Collection<Blockette033> findAllBlockette033();
	
	public void addBlockette033(Blockette033 blockette);

	public void removeBlockette033(long id);

	public void updateBlockette033(Blockette033 blockette);
	
	public Blockette034 findBlockette034ById(long id);
	
	/**
	 * StationSyncServiceBean uses this to map each unit reference in an uploaded station onto this
	 * service's own unit record, matched by unit name.
	 */
	public Blockette034 findBlockette034ByName(String name);
	
	public Blockette034 findBlockette034ByLookupCode(int lookupCode);

	public Collection<Blockette034> findAllBlockette034();
	
	public void addBlockette034(Blockette034 blockette);

	public void removeBlockette034(long id);
	
	public void updateBlockette034(Blockette034 blockette);	
	
	/**
	 * Network info is the one record kind here keyed by a String, in find, remove and the sync
	 * bean's lookups.
	 */
	public NetworkInfo findNetworkInfoById(String id);
	
	public Collection<NetworkInfo> findAllNetworkInfo();

	public void addNetworkInfo(NetworkInfo info);
	
	public void removeNetworkInfo(String nid);
	
	/**
	 * StationSyncServiceBean calls this both for a record it found and for a new NetworkInfo it
	 * built, so it receives either.
	 */
	public void updateNetworkInfo(NetworkInfo info);
	
	public Response findResponseById(long id);
	
	/**
	 * Responses are added and removed under a channel id (cid) as well as the response. Most other
	 * add and remove calls take the record or its id alone.
	 */
	public void addResponse(long cid, Response rsp);	
	
	public void removeResponse(long cid, long rspid);	
	
	public void updateResponse(Response rsp);
	
	/**
	 * mode is "add" or "delete"; block names the blockette, e.g. "b053".
	 */
	public void modifyResponseBlockette(long rspId, String mode, String block);
	
	/**
	 * Response blockettes 053 to 061 have find and update here but no add or remove; adding and
	 * deleting them on a response goes through modifyResponseBlockette by name.
	 */
	public Blockette053 findBlockette053ById(long id);
	
	public void updateBlockette053(Blockette053 blockette);
	
	public Blockette054 findBlockette054ById(long id);
	
	public void updateBlockette054(Blockette054 blockette);
	
	public Blockette057 findBlockette057ById(long id);
	
	public void updateBlockette057(Blockette057 blockette);
	
	public Blockette058 findBlockette058ById(long id);
	
	public void updateBlockette058(Blockette058 blockette);
	
	public Blockette059 findBlockette059ById(long id);
	
	public void updateBlockette059(Blockette059 blockette);
	
	public Blockette061 findBlockette061ById(long id);

	public void updateBlockette061(Blockette061 blockette);

	/**
	 * These three removals take only an id; no find, add or update is declared for those records.
	 */
	public void removeComplexError(long id);
	
	public void removeCoeff(long id);
	
	public void removeCorner(long id);
}
