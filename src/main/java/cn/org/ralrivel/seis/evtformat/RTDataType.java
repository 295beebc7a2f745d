/*
 * Base class of streamed frames: type holds END (-1), AVAILABLE (0) or LOST (1), and subclass
 * constructors set it.
 */
package cn.org.ralrivel.seis.evtformat;

import java.io.Serializable;

/**
 * 该类描述数据结束标志帧类型及时间序列数据帧类型.
 */
public abstract class RTDataType implements Serializable
{
	static final long serialVersionUID = 8736193135896449230L;
  public final static int END = -1;
  public final static int  AVAILABLE = 0;
  public final static int LOST = 1;
  protected int type;
  public int getType() {return type;}
}
