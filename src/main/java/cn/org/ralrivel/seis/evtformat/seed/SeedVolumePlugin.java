/*
 * Contract for plugins that supply data for a SEED volume: a caller sets a source, reads the
 * station index, pulls waveform records until null, and then cleans up. Implementations may ignore
 * the channel filter.
 */
package cn.org.ralrivel.seis.evtformat.seed;

import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.seis.ChannelLocator;

import edu.valrotra.miniseedutils.steim.MiniSeedRecord;

import java.util.List;

/**
 * 波形数据输出插件
 */
public interface SeedVolumePlugin {
	public boolean accept(ChannelLocator cl, double sampRate);
	//设置数据的源
	public void setSource(Object source, Object extra);
	//获得SEED文件的索引（必须先获取）
	public Dataless getDataless();
	//获取下一个波形记录Record
	public MiniSeedRecord getNextMiniSeedData();
	public List<MiniSeedRecord> getNextChannel();
	//清理所有的记录，可以在setSource 多次后调用
	public void cleanUpSource();
	/**
	 * 设置通道过滤，有的Plugin 没有起作用
	 * @param filter
	 */
	public void setChannelFilter(String filter);
	/**
	 * 设置预读时间
	 * @param preFetchSize
	 */
	public void setPreFetchSize(int preFetchSize);
}
