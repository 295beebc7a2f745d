/*
 * Frame of integer samples with its arrival time and encoding flag; new frames are typed
 * AVAILABLE.
 */
package cn.org.ralrivel.seis.evtformat;

import java.io.Serializable;
import java.util.Date;

/**
 * 该类为通讯模块中有关时间序列中的一帧时间序列的描述.
 */
public final class RTDataFrame extends RTDataType implements Serializable
{
	static final long serialVersionUID = 904118224223481584L;
  private Date arrivalTime;
  private int samples;
  private int[] dataFrame;
	private int flag;   /* 波形编码状态标志 */

  public RTDataFrame() {type = AVAILABLE;}
  public Date getArrivalTime() {return arrivalTime;}
  public void setArrivalTime(Date ArrivalTime) {this.arrivalTime = ArrivalTime;}
  public int getSamples() {return samples;}
  public void setSamples(int Samples) {this.samples = Samples;}
  public int[] getDataFrame() {return dataFrame;}
  /**
   * Keeps the given array and resets samples to its length, overriding any earlier setSamples
   * value; a null array throws NullPointerException.
   */
  public void setDataFrame(int[] DataFrame)
  {
    this.dataFrame = DataFrame;
    this.samples = dataFrame.length;
  }
  /** Wave编码状态标志. */
	public void setFlag(int newFlag) { flag = newFlag; }
  public int getFlag() { return flag; }
}
