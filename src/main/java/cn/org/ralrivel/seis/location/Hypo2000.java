/*
 * Locates an event by running an external program through files in workingPath. Station lines and
 * phase lines built from evtData are written out, and the program is run in that directory. Its
 * first output line and the phase lines after it are then parsed back. The origin fills the
 * inherited sourceParam, and per-phase residuals are copied onto the inherited station phases.
 * evtData must be set before findSourceLoc is called, because both export steps read it.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.location.hypoinverse.Station;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class Hypo2000 extends IterateNearloc {
	static Logger logger = Logger.getLogger(Hypo2000.class);

	private String workingPath = "/usr/local/jopens/msdp/work";

	private String program = "/usr/local/jopens/lib/hyp2000";

	private EvtData evtData;

	@Override
	public boolean findSourceLoc() {
		// Any earlier output is removed first, so a failed run cannot leave an older result to be
		// parsed as this one.
		File out = new File(workingPath, "hyp2000-out.arc");

		if (out.isFile() && out.canWrite()) {
			out.delete();
		}

		// The steps run in order and stop at the first that returns false. The program runs only
		// after both input files are written, and parsing happens only after a zero exit code.
		if (exportStation() == true
				&& exportPhase() == true
				&& shell() == true
				&& fillSourceParam() == true) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public SourceParam getSourceParam() {
		SourceParam sp = super.getSourceParam();
		sp.setLocProgram("Hyp2000");
		return sp;
	}

	private boolean exportStation() {
		File allStation = new File(workingPath, "hyp2000-sta");

		try {
			FileWriter fos = new FileWriter(allStation);
			// One station line is written for each of the getTCN() time series, with no
			// de-duplication of repeated stations.
			int tch = evtData.getTCN();
			for (int i = 0; i < tch; i++) {
				Station s = new Station();
				s.parse(evtData.getTimeSeries(i));
				fos.write(s.format());
				fos.write("\n");
			}

			fos.close();
			return true;
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
		}

		return false;
	}

	private boolean exportPhase() {
		File phaseArc = new File(workingPath, "hyp2000-in.arc");

		try {
			cn.org.ralrivel.seis.location.hypoinverse.SourceParam s = new cn.org.ralrivel.seis.location.hypoinverse.SourceParam();
			// The header carries a fixed event id, which is written again on the closing line
			// after a run of spaces.
			s.setEventId(11111111);
			FileWriter fos = new FileWriter(phaseArc);
			fos.write(s.format() + "\n");
			Vector<Phase> phs = null;
			int tch = evtData.getTCN();
			for (int i = 0; i < tch; i++) {
				phs = evtData.getPhases(i);
				// Every phase of every channel is exported whatever its type, but only type-0
				// phases later receive residuals.
				for (Phase p : phs) {
					cn.org.ralrivel.seis.location.hypoinverse.Phase hp = new cn.org.ralrivel.seis.location.hypoinverse.Phase();
					hp.parse(p);
					fos.write(hp.format());
					fos.write("\n");
				}
			}
			fos.write("                                                                "
					+ s.getEventId() + "\n");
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
			// The program string is trimmed and split on whitespace, so it may carry arguments. A
			// thrown exception leaves ret at -1, so the method returns false.
			ret = LocSAT.exec(program.trim().split("\\s+"), workingPath);
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}

		if (ret == 0)
			return true;
		else
			return false;
	}

	private boolean fillSourceParam() {
		File phaseArc = new File(workingPath, "hyp2000-out.arc");

		try {
			BufferedReader fr = new BufferedReader(new FileReader(phaseArc));
			String line = fr.readLine();
			cn.org.ralrivel.seis.location.hypoinverse.SourceParam s = new cn.org.ralrivel.seis.location.hypoinverse.SourceParam();
			s.parse(line);

			// Coordinates arrive as whole degrees plus minutes, e.g. 30 and 15.0 give 30 + 15.0/60
			// = 30.25.
			sourceParam.setLat(s.getLat() + s.getLatFrac() / 60.0F);
			sourceParam.setLon(s.getLon() + s.getLonFrac() / 60.0F);
			sourceParam.setDepth(s.getDepth());
			sourceParam.setRms(s.getRms());
			sourceParam.setErh(s.getHorError());
			sourceParam.setErz(s.getVerError());
			// The calendar starts at the current time and keeps its current milliseconds. The
			// fields set here are read in the JVM's default time zone.
			GregorianCalendar c = new GregorianCalendar();
			c.set(s.getYear(), s.getMonth() - 1, s.getDay(), s.getHour(),
					s.getMinute(), (int) s.getSecond());
			float ms = (s.getSecond() - (int) s.getSecond()) * 1000;
			// Dividing and multiplying by 1000 drops those leftover milliseconds before the
			// fractional second is added, e.g. a second of 12.5 gives 12 s in the calendar plus
			// 500 ms.
			sourceParam.setOriginTime(new Date(c.getTimeInMillis() / 1000 * 1000
					+ (int) ms));
			logger.info(sourceParam.getOriginTime());

			Phase p;
			Hashtable<String, Float> tbl = new Hashtable<String, Float>();

			// Phase lines are read until the first line that starts with a space.
			while (!(line = fr.readLine()).startsWith(" ")) {
				cn.org.ralrivel.seis.location.hypoinverse.Phase hp = new cn.org.ralrivel.seis.location.hypoinverse.Phase();
				hp.parse(line);
				if (hp.getRemarkP().endsWith("P")) {
					tbl.put(hp.getNetCode() + "_" + hp.getStationCode() + "_P",
							hp.getResidualP());
				}
				if (hp.getRemarkS().endsWith("S")) {
					tbl.put(hp.getNetCode() + "_" + hp.getStationCode() + "_S",
							hp.getResidualS());
				}
			}

			fr.close();

			Vector vec[] = getStnPhases();
			Iterator it;
			String key;
			for (int i = 0; i < vec.length; i++) {
				for (it = vec[i].iterator(); it.hasNext();) {
					p = (Phase) it.next();
					// Only type-0 phases are matched, on the first letter of the phase name, so Pg
					// and Pn both look up the _P residual. Phases with no entry keep their
					// previous residual.
					if (p.getPhaType() == 0) {
						key = p.getNetCode()
								+ "_"
								+ p.getStationCode()
								+ "_"
								+ p.getPhaseName().substring(0, 1);
						Float resi = tbl.get(key);
						if (resi != null) {
							p.setResi(resi);
						}
					}
				}

			}

			return true;
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
		}

		return false;
	}

	@Override
	public double getDetailResidual(int stn, String phaseName) {
		Phase phase = getPhase(stn, phaseName);
		if (phase == null) {
			// -99999 marks that getPhase found no phase for this station and name.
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

}
