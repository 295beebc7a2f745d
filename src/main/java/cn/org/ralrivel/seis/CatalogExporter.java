/*
 * Writes seismic catalogs as plain-text phase reports. A catalog comes from a ReportService query,
 * from a list, or from an EvtData event that is turned into a Catalog. Every path ends in
 * write(PrintWriter, Catalog), which prints one origin line and then, by flag, an arrival section
 * and an amplitude section. A blank line follows. The event path reads and may fill the static
 * EvtData.source, so its placeholder values stay for later calls.
 */
package cn.org.ralrivel.seis;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.CatalogI;
import cn.org.ralrivel.jopens.entity.Mag;
import cn.org.ralrivel.jopens.entity.PhaseI;
import cn.org.ralrivel.jopens.service.ReportService;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.seis.evtformat.EvtData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

public class CatalogExporter implements CatalogExporterInf {
	
	/**
	 * Both sections are on by default. The setters at the end switch each one off on its own.
	 */
	private boolean exportArrival = true;
	private boolean exportAmp = true;
	
	@Override
	public void write(File cataFile, ReportService rs, String where) throws IOException {
		List<Catalog> cataList = rs.findCatalog(where);
		write(cataFile, cataList);
	}

	@Override
	public void write(File cataFile, List<Catalog> cataList) throws IOException {
		// FileWriter truncates an existing file. All catalogs go into this one file, each ended by
		// the blank line from write(PrintWriter, Catalog).
		PrintWriter pw = new PrintWriter(new FileWriter(cataFile));
		for (Catalog c : cataList) {
			write(pw, c);
		}
		pw.close();
	}

	@Override
	public void write(EvtData evt, SeedVolumeService svs, File cataFile) throws IOException {
		Catalog c = new CatalogI();		
		// With no source parameters, a placeholder origin is built at the time returned by
		// getArrivalTime(0), with -99999 for lat, lon, depth and rms. It is stored in the static
		// field, so it is reused by later events.
		if (EvtData.source == null) {
			EvtData.source = new SourceParam();
			EvtData.source.setOriginTime(evt.getArrivalTime(0));
			EvtData.source.setLat(-99999);
			EvtData.source.setLon(-99999);
			EvtData.source.setDepth(-99999);
			EvtData.source.setRms(-99999);
		}
		// The same fallback applies when a source exists but has no origin time. Any location it
		// already holds is overwritten with -99999.
		if (EvtData.source.getOriginTime() == null) {
			EvtData.source.setOriginTime(evt.getArrivalTime(0));
			EvtData.source.setLat(-99999);
			EvtData.source.setLon(-99999);
			EvtData.source.setDepth(-99999);
			EvtData.source.setRms(-99999);
		}
		EventInfoUtils.sourceParam2Catalog(EvtData.source, c, svs);
		
		// The id is the event file's name, so "a.evt" yields "a.evt.phase" in the same directory.
		c.setId(cataFile.getName());
		c.setPhases(new LinkedList<>());
		// Gathers the phases of every index from 0 to getTCN()-1 into one list, linking each to
		// the catalog.
		int TCH = evt.getTCN();
		for (int i = 0; i < TCH; i++) {
			for (Phase p : evt.getPhases(i)) {
				PhaseI dbPh = new PhaseI();
				EventInfoUtils.phase2EntityPhase(p, dbPh, svs);
				dbPh.setCatalog(c);
				c.getPhases().add(dbPh);
			}
		}
		// Sorted by the phase entity's own ordering, so arrival lines do not follow the collection
		// order.
		Collections.sort(c.getPhases());
		write(cataFile.getParentFile(), c);

	}

	@Override
	public void write(File path, Catalog c) throws IOException {
		PrintWriter pw = new PrintWriter(new FileWriter(new File(path, c.getId() + ".phase")));
		write(pw, c);
		pw.close();
	}

	@Override
	public void write(PrintWriter wr, Catalog c) throws IOException {
		exportCatalog(wr, c);
		if (exportArrival) exportArrival(wr, c);
		if (exportAmp) exportAmp(wr, c);
		wr.println();
		
	}

	@Override
	public void exportCatalog(PrintWriter wr, Catalog c) throws IOException{
		// Prints date, hour and minute only. Seconds are derived below so they can carry the
		// fraction.
		SimpleDateFormat df = new SimpleDateFormat("yyyy MM dd HH  mm ");
		wr.print(df.format(c.getOriginTime()));
		GregorianCalendar gc = new GregorianCalendar();
		// getOriginTimeFrac() is divided by 10 with integer division and added as milliseconds.
		// For example, 12:30:45.000 with frac 1234 gives +123 ms, so sec is 45.123 and prints as
		// "45.1".
		gc.setTime(new Date(c.getOriginTime().getTime() + c.getOriginTimeFrac() / 10));
		double sec = gc.get(Calendar.SECOND) + gc.getTimeInMillis() % 1000 / 1000d;
		wr.printf("%.1f ", sec);
		// getErh() is printed after both latitude and longitude. getErz() follows the depth.
		wr.printf("%.3f %.2f %.3f %.2f %5.1f %.2f ", c.getLat(), c.getErh(), c.getLon(), c.getErh(), c.getDepth(), c.getErz());
		// One value, type id and error triple is printed for each magnitude, ahead of the rms.
		for (Mag m : c.getMags()) {
			wr.printf("%.3f%6s %.2f ", m.getMagVal(), m.getMagType().getId(), m.getMagError());
		}
		wr.printf("%.1f ", c.getRms());
		wr.println();
	}

	@Override
	public void exportArrival(PrintWriter wr, Catalog c) throws IOException {
		wr.println("#Phase Arrivals:");
		wr.printf("%5s %3s %5s %3s %6s %23s %4s %3s %5s\n", "#sta", "net", "dist", "azi", "phase", "time", "res", "wt", "sta");
		for (cn.org.ralrivel.jopens.entity.Phase p : c.getPhases()) {
			// Only phases typed "time" are arrivals. All others are written by exportAmp.
			if (!p.getPhaseType().equals("time")) continue;
			// Distance is divided by 111.19 (km per degree), so 222.38 prints as 2.00. Values at
			// or below -9999 print as -1.0. The phase column joins clarity, name and getWsign()
			// with no separator.
			wr.printf("%5s %3s %5.2f %3.0f %6s ", p.getChannelLocator().getStationCode(), 
					p.getChannelLocator().getNetCode(), p.getDistance() > -9999 ? p.getDistance() / 111.19: -1.0,
							p.getAzimuth(), p.getClarity() + p.getPhaseName() + p.getWsign());
			//&& date;&& time;&& res;&&  wt &&sta
			wr.printf("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL %2$4.1f %3$3.1f %4$5s",
					p.getPhaseTime(), p.getResi(), (float) p.getWeight(), p.getChannelLocator().getStationCode());
			wr.println();
		}
	}

	@Override
	public void exportAmp(PrintWriter wr, Catalog c) throws IOException {
		wr.println("#Station Magnitudes:");
		wr.printf("%5s %3s %5s %3s %5s %4s %5s %10s %4s\n", "#sta", "net", "dist", "azi", "type",
				"value", "res ", "amp","per");
		for (cn.org.ralrivel.jopens.entity.Phase p : c.getPhases()) {
			// This is the inverse of the arrival filter, so each phase lands in exactly one
			// section.
			if (p.getPhaseType().equals("time")) continue;
			// Sentinels at or below -9999 are replaced: magnitude becomes 0.0 and residual becomes
			// -1. Distance is converted as in the arrival section.
			wr.printf("%5s %3s %5.2f %3.0f %5s %4.1f %5.2f %10.2f %4.1f",
					p.getChannelLocator().getStationCode(), 
					p.getChannelLocator().getNetCode(), p.getDistance() > -9999 ? p.getDistance() / 111.19: -1.0,
							p.getAzimuth(),
							p.getMagType().getId(), p.getMagVal() > -9999 ? p.getMagVal(): 0.0,
									p.getResi() > -9999 ? p.getResi() : -1f, p.getAmp(), p.getPeriod());			
			wr.println();
		}
		
	}


	
	public static void main(String[] args) {

	}

	/**
	 * @param exportAmp the exportAmp to set
	 */
	public void setExportAmp(boolean exportAmp) {
		this.exportAmp = exportAmp;
	}

	/**
	 * @param exportArrival the exportArrival to set
	 */
	public void setExportArrival(boolean exportArrival) {
		this.exportArrival = exportArrival;
	}

}
