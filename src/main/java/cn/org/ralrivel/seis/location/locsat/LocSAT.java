package cn.org.ralrivel.seis.location.locsat;

import cn.org.ralrivel.seis.location.locsat.libloc.Locsat0;
import cn.org.ralrivel.seis.regions.RegionsFE;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.log4j.Logger;
import org.netlib.util.floatW;
import org.netlib.util.intW;

/**
 * Entry point and state holder for the LocSAT locator. An instance caches one site list and one
 * set of travel-time tables between calls to locate_event, so it carries state from one event to
 * the next.
 */
public class LocSAT {
	static Logger logger = Logger.getLogger(LocSAT.class);

	/**
	 * These codes match indices into golocate_error_table. 1 to 6 come back from locsat0, 7 to 11
	 * from the checks in locate_event, 12 to 15 from setup_tttables and 16 from setup_sites.
	 */
	public static final int GLerror1 = 1;
	public static final int GLerror2 = 2;
	public static final int GLerror3 = 3;
	public static final int GLerror4 = 4;
	public static final int GLerror5 = 5;
	public static final int GLerror6 = 6;
	public static final int GLerror7 = 7;
	public static final int GLerror8 = 8;
	public static final int GLerror9 = 9;
	public static final int GLerror10 = 10;
	public static final int GLerror11 = 11;
	public static final int TTerror1 = 12;
	public static final int TTerror2 = 13;
	public static final int TTerror3 = 14;
	public static final int TTerror4 = 15;
	public static final int SSerror1 = 16;

	/**
	 * locator parameter Object
	 * 
	 */
	public static class Locator_params {
		public int num_dof; // number of degrees of freedom
		public float est_std_error; // estimated standard error
		public float conf_level; // confidence level
		public float damp; // matrix damping factor
		public int max_iterations; // maximum number of iterations
		public boolean fix_depth; // fix depth flag
		public float fixing_depth; // fixed depth
		public float lat_init; // initial latitude
		public float lon_init; // initial longitude
		public float depth_init; // initial depth
		public boolean use_location; // use initial location as a trial
										// location
		public boolean verbose;
		public int cor_level;
		public String outfile_name;
		public String prefix; // prefix for travel time tables
	}

	/**
	 * locator errors Object
	 * 
	 */
	public static class Locator_errors {
		public int arid; // arrival id
		public int time; // time Locator error type
		public int az; // azimuth Locator error type
		public int slow; // slowness Locator error type
	}

	/**
	 * site Object
	 * 
	 */
	public static class Site {
		public String sta; /* station code */
		public int ondate; /* beginning date for data */
		public int offdate; /* ending date for data */
		public float lat; /* station latitude */
		public float lon; /* station longitude */
		public float elev; /* station elevation */
		public String staname; /* station/vector name */
		public String statype; /* station type code */
		public String refsta; /* reference station */
		public float dnorth; /* distance north of reference station in km */
		public float deast; /*
							 * distance east of reference station in km
							 */
		public String lddate; /* last date field was loaded */
	}

	/**
	 * arrival Object
	 * 
	 */
	public static class Arrival {
		public String sta; /* station code; 6 char code */
		public String chan; /* channel code; 8 char code */
		public double time; /*
							 * arrival time in seconds since epoch time
							 */
		public int arid; /* arrival id; primary key */
		public int stassid; /* station subset identifier */
		public int chanid; /* channel identifier */
		public int jdate; /*
						 * Julian date as follows: yyyyddd where yyyy is the year
						 * and ddd is the day of the year (1-366)
						 */
		public String iphase; /*
								 * event type w/ depth phase decorations
								 */
		public String stype; /*
							 * seismic descriptor: i, e, c, l, r, t, etc.
							 */
		public float deltim; /* time standard error */
		public float azimuth; /* observed azimuth */
		public float delaz; /* standard error of azimuth */
		public float slow; /* observed slowness */
		public float delslo; /* standard error of slowness */
		public float ema; /* observed emergence angle */
		public float rect; /* observed rectilinearity */
		public float amp; /* peak-trough ground motion amplitude */
		public float per; /* period of observed amplitude */
		public float logat; /*
							 * ground motion logat = log10(amp/per)
							 */
		public String clip; /* clipping flag */
		public String fm; /* first motion symbol */
		public float snr; /* signal-to-noise ratio */
		public String qual; /* signal quality indicator */
		public String auth; /* name of agent who produced this data */
		public int commid; /*
							 * comment identifier; links to remark table
							 */
		public String lddate; /*
							 * date and time LAST inserted or updated
							 */
	}

	/**
	 * assoc Object
	 * 
	 */
	public static class Assoc {
		public int arid; /* arrival id; primary key */
		public int orid; /* origin id; primary key */
		public String sta; /* station code */
		public String phase; /* event type w/ depth phase decorations */
		public float belief; /* analyst's belief in assoc; 0.<=belief<=1. */
		public float delta; /* delta distance from event to station */
		public float seaz; /* sta azimuth from event in degrees */
		public float esaz; /* back azimuth; event to sta in degrees */
		public float timeres; /* time residual */
		public String timedef; /* flag: d is def n is non-def */
		public float azres; /* azimuth residual */
		public String azdef; /* flag: d is def; n is non-def */
		public float slores; /* slowness residual */
		public String slodef; /* flag: d is def; n is non-def */
		public float emares; /* emer angle residual; esaz is used */
		public float wgt; /*
						 * weight given to arrival which can be used to compute
						 * residual
						 */
		public String vmodel; /*
							 * velocity model id defined in velocity_model table
							 */
		public int commid; /* comment identifier; links to remark table */
		public String lddate; /*
							 * date and time LAST inserted or updated
							 */
	}

	/**
	 * origerr Object
	 * 
	 */
	public static class Origerr {
		public long orid; /* origin id; primary key */
		public float sxx; /* variance of origin latitude in km**2 */
		public float syy; /* variance of origin longitude in km**2 */
		public float szz; /* variance of origin depth in km**2 */
		public float stt; /*
						 * variance of origin time in seconds**2 epoch time
						 */
		public float sxy; /* covariance of latitude and longitude */
		public float sxz; /* covariance of latitude and depth */
		public float syz; /* covariance of depth and longitude */
		public float stx; /* covariance of latitude and origin time */
		public float sty; /* covariance of longitude and origin time */
		public float stz; /* covariance of origin time and depth */
		public float sdobs; /* residual standard deviation */
		public float smajax; /* linear regression confidence ellipse */
		public float sminax; /* linear regression confidence ellipse */
		public float strike; /* linear regression confidence ellipse */
		public float sdepth; /* linear regression confidence ellipse */
		public float stime; /* linear regression confidence ellipse */
		public float conf; /* linear regression confidence ellipse */
		public int commid; /*
						 * comment identifier; links to remark table null if no
						 * associated comments
						 */
		public String lddate; /*
							 * date and time LAST inserted or updated
							 */
	}

	/**
	 * origin Object
	 * 
	 */
	public static class Origin {
		public float lat; /* latitude in degrees */
		public float lon; /* longitude in degrees */
		public float depth; /* hypocentral depth in kilometers */
		public double time; /* epoch time in seconds -9999999999.999 */
		public int orid; /* origin id; primary key */
		public int evid; /*
						 * event id; never nil if in an event; often reflects
						 * orid
						 */
		public int jdate; /*
						 * Julian date; 8 digit number in the form YYYYDDD
						 * formed of year + day-of-year (1-366)
						 */
		public int nass; /* total number of arrivals; assoc entry */
		public int ndef; /*
						 * total number of defining arrivals for the solution
						 */
		public int ndp; /* number of depth phases used in depth computation */
		public int grn; /* geographic region number; a primary key */
		public int igap; /* gap in azimuth coverage in degrees */
		public String etype; /*
							 * preferred event hypocenter description (e.g. reg;
							 * teleseismic; nuclear etc.)
							 */
		public float depdp; /* restrained depth in kilometers; credible */
		public String dtype; /*
							 * depth type flag
							 */
		public float mb; /* preferred mb value for the event in magnitude */
		public int mbid; /*
						 * magnitude id; primary key; links to netmag table; arid
						 * if amplitude; -1 if stamag
						 */
		public float ms; /* preferred Ms value for the event in magnitude */
		public int msid; /*
						 * magnitude id; primary key; links to netmag table; arid
						 * if amplitude; -1 if stamag
						 */
		public float ml; /* preferred ML value for the event in magnitude */
		public int mlid; /*
						 * magnitude id; primary key; links to netmag table; arid
						 * if amplitude; -1 if stamag
						 */
		public String algorithm; /*
								 * origin location algorithm
								 */
		public String auth; /* name of agent who produced this origin */
		public long commid; /*
							 * comment identifier; links to remark table null if
							 * no associated comments
							 */
		public String lddate; /*
							 * date and time LAST inserted or updated
							 */
	}

	/**
	 * Indexed directly by the integer return code, so entry 0 is the no-error slot. For example,
	 * code 13 maps to "TT Tables:  Error opening tables." New messages must keep this order in
	 * step with the constants above.
	 */
	String golocate_error_table[] = { "NA",
			"Locsat0:  Exceeded maximum iterations.",
			"Locsat0:  Solution did not converge.",
			"Locsat0:  Too few usable data.",
			"Locsat0:  Too few data to constrain O.T.",
			"Locsat0:  Insufficient data for a solution.",
			"Locsat0:  SVD routine cannot decompose matrix.",
			"Locate:  Warning - no observations to process.",
			"Locate:  Bad assoc data.", "Locate:  Bad origin data.",
			"Locate:  Bad origerr data.",
			"Locate:  Mismatch between arrival/assoc data.",
			"TT Tables:  Null wave id list.",
			"TT Tables:  Error opening tables.",
			"TT Tables:  Error reading tables, unexpected EOF.",
			"TT Tables:  Unknown error reading tables.", "Site Table:  Null station list." };
	

	/**
	 * Sentinel for an unknown origin time. It lies below the VALID_TIME threshold, so
	 * VALID_TIME(NULL_TIME) is false.
	 */
	public static final double NULL_TIME = -9.999999999999E09;
	public static final double STRIKE_NULL = -1.;
	public static final double STRIKE_MIN = 0.;
	public static final double STRIKE_MAX = 360.;
	/**
	 * Fixed capacities for the distance and depth axes of every phase table. Files with more
	 * samples are truncated to these sizes.
	 */
	public static final int MAXTBD = 181;
	public static final int MAXTBZ = 20;
	public static final int ERR = -1;
	public static final int ERROR = 1;
	public static final int NOERROR = 0;

	String dir;
	String phase_type_ptr[];
	int num_phase_types;
	
	int maxtbd = MAXTBD;
	int maxtbz = MAXTBZ;
	
	float[][] tbd;
	float tbz[][];
	float tbtt[][][];
	float[] tbd1;
	float[] tbz1;
	float[] tbtt1;

	boolean first_table_read = true;
	int[] ntbd;
	int[] ntbz;

/* directory name, file prefix, and allowed phase types for tt tables */
	int len_dir;
	int len_n_p_t = 9;

	int extrap_distance;
	int extrap_depth;
	int extrap_in_hole;

	int num_sta;

/*
* station correction table, station information,  and allowed types
* station corrections
*/
	String cortyp;
	int sta_cor_level;
	String net;
	int len_sta_id;
	String sta_id[];
	float sta_lat[];
	float sta_lon[];
	float sta_elev[];
	float sta_cor[];

	boolean first_site_list = true;
	
	/**
	 * Phase list used whenever locate_event opens the tables itself. The file name for each table
	 * is the prefix, a dot and the phase name.
	 */
	static String[] default_phases = { "LQ", "LR", "Lg", "P", "PKP", "PP",
			"PcP", "Pg", "Pn", "Rg", "S", "SKS", "SS", "ScS", "Sn", "Sg", "pP",
			"sP", "Pb", "Sb" };

	/**
	 * Copies station code, latitude, longitude and elevation into parallel arrays. Every station
	 * correction is set to 0. Returns 0 or 16.
	 */
	public int setup_sites(String new_net, Site new_sites[], int new_num_sta) {
		/* If it's already been set up, just return */
		if (!first_site_list && new_net != null && net != null)
			if (new_net.equals(net)) {
				return 0;
			}

		if (new_net != null)
			net = new String(new_net);

		/* Fill up internal site table */

		if (new_num_sta == 0 || new_sites == null) {
			logger.warn("Error setup_sites: Null station list");
			return SSerror1;
		}
		first_site_list = false;
		num_sta = new_num_sta;

		len_sta_id = 7;
		sta_id = new String[num_sta];
		sta_lat = new float[num_sta];
		sta_lon = new float[num_sta];
		sta_cor = new float[num_sta];
		sta_elev = new float[num_sta];
		for (int i = 0; i < num_sta; i++) {
			sta_id[i] = new_sites[i].sta;
			sta_lat[i] = new_sites[i].lat;
			sta_lon[i] = new_sites[i].lon;
			sta_elev[i] = new_sites[i].elev;
			sta_cor[i] = 0.f;
		}

		return 0;
	}

	/**
	 * Loads one table per phase and stores them in the flat arrays tbd1, tbz1 and tbtt1 that
	 * locsat0 takes. Returns 0, or 12 to 15 as listed in golocate_error_table.
	 */
	int setup_tttables(String new_dir, String[] new_phase_types,
			int new_num_phase_types) {
		int ierr;

		if (new_num_phase_types == 0 || new_phase_types == null) {
			logger.warn("Error setup_tttables: Null phase_type list");
			return TTerror1;
		}

		/* If tables are already open, just return */

		if (!first_table_read && new_dir.equals(dir)
				&& lstcmp(phase_type_ptr, new_phase_types))
			return 0;
		first_table_read = false;

		dir = new String(new_dir);
		len_dir = dir.length();
		num_phase_types = new_num_phase_types;
		phase_type_ptr = new String[num_phase_types];

		for (int i = 0; i < num_phase_types; i++) {
			phase_type_ptr[i] = new_phase_types[i];
		}

		/* Open the files */
		ntbz = null;			
		ntbd = null;
		tbz = null;
		tbd = null;
		tbtt = null;
		ntbd = new int[num_phase_types];
		ntbz = new int[num_phase_types];
		tbd = new float[num_phase_types][maxtbd];
		tbz = new float[num_phase_types][maxtbz];
		tbtt = new float[num_phase_types][maxtbz][maxtbd];

		ierr = rdtttab(dir, phase_type_ptr, num_phase_types, maxtbd, maxtbz,
				ntbd, ntbz, tbd, tbz, tbtt);
		// Row-major flattening: depth j, distance i of phase k is at k*maxtbz*maxtbd + j*maxtbd +
		// i. With 20 by 181, phase 1, depth 2, distance 3 lands at 3620 + 362 + 3 = 3985.
		tbd1 = new float[num_phase_types*maxtbd];
		tbz1 = new float[num_phase_types*maxtbz];
		tbtt1 = new float[num_phase_types*maxtbz*maxtbd];
		
		for (int k=0; k < num_phase_types; k++)
			for (int j=0; j<maxtbz; j++)
				tbz1[k*maxtbz+j] = tbz[k][j];
		// The 2-D and 3-D arrays are released once copied. After this, only the flat arrays hold
		// table data.
		tbz = null;
		for (int k=0; k< num_phase_types; k++)
			for (int i=0; i<maxtbd; i++)
				tbd1[k*maxtbd+i] = tbd[k][i];
		tbd = null;
		for (int k=0; k< num_phase_types; k++)
			for (int j=0; j<maxtbz; j++)
				for (int i=0; i<maxtbd; i++)
					tbtt1[k*maxtbz*maxtbd+j*maxtbd+i] = tbtt[k][j][i];
		tbtt = null;
		// The flat arrays are filled even when rdtttab reported an error. Phases whose file did
		// not open keep zero counts.
		if(ierr == 0)return 0;

		if (ierr == 1) {
			logger.warn("setup_tttables: Error opening travel-time tables");
			return TTerror2;
		} else if (ierr == 2) {
			logger.warn("setup_tttables: Error reading travel-time tables: Unexpected E-O-F");
			return TTerror3;
		} else {
			logger.warn("setup_tttables: Unknown error reading travel-time tables");
			return TTerror4;
		}
	}

	/**
	 * Runs one location. It checks the inputs, turns each arrival into up to three data (time,
	 * azimuth, slowness) and calls locsat0. On success it writes the solution into origin and
	 * origerr, and the residuals and flags into assoc and locator_errors. Returns 0 or an error
	 * code from golocate_error_table.
	 */
	public int locate_event(String network, Site[] sites, int num_sites,
			Arrival[] arrival, Assoc[] assoc, Origin origin, Origerr origerr,
			Locator_params locator_params, Locator_errors[] locator_errors,
			int num_obs) {
		
		floatW lat = new floatW(0);
		floatW lon = new floatW(0);
		floatW depth = new floatW(0);
		floatW torg = new floatW(0);
		floatW semi_major_axis = new floatW(0);
		floatW semi_minor_axis = new floatW(0);
		floatW strike = new floatW(0);
		floatW sxx = new floatW(0), syy = new floatW(0), szz = new floatW(0);
		floatW stt = new floatW(0), sxy = new floatW(0), sxz = new floatW(0);
		floatW syz = new floatW(0), stx = new floatW(0), sty = new floatW(0);
		floatW stz = new floatW(0), sighat = new floatW(0), snssd = new floatW(
				0);
		intW ndf = new intW(0);
		floatW depth_error = new floatW(0), origin_time_error = new floatW(0);
		intW igap = new intW(0), niter = new intW(0), ierr = new intW(0);
		floatW lat_init = new floatW(0), lon_init = new floatW(0);
		floatW depth_init = new floatW(0), fixing_depth = new floatW(0);

		floatW est_std_error = new floatW(0), azimuth_wt = new floatW(0), damp = new floatW(
				0);
		
		float conf_level;
		String user;
		int max_iterations;
		String auth;
		String outfile_name;

		boolean error_found, fix_depth;
		boolean verbose;
		int num_dof, max_data;
		int loc_err;
		int j;
		double time_offset;

		int i;

		String[] data_phase_type, data_sta_id, data_type, data_defining;

		PrintWriter pwOut = null;
		
		error_found = false;

		if ((loc_err = setup_sites(network, sites, num_sites)) != 0) {
			logger.warn("locate_event: Aborting location process");
			return loc_err;
		}

		// Tables are loaded only on the first call. A later change to prefix or cor_level in
		// locator_params has no effect on this instance.
		if (first_table_read) {
			String new_dir = locator_params.prefix;
			int new_num_phase_types = default_phases.length;
			String[] new_phase_types = default_phases;
			sta_cor_level = locator_params.cor_level;
			if ((loc_err = setup_tttables(new_dir, new_phase_types,
					new_num_phase_types)) != 0)
				return loc_err;
		}
		if (num_obs == 0 || arrival == null) {
			logger.warn("Warning locate_event: No observations to process");
			return GLerror7;
		}

		if (assoc == null) {
			logger.warn("Error locate_event: Bad assoc data");

			return GLerror8;
		}
		if (origin == null) {
			logger.warn("Error locate_event: Bad origin pointer");
			return GLerror9;
		}
		if (origerr == null) {
			logger.warn("Error locate_event: Bad origerr pointer");
			return GLerror10;
		}
		/* Check for mismatch between arrival and assoc data */
		for (i = 0; i < num_obs; i++) {
			if (arrival[i].arid != assoc[i].arid) {
				logger.warn("Error locate_event: Mismatch between arrival/assoc.");
				return GLerror11;
			}
		}

		// These lat/lon values from locator_params are overwritten just below. Only depth_init
		// from the params survives, and only when the depth is not fixed.
		lat_init.val = locator_params.lat_init;
		lon_init.val = locator_params.lon_init;
		depth_init.val = locator_params.depth_init;
		est_std_error.val = locator_params.est_std_error;
		num_dof = locator_params.num_dof;
		conf_level = locator_params.conf_level;
		damp.val = locator_params.damp;
		max_iterations = locator_params.max_iterations;

		fix_depth = locator_params.fix_depth;

		verbose = locator_params.verbose;
		outfile_name = locator_params.outfile_name;
		fixing_depth.val = locator_params.fixing_depth;

		/* Preferentially use the lat, lon, and depth from the origin struct if possible */
		lat_init.val = origin.lat;
		lon_init.val = origin.lon;
		if (!locator_params.use_location) {
			// -999 is passed in place of a trial latitude and longitude when use_location is
			// false.
			lon_init.val = -999.f;
			lat_init.val = -999.f;
		}
		if (fix_depth)
			depth_init.val = fixing_depth.val;
		/*
		 * max dimension of the data arrays: each observation gives up to
		 * three data (time, azimuth, slowness)
		 */
		max_data = 3 * num_obs;

		data_phase_type = new String[max_data];

		data_sta_id = new String[max_data];

		data_type = new String[max_data];

		data_defining = new String[max_data];

		float obs_data[] = new float[max_data];
		float data_std_err[] = new float[max_data];
		int data_arrival_id_index[] = new int[max_data];
		int obs_data_index[] = new int[max_data];
		float sta_delta[] = new float[num_sta];
		float sta_azimuth[] = new float[num_sta];
		float sta_back_azimuth[] = new float[num_sta];
		float data_importances[] = new float[max_data];
		float zfimp[] = new float[max_data];
		float data_residual[] = new float[max_data];
		int sta_index[] = new int[max_data];
		int data_err_code[] = new int[max_data];

		/* Find first phase with a valid time to use as time_offset. */
		for (i = 0; (i < num_obs) && (!VALID_TIME(arrival[i].time)); i++)
			continue;

		// time_offset becomes the earliest valid arrival time. If no time is valid it is 0 and
		// absolute times pass through unchanged.
		if (i < num_obs)
			time_offset = arrival[i].time;
		else
			time_offset = 0.0;

		for (i = 0; i < num_obs; i++)
			if (VALID_TIME(arrival[i].time))
				time_offset = Math.min(time_offset,
						arrival[i].time);

		/* Use time_offset to convert absolute times into relative times */
		i = 0;
		int num_data = 0;
		while (true) {
			if (i >= num_obs)
				break;
			// A time datum is always emitted for every observation, even when its time fails
			// VALID_TIME. Azimuth and slowness data follow it only when valid, so the t entry for
			// an observation always comes before its a and s entries.
			data_arrival_id_index[num_data] = arrival[i].arid;
			data_sta_id[num_data] = arrival[i].sta;
			data_type[num_data] = "t";
			data_defining[num_data] = assoc[i].timedef;
			data_phase_type[num_data] = assoc[i].phase;
			// Epoch seconds near 1.2e9 stored as a float have a spacing of 128 s. Subtracting the
			// earliest time first keeps relative times small enough to hold sub-second precision
			// in float.
			obs_data[num_data] = (float) (arrival[i].time - time_offset);
			data_std_err[num_data] = arrival[i].deltim;
			// obs_data_index maps each datum back to its arrival/assoc index j for the write-back
			// after locsat0.
			obs_data_index[num_data] = i;
			num_data++;

			if (VALID_SEAZ(arrival[i].azimuth)) {
				data_arrival_id_index[num_data] = arrival[i].arid;
				data_sta_id[num_data] = arrival[i].sta;
				data_type[num_data] = "a";
				data_defining[num_data] = assoc[i].azdef;
				data_phase_type[num_data] = assoc[i].phase;
				obs_data[num_data] = arrival[i].azimuth;
				data_std_err[num_data] = arrival[i].delaz;
				obs_data_index[num_data] = i;
				num_data++;
			}

			if (VALID_SLOW(arrival[i].slow)) {
				data_arrival_id_index[num_data] = arrival[i].arid;
				data_sta_id[num_data] = arrival[i].sta;
				data_type[num_data] = "s";
				data_defining[num_data] = assoc[i].slodef;
				data_phase_type[num_data] = assoc[i].phase;
				obs_data[num_data] = arrival[i].slow;
				data_std_err[num_data] = arrival[i].delslo;
				obs_data_index[num_data] = i;
				num_data++;
			}

			i++;
		}
	    if (verbose) {
	        try {
	    		pwOut = new PrintWriter(new FileWriter(outfile_name));
	        } catch (IOException ioEx) {
	        	// Turning verbose off here keeps locsat0 from getting a null writer and keeps
	        	// close from being called on null.
	        	verbose = false;
	        	logger.warn("Could not open " + outfile_name);
	        }
	    }
	    Locsat0.locsat0(data_sta_id, data_phase_type, data_type,
				data_defining, obs_data, data_std_err,
				data_arrival_id_index, num_data, sta_id, sta_lat, sta_lon,
				sta_elev, sta_cor, num_sta, /* input */

				phase_type_ptr, num_phase_types, maxtbd, maxtbz, ntbd, ntbz,
				tbd1, tbz1, tbtt1, /* input */

				time_offset, lat_init,
				lon_init, depth_init, est_std_error, num_dof, conf_level,
				azimuth_wt, damp, max_iterations, verbose, fix_depth,
				outfile_name, pwOut, /* input */

				lat, lon, depth, torg, sighat, snssd, ndf,
				semi_major_axis, semi_minor_axis, strike, /* output */

				depth_error, origin_time_error, sxx, syy, szz, stt, sxy, sxz,
				syz, stx, sty, stz, /* output */

				sta_delta, sta_azimuth, sta_back_azimuth, data_importances,
				zfimp, data_residual, /* output */

				sta_index, /* output */

				data_err_code, /* output */

				igap, niter, ierr); /* output */
	    if (verbose)
	    	pwOut.close();

		if (ierr.val == 6)
			logger.warn("locate_event: Error 6 from locsat0: SVD routine can't decompose matrix\n");
		else if (ierr.val == 5)
			logger.warn("locate_event: Error 5 from locsat0: Insufficient data for a solution\n");
		else if (ierr.val == 4)
			logger.warn("locate_event: Error 4 from locsat0: Too few data to constrain O.T.\n");
		else if (ierr.val == 3)
			logger.warn("locate_event: Error 3 from locsat0: Too few usable data\n");
		else if (ierr.val == 2)
			logger.warn("locate_event: Error 2 from locsat0: Solution did not converge\n");
		else if (ierr.val == 1)
			logger.warn("locate_event: Error 1 from locsat0: Exceeded maximum iterations\n");
		if (ierr.val == 4 || ierr.val < 1 || ierr.val > 6) {
			/* 
			 * verify svd return reasonable solution
			 */
			if (Float.isNaN(lat.val) || Float.isNaN(lon.val) || Float.isNaN(depth.val) ) {
				logger
						.warn("locate_event: SVD routine can't decompose matrix, SVD return NaN\n");
				// A NaN solution is reported as code 6, and the method returns before origin,
				// origerr or assoc are touched.
				ierr.val = 6;
				return ierr.val;
			}
			/* Add the new results to the outgoing structures */
			origin.lat = lat.val;
			origin.lon = lon.val;
			origin.depth = depth.val;
			origin.algorithm = "LocSAT";
			// The author string becomes "Locator:" followed by the USER environment variable when
			// it is set.
			origin.auth = "Locator:";
			user = System.getenv("USER");
			if (user != null) {
				auth = origin.auth;
				origin.auth = auth + user;
			}

			origin.grn = RegionsFE.getFeGeoRegionNum(lat.val, lon.val);
			origin.igap = igap.val;

			origerr.sdobs = sighat.val;
			origerr.sxx = sxx.val;
			origerr.syy = syy.val;
			origerr.szz = szz.val;
			origerr.sxy = sxy.val;
			origerr.sxz = sxz.val;
			origerr.syz = syz.val;
			origerr.stt = stt.val;
			origerr.stx = stx.val;
			origerr.sty = sty.val;
			origerr.stz = stz.val;

			origerr.smajax = semi_major_axis.val;
			origerr.sminax = semi_minor_axis.val;

			origerr.stime = origin_time_error.val;
			origerr.sdepth = depth_error.val;

			// An ellipse axis points the same way after a 180 degree turn, so negative strikes are
			// shifted into [0, 180). For example, -30 becomes 150. A value of exactly -1 is kept
			// as the null marker.
			if ((strike.val < STRIKE_MIN) && (strike.val != STRIKE_NULL))

				while (strike.val < STRIKE_MIN)

					strike.val = strike.val + 180;
			origerr.strike = strike.val;

			if (ierr.val == 4) {
				logger
						.warn("locate_event: Error 4 from locsta0: Unconstrained origin time");
				/* Loc couldn't calculate an origin time */
				origin.time = NULL_TIME;

				/*
				 * Loc still calculated errors so still pass them back. Of
				 * course, the time error is also undefined since it still is an
				 * unknown
				 */
				origerr.stt = stt.val;
				origerr.stx = stx.val;
				origerr.sty = sty.val;
				origerr.stz = stz.val;
			}

			else if (ierr.val == 0) {
				// locsat0 works in times relative to time_offset, so the offset is added back to
				// get an epoch origin time.
				origin.time = torg.val + time_offset;

			}

			/* go through the original phases and assign back the residuals */
			for (i = 0; i < num_data; i++) {

				// j is the observation this datum came from. Several data can share the same j.
				j = obs_data_index[i];
				locator_errors[j].arid = data_arrival_id_index[i];

				if ((data_type[i]).equals("t")) {
					/* check error code */
					if (ierr.val != 4) {
						assoc[j].timeres = data_residual[i];
						locator_errors[j].time = data_err_code[i];
						if (locator_errors[j].time != 0) {
							error_found = true;
							assoc[j].timedef = "n";
						}
					}
					// Azimuth and slowness residuals start at -999. They are overwritten only if
					// an a or s datum for this observation follows, which the emission order
					// guarantees happens after this t entry.
					assoc[j].azres = -999.f;
					assoc[j].slores = -999.f;
				} else if ((data_type[i]).equals("a")) {
					/* check error code */
					assoc[j].azres = data_residual[i];
					locator_errors[j].az = data_err_code[i];
					if (locator_errors[j].az != 0) {
						error_found = true;
						assoc[j].azdef = "n";
					}
				} else if ((data_type[i]).equals("s")) {
					/* check error code */
					assoc[j].slores = data_residual[i];
					locator_errors[j].slow = data_err_code[i];
					if (locator_errors[j].slow != 0) {
						error_found = true;
						assoc[j].slodef = "n";
					}
				}
				// error_found is reset after each datum, so it applies only to the current datum's
				// flag.
				if (error_found) {
					locator_errors[j].arid = assoc[j].arid;
					error_found = false;
				}
			}

			for (i = 0; i < num_data; i++) {
				j = obs_data_index[i];
				// sta_index from locsat0 is 1-based, hence the minus one to index the per-station
				// arrays.
				int k = sta_index[i] - 1;
				assoc[j].delta = sta_delta[k];
				assoc[j].seaz = sta_back_azimuth[k];
				assoc[j].esaz = sta_azimuth[k];
			}

			i = 0;
			j = 0;
			for (; i < num_obs; i++) {
				// ndef counts observations whose time is still defining after any flag was changed
				// to "n" above. nass is all num_obs observations.
				if ((assoc[i].timedef).equals("d"))
					j++;
			}
			origin.ndef = j;
			origin.nass = i;
		}
		return (ierr.val);
	}

	/**
	 * Returns the index of phase in the loaded phase list, or -1 when it is absent.
	 */
	int find_phase(String phase)
	{
		int   i, n=-1;

		for(i=0; i< num_phase_types; i++)
		{
			if(phase.equals(phase_type_ptr[i]))
			{
				n = i;
				break;
			}
		}
		return n;
	}

	public static int rdtttab( String froot, String phase_type_ptr[], int nwav, 
			int maxtbd, int maxtbz, int ntbd[], int ntbz[], float tbd[][], float tbz[][], float tbtt[][][] ) {
/*
c..................................................................
c.     Read travel time tables.
c
c      Inputs:
c  		froot - Root of file names which will be opened.  Filenames
c     		will be formed as froot.phase; e.g., tt.P
c  		nwav - Number of different wavetypes in arrays phase.
c  		phase - list of phase names
c  		maxtbd - maximum number of distance samples in distance array
c  		maxtbz - maximum number of depth samples in depth array
c
c      Outputs:
c  		ntbd - Number of distance samples in distance array
c  		ntbz - Number of depth samples in time distance array
c		tbd - Distance array
c		tbz - Depth array
c  		tbtt - Travel time array
c
c      The return error parameter will be set:
c		   0 = No error
c		1 = No tables can be read
c		2 = Error reading travel-time tables: unexpected end 
c                    of file
c
c......................................................
*/
		int    i, j, k, err;
		int    cnt,ntbzx,ntbdx,num_files;
		String filnam;
		StringTokenizer st;
		String line;
		BufferedReader br;
		
		ntbzx = 0;
		ntbdx = 0;
		cnt = 0;
		num_files = 0;
		br = null;
		st = null;
		line = null;
		err = 0;
/*
c..............open and read each travel time
c               table file.
*/		  
		for (k=0; k<nwav && err==0; k++) {
			// For example, the prefix "tab/tt" with phase P opens "tab/tt.P". A file that fails to
			// open leaves both counts at 0, and the loop moves on to the next phase.
			filnam = froot + "." + phase_type_ptr[k];
			
			/*
			 * open table file.
			 */
			try {
				br = new BufferedReader(new FileReader(filnam));
				cnt++;
			} catch (IOException ex) {
				logger.warn("File "+ filnam + " will not open!");
				ntbd[k] = 0;
				ntbz[k] = 0;
				continue;
			}

			/* 
			 * read number of depth samples for this tttable
			 */
			try {
				// Layout: one header line, then the depth count and the depth values, then the
				// distance count and the distance values. After that, for each depth there is one
				// line followed by the travel times, and values may wrap across lines.
				line = br.readLine(); // header line
				line = br.readLine(); // # of depth samples
				st = new StringTokenizer(line);
				ntbzx = Integer.parseInt(st.nextToken());
			} catch (Exception ex) {
				logger.warn("Error in reading number of depth samples!");
				err = 2;
			}
			
			if(err == 0)
			{
				ntbz[k] = ntbzx;
				// All ntbzx values are still read from the file so that the reader stays aligned.
				// Only the first maxtbz of them are stored.
				if(ntbzx > maxtbz)
				{
					logger.warn(String.format("%s %s, %d used, %d skipped\n", 		"\nToo many depth samples in file",filnam,	maxtbz,ntbzx - maxtbz));
					// Force to maximum allowed.
					ntbz[k] = maxtbz;
				}
			}
			/* read depth sample array
			 */
			i = 0;
			while(i < ntbzx && err == 0)
			{
				try
				{
					line = br.readLine();
				}
				catch(IOException ex)
				{
					logger.warn("Error in reading depth sample!");
					err = 2;
				}
				if (line == null) {
					logger.warn("Error in reading depth sample!");
					err = 2;
					break;
				}
				st = new StringTokenizer(line);
				while (st.hasMoreTokens()) {
					if (i < ntbz[k]) {
						tbz[k][i++] = Float.parseFloat(st.nextToken());
					} else {
						st.nextToken();
						i++;
					}
				}
			}
			/* 
			 * read number of  distance samples for this tttable
			 */
			try {
				line = br.readLine(); // # of distance samples
				st = new StringTokenizer(line);
				ntbdx = Integer.parseInt(st.nextToken());
			} catch (Exception ex) {
				logger.warn("Error in reading number of distance samples!");
				err = 2;
			}
			
			if(err == 0)
			{
				ntbd[k] = ntbdx;
				if(ntbdx > maxtbd)
				{
					logger.warn(String.format("%s %s, %d used, %d skipped\n", 		"\nToo many distance samples in file",
								filnam,	maxtbd,ntbdx - maxtbd));
/*
 c Force to maximum allowed.
 */
					ntbd[k] = maxtbd;
				}
			}
/*
c read distance sample array
 */
			i = 0;
			while(i < ntbdx && err == 0)
			{
				try
				{
					line = br.readLine();
				}
				catch(IOException ex)
				{
					logger.warn("Error in reading delta sample!");
					err = 2;
				}
				if (line == null) {
					logger.warn("Error in reading delta sample!");
					err = 2;
					break;
				}
				st = new StringTokenizer(line);
				while (st.hasMoreTokens()) {
					if (i < ntbd[k]) {
						tbd[k][i++] = Float.parseFloat(st.nextToken());
					} else {
						st.nextToken();
						i++;
					}
				}
			}

			/* 
			 * read travel-times for all depth and
			 * distance samples.
			 */
			for (j = 0; j<ntbzx && err == 0; j++) {
				try {
					line = br.readLine();
				} catch (IOException ex) {
					logger.warn("Error in reading travel time sample!");
					err = 2;
				}
				i = 0;
				while (i < ntbdx && err == 0) {
					try {
						line = br.readLine();
					} catch (IOException ex) {
						logger.warn("Error in reading travel time sample!");
						err = 2;
					}
					if (line == null) {
						logger.warn("Error in reading travel time sample!");
						err = 2;
						break;
					}
					st = new StringTokenizer(line);
					while (st.hasMoreTokens()) {
						if (i < ntbd[k] && j < ntbz[k]) {
							tbtt[k][j][i++] = Float.parseFloat(st.nextToken());
						} else {
							st.nextToken();
							i++;
						}
					}
				}
			}
/*
c Next phase.
 */
			num_files++;
			try {
				br.close();
			} catch (IOException ex) {
				logger.warn("Error in cloing file!");
				err = 2;
			}
		}
		if (num_files == 0)
		{
			logger.warn(String.format("rdtttab: No tables can be read\n"));
			err = 1;
		}
		return err;
	}
	
	/**
	 * The lengths must be equal and every entry of list1 must appear somewhere in list2.
	 * Duplicates are not counted, so {"P","P"} against {"P","S"} returns true.
	 */
	boolean lstcmp(String[] list1, String[] list2)

	{
		/*
		 * return true if each element on list 1 shows up on list2.
		 */
		boolean found = false;
		int i;
		int j;

		if (list1.length != list2.length)
			return (false);

		for (i = 0; i < list1.length; i++) {
			found = false;
			for (j = 0; j < list2.length; j++) {
				if(list1[i].equals(list2[j])) {
					found = true;
					break;
				}
			}
			if (!found)
				return (found);
		}
		return (found);
	}

	public static boolean VALID_TIME(double x) {
		// Anything at or below about -1e10 is treated as a null time marker.
		if (x > -9.999999999E09) {
			return (true);
		} else {
			return (false);
		}
	}

	public static boolean VALID_SEAZ(double x) {
		if (x >= 0.0 && x <= 360.0) {
			return (true);
		} else {
			return (false);
		}
	}

	public static boolean VALID_SLOW(double x) {
		if (x >= 0.0) {
			return (true);
		} else {
			return (false);
		}
	}

	/**
	 * Linear interpolation of distance from travel time along depth row 0. iterr[0] is 1 when
	 * tcalc is earlier than the first tabulated time. When tcalc is past every sample, delta is
	 * left unchanged and iterr[0] stays 0.
	 */
	public void find_dist(int phase_id, double tcalc, double delta[], int[] iterr) {
		double tmp;
		int i;
		int t0 = phase_id * maxtbz * maxtbd;
		int d0 = phase_id * maxtbd;

		iterr[0] = 0;

		if (tbtt1[t0] > tcalc) {
			iterr[0] = 1;
			return;
		}

		for (i = 0; i < ntbd[phase_id]; i++) {
			if (tbtt1[t0 + i] > tcalc) {
				tmp = (tcalc - tbtt1[t0 + i - 1])
						/ (tbtt1[t0 + i] - tbtt1[t0 + i - 1]);

				delta[0] = tbd1[d0 + i - 1] + tmp
						* (tbd1[d0 + i] - tbd1[d0 + i - 1]);
				return;
			}
		}
	}

	/**
	 * Linear interpolation of travel time from distance along depth row 0. iterr[0] is 1 below the
	 * first distance. Past the last sample, tcalc is left unchanged and iterr[0] stays 0.
	 */
	public void find_ttime(int phase_id, double delta, double tcalc[], int[] iterr) {
		double tmp;
		int i;
		int t0 = phase_id * maxtbz * maxtbd;
		int d0 = phase_id * maxtbd;

		iterr[0] = 0;

		if (tbd1[d0] > delta) {
			iterr[0] = 1;
			return;
		}
		for (i = 0; i < ntbd[phase_id]; i++) {
			if (tbd1[d0 + i] > delta) {
				tmp = (delta - tbd1[d0 + i - 1])
						/ (tbd1[d0 + i] - tbd1[d0 + i - 1]);

				tcalc[0] = tbtt1[t0 + i - 1] + tmp
						* (tbtt1[t0 + i] - tbtt1[t0 + i - 1]);
				return;
			}
		}
	}

	public static void main(String[] args) throws Exception {
		/* initialize Log4j */
		Log4jConfig.loadForMain("LocSAT.properties");
		LocSAT locSAT = new LocSAT();
		/*
		 * 1.enter control filename 
		 * 2.enter station filename 
		 * 3.data filename
		 * 4.output file
		 */
		
		String outFile = "out";
		String staFile = "sta";
		String inFile = "in";
		String ctlFile = "ctl";

		Options options = new Options();
		Option help = new Option("h", "print this message");
		// create the Option
		@SuppressWarnings("static-access")
		Option ctl = OptionBuilder.withArgName("Control filename")
				.hasArg().withDescription("contains information on how to perform the location")
				.create("c");
		@SuppressWarnings("static-access")
		Option sta = OptionBuilder.withArgName("Station filename")
				.hasArg().withDescription("contains station information")
				.create("s");
		@SuppressWarnings("static-access")
		Option in = OptionBuilder.withArgName("Data filename")
				.hasArg().withDescription("contains observed phase data")
				.create("d");
		@SuppressWarnings("static-access")
		Option out = OptionBuilder.withArgName("Output  filename")
				.hasArg().withDescription("contains location result")
				.create("o");
		
		options.addOption(help).addOption(ctl).addOption(sta).addOption(in)
				.addOption(out);
		CommandLineParser parser = new BasicParser();
		CommandLine cmd = parser.parse(options, args);

		// Running with no arguments prints usage and exits with status -1.
		if (args.length == 0 || cmd.hasOption(help.getOpt())) {
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp("LocSAT", options);
			System.exit(-1);
		}

		if (cmd.hasOption(ctl.getOpt()))
			ctlFile = cmd.getOptionValue(ctl.getOpt());
		if (cmd.hasOption(sta.getOpt()))
			staFile = cmd.getOptionValue(sta.getOpt());
		if (cmd.hasOption(in.getOpt()))
			inFile = cmd.getOptionValue(in.getOpt());
		if (cmd.hasOption(out.getOpt()))
			outFile = cmd.getOptionValue(out.getOpt());

		/* create site structure & read site table data */
		LocSAT.Site[] sites = new LocSAT.Site[1200];
		LocSAT.Arrival arrival[];
		LocSAT.Assoc assoc[];
		LocSAT.Origin origin;
		LocSAT.Origerr origerr;

		LocSAT.Locator_errors[] locator_errors;

		LocSAT.Locator_params locator_params = new LocSAT.Locator_params();
		origerr = new LocSAT.Origerr();
		origin = new LocSAT.Origin();
		String newnet = null;

		int num_sta;
		int num_obs = 0;
		int num_data = 0;

		locator_params.outfile_name = outFile;

		// 读控制文件
		LocsatControl locsatCtl = new LocsatControl();
		locsatCtl.parse(new File(ctlFile));
		locator_params.prefix = locsatCtl.getDirTT() + "/"
				+ locsatCtl.getPrefixTT();// travel-time table path prefix
		locator_params.cor_level = 0;// station correction level
		locator_params.fix_depth = locsatCtl.isFixDepth();
		locator_params.verbose = locsatCtl.isVerbose();
		locator_params.conf_level = (float) locsatCtl.getConfidenceLevel();
		locator_params.damp = (float) locsatCtl.getDamp();
		locator_params.est_std_error = (float) locsatCtl.getEst_std_err();
		locator_params.num_dof = locsatCtl.getNum_dof();
		locator_params.max_iterations = locsatCtl.getMaxIterations();
		locator_params.use_location = locsatCtl.isUseLocation();

		// .........read station site files
		BufferedReader br = new BufferedReader(new FileReader(staFile));
		num_sta = 0;
		String line = null;
		StringTokenizer st = null;
		// Each station line holds whitespace-separated code, latitude, longitude and elevation.
		// The array holds at most 1200 entries.
		while (num_sta < 1200 && (line = br.readLine()) != null) {
			sites[num_sta] = new LocSAT.Site();
			st = new StringTokenizer(line);
			sites[num_sta].sta = st.nextToken();
			sites[num_sta].lat = Float.parseFloat(st.nextToken());
			sites[num_sta].lon = Float.parseFloat(st.nextToken());
			sites[num_sta].elev = Float.parseFloat(st.nextToken());
			num_sta++;
		}
		if (num_sta >= 1200)
			logger.warn("Number of stations greater than dimension 1200 remaining Stations ignored!");
		br.close();
		// .............. read event data

		br = new BufferedReader(new FileReader(inFile));
		while (true) {
			long now = System.currentTimeMillis();
			// .read phase data file header
			PhaseDataHeader pd = new PhaseDataHeader();
			line = br.readLine();
			if (line == null)
				break;

			pd.parse(line);
			locator_params.lat_init = pd.getLatInit();
			locator_params.lon_init = pd.getLonInit();
			locator_params.depth_init = pd.getDepthInit();
			num_data = pd.getNumData();

			double origin_time_init = pd.getOriginTimeInit();
			// .initialize origin data
			origin.lat = locator_params.lat_init;
			origin.lon = locator_params.lon_init;
			origin.depth = locator_params.depth_init;

			// -1 marks every error field as unset before each event, in case the location fails.
			origerr.sdobs = -1.f;
			origerr.smajax = -1.f;
			origerr.sminax = -1.f;
			origerr.strike = -1.f;
			origerr.stime = -1.f;
			origerr.sdepth = -1.f;
			origerr.sxx = -1.f;
			origerr.sxz = -1.f;
			origerr.syz = -1.f;
			origerr.syy = -1.f;
			origerr.szz = -1.f;
			origerr.sxy = -1.f;
			origerr.stt = -1.f;
			origerr.stx = -1.f;
			origerr.sty = -1.f;
			origerr.stz = -1.f;

			arrival = new LocSAT.Arrival[num_data];
			assoc = new LocSAT.Assoc[num_data];
			locator_errors = new LocSAT.Locator_errors[num_data];

			for (int i = 0; i < num_data; i++) {
				arrival[i] = new LocSAT.Arrival();
				assoc[i] = new LocSAT.Assoc();
				locator_errors[i] = new LocSAT.Locator_errors();
			}

			assoc[0].orid = 90000001;
			// The depth is fixed at the header's depth whenever fix_depth is set.
			locator_params.fixing_depth = locator_params.depth_init;

			// ...read phase data file data
			int n = 0;
			num_obs = 0;
			while (n < num_data && (line = br.readLine()) != null) {
				Phase ph = new Phase();
				ph.parse(line);
				// A "t" line starts a new observation. "a" and "s" lines attach to the current
				// one. For the line sequence t, a, t, s, num_obs goes 0, 0, 1, 1, and the final
				// increment gives 2 observations.
				if (ph.getDataType().equals("t")) {
					if (n != 0)
						num_obs++;
					
					arrival[num_obs].time = origin_time_init + ph.getDatum();
					arrival[num_obs].azimuth = -1.f;
					arrival[num_obs].slow = -1.f;
					arrival[num_obs].deltim = ph.getStdErr();
					assoc[num_obs].timedef = ph.getArrivalType();
				} else if (ph.getDataType().equals("a")) {
					arrival[num_obs].azimuth = ph.getDatum();
					arrival[num_obs].delaz = ph.getStdErr();
					assoc[num_obs].azdef = ph.getArrivalType();
				} else if (ph.getDataType().equals("s")) {
					arrival[num_obs].slow = ph.getDatum();
					arrival[num_obs].delslo = ph.getStdErr();
					assoc[num_obs].slodef = ph.getArrivalType();
				}
				arrival[num_obs].arid = ph.getId();
				assoc[num_obs].arid = ph.getId();

				arrival[num_obs].sta = ph.getStationCode();
				assoc[num_obs].sta = ph.getStationCode();
				assoc[num_obs].phase = ph.getPhase();

				n++;

			}
			num_obs++;
			if (n >= 1200)
				logger.warn("Number of data greater than dimension: 1200, remaining Data ignored!");

			int status = locSAT.locate_event(newnet, sites, num_sta, arrival,
					assoc, origin, origerr, locator_params, locator_errors,
					num_obs);

			/*
			 * ................output the location result
			 */
			status++;
			status--;
			// origin.time is in epoch seconds, while Date takes milliseconds.
			Date date = new java.util.Date((long) (origin.time * 1000.));

			String fmt = "Origin time: %1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL\n\n";
			System.out.printf(fmt, date);

			System.out.println("locsat time: "
					+ (System.currentTimeMillis() - now));
		}
		br.close();
		return;
	}
}
