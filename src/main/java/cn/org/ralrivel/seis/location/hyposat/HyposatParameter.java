/*
 * Reads and writes a parameter file in which each setting is one line: a 36-character label ending
 * with a colon at index 35, one separator character, then the value. parse fills a Hashtable from
 * the file named by paramFile, getValue and setValue read and change entries, and export writes
 * every entry back to that same file in the same layout. setParamFile must be called before parse
 * or export. The label constants are the keys parse stores, so passing one to getValue finds the
 * value read under that label.
 */
package cn.org.ralrivel.seis.location.hyposat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

public class HyposatParameter {
	/**
	 * Each label is exactly 36 characters with ':' as its last character, matching the key that
	 * parse cuts from a line; changing the padding would make lookups miss.
	 */
	public final static String GLOBAL_MODEL = "GLOBAL MODEL                       :";
	public final static String GLOBAL_MODEL2 = "GLOBAL MODEL 2                     :";
	public final static String GLOBAL_MODEL3 = "GLOBAL MODEL 3                     :";
	public final static String GLOBAL_MODEL4 = "GLOBAL MODEL 4                     :";
	public final static String LOCAL_OR_REGIONAL_MODEL = "LOCAL OR REGIONAL MODEL            :";
	public final static String PHASE_INDEX_FOR_LOCAL_MODEL = "PHASE INDEX FOR LOCAL MODEL        :";
	public final static String CRUST = "CRUST 5.1                          :";
	public final static String CRUST_PATH = "CRUST 5.1 PATH                     :";
	public final static String OUTPUT_OF_REGIONAL_MODEL = "OUTPUT OF REGIONAL MODEL (DEF 0)   :";
	public final static String STATION_FILE = "STATION FILE                       :";
	public final static String P_VELOCITY_TO_CORRECT_ELEVATION = "P-VELOCITY TO CORRECT ELEVATION    :";
	public final static String S_VELOCITY_TO_CORRECT_ELEVATION = "S-VELOCITY TO CORRECT ELEVATION    :";
	public final static String STATION_CORRECTION_FILE = "STATION CORRECTION FILE            :";
	public final static String LG_GROUP_VELOCITY = "LG GROUP-VELOCITY (DEF 3.5  [km/s]):";
	public final static String RG_GROUP_VELOCITY = "RG GROUP-VELOCITY (DEF 2.5  [km/s]):";
	public final static String LQ_GROUP_VELOCITY = "LQ GROUP-VELOCITY (DEF 4.4  [km/s]):";
	public final static String LR_GROUP_VELOCITY = "LR GROUP-VELOCITY (DEF 3.95 [km/s]):";
	public final static String AZIMUTH_ONLY_INITIAL_SOLUTION = "AZIMUTH ONLY INITIAL SOLUTION (0/1):";
	public final static String PLANE_WAVE_APPROXIMATION = "PLANE WAVE APPROXIMATION (0/1)     :";
	public final static String STARTING_SOURCE_LATITUDE = "STARTING SOURCE LATITUDE  [deg]    :";
	public final static String STARTING_LATITUDE_ERROR = "STARTING LATITUDE ERROR   [deg]    :";
	public final static String STARTING_SOURCE_LONGITUDE = "STARTING SOURCE LONGITUDE [deg]    :";
	public final static String STARTING_LONGITUDE_ERROR = "STARTING LONGITUDE ERROR  [deg]    :";
	public final static String STARTING_SOURCE_DEPTH = "STARTING SOURCE DEPTH     [km]     :";
	public final static String STARTING_DEPTH_ERROR = "STARTING DEPTH ERROR      [km]     :";
	public final static String DEPTH_FLAG = "DEPTH FLAG (f,b,d,F,B,D)           :";
	public final static String STARTING_SOURCE_TIME = "STARTING SOURCE TIME (EPOCHAL TIME):";
	public final static String STARTING_TIME_ERROR = "STARTING TIME ERROR       [s]      :";
	public final static String MAXIMUM_OF_ITERATIONS = "MAXIMUM # OF ITERATIONS            :";
	public final static String LOCATION_ACCURACY = "LOCATION ACCURACY [km] (DEFAULT 1.):";
	public final static String CONSTRAIN_SOLUTION = "CONSTRAIN SOLUTION (0/1)           :";
	public final static String CONFIDENCE_LEVEL = "CONFIDENCE LEVEL  (68.3 - 99.99 %) :";
	public final static String EPICENTER_ERROR_ELLIPSE = "EPICENTER ERROR ELLIPSE (DEF 1)    :";
	public final static String SLOWNESS = "SLOWNESS [S/DEG] ( 0 = APP. VEL)   :";
	public final static String MAXIMUM_AZIMUTH_ERROR = "MAXIMUM AZIMUTH ERROR     [deg]    :";
	public final static String MAXIMUM_SLOWNESS_ERROR = "MAXIMUM SLOWNESS ERROR    [s/deg]  :";
	public final static String FLAG_USING_TRAVEL_TIME_DIFFERENCES = "FLAG USING TRAVEL-TIME DIFFERENCES :";
	public final static String MAGNITUDE_CALCULATION = "MAGNITUDE CALCULATION (DEF 0)      :";
	public final static String P_ATTENUATION_MODEL = "P-ATTENUATION MODEL (G-R or V-C)   :";
	public final static String S_ATTENUATION_MODEL = "S-ATTENUATION MODEL (IASPEI or R-P):";
	public final static String INPUT_FILE_NAME = "INPUT FILE NAME (DEF hyposat-in)   :";
	public final static String OUTPUT_SWITCH = "OUTPUT SWITCH  (YES = 1, DEFAULT)  :";
	public final static String OUTPUT_FILE_NAME = "OUTPUT FILE NAME (DEF hyposat-out) :";
	public final static String OUTPUT_LEVEL = "OUTPUT LEVEL                       :";
	




	private File paramFile = null;
	/**
	 * Maps each 36-character label to the text after it, one value per label; Hashtable rejects
	 * null keys and values.
	 */
	private Hashtable<String, String> param = new Hashtable<String, String>();
	
	/**
	 * Parse the hyposat-parameter file.
	 * @throws IOException 
	 */
	public void parse() throws IOException{
		// Throws NullPointerException if paramFile was never set and FileNotFoundException if the
		// file does not exist.
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(paramFile)));
				
		String line = null;
		while((line = bufferedReader.readLine()) !=  null) {
			// A line counts only if it has text past index 36 and a colon at index 35; blank
			// lines, comments and lines of exactly 37 characters are skipped. A label repeated
			// later in the file overwrites the earlier value.
			if (line.length() > 37 && line.charAt(35) == ':') {
				String key = line.substring(0, 36);
				// Index 36 is passed over as the separator, so for a line ending ":  4" the value
				// is " 4", with any further spacing kept.
				String value = line.substring(37);
				this.param.put(key, value);
			}
		}
		
		bufferedReader.close();
	}
	
	/**
	 * Export to hyposat-parameter file.
	 * @throws IOException 
	 */
	public void export() throws IOException{
		// Replaces the whole file; only stored entries are written, so lines that parse skipped
		// are gone.
		PrintWriter pw = new PrintWriter(new FileWriter(paramFile));
		
		// Hashtable enumeration order is unspecified, so entries may come out in a different order
		// from the file that was read.
		Enumeration<String> enu = param.keys();
		while(enu.hasMoreElements()){
			String key = enu.nextElement();
			// The single space puts the value back at index 37, where parse expects it.
			pw.println(key + " " + param.get(key));
		}
		
		pw.close();
	}
	
	/**
	 * update a value. this value should be in the value list defined in
	 * hyposat-parameter.
	 * @param key
	 * @param value
	 */
	public void setValue(String key, String value){
		// Unless the key is 36 characters with ':' at index 35, such as one of the constants,
		// export writes a line that parse will skip.
		param.put(key, value);
	}
	
	public String getValue(String key){
		// Returns null when no line with that label was parsed or set.
		return param.get(key);
	}

	public void print(){
		// Same order and layout as export, written to standard output.
		Enumeration<String> enu = param.keys();
		while(enu.hasMoreElements()){
			String key = enu.nextElement();
			System.out.println(key + " " + param.get(key));
		}
	}
	
	public File getParamFile() {
		return paramFile;
	}
	public void setParamFile(File paramFile) {
		this.paramFile = paramFile;
	}

	public static void main(String[] args) throws Exception{
		HyposatParameter hp = new HyposatParameter();
		// Reads a fixed path and prints its entries, throwing if that file is absent.
		hp.setParamFile(new File("/tmp/hyposat-parameter"));
		hp.parse();
		hp.print();
	}
}
