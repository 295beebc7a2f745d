/*
 * Mutable holder for one station record, whose byte arrays have the fixed widths (20, 10, 12, 12,
 * 8) that ResFileForDB reads and writes in declaration order.
 */
package cn.org.ralrivel.seis.convert;

public class StnParForDB implements Cloneable {
	public int no;
	public byte[] name=new byte[20];
	public byte[] DASType=new byte[10];
	public short wlen;
	public float VLtd;
	public int samp;
	public int comp;
	
	public short TranMode;
	public byte[] TranIns=new byte[12];
	public short TimerMode;
	public byte[] ClkType=new byte[12];
	public float ClkErr;
	
	public float latitude;
	public float longitude;
	public float altitude;
	public float azimuth;
	public float incident;
	public short weight;
	public byte vmode;
	public byte ttable;
	public int oritype;
	
	public byte[] seismometer=new byte[8];
	public int SMMode;
	
	/**
	 * setResData fills these fields plus name, latitude, longitude and altitude; the other fields
	 * keep their Java defaults on that path.
	 */
	public int no1;
	public int state;
	public int omin;
	public float osec;
	public float ts_p;
	public float oref;
	public float x;
	public float y;
	
	public float odis;
	public float tdis;
	public float azimuth1;
	public float incident1;
	public float Ml;
	public float Md;
	public float Ms;
	public float Mb;
	public float mB;
	public float Mm;
}
