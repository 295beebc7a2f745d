/*
 * Writes catalogs as text reports in a layout where headers start with "#". Every entry path ends
 * in write(PrintWriter, Catalog): a query, a list, or an EvtData event turned into a Catalog. The
 * origin line carries magnitude and id. Arrival lines give travel time relative to the origin, and
 * amplitude lines give amplitude, period and types. Like the other exporter, the event path may
 * fill the static EvtData.source with placeholders that stay for later calls.
 */
package cn.org.ralrivel.seis;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.CatalogI;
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

public class IdCatalogExporter implements CatalogExporterInf {

	/**
	 * Each section flag is on by default and is cleared through its own setter.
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
		// One truncated file receives every catalog, each followed by a blank line.
		PrintWriter pw = new PrintWriter(new FileWriter(cataFile));
		for (Catalog c : cataList) {
			write(pw, c);
		}
		pw.close();
	}

	@Override
	public void write(EvtData evt, SeedVolumeService svs, File cataFile) throws IOException {
		Catalog c = new CatalogI();		
		// The placeholder origin uses the time from getArrivalTime(0) and -99999 for lat, lon,
		// depth and rms. It is stored in the static field.
		if (EvtData.source == null) {
			EvtData.source = new SourceParam();
			EvtData.source.setOriginTime(evt.getArrivalTime(0));
			EvtData.source.setLat(-99999);
			EvtData.source.setLon(-99999);
			EvtData.source.setDepth(-99999);
			EvtData.source.setRms(-99999);
		}
		// A source without an origin time gets the same placeholder, overwriting any location it
		// had.
		if (EvtData.source.getOriginTime() == null) {
			EvtData.source.setOriginTime(evt.getArrivalTime(0));
			EvtData.source.setLat(-99999);
			EvtData.source.setLon(-99999);
			EvtData.source.setDepth(-99999);
			EvtData.source.setRms(-99999);
		}
		EventInfoUtils.sourceParam2Catalog(EvtData.source, c, svs);
		
		// The output becomes "<name>.phase" beside the event file, for example "a.evt.phase".
		c.setId(cataFile.getName());
		c.setPhases(new LinkedList<>());
		// Collects phases from every index below getTCN() into one list, then sorts them with the
		// entity's ordering.
		int TCH = evt.getTCN();
		for (int i = 0; i < TCH; i++) {
			for (Phase p : evt.getPhases(i)) {
				PhaseI dbPh = new PhaseI();
				EventInfoUtils.phase2EntityPhase(p, dbPh, svs);
				dbPh.setCatalog(c);
				c.getPhases().add(dbPh);
			}
		}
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
	public void exportCatalog(PrintWriter wr, Catalog c) throws IOException {
		//# yyyy mm dd hh mm ss.s lat lon dep m erh erz rms id
		SimpleDateFormat df = new SimpleDateFormat("#  yyyy MM dd HH  mm ");
		wr.print(df.format(c.getOriginTime()));
		GregorianCalendar gc = new GregorianCalendar();
		// Integer division turns frac into milliseconds. With frac 1234, 123 ms is added and sec
		// becomes 45.123 for a :45 origin.
		gc.setTime(new Date(c.getOriginTime().getTime() + c.getOriginTimeFrac() / 10));
		double sec = gc.get(Calendar.SECOND) + gc.getTimeInMillis() % 1000 / 1000d;
		// print(double) writes sec unrounded, unlike the formatted fields after it.
		wr.print(sec);
		wr.printf(" %.4f %.4f %5.1f %3.1f %.2f %.2f %6.3f %s",
				c.getLat(), c.getLon(), c.getDepth(), c.getM(), c.getErh(), c.getErz(), c.getRms(), c.getId());
		wr.println();
		
	}

	@Override
	public void exportArrival(PrintWriter wr, Catalog c) throws IOException {
		//##CL travel-time res phase dist
		wr.println("##Arrival info");
		wr.println("##CL  TT  RES  PHASE  DELTA");
		for (cn.org.ralrivel.jopens.entity.Phase p : c.getPhases()) {
			if (!p.getPhaseType().equals("time")) continue;
			// The channel locator is written through its toString().
			wr.print(p.getChannelLocator());
			// Travel time in seconds is measured from the origin including its fraction, here
			// divided as a double. Origin 12:00:00.000 with frac 5000 and phase 12:00:10.000 gives
			// (10000 - 0 - 500) / 1000 = 9.5.
			double tt = (p.getPhaseTime().getTime() - c.getOriginTime().getTime() - c.getOriginTimeFrac() / 10d) / 1000.0;
			// Clarity, phase name and getWsign() are comma-joined. Distance is converted from km
			// to degrees, but a sentinel at or below -9999 is printed unchanged.
			wr.printf(" %6.2f %4.2f %s,%s,%s %.2f",
					tt, p.getResi(), p.getClarity(), p.getPhaseName(), p.getWsign(), 
					p.getDistance() > -9999.0F ? p.getDistance() / 111.19: p.getDistance());
			wr.println();
		}
		
	}

	@Override
	public void exportAmp(PrintWriter wr, Catalog c) throws IOException {
		//##CL amp period AmpT MagT mag
		wr.println("##Amp info");
		wr.println("##CL  AMP PERIOD AmpT MagT  MAG");
		for (cn.org.ralrivel.jopens.entity.Phase p : c.getPhases()) {
			// Every phase not typed "time" is an amplitude line. Its magnitude is printed without
			// any sentinel check.
			if (p.getPhaseType().equals("time")) continue;
			wr.printf("%s %.2f %.2f %s %s %.2f", p.getChannelLocator(),
					p.getAmp(), p.getPeriod(), p.getRecType(), p.getMagType().getId(), p.getMagVal());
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
