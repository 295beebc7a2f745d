/*
 * Marker frame of type END, signalling that an event's data stream has finished.
 */
package cn.org.ralrivel.seis.evtformat;

import java.io.Serializable;

/**
 * 该类为一个地震事件的数据流传送完成标志.
 */
public final class RTEndFrame extends RTDataType implements Serializable
{
	static final long serialVersionUID = 5471103999536073602L;
  public RTEndFrame() {type = END;}
}
