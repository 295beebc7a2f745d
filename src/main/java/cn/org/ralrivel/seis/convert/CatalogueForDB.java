/*
 * Holds one event's catalogue record as public fields: fixed-length byte arrays for text, plus
 * origin date and time parts, location, several magnitudes, accuracies, station and phase counts,
 * and single-byte flags.
 */
package cn.org.ralrivel.seis.convert;

public class CatalogueForDB implements Cloneable {
	public int locnum;
	/**
	 * Text fields have fixed capacities set here: 28, 32, 80, 16, 16 and 1024 bytes.
	 */
	public byte[] name = new byte[28];
	public int srcnum;
	public byte[] datasrc = new byte[32];

	public byte[] NetName = new byte[80];

	public int stn_sum;

	public float centlat;
	public float centlon;
	public float centalt;

	public int year;
	public int mon;
	public int day;
	public int hour;
	public int min;
	public float sec;
	public long otime;

	public float lat;
	public float lon;
	public float depth;
	public float delta;
	public float azimuth;
	public float x;
	public float y;
	public int wx;
	public int wy;

	public float Ml;
	public float Md;
	public float Ms;
	public float Mb;
	public float mB;
	public float Mm;

	public float residual;
	public float epic_accu;
	public float depth_accu;
	public int sum_stn;
	public int loc_stn;
	public int sum_pha;
	public int loc_pha;

	public byte qua_loc;
	public byte qua_dis;
	public byte lev_loc;
	public byte reserved;

	public byte[] Operator = new byte[16];

	public int EqType;

	public byte[] LocPrg = new byte[16];
	public byte[] remark = new byte[1024];
}
