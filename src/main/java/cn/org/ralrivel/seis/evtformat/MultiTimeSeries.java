package cn.org.ralrivel.seis.evtformat;

import JSci.maths.Complex;

import cn.org.ralrivel.seis.ChannelLocator;

import edu.valrotra.miniseedutils.steim.MiniSeedRecordDouble;

import java.util.Date;

/**
 * 多台站时间序列接口.
 */
public interface MultiTimeSeries
{
  /**
	 * 获取第index(从0开始)个台站的奇异事时间序列数据.
	 * @param index int
	 * @return 台站的奇异事时间序列波形数据,浮点型.
	 */
  public double[] getSampData(int index);
  /**
   * Sample count of the station at this zero-based index.
   */
  public int getSamples(int index);
  /**
   * Arrival time of the first sample for the station at this index.
   */
  public Date getArrivalTime(int index);

	/**
	 * 设置第index(从0开始)个台站的奇异事时间序列数据.
	 * @param index int
	 * @param sampData double[]
	 */
  public void setSampData(int index, double[] sampData);
  /**
   * Sets the first-sample time for the station at this index.
   */
  public void setArrivalTime(int index, Date ArrivalTime);

	/**
	 * 获取第index(从0开始)个台站的台网编码。
	 * @return String
	 */
  public String getNetworkCode(int index);
	/**
	 * 获取第index(从0开始)个台站的台站编码.
	 * @return String
	 */
	public String getStationCode(int index);
	/**
	 * 获取第index(从0开始)个台站的辅助编码.
	 * @return String
	 */
	public String getAuxId(int index);
	/**
	 * 获取第index(从0开始)个台站的台站通道分量名称.
	 * @return String
	 */
  public String getChannelCode(int index);
  /**
   * Channel locator combining the codes of the station at this index.
   */
  public ChannelLocator getChannelLocator(int index);
	/**
	 * 获取第index(从0开始)个台站的台站类型型.
	 * @return String
	 */
  public String getStationType(int index);
  /**
	 * 获取第index(从0开始)个台站的台站通道数据分量名称.
	 * @return int
	 */
  public int getChannelComp(int index);
	/**
	 * 获取第index(从0开始)个台站的台站所在的经纬度位置.
	 * @return Location
	 */
	public Location getStationLocation(int index);
	/**
	 * 获取第index(从0开始)个台站的坐标系统类型.
	 * @return String
	 */
	public String getCoordSys(int index);
	/**
	 * 获取第index(从0开始)个台站的仪器类型.
	 * @return String
	 */
	public String getInstrumentType(int index);
	/**
	 * 获取第index(从0开始)个台站的方位角.
	 * @return double
	 */
	public double getHAng(int index);
	/**
	 * 获取第index(从0开始)个台站的俯仰角.
	 * @return double
	 */
	public double getVAng(int index);
	/**
	 * 获取第index(从0开始)个台站的采样率.
	 * @return double
	 */
	public double getSampleRate(int index);

  /**
   * 设置第index(从0开始)个台站的台网编码。
   * @param NetworkCode String
   */
  public void setNetworkCode(int index, String NetworkCode);
	/**
	 * 设置第index(从0开始)个台站的台站编码.
	 * @param StationCode String
	 */
  public void setStationCode(int index, String StationCode);
  /**
   * 设置第index(从0开始)个台站的台站类型.
   * @param StationType String
   */
  public void setStationType(int index, String StationType);
  /**
	 * 设置第index(从0开始)个台站的辅助编码.
	 * @param AuxId String
	 */
  public void setAuxId(int index, String AuxId);
  /**
	 * 设置第index(从0开始)个台站的分量.
	 * @param ChannelComp int
	 */
  public void setChannelComp(int index, int ChannelComp);
	/**
	 * 设置第index(从0开始)个台站的台站通道分量名称.
	 * @param ChannelCode String
	 */
  public void setChannelCode(int index, String ChannelCode);
  /**
	 * 设置第index(从0开始)个台站的仪器类型.
	 * @param InstrumentType String
	 */
  public void setInstrumentType(int index, String InstrumentType);
	/**
	 * 设置第index(从0开始)个台站的台站所在的经纬度位置.
	 * @param stationLocation Location
	 */
  public void setStationLocation(int index, Location stationLocation);
  /**
	 * 设置第index(从0开始)个台站的坐标系统类型.
	 * @param CoordSys String
	 */
  public void setCoordSys(int index, String CoordSys);
  /**
	 * 设置第index(从0开始)个台站的方位角.
	 * @param HAng double
	 */
  public void setHAng(int index, double HAng);
  /**
	 * 设置第index(从0开始)个台站的俯仰角.
	 * @param VAng double
	 */
  public void setVAng(int index, double VAng);
  /**
	 * 设置第index(从0开始)个台站的采样率.
	 * @param SampleRate double
	 */
  public void setSampleRate(int index, double SampleRate);

  /**
   * The response getters below describe the instrument response of the station at this index.
   */
  public double getCalibFactor(int index);
  public double getCalper(int index);
  public double getScaleFactor(int index);
  /**
   * Zeros of the pole-zero response; getZeroNum gives their count.
   */
  public Complex[] getZero(int index);
  /**
   * Poles of the pole-zero response; getPoleNum gives their count.
   */
  public Complex[] getPole(int index);
  public int getZeroNum(int index);
  public int getPoleNum(int index);
  /**
   * Code of the source format the station data came from.
   */
  public int getOriginalType(int index);

  /**
   * The response setters below mirror the getters above for the same index.
   */
  public void setCalibFactor(int index, double calibFactor);
  public void setCalper(int index, double calper);
  public void setScaleFactor(int index, double scaleFactor);
  public void setZero(int index, Complex[] zero);
  public void setPole(int index, Complex[] pole);
  public void setOriginalType(int index, int originalType);

  /**
   * 添加到台站通道的时间序列.
   * @param index int
   * @param arrivalTime Date
   * @param data MiniSeedRecordDouble
   */
  public boolean add(int index, Date arrivalTime, MiniSeedRecordDouble data);
}
