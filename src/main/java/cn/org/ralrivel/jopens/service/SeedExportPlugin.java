package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.ChannelLocator;
import cn.org.ralrivel.jopens.entity.Waveform;
import cn.org.ralrivel.jopens.entity.seed.Dataless;

import java.util.Date;
import java.util.List;

public interface SeedExportPlugin {

	/**
	 * 根据事件编号查询元数据，eventId 为 null 时返回默认元数据
	 * 
	 * @param eventId
	 * @param startTime
	 * @param endTime
	 * 
	 * @return 元数据
	 */
	Dataless getDataless(String eventId, Date startTime, Date endTime);

	List<Waveform> getWaveform(ChannelLocator locator);

	/**
	 * 该台网下，每db分块保存波形数据,计算出分块大小
	 * 
	 * @param locator
	 *            通道定位
	 * @return 分块大小
	 */
	int getWaveformChunkSize(ChannelLocator locator);

	/**
	 * 获得一条波形数据的byte 数
	 */
	int getWaveformRecordLength();

	void setFilter(String[] networkFilter, String[] stationFilter);

	/**
	 * Takes the same event id and time range as getDataless.
	 */
	void process(String eventId, Date startTime, Date endTime);

	void clear();

}
