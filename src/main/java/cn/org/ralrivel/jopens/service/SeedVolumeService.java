/*
 * Declares the persistence operations of the seed volume service. They cover events with their
 * catalogs, mags, picks, station amplitudes and magnitudes, unified ids and source parameters.
 * They also cover datalesses and seed configs, network info and replication, magnitude types,
 * ReirInfo, calibration and offline info, and waveform lookups. Waveforms can be looked up by
 * event, by time range, by network and station lists, or by channel locator. The exporters use one
 * instance as both station and waveform source, and SeedVolumeMgrService extends it.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.CaliInfo;
import cn.org.ralrivel.jopens.entity.CaliParam;
import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.ChannelLocator;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.Mag;
import cn.org.ralrivel.jopens.entity.MagType;
import cn.org.ralrivel.jopens.entity.NetworkInfo;
import cn.org.ralrivel.jopens.entity.OffLineInfo;
import cn.org.ralrivel.jopens.entity.Pick;
import cn.org.ralrivel.jopens.entity.ReirInfo;
import cn.org.ralrivel.jopens.entity.SeedConfig;
import cn.org.ralrivel.jopens.entity.Sourceparameter;
import cn.org.ralrivel.jopens.entity.StationAmplitude;
import cn.org.ralrivel.jopens.entity.StationMagnitude;
import cn.org.ralrivel.jopens.entity.UniEventId;
import cn.org.ralrivel.jopens.entity.Waveform;
import cn.org.ralrivel.jopens.entity.seed.Dataless;

import java.util.Date;
import java.util.List;

public interface SeedVolumeService {


	public void deleteCatalog(String eventid, String id);

	public Catalog findCatalog(String id);
	
	public List<Catalog> findCatalogByEventId(String id);


	Dataless findDatalessByEventId(String eventId);

	/**
	 * The management bean treats null as "no own network record". The continuous exporter uses the
	 * returned id as the network code in its hourly file names.
	 */
	NetworkInfo findNetworkInfoSelf();
	NetworkInfo findNetworkInfo(String id);
	void writeNetworkInfo(NetworkInfo networkInfo);



	/**
	 * The continuous exporter takes its station list from this dataless. clearStationAndEvent
	 * treats null as nothing to remove.
	 */
	Dataless findDefaultDataless();

	void deleteDataless(long datalessId);

	Dataless findDatalessById(long datalessId);

	long writeDataless(Dataless dl);

	/**
	 * The management bean's version returns the event with its dataless, catalogs' mags and
	 * phases, and waveform events already loaded.
	 */
	EventInfo readEventInfo(String eventId);

	EventInfo getTimeInfo(String eventId);

	EventInfo findEventInfo(String eventId);

	/**
	 * In the management bean an unknown id returns without error. The event's dataless is removed
	 * only when it is not the default one.
	 */
	void deleteEventInfo(String eventId, boolean bmeta);

	void deleteRtsEventInfo(int timeoutHours);

	void updateRtsEventInfo(String eventId, Date startTime, Date endTime);

	void updateEventInfo(EventInfo info);

	void writeEventInfo(EventInfo info);

	List<Waveform> getWaveform(String eventId);

	List<Waveform> getWaveform(String eventId, ChannelLocator locator);

	List<Waveform> getWaveform(Date startTime, Date endTime);

	List<Waveform> getWaveform(Date startTime, Date endTime, String[] networks,
			String[] stations);

	List<Waveform> getWaveform(Date startTime, Date endTime,
			ChannelLocator locator);


	int[] getWaveformChunkSize(String eventId, ChannelLocator locator);

	int[] getWaveformChunkSize(Date startTime, Date endTime,
			ChannelLocator locator);

	String findNewestEventId();

	ReirInfo writeReirInfo(ReirInfo info);

	ReirInfo readReirInfo(long id);

	List<ReirInfo> findReirInfo();

	List<ReirInfo> findReirInfo(String eventId);

	List<Catalog> findCatalog(EventInfo target, float maxOriginDiff,
			float maxLocDiff, float maxMagDiff);

	List<Catalog> findCatalogR(EventInfo target, float maxOriginDiff,
			float maxLocDiff, float maxMagDiff);
	/**
	 * The cascade flag changes nothing: the phases and mags of every match are loaded.
	 */
	List<Catalog> findCatalog(Catalog target, float maxOriginDiff,
			float maxLocDiff, float maxMagDiff, boolean cascade);


	MagType findMagTypeById(String id);

	void addMagType(MagType mt);

	void removeMagType(String id);

	void updateMagType(MagType mt);

	void writeUniEventId(UniEventId uniEventId);

	void updateUniEventId(String uniEventId, EventInfo eventInfo);

	SeedConfig findSeedConfig(long id);

	void deleteUniEventId(String uniEventId);

	void replaceCatalog(String eventInfoId, String origCatalogId, Catalog newCatalog);

	void writeCaliInfo(CaliInfo calibration);

	CaliInfo findCaliInfo(long id);

	void writeCaliParam(CaliParam param);

	void writeReplication(NetworkInfo info);
	void findClear();

	long findDatalessIdByEventId(String id);
	List<String> findCatalogSequenceName();

	void writeSourceParameter(String catalogId, Sourceparameter sp);

	OffLineInfo getOffLineInfo(String eventId);

	Dataless findDatalessByEventId(String eventId, boolean dlCascade,
			boolean scCascade);

	SeedConfig findSeedConfig(long id, boolean eagerStations);

	Dataless findDatalessById(long datalessId, boolean dlCascade,
			boolean scCascade);

	/**
	 * The event exporter calls this with the previous local day's midnight and that time plus 24
	 * h.
	 */
	List<EventInfo> findEventInfoList(Date startTime, Date endTime);

	Mag findMag(long magId);

	StationAmplitude findStationAmplitudeById(String id);

	StationMagnitude findStationMagnitudeById(String id);

	Pick findPickById(String id);

	void updateCatalog(String catalogId, List<StationMagnitude> stationMagnitudes);
}
