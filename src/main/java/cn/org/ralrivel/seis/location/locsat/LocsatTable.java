package cn.org.ralrivel.seis.location.locsat;

import cn.org.ralrivel.linalg.Distance;
import cn.org.ralrivel.seis.location.ComputedTravelTime;
import cn.org.ralrivel.seis.location.locsat.libloc.Ttcal0;

import org.apache.log4j.Logger;
import org.netlib.util.floatW;
import org.netlib.util.intW;

/**
 * LocSAT travel-time tables per phase, flattened to one-dimensional arrays so each phase can be
 * passed to Ttcal0 by offset.
 */
public class LocsatTable implements ComputedTravelTime {
	
	static Logger logger = Logger.getLogger(LocsatTable.class);
	public static final int MAXTBD = 181; // The maximum number of tt table grid points along an axis for a given ph.
	public static final int MAXTBZ = 20;
		
	public static String[] default_phases = { 
		"LQ", "LR", "Lg", "P", "PKP", "PP", "PcP", "Pg", "Pn", "Rg", 
		"S", "SKS", "SS", "ScS", "Sn", "Sg", "pP", "sP", "Pb", "Sb" };
	private String prefix;
	private String[] phases;
	private int num_phase_types;
	private int maxtbd = MAXTBD;
	private int maxtbz = MAXTBZ;
	private int[] ntbd; // the number of tt table grid points along a given axis for a given ph.
	private int[] ntbz;
	private float[] tbd; // the distance grid 
	private float[] tbz;
	private float[] tbtt; // the travel times

	/*
	 * setup traveltime tables. 
	 */
	public int setup_tttables (String prefix, String[] phases, int num_phase_types) 
	{

		this.prefix = prefix;
		this.phases = phases;
		this.num_phase_types = num_phase_types;
		ntbd = new int[num_phase_types];
		ntbz = new int[num_phase_types];
		float[][] tbd1 = new float[num_phase_types][maxtbd];
		float[][] tbz1 = new float[num_phase_types][maxtbz];
		// Sized to the maximum grid; each phase uses only its first ntbd and ntbz points.
		float[][][] tbtt1 = new float[num_phase_types][maxtbz][maxtbd];

		int ierr = LocSAT.rdtttab (this.prefix, this.phases, this.num_phase_types,
				maxtbd , maxtbz , 
				ntbd , ntbz , tbd1 , tbz1 , tbtt1);

		// Flattened layouts: tbd[k*maxtbd+i], tbz[k*maxtbz+j], tbtt[k*maxtbz*maxtbd + j*maxtbd +
		// i].
		tbd = new float[num_phase_types*maxtbd];
		tbz = new float[num_phase_types*maxtbz];
		tbtt = new float[num_phase_types*maxtbz*maxtbd];

		for(int k=0; k<num_phase_types; k++)
			for(int j=0; j<maxtbz; j++)
				tbz[k*maxtbz + j] = tbz1[k][j];
		tbz1 = null;

		for(int k=0; k<num_phase_types; k++)
			for(int i=0; i<maxtbd; i++)
				tbd[k*maxtbd + i] = tbd1[k][i];
		tbd1 = null;

		for(int k=0; k<num_phase_types; k++)
			for(int j=0; j<maxtbz; j++)
				for(int i=0; i<maxtbd; i++)
					tbtt[k*maxtbz*maxtbd + j*maxtbd + i] = 
						tbtt1[k][j][i];
		tbtt1 = null;
		
		// Reader codes 0, 1, 2 and other map to 0, 13, 14 and 15; tables are filled even on error.
		if (ierr == 0) {
			return 0;
		} else if (ierr == 1) {
			logger.warn("setup_tttables: Error opening travel-time tables");
			return 13;
		} else if (ierr == 2) {
			logger.warn("setup_tttables: Error reading travel-time tables: Unexpected E-O-F");
			return 14;
		} else {
			logger.warn("setup_tttables: Unknown error reading travel-time tables");
			return 15;
		}
	}

	/**
	 * find phase id relative to the phases array
	 * @param phase
	 * @return index in the phases array, or -1 if the phase is not supported
	 */
	private int find_phase(String phase) {
		int n=-1;
		for(int i=0; i<num_phase_types; i++) {
			if(phase.equals(phases[i])) {
				n=i;
				break;
			}
		}
		return n;
	}

	public double calTravelTime(double[] Src, double[] Stn, int phaseType) {
		double Delta = Distance.norm(Src,Stn,2);
		// The distance is passed on in km; the callee converts it at 111.19 km per degree,
		// e.g. 1923.587 km gives about 17.3 degrees.
		return calTravelTime(Src[2], Delta, phaseType);
	}
	
	public double calDelta(double depth, double time, int phaseType) {
		return calDelta(depth, time, getPhaseType(phaseType));
	}
	
	public double calTravelTime(double depth, double Delta, int phaseType) {
		return calTravelTime(depth, Delta, getPhaseType(phaseType));
	}
	
	/**
	 * Unlisted codes return an empty string, which no table phase matches, so the caller gets NaN.
	 */
	public String getPhaseType(int phaseType) {
		String pType="";
		if(phaseType==PN) pType="Pn";
		else if(phaseType==SN) pType="Sn";
		else if(phaseType==PG) pType="Pg";
		else if(phaseType==SG) pType="Sg";
		
		else if(phaseType==P) pType="P";
		else if(phaseType==S) pType="S";
		
		else if(phaseType==Pg1) pType="Pg1";
		else if(phaseType==Sg1) pType="Sg1";
		
		else if(phaseType==LG1) pType="LG1";
		else if(phaseType==LG2) pType="LG2";
		
		else if(phaseType==SG_PG) pType="Pg,Sg";
		else if(phaseType==SN_PN) pType="Pn,Sn";
		else if(phaseType==SG_PN) pType="Pn,Sg";
		else if(phaseType==S_P) pType="P,S";
		return pType;
	}
	
	public double calTravelTime(double[] Src, double[] Stn, String phaseType) {
		double Delta = Distance.norm(Src,Stn,2);
		return calTravelTime(Src[2], Delta, phaseType);
	}
	
	/**
	 * calculate travel time
	 * @param depth im km
	 * @param delta in km
	 * @param azi in degree
	 * @param pid phase type
	 * @return time in sec
	 */
	public double calTravelTime(double depth, float delta, float azi, int pid) {
		// Out-of-range phase ids give NaN instead of indexing past the tables.
		if(pid<0 || pid>=num_phase_types) return Double.NaN;
		
		floatW dcalx = new floatW(0.0f);
		double[] atx = new double[4];
		intW iterr = new intW(0);
		
		// Delta is converted from km to degrees with 111.19 km per degree on a 6371 km earth
		// radius.
		Ttcal0.ttcal0 (pid, (float)depth, 
				6371.0f, 
				delta/111.19f, 
				azi, 
				maxtbd , maxtbz , ntbd[pid], ntbz[pid], 
				tbd, pid*maxtbd, 
				tbz, pid*maxtbz, 
				tbtt, pid*maxtbz*maxtbd, 
				dcalx, atx, 0, iterr);
		
		if(iterr.val!=0) {
			return Double.NaN;
		}
		return dcalx.val;
	}
	
	/**
	 * calculate travel time
	 * @param depth in km
	 * @param Delta in km
	 * @param phaseType
	 * @return travel time
	 */
	public double calTravelTime(double depth, double Delta, String phaseType) {
		int pid = find_phase(phaseType);
		if(pid==-1) return Double.NaN;
		// Azimuth is fixed at zero.
		float azi = 0;
		return calTravelTime(depth, (float) Delta, azi, pid);
	}
	
	/**
	 * calculate epicentral distance
	 * @param depth in km
	 * @param time in sec
	 * @param phaseType
	 * @return distance in degrees
	 */
	public double calDelta(double depth, double time, String phaseType) {
		int pid = find_phase(phaseType);
		if(pid==-1) return Double.NaN;
		// Times before the first table entry cannot be inverted and give NaN.
		if(tbtt[pid*maxtbz*maxtbd]>time) return Double.NaN;
		
		// Scans adjacent grid distances for the first interval bracketing the time and
		// interpolates linearly; tc_1 > 0 skips empty table points.
		for(int i=1; i<ntbd[pid]; i++) {
			double tc_1 = calTravelTime(depth, tbd[pid*maxtbd+i-1]*111.19f, 0, pid);
			double tc = calTravelTime(depth, tbd[pid*maxtbd+i]*111.19f, 0, pid);
			
			if(tc>time && tc_1<=time && tc_1>0) {
				// E.g. times 200 and 210 s at 17 and 18 degrees with time 205 give 17.5 degrees.
				float tmp = (float) ((time-tc_1)/(tc-tc_1));
				float delta =  tbd[pid*maxtbd+i-1] + 
					tmp*(tbd[pid*maxtbd+i]-tbd[pid*maxtbd+i-1]);
				return delta;
			}
		}
		return Double.NaN;
	}
	
	public static void main(String[] args) {
		LocsatTable lst = new LocsatTable();
		lst.setup_tttables("/usr/local/jopens/RtsLoc/tables/tab", default_phases, default_phases.length);
		double tcalc = lst.calTravelTime(20, 1923.587, "Pn");
		System.out.println(tcalc);
		System.out.println(lst.calDelta(20, tcalc, "Pn"));
	}
}
