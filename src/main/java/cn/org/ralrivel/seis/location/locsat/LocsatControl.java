/*
 * Holds the settings of a three-line, whitespace-separated control file and can read them from or
 * write them to a file. parse fills the fields from the file and save writes them back in the same
 * line layout. The initial latitude, longitude and depth are kept in memory only and are neither
 * read nor written. The constructor that takes a path and setControlFile both read the file at
 * once; on failure they log it and keep whatever values were set before the error.
 */
package cn.org.ralrivel.seis.location.locsat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class LocsatControl {
	static Logger logger = Logger.getLogger(LocsatControl.class);

	private String dirTT;
	private String prefixTT;
	private String corr_dir;
	private String corr_type;
	
	private boolean useLocation = true;
	private boolean fixDepth = true;
	private boolean verbose = true;
	
	private double confidenceLevel = 0.9;
	private double damp = -1.0;
	private double est_std_err = 2.4;
	private int num_dof = 8;

	private int maxIterations = 40;
	
	/**
	 * Initial position defaults are -99999.0 for latitude and longitude and 10.0 for depth; only
	 * the setters change them.
	 */
	private double initLat = -99999.0;
	private double initLong = -99999.0;
	private double initDepth = 10.0;
	
	private String controlFile;
	
	public LocsatControl() {
	}

	public LocsatControl(String controlFile) {
		this.controlFile = controlFile;
		try {
			parse(new File(controlFile));
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
		}
	}

	/**
	 * Needs controlFile set, either by the path constructor or by setControlFile.
	 */
	public void save() throws IOException {
		save(new File(controlFile));
	}
	
	public void parse() throws IOException {
		parse(new File(controlFile));
	}
	
	public void parse(File file) throws IOException {
		BufferedReader br = new BufferedReader(new FileReader(file));
		String line = br.readLine();
		StringTokenizer st = new StringTokenizer(line);
		dirTT = st.nextToken(); prefixTT = st.nextToken();
		
		line = br.readLine();
		st = new StringTokenizer(line);
		corr_dir = st.nextToken(); corr_type = st.nextToken();
		
		line = br.readLine();
		st = new StringTokenizer(line);
		useLocation = st.nextToken().equals("y");
		fixDepth = st.nextToken().equals("y");
		verbose = st.nextToken().equals("y");
		
		confidenceLevel = Double.parseDouble(st.nextToken());
		damp = Double.parseDouble(st.nextToken());
		est_std_err = Double.parseDouble(st.nextToken());
		num_dof = Integer.parseInt(st.nextToken());
		
		maxIterations = Integer.parseInt(st.nextToken());		
		br.close();
	}

	public void save(File file) throws IOException {
		PrintWriter pw = new PrintWriter(new FileWriter(file));
		pw.format(String.format("%1$s %2$s\n", dirTT, prefixTT));
		pw.format(String.format("%1$s %2$s\n", corr_dir, corr_type));
		// Real values are written with two decimals, e.g. a confidence level of 0.9 becomes 0.90,
		// so finer precision is lost when the file is saved and parsed again.
		pw.format(String.format("%s %s %s %.2f %.2f %.2f %d %d\n", 
				useLocation?"y":"n",
				fixDepth?"y":"n",
				verbose?"y":"n",
				confidenceLevel, damp, est_std_err, num_dof,
				maxIterations));
		pw.close();
	}
	
	public String getDirTT() {
		return dirTT;
	}
	public void setDirTT(String dirTT) {
		this.dirTT = dirTT;
	}
	public boolean isFixDepth() {
		return fixDepth;
	}
	public void setFixDepth(boolean fixDepth) {
		this.fixDepth = fixDepth;
	}
	public int getMaxIterations() {
		return maxIterations;
	}
	public void setMaxIterations(int maxIterations) {
		this.maxIterations = maxIterations;
	}
	public boolean isUseLocation() {
		return useLocation;
	}
	public void setUseLocation(boolean useLocation) {
		this.useLocation = useLocation;
	}
	public double getInitDepth() {
		return initDepth;
	}
	public void setInitDepth(double initDepth) {
		this.initDepth = initDepth;
	}
	public double getInitLat() {
		return initLat;
	}
	public void setInitLat(double initLat) {
		this.initLat = initLat;
	}
	public double getInitLong() {
		return initLong;
	}
	public void setInitLong(double initLong) {
		this.initLong = initLong;
	}

	public String getControlFile() {
		return controlFile;
	}

	/**
	 * Setting the path also rereads the file, replacing the current settings.
	 */
	public void setControlFile(String controlFile) {
		this.controlFile = controlFile;
		try {
			parse(new File(controlFile));
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
		}
	}

	public double getConfidenceLevel() {
		return confidenceLevel;
	}

	public String getCorr_dir() {
		return corr_dir;
	}

	public String getCorr_type() {
		return corr_type;
	}

	public double getDamp() {
		return damp;
	}

	public String getPrefixTT() {
		return prefixTT;
	}

	public boolean isVerbose() {
		return verbose;
	}

	public double getEst_std_err() {
		return est_std_err;
	}

	public int getNum_dof() {
		return num_dof;
	}
}
