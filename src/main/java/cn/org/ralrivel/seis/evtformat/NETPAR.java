/*
 * Serializable parameters for a set of stations observed together: fixed-size name (80 bytes) and
 * remark (120 bytes) buffers, station count and centre coordinates.
 */
package cn.org.ralrivel.seis.evtformat;

import java.io.Serializable;

/**
 * NETPAR用于描述一个协同观测集合的台网参数，它包括台网
* 名、集合的台站数、中心点的经、纬度坐标和其它一些备注信息。
*/
class NETPAR implements Serializable
{
	static final long serialVersionUID = -6714302415485151417L;
  public byte []NetName = new byte[80]; /* 此集合的台网名称 */
  public int stn_sum; /* 此集合包含台站数 */
  public float centlat; /* 台网的中心纬度 */
  public float centlon; /* 台网的中心经度 */
  public float centalt; /* 台网的中心高程 */
  public byte []remark = new byte[120]; /* 备注信息 */

  public NETPAR() {}
}
