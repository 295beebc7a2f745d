/*
 * Declares travel-time and reverse distance lookups for seismic phases, each in an int-coded and a
 * String-named form, taking either source and station coordinate arrays or a depth with a
 * distance.
 */
package cn.org.ralrivel.seis.location;

public interface ComputedTravelTime 
{
	public final static int searchDelta = 0;
	public final static int	PN	=	1;
	public final static int SN	=	2;
	public final static int PG	=	3;
	public final static int SG	=	4;
	public final static int SG_PG = 5;
	public final static int SN_PN = 6;
	public final static int SG_PN = 7;
	public final static int P		= 8;
	public final static int S 	= 9;
	public final static int S_P	= 10;
	public final static int LG1 = 11;
	public final static int LG2 = 12;
	public final static int Pg1 = 13;
	public final static int Sg1 = 14;
	/**
	 * calcAll shares the value 0 with searchDelta, so the two codes cannot be told apart by value
	 * alone.
	 */
	public final static int calcAll = 0;
	public final static int calcOne = 1;

	public double calTravelTime(double[] Src,double[] Stn,int type);
	public double calTravelTime(double depth,double deta,int type);
	public double calDelta(double depth,double time,int phaseType);
	
    public double calTravelTime(double[] Src,double[] Stn,String phaseType);
    public double calTravelTime(double depth,double deta,String phaseType);
    public double calDelta(double depth,double time,String phaseType);
    
}
