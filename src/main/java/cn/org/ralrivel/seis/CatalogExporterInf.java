/*
 * Contract for catalog text exporters. It has three entry points (a service query, a list, one
 * event) that lead to per-catalog writers. Those writers are split into origin, arrival and
 * amplitude sections so the layout of each part can change independently.
 */
package cn.org.ralrivel.seis;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.service.ReportService;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.seis.evtformat.EvtData;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public interface CatalogExporterInf {
	
	public void write(File cataFile, ReportService rs, String where) throws IOException;
	
	public void write(File cataFile, List<Catalog> cataList) throws IOException;
	
	/**
	 * Builds a catalog from the event and writes it next to cataFile rather than into it.
	 */
	public void write(EvtData evt, SeedVolumeService svs, File cataFile) throws IOException;
	
	public void write(File path, Catalog c) throws IOException;
	
	public void write(PrintWriter wr, Catalog c) throws IOException;
	
	public void exportCatalog(PrintWriter wr, Catalog c) throws IOException;
	
	public void exportArrival(PrintWriter wr, Catalog c) throws IOException;
	
	public void exportAmp(PrintWriter wr, Catalog c) throws IOException;

}
