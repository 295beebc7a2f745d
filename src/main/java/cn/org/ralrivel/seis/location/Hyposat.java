/*
 * Locates an event by running an external program as a child process in workingPath with envp. A
 * station file and a phase file are written from evtData, and the output file is scanned for the
 * last source-parameter block. That block's station table gives residuals, azimuths and distances
 * for the inherited station phases. The line after the origin header gives origin time,
 * coordinates, errors and RMS for sourceParam. Station names in both files come from smap, which
 * findSourceLoc rebuilds from evtData first, so evtData must be set before the call.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.location.hyposat.HyposatStation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

public class Hyposat extends IterateNearloc {
	static Logger logger = Logger.getLogger(Hyposat.class);

	private String workingPath = "/usr/local/jopens/msdp/work";

	private String[] envp;

	private String program = "/usr/local/jopens/lib/hyposat/bin/hyposat.freebsd";

	/**
	 * Text of the last source-parameter block read from the output, later appended after the
	 * inherited detail text.
	 */
	private StringBuffer result = new StringBuffer();

	private EvtData evtData;

	private StationMapping smap = new StationMapping();

	@Override
	public boolean findSourceLoc() {
		// Must run before both exporters, which name stations through smap.ns2s.
		smap.buildStationMap(evtData);
		File out = new File(workingPath, "hyposat-out");

		if (out.isFile() && out.canWrite()) {
			out.delete();
		}

		// Steps run in order and stop at the first false. Here shell both runs the program and
		// parses its output into sourceParam and the phases.
		if (exportStation() == true && exportPhase() == true && shell() == true) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public SourceParam getSourceParam() {
		SourceParam sp = super.getSourceParam();
		sp.setLocProgram("Hyposat");
		return sp;
	}

	private boolean exportStation() {
		File allStation = new File(workingPath, "hyposat-sta");

		try {
			FileWriter fos = new FileWriter(allStation);
			int TCN = evtData.getTCN();
			String net, sta, key;
			Hashtable<String, String> tbl = new Hashtable<String, String>();

			for (int i = 0; i < TCN; i++) {
				HyposatStation s = new HyposatStation();
				net = evtData.getNetworkCode(i);
				sta = evtData.getStationCode(i);
				key = net + "/" + sta;
				// Each net/sta pair is written once even if it has several channels. tbl only
				// records which keys were already written.
				if (tbl.get(key) != null) {
					continue;
				}

				// 跳过没有震相的台站
				if (!evtData.hasPhase(net, sta)) {
					continue;
				}

				s.parse(evtData.getTimeSeries(i), smap.ns2s);
				fos.write(s.format());
				fos.write("\n");
				tbl.put(key, key);
			}

			fos.close();

			return true;
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
		}

		return false;
	}

	private boolean exportPhase() {
		File phaseFile = new File(workingPath, "hyposat-in");

		try {
			FileWriter fos = new FileWriter(phaseFile);
			fos.write("MSDP generate phase\n");

			Vector<Phase> phs = null;
			int tch = evtData.getTCN();
			for (int i = 0; i < tch; i++) {
				phs = evtData.getPhases(i);
				for (Phase p : phs) {
					cn.org.ralrivel.seis.location.hyposat.Phase hp = new cn.org.ralrivel.seis.location.hyposat.Phase();
					// Only type-0 phases are exported, each preceded in the file by one fixed
					// title line.
					if (0 == p.getPhaType()) {
						hp.parse(p, smap.ns2s);
						fos.write(hp.format());
						fos.write("\n");
					}
				}
			}

			fos.close();

			return true;
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
		}

		return false;
	}

	private boolean shell() {
		int ret = -1;

		try {
			final Process process = Runtime.getRuntime().exec(program, envp,
					new File(workingPath));

			// Both streams are drained on their own threads and echoed to standard output, so the
			// child cannot stall on a full pipe while waitFor blocks.
			Thread thr1 = new Thread() { // 处理错误流
				@Override
				public void run() {
					try {
						BufferedReader bufferedReader = new BufferedReader(
								new InputStreamReader(process.getErrorStream()));
						String line = null;

						while ((line = bufferedReader.readLine()) != null) {
							System.out.println(line);
						}

						bufferedReader.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thr1.start();
			Thread thr2 = new Thread() { // 处理输出流
				@Override
				public void run() {
					try {
						BufferedReader bufferedReader = new BufferedReader(
								new InputStreamReader(
										process.getInputStream()));
						String line = null;

						while ((line = bufferedReader.readLine()) != null) {
							System.out.println(line);
						}

						bufferedReader.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thr2.start();

			String line = null;

			// The exit code is kept in ret, but the output file is parsed whatever its value.
			ret = process.waitFor();

			BufferedReader br = new BufferedReader(new FileReader(new File(
					workingPath, "hyposat-out")));
			boolean found = false;
			boolean foundPhase = false;
			Hashtable<String, Float> tbl = new Hashtable<String, Float>();
			Hashtable<String, Float> tblAzi = new Hashtable<String, Float>();
			Hashtable<String, Float> tblDelta = new Hashtable<String, Float>();
			line = null;
			String sourceLine = null;

			while ((line = br.readLine()) != null) {
				// Each occurrence of this marker restarts the capture, so only the last block in
				// the file is kept and parsed.
				if (line.indexOf("The new source parameters") != -1) {
					found = true;
					foundPhase = false;
					result = new StringBuffer();
				}

				if (found) {
					result.append(line + "\n");
					// This header starts the station rows. The line after it is read and dropped
					// without being added to result.
					if (line.startsWith(" Stat  Delta   Azi")) {
						foundPhase = true;
						br.readLine();
						continue;
					} else if (foundPhase) {
						// A blank line ends the table. Both it and any row shorter than 59
						// characters are skipped.
						if (line.length() == 0) {
							foundPhase = false;
						}
						if (line.length() < 59) {
							continue;
						}

						String sta, phase, resStr;
						// Fixed columns: station 0-6, distance 6-13, phase 21-29, O-C 51-58,
						// azimuth 59-65. Keys are station_phase, using the program's station name;
						// empty fields add no entry.
						sta = line.substring(0, 6).trim();
						phase = line.substring(21, 29).trim();
						resStr = line.substring(51, 58).trim(); // O-C

						if (resStr.length() != 0) {
							tbl.put(sta + "_" + phase,
									Float.parseFloat(resStr));
						}
						resStr = line.substring(59, 65).trim(); // Azi
						if (resStr.length() != 0) {
							tblAzi.put(sta + "_" + phase,
									Float.parseFloat(resStr));
						}
						resStr = line.substring(6, 13).trim(); // Delta
						if (resStr.length() != 0) {
							tblDelta.put(sta + "_" + phase,
									Float.parseFloat(resStr));
						}
					}
				}

				// The text after the colon is used both as the region and as the location name.
				if (line.startsWith("Flinn-Engdahl Region")) {
					int idx = line.indexOf(':');
					if (idx != -1 && line.length() > idx + 1) {
						sourceParam.setFeRegion(line.substring(idx + 1).trim());
						sourceParam.setLocation(sourceParam.getFeRegion());
					}
				}
				// The values sit on the following line, which is saved for parsing below and
				// appended to result.
				if (line.startsWith("T0                         LAT      LON")) { // 位于下一行
					sourceLine = br.readLine();
					result.append(sourceLine + "\n");
				}
			}

			if (!found) {
				return false;
			} else {
				Vector vec[] = getStnPhases();
				Iterator it;
				String sta, key;
				for (int i = 0; i < vec.length; i++) {
					for (it = vec[i].iterator(); it.hasNext();) {
						Phase p = (Phase) it.next();
						if (p.getPhaType() != 0) {
							continue;
						}
						// Phases are matched through the name smap gives their net/sta, the same
						// name written to the input files. Unmapped stations and non-type-0 phases
						// are skipped.
						sta = smap.getStation(p.getNetCode() + "/"
								+ p.getStationCode());
						if (sta == null) {
							continue;
						}
						key = sta + "_" + p.getPhaseName();

						Float re = tbl.get(key);
						if (re != null) {
							p.setResi(re);
						}
						Float azi = tblAzi.get(key);
						if (azi != null) {
							float a = azi;
							// The azimuth is turned by 180 degrees and kept below 360, e.g. 250
							// becomes 70 and 90 becomes 270.
							a += 180;
							if (a >= 360) {
								a -= 360;
							}
							p.setAzimuth(a);
						}
						azi = tblDelta.get(key);
						if (azi != null) {
							// Distance in degrees becomes kilometres at 111.19 km per degree, e.g.
							// 2.0 gives 222.38.
							p.setDistance(azi * 111.19f);
						}
					}
				}

				logger.info("sourcLine=" + sourceLine);
				String OTIME_FMT = "yyyy-MM-dd HH mm ss.SSS";
				SimpleDateFormat sdf = new SimpleDateFormat(OTIME_FMT);
				// The first 23 characters hold the origin time in this pattern. The remainder is
				// split on whitespace.
				Date otime = sdf.parse(sourceLine.substring(0,
						OTIME_FMT.length()));
				sourceParam.setOriginTime(otime);
				StringTokenizer st = new StringTokenizer(
						sourceLine.substring(OTIME_FMT.length()));
				// Token order after the time: latitude, longitude, depth, one skipped token,
				// latitude and longitude errors, depth error or Fixed, three skipped tokens, then
				// RMS.
				sourceParam.setLat(Float.parseFloat(st.nextToken()));
				sourceParam.setLon(Float.parseFloat(st.nextToken()));
				sourceParam.setDepth(Float.parseFloat(st.nextToken()));
				st.nextToken();
				float dlat = Float.parseFloat(st.nextToken());
				float dlon = Float.parseFloat(st.nextToken());
				// Horizontal error is the larger of the two errors converted at 111.19 km per
				// degree, e.g. 0.05 and 0.08 give about 8.9.
				sourceParam.setErh(Math.max(dlat, dlon) * 111.19);
				String DZ = st.nextToken();
				if (DZ.equals("Fixed")) {
					// A fixed depth has no error value, so -99999 marks it and the remark records
					// why.
					sourceParam.setErz(-99999);
					sourceParam.setRemark("Depth Fixed");
				} else {
					sourceParam.setErz(Float.parseFloat(DZ));
				}
				st.nextToken();
				st.nextToken();
				st.nextToken();
				sourceParam.setRms(Float.parseFloat(st.nextToken()));
				sourceParam.setOperator("hyposat");

				br.close();
			}
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
			ret = -1;
		}

		// An exception during parsing sets ret to -1, so a failed parse returns false even when
		// the run exited with 0.
		if (ret == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getDetailLocationResult() {
		String buf = super.getDetailLocationResult();
		return buf + result.substring(0);
	}

	@Override
	public double getDetailResidual(int stn, String phaseName) {
		Phase phase = getPhase(stn, phaseName);
		if (phase == null) {
			return -99999;
		} else {
			return phase.getResi();
		}
	}

	public void setProgram(String program) {
		this.program = program;
	}

	public String getWorkingPath() {
		return workingPath;
	}

	public void setWorkingPath(String workingPath) {
		this.workingPath = workingPath;
	}

	public EvtData getEvtData() {
		return evtData;
	}

	@Override
	public void setEvtData(EvtData evtData) {
		this.evtData = evtData;
	}

	public String[] getEnvp() {
		return envp;
	}

	public void setEnvp(String[] envp) {
		// Trims each entry in place, which also changes the caller's array, since the reference is
		// stored as given. A null array makes the loop throw.
		this.envp = envp;
		for (int i = 0; i < this.envp.length; i++) {
			this.envp[i] = this.envp[i].trim();
		}
	}

}
