/*
 * Runs an external LocSAT program to locate an event and maps its answer back onto this object.
 * findSourceLoc writes a control file, a station file and a phase file into workingPath, runs the
 * program there, and parses its text output into the inherited sourceParam and the phases from
 * getStnPhases(). Station names in both the input files and the output come from the
 * StationMapping that is rebuilt from evtData at the start of each run. The earliest phase time,
 * kept in firstMs, is written as the trial origin time and is the base for the origin time read
 * back. evtData must be set before findSourceLoc, and setWorkingPath must come before
 * setLocsatControl because it replaces the control object.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.location.locsat.LocsatControl;
import cn.org.ralrivel.seis.location.locsat.PhaseDataHeader;
import cn.org.ralrivel.seis.location.locsat.Station;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title: 地震定位系统
 * </p>
 */
public class LocSAT extends IterateNearloc {

	static Logger logger = Logger.getLogger(LocSAT.class);
	/** 定位程序的运行目录, 节点数据文件都生成在该目录下, 如locsat-in */
	private String workingPath = "/usr/local/jopens/msdp/work";
	/**
	 * setProgram changes only this field; shell copies it into cmdArray[0] before each run, so a
	 * new path takes effect.
	 */
	private String program = "/usr/local/jopens/lib/locsat/bin/LocSAT.freebsd.amd64";
	/**
	 * The file names are relative and resolve against workingPath, which exec sets as the process
	 * directory.
	 */
	private String[] cmdArray = { program, "-s", "locsat-sta", "-d",
			"locsat-in", "-c", "locsat-ctl", "-o", "locsat-out" };
	/**
	 * Earliest phase time in epoch milliseconds. It stays Long.MAX_VALUE if evtData has no phases.
	 */
	private long firstMs = Long.MAX_VALUE;
	/**
	 * Output text from the "Final location estimate" line through the arrival table. It stays
	 * empty until a run gets that far.
	 */
	private StringBuffer result = new StringBuffer();;
	private EvtData evtData;
	private StationMapping smap = new StationMapping();
	/**
	 * The control path is fixed from the default workingPath here; setWorkingPath builds a new
	 * object for the new directory.
	 */
	private LocsatControl locsatControl = new LocsatControl(new File(
			workingPath, "locsat-ctl").getAbsolutePath());

	public LocSAT() {
	}

	public boolean findSourceLoc() {
		// The mapping must be built first, because exportStation, exportPhase and shell all read
		// smap.ns2s or smap.getStation.
		smap.buildStationMap(this.evtData);
		File out = new File(workingPath, "locsat-out");
		// Deletes the output of an earlier run so that a failed run is not parsed as if it had
		// succeeded.
		if (out.isFile() && out.canWrite())
			out.delete();

		// && short-circuits, so each step runs only if every earlier step returned true. The
		// program is never started unless all three input files were written.
		return exportControl() && exportStation() && exportPhase() && shell()
				? true
				: false;
	}

	private boolean exportControl() {
		try {
			// Writes to the path that locsatControl was built with, not necessarily to the current
			// workingPath.
			locsatControl.save();
			return true;
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
			return false;
		}
	}

	public SourceParam getSourceParam() {
		// Takes the parent's result object and only tags which program produced it.
		SourceParam sp = super.getSourceParam();
		sp.setLocProgram("LocSAT");
		return sp;
	}

	/**
	 * 导出台站文件
	 */
	private boolean exportStation() {
		File allStation = new File(workingPath, "locsat-sta");
		try {
			FileWriter fos = new FileWriter(allStation);
			String[] stns = this.evtData.getAllNetStation();
			for (int i = 0; i < stns.length; i++) {
				Station s = new Station();
				// Each entry must have the form "net/sta". Without a '/', idx is -1 and substring
				// throws, and that exception is not caught here.
				int idx = stns[i].indexOf('/');
				int[] chn = evtData.getChanOrder(
						stns[i].substring(0, idx),
						stns[i].substring(idx + 1));
				// Station data is parsed from the time series of the first channel in that
				// station's channel order.
				s.parse(evtData.getTimeSeries(chn[0]), smap.ns2s);
				fos.write(s.format());
				fos.write("\n");
			}
			fos.close();
			return true;
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
			return false;
		}
	}

	/**
	 * 导出震相数据
	 */
	private boolean exportPhase() {
		int tch = this.evtData.getTCN();
		this.firstMs = Long.MAX_VALUE;
		int firstChn = 0;
		int numData = 0;
		// First pass: it counts the rows that will be written and finds the earliest pick.
		for (int i = 0; i < tch; ++i) {
			Vector<Phase> phs = this.evtData.getPhases(i);
			for (Phase p : phs) {
				// Only type-0 phases are counted, the same filter the write loop uses, so the
				// header count matches the number of rows.
				if (p.getPhaType() == 0)
					numData++;
				// The earliest time is taken over phases of every type, not only type 0.
				if (this.firstMs > p.getPhaseTime().getTime()) {
					this.firstMs = p.getPhaseTime().getTime();
					firstChn = i;
				}
			}
		}
		SourceParam s = new SourceParam();
		s.setOriginTime(new Date(this.firstMs));

		// The trial epicentre is the position of the station on the channel that has the earliest
		// pick.
		if (locsatControl.isUseLocation()) {
			s
					.setLat(
							this.evtData.getStationLocation(firstChn)
									.getLatitude());
			s.setLon(this.evtData.getStationLocation(firstChn).getLongtitude());
			s.setDepth(locsatControl.getInitDepth()); // 用于定位的震源深度
		} else {
			// Fixed 999.0 values are written in place of a station position; only the depth still
			// comes from the control settings.
			s.setLat(999.0);
			s.setLon(999.0);
			s.setDepth(locsatControl.getInitDepth()); // 用于定位的震源深度
		}

		PhaseDataHeader pd = new PhaseDataHeader();
		pd.parse(s, numData);
		File phaseFile = new File(this.workingPath, "locsat-in");
		try {
			FileWriter fos = new FileWriter(phaseFile);
			fos.write(pd.format() + "\n");
			// n numbers the written rows from 0 across all channels, not per channel.
			int n = 0;
			for (int i = 0; i < tch; ++i) {
				Vector<Phase> phs = this.evtData.getPhases(i);
				// Sorts each channel's list before writing, so rows within a channel follow
				// Phase's natural ordering.
				Collections.sort(phs);
				for (Phase p : phs) {
					if (p.getPhaType() != 0)
						continue;
					cn.org.ralrivel.seis.location.locsat.Phase hp = new cn.org.ralrivel.seis.location.locsat.Phase();
					// Each row is built against the trial origin time, which is firstMs.
					hp.parse(s.getOriginTime(), n++, p, this.smap.ns2s);
					fos.write(hp.format() + "\n");
				}
			}
			fos.close();
			return true;
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
			return false;
		}
	}

	/**
	 * 执行命令
	 */
	private boolean shell() {
		// If exec throws, ret stays -1 and the method returns false.
		int ret = -1;
		try {
			cmdArray[0] = program;
			StringBuffer buf = new StringBuffer();
			for (String cmd : cmdArray) {
				buf.append(cmd + " ");
			}
			logger.info("WorkingDir: " + workingPath +
					", cmd: " + buf.substring(0));
			// Blocks until the program exits. The output file is then read whatever the exit code
			// was.
			ret = exec(cmdArray, workingPath);
			BufferedReader br = new BufferedReader(new FileReader(new File(
					workingPath, "locsat-out")));
			String line = null;
			// This sentinel is stored as the RMS if no residual line appears before the final
			// estimate.
			float resi = -99999.0f;
			StringTokenizer st = null;
			boolean found = false;
			while ((line = br.readLine()) != null) {
				if (line.startsWith("- Unwt. RMS Res.:")) {
					int idx = line.indexOf(":");
					st = new StringTokenizer(line.substring(idx + 1));
					resi = Float.parseFloat(st.nextToken());
				}
				// The assignment leaves found true only when the loop breaks here; reaching end of
				// file leaves it false.
				if (found = line.startsWith(" Final location estimate")) {
					sourceParam.setRms(resi);
					logger.info("Locat resi: " + resi);
					break;
				}
			}
			if (!found) {
				return false;
			}
			result = new StringBuffer();
			result.append(line + "\n");
			while ((line = br.readLine()) != null) {
				result.append(line + "\n");
				st = new StringTokenizer(line);
				// The value is the second token and the hemisphere the fourth. For tokens [x,
				// 30.5, y, S] the latitude is -30.5.
				if (line.indexOf("Latitude") != -1) {
					st.nextToken();
					float lat = Float.parseFloat(st.nextToken());
					st.nextToken();
					if (st.nextToken().equals("S"))
						lat *= -1.0f;
					sourceParam.setLat(lat);
				}
				if (line.indexOf("Longitude") != -1) {
					st.nextToken();
					float lon = Float.parseFloat(st.nextToken());
					st.nextToken();
					if (st.nextToken().equals("W"))
						lon *= -1.0f;
					sourceParam.setLon(lon);
				}
				if (line.indexOf("Depth:") != -1) {
					st.nextToken();
					sourceParam.setDepth(Float.parseFloat(st
							.nextToken()));
				}
				// The third token is a seconds offset from firstMs. For "-2.5", otime = firstMs -
				// 2500 ms.
				if (line.indexOf("O.T.:") != -1) {
					st.nextToken();
					st.nextToken();
					long otime = this.firstMs +
							(long) (Float
									.parseFloat(st
											.nextToken()) * 1000.0f);
					sourceParam.setOriginTime(new Date(otime));
				}
				if (line.indexOf("Semi-major axis") != -1) {
					st.nextToken();
					st.nextToken();
					sourceParam.setErh(Float.parseFloat(st
							.nextToken()));
				}
				if (line.indexOf("Depth error") != -1) {
					st.nextToken();
					st.nextToken();
					sourceParam.setErz(Float.parseFloat(st
							.nextToken()));
				}
				if (line.indexOf("Orig. time error:") != -1) {
					st.nextToken();
					st.nextToken();
					st.nextToken();
					sourceParam.setOriginTimeError(Float
							.parseFloat(st.nextToken()));

				}
				// Stops at the arrival table header, which the next loop parses.
				if (line.indexOf("Ariv ID") != -1)
					break;
			}
			sourceParam.setOperator("LocSAT");
			Hashtable<String, Float> tbl = new Hashtable<String, Float>();
			Hashtable<String, Float> tblAzi = new Hashtable<String, Float>();
			Hashtable<String, Float> tblDelta = new Hashtable<String, Float>();
			// The line after "Ariv ID" is kept in result but not parsed.
			result.append(br.readLine() + "\n");
			while ((line = br.readLine()) != null) {
				result.append(line + "\n");
				if (line.indexOf("====") != -1)
					break;
				// Columns are split on whitespace: the second is the station, the third the phase,
				// the sixth the residual, the eighth the distance in degrees and the ninth the
				// azimuth.
				st = new StringTokenizer(line);
				st.nextToken();
				String sta = st.nextToken();
				String phase = st.nextToken();
				st.nextToken();
				st.nextToken();
				tbl.put(sta + "_" + phase, Float.parseFloat(st.nextToken()));
				st.nextToken();
				tblDelta.put(sta + "_" + phase, Float.parseFloat(st.nextToken()));
				tblAzi.put(sta + "_" + phase, Float.parseFloat(st.nextToken()));
			}
			// Copies the per-arrival values onto the matching type-0 phases. Phases with no mapped
			// station or no matching table row keep their old values.
			Vector[] vec = getStnPhases();
			for (int i = 0; i < vec.length; i++) {
				for (Iterator iterator = vec[i].iterator(); iterator.hasNext();) {
					Phase p = (Phase) iterator.next();
					if (p.getPhaType() != 0)
						continue;
					String sta = this.smap.getStation(p.getNetCode() + "/" +
							p.getStationCode());
					if (sta == null)
						continue;
					String key = sta + "_" + p.getPhaseName();
					Float re = tbl.get(key);
					if (re != null)
						p.setResi(re.floatValue());
					Float azi = tblAzi.get(key);
					if (azi != null)
						p.setAzimuth(azi.floatValue());
					// The factor is km per degree, for example 2.0 degrees gives 222.38 km.
					Float delta = tblDelta.get(key);
					// 震中距由度换算为公里
					if (delta != null)
						p.setDistance(delta.floatValue() *
								111.19f);
				}
			}
			br.close();
		} catch (Exception e) {
			// Any failure, including a parse error or a missing token in the output, forces ret to
			// -1 so the run counts as failed.
			logger.warn(e.getMessage(), e);
			ret = -1;
		}

		// Success is the exit code 0; a failed parse of the output sets ret to -1.
		if (ret == 0)
			return true;
		else
			return false;
	}

	/**
	 * Runs cmdArray in workingPath and returns its exit code. The output is read and dropped, so a
	 * talkative program cannot block on a full pipe.
	 */
	static int exec(String[] cmdArray, String workingPath) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(cmdArray).directory(
				new File(workingPath)).redirectErrorStream(true).start();
		InputStream in = process.getInputStream();
		try {
			// Closes the child's stdin so the child gets end-of-input at once if it reads input.
			process.getOutputStream().close();
			byte[] skip = new byte[4096];
			while (in.read(skip) != -1)
				;
			return process.waitFor();
		} finally {
			in.close();
		}
	}

	/**
	 * 详细定位结果
	 * 
	 * @return String
	 */
	public String getDetailLocationResult() {
		String buf = super.getDetailLocationResult();
		// LocSAT's raw output is appended after the parent's text and is empty until a run has
		// reached the final estimate.
		return buf + result.substring(0);
	}

	/**
	 * 返回每个台每个震相的走时剩余。
	 * 
	 * @param stn
	 *            台站序号
	 * @param phaseName
	 *            震相名称
	 * @return double 走时剩余。
	 */
	public double getDetailResidual(int stn, String phaseName) {
		Phase phase = getPhase(stn, phaseName);
		// -99999.0 is returned when the station has no phase with that name.
		if (phase == null)
			return -99999.0;
		else
			return phase.getResi();
	}

	public void setProgram(String program) {
		this.program = program;
	}

	public String getWorkingPath() {
		return workingPath;
	}

	public void setWorkingPath(String workingPath) {
		this.workingPath = workingPath;
		// The control object is rebuilt so the control file is written into the new directory.
		// This discards any object set earlier with setLocsatControl.
		locsatControl = new LocsatControl(new File(
				workingPath, "locsat-ctl").getAbsolutePath());
	}

	/**
	 * @return the evtData
	 */
	public EvtData getEvtData() {
		return evtData;
	}

	/**
	 * @param evtData the evtData to set
	 */
	public void setEvtData(EvtData evtData) {
		this.evtData = evtData;
	}

	public LocsatControl getLocsatControl() {
		return locsatControl;
	}

	public void setLocsatControl(LocsatControl locsatControl) {
		this.locsatControl = locsatControl;
	}
}
