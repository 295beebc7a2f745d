/*
 * Holds one channel's identity codes (network, station, auxiliary id, channel), type labels,
 * location, sample rate, orientation angles and component number as plain fields with getters and
 * setters. RTOneChannelData forwards its station accessors to an instance of this class.
 */
package cn.org.ralrivel.seis.evtformat;

import java.io.Serializable;

/**
 * 台站的数据描述信息，包括台站标识信息和台站的其他信息（位置等）
 */
public class RTStationInfo implements Serializable {
	static final long serialVersionUID = -4148456445080641231L;

  private String networkCode;
  private String stationCode;
  /**
   * Defaults to an empty string rather than null, so a channel locator built before setAuxId still
   * gets a non-null aux id.
   */
  private String auxId = "";
  private String channelCode;
  private String stationType;
  /**
   * The coordinate system is WGS-84 until setCoordSys replaces it.
   */
  private String coordSys = "WGS-84";
  private String instrumentType;
  /**
   * Null until setStationLocation is called; RTOneChannelData.compareTo dereferences it in the
   * distance, azimuth, residual and latitude/longitude sort modes.
   */
  private Location stationlocation;
  /**
   * Zero until set; RTOneChannelData.add uses it to turn time offsets into sample indexes and to
   * accept or reject records.
   */
  private double sampleRate;

  /**
   * 水平方向，以正北为0度，顺时针方向0～360度
   */
  private double HAng;

  /**
   * 垂直方向0~360度，上负下正
   */
  private double VAng;
  private int channelComp;

  public RTStationInfo() {
  }

  public String getNetworkCode() {
    return networkCode;
  }

  public String getStationCode() {
    return stationCode;
  }

  public String getAuxId() {
    return auxId;
  }

  public String getStationType() {
    return stationType;
  }

  public String getChannelCode() {
    return channelCode;
  }

  public Location getStationLocation() {
    return stationlocation;
  }

  public String getCoordSys() {
    return coordSys;
  }

  public String getInstrumentType() {
    return instrumentType;
  }

  public double getHAng() {
    return HAng;
  }

  public double getVAng() {
    return VAng;
  }

  public void setAuxId(String newAuxId) {
    auxId = newAuxId;
  }

  public void setChannelCode(String newChannelCode) {
    channelCode = newChannelCode;
  }

  public void setCoordSys(String newCoordSys) {
    coordSys = newCoordSys;
  }

  public void setHAng(double newHAng) {
    HAng = newHAng;
  }

  public void setInstrumentType(String newInstrumentType) {
    instrumentType = newInstrumentType;
  }

  public void setNetworkCode(String newNetworkCode) {
    networkCode = newNetworkCode;
  }

  public void setStationLocation(Location newStationlocation) {
    stationlocation=newStationlocation;
  }

  public void setStationCode(String newStationCode) {
    stationCode = newStationCode;
  }

  public void setStationType(String newStationType) {
    stationType = newStationType;
  }

  public void setVAng(double newVAng) {
    VAng = newVAng;
  }

  public void setSampleRate(double newSampleRate) {
    sampleRate = newSampleRate;
  }

  public double getSampleRate() {
    return sampleRate;
  }

  public void setChannelComp(int newChannelComp) {
    channelComp = newChannelComp;
  }

  public int getChannelComp() {
    return channelComp;
  }
}
