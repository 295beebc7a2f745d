/*
 * Travel-time lookup over LocSAT tables, and setup_tttables must run before any calculation. That
 * method reads per-phase grids of distance, depth and time, then flattens them into strided
 * arrays. Times come from Ttcal0.ttcal0 on one phase's slice of those arrays, with kilometres
 * converted to degrees at 111.19 km per degree. calDelta inverts this by scanning the distance
 * nodes. A phase name resolves to its position in the phases array, and integer codes are first
 * mapped to names by getPhaseType.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.linalg.Distance;
import cn.org.ralrivel.seis.location.locsat.libloc.Ttcal0;

import org.apache.log4j.Logger;
import org.netlib.util.floatW;
import org.netlib.util.intW;

public class LocsatTable implements ComputedTravelTime
{
	static Logger logger = Logger.getLogger(LocsatTable.class);
	/**
	 * These are the per-phase capacities for distance and depth nodes, which also serve as the
	 * strides of the flattened arrays.
	 */
	public static final int MAXTBD = 181;
	public static final int MAXTBZ = 20;
	
	public static String[] default_phases = {"LQ", "LR", "Lg", "P", "PKP", "PP", "PcP", "Pg", "Pn", 
		"Rg", "S", "SKS", "SS", "ScS", "Sn", "Sg", "pP", "sP", "Pb", "Sb"};

	private String prefix;
	private String[] phases;
	private int num_phase_types;
	/**
	 * ntbd and ntbz hold how many distance and depth nodes each phase actually has.
	 */
	private int maxtbd=MAXTBD, 
			maxtbz=MAXTBZ, 
			ntbd[], ntbz[];
	private float[] tbd, tbz,
			tbtt;
	
	public LocsatTable()
	{
	}
	
	/**
	 * @param prefix "..../tables/tab" for example
	 * @param phases all phases
	 * @param num_phase_types phases.length
	 * @return error code:<br>
	 * 0: OK<br>
	 * 13: ERROR_OPENING_TABLES<br>
	 * 14: ERROR_READING_TABLES_EOF<br>
	 * 15: ERROR_READING_TABLES<br>
	 */
	public int setup_tttables(String prefix, String[] phases, int num_phase_types)
	{
		this.prefix = prefix;
		this.phases = phases;
		this.num_phase_types = num_phase_types;
		
		this.ntbd = new int[num_phase_types];
	    this.ntbz = new int[num_phase_types];
	    float[][] tbd1 = new float[num_phase_types][MAXTBD];
	    float[][] tbz1  = new float[num_phase_types][MAXTBZ];
	    float[][][] tbtt1 = new float[num_phase_types][MAXTBZ][MAXTBD];
	    // The flattening below runs before ierr is checked, so the arrays exist whatever code is
	    // returned.
	    int ierr = cn.org.ralrivel.seis.location.locsat.LocSAT.rdtttab(this.prefix, this.phases, this.num_phase_types, this.maxtbd, this.maxtbz, ntbd, ntbz, tbd1, tbz1, tbtt1);
	    this.tbd = new float[num_phase_types*MAXTBD];
	    this.tbz = new float[num_phase_types*MAXTBZ];
	    this.tbtt= new float[num_phase_types*MAXTBZ*MAXTBD];
	    for(int _k=0; _k<num_phase_types; _k++)
	    for(int _j=0; _j<MAXTBZ; _j++)
	    {
	    	this.tbz[_k*MAXTBZ+_j] = tbz1[_k][_j];
	    }
	    tbz1 = null;
	    for(int _k=0; _k<num_phase_types; _k++)
	    for(int _i=0; _i<MAXTBD; _i++)
	    {
	    	this.tbd[_k*MAXTBD+_i] = tbd1[_k][_i];
	    }
	    tbd1 = null;
	    for(int _k=0; _k<num_phase_types; _k++)
	    for(int _j=0; _j<MAXTBZ; _j++)
	    for(int _i=0; _i<MAXTBD; _i++)
	    {
	    	// Phase k, depth row j and distance column i sit at k*MAXTBZ*MAXTBD + j*MAXTBD + i.
	    	// This layout matches the slice offsets handed to ttcal0.
	    	this.tbtt[_k*MAXTBZ*MAXTBD + _j*MAXTBD + _i] = tbtt1[_k][_j][_i];
	    }
	    tbtt1 = null; 
	    if (ierr == 0)
	    {
	        return(0);
	    }
	    else if (ierr == 1)
	    {
	    	logger.warn("setup_tttables: Error opening travel-time tables");
	        return(13);
	    }
	    else if (ierr == 2)
	    {
	    	logger.warn("setup_tttables: Error reading travel-time tables: Unexpected E-O-F");
	        return(14);
	    }
	    else
	    {
	    	logger.warn("setup_tttables: Unknown error reading travel-time tables");
	        return(15);
	    }
	}
	/**
	 * Exact, case-sensitive linear search that returns the first match. It returns -1 when the
	 * name is absent, and also before setup, when num_phase_types is 0.
	 */
	private int find_phase(String phase)
	{
		int n=-1;
    	for(int i=0; i<num_phase_types; i++)
    	{
    		if(phase.equals(phases[i]))
    		{
    			n=i;
    			break;
    		}
    	}
    	return(n);
	}
	
	/**
	 * @param Src double[3], latitude, longitude and depth(km)
	 * @param Stn double[3], latitude, longitude and elevation(m)
	 * @param phaseType int
	 * @return travel time(sec)
	 */
	public double calTravelTime(double[] Src, double[] Stn, int phaseType)
	{
		double Delta
		=Distance.norm(Src, Stn, 2);

		// The great-circle distance is in kilometres, which the overload it calls takes directly.
		return(calTravelTime(Src[2], Delta, phaseType));
	}
	
	/**
	 * @param depth 深度(km)
	 * @param time 时间差(sec)
	 * @param phaseType int
	 * @return 距离(度)
	 */
	public double calDelta(double depth, double time, int phaseType)
	{
		// The name produced here must be one of the loaded phases. Codes mapping to names such as
		// "Pg,Sg" or "Pg1", which are absent from default_phases, therefore give NaN with the
		// default list.
		return(calDelta(depth, time, getPhaseType(phaseType)));
	}

	/**
	 * @param depth 深度(km)
	 * @param Delta 距离(km)
	 * @param phaseType int
	 * @return
	 */
	public double calTravelTime(double depth, double Delta, int phaseType)
	{
		return(calTravelTime(depth, Delta, getPhaseType(phaseType)));
	}
	
	/**
	 * @param phaseType int
	 * @return Pn, Sn, Pg, Sg, P, S ...
	 */
	public String getPhaseType(int phaseType)
	{
		// An unmatched code yields the empty string.
		String pType="";
		if(phaseType==PN) pType = "Pn";
		else if(phaseType==SN) pType = "Sn";
		else if(phaseType==PG) pType = "Pg";
		else if(phaseType==SG) pType = "Sg";
		else if(phaseType==P) pType = "P";
		else if(phaseType==S) pType = "S";
		else if(phaseType==Pg1) pType = "Pg1";
		else if(phaseType==Sg1) pType = "Sg1";
		else if(phaseType==LG1) pType = "LG1";
		else if(phaseType==LG2) pType = "LG2";
		
		else if(phaseType==SG_PG) pType = "Pg,Sg";
		else if(phaseType==SN_PN) pType = "Pn,Sn";
		else if(phaseType==SG_PN) pType = "Pn,Sg";
		else if(phaseType==S_P) pType = "P,S";
		return(pType);
	}
	
	/**
	 * @param Src double[3], latitude, longitude and depth(km)
	 * @param Stn double[3], latitude, longitude and elevation(m)
	 * @param phaseType
	 * @return
	 */
	public double calTravelTime(double[] Src, double[] Stn, String phaseType)
	{
		double Delta
		=Distance.norm(Src, Stn, 2);
		
		return(calTravelTime(Src[2], Delta, phaseType));
	}
	
	/**
	 * 
	 * @param depth
	 * @param delta km
	 * @param azi degree
	 * @param pid phase index
	 * @return
	 */
	public double calTravelTime(double depth, float delta, float azi, int pid)
	{
		// A phase index outside the loaded range gives NaN before any table access.
		if(pid<0 || pid>=num_phase_types) return(Double.NaN);

		floatW dcalx = new floatW(0.F);
		double[] atx = new double[4];
		intW iterr = new intW(0);
		// Passes Earth radius 6371 km, distance converted to degrees, and the offsets that select
		// this phase's slices. Any nonzero iterr becomes NaN.
		Ttcal0.ttcal0(pid, 
				(float)depth, 6371F, delta/111.19F, 
				azi, MAXTBD, MAXTBZ, ntbd[pid], ntbz[pid], 
				this.tbd, pid*MAXTBD, 
				this.tbz, pid*MAXTBZ, 
				this.tbtt, pid*MAXTBZ*MAXTBD, 
				dcalx, atx, 0, iterr);
		if(iterr.val!=0) return(Double.NaN);
		return(dcalx.val);
	}
	
	/**
	 * @param depth 深度(km)
	 * @param Delta 距离(km)
	 * @param phaseType phase name
	 * @return travel time(sec)
	 */
	public double calTravelTime(double depth, double Delta, String phaseType)
	{
		int pid= this.find_phase(phaseType);
		if(pid==-1) return(Double.NaN);
		
    	float azi = 0.F;
    	return(this.calTravelTime(depth, (float)Delta, azi, pid));
	}
	public double calDelta(double depth, double time, String phaseType)
	{
		int pid= this.find_phase(phaseType);
		if(pid==-1) return(Double.NaN);
		// If the time at the first depth row and first distance node already exceeds the target,
		// no distance can match. The loop then brackets the target between adjacent distance nodes
		// using times at the given depth, skipping non-positive lower times. It interpolates
		// linearly in degrees: with 100 s at 10° and 110 s at 11°, a time of 104 s gives 10.4°.
		if(this.tbtt[pid*MAXTBZ*MAXTBD]>time) return(Double.NaN);
		
		for(int i=1; i<ntbd[pid]; i++)
		{
			double tc_1 = this.calTravelTime(depth, tbd[pid*MAXTBD + i-1]*111.19F, 0.0F, pid);
			double tc = this.calTravelTime(depth, tbd[pid*MAXTBD + i]*111.19F, 0.0F, pid);
			if(tc>time && tc_1<=time && tc_1>0.)
			{
				float tmp = (float) ((time - tc_1)/(tc - tc_1));
				float delta = tbd[pid*MAXTBD + i-1] + tmp*(tbd[pid*MAXTBD +i]-tbd[pid*MAXTBD+i-1] );
				return(delta);
			}
		}
		return(Double.NaN);
	}
	
	public static void main(String[] args)
	{
		LocsatTable lst = new LocsatTable();
		// Round trip: computes the Pn time for 1923.587 km, then inverts it, and the second value
		// printed is in degrees.
		lst.setup_tttables("/usr/local/jopens/RtsLoc/tables/tab", LocsatTable.default_phases, LocsatTable.default_phases.length);
		double tcalc = lst.calTravelTime(20., 1923.587, "Pn");
		System.out.println(tcalc);
		System.out.println(lst.calDelta(20., tcalc, "Pn"));
	}

}
