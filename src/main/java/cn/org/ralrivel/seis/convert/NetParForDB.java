package cn.org.ralrivel.seis.convert;

public class NetParForDB implements Cloneable {
	/**
	 * Fixed 80-byte name field, followed by the station count and the network centre coordinates.
	 */
	public byte[] NetName = new byte[80]; // 台网名称
	public int stn_sum; // 台站数目
	public float centlat; // 中心纬度
	public float centlon; // 中心经度
	public float centalt; // 中心高程
}
