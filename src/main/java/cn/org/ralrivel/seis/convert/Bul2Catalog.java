/*
 * Converts text earthquake bulletins into HypoDD phase input. readBul reads one bulletin in two
 * passes over the same reader: first, summary lines recognised by key phrases fill a Catalog until
 * the phase-table header, and then table rows become Phase objects until a dotted line. The date
 * taken from the origin line is reused to timestamp every phase. writeCatalogs walks a directory
 * tree and sends each file through readBul and Catalog2HypoDDPhase into one shared writer, logging
 * and skipping files that fail.
 */
package cn.org.ralrivel.seis.convert;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.ChannelLocator;
import cn.org.ralrivel.jopens.entity.Mag;
import cn.org.ralrivel.jopens.entity.MagType;
import cn.org.ralrivel.jopens.entity.Phase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class Bul2Catalog {
	static Logger logger = Logger.getLogger(Bul2Catalog.class);

	public Catalog readBul(File bul) throws Exception {
		Catalog c = new Catalog();
		c.setMags(new HashSet<Mag>());
		c.setPhases(new LinkedList<Phase>());
		c.setId(bul.getName());
		BufferedReader br = new BufferedReader(new FileReader(bul));
		String line = null;
		StringTokenizer st = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		// Phase times use hyphens between the time fields, unlike the colons of the origin time,
		// so they need a separate format.
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss.SSS");
		// Set only by the origin-time line; if that line is missing, phase parsing later throws
		// and the whole file is skipped by writeCatalogs.
		String strD = null;
		while ((line = br.readLine()) != null) {
			if (line.trim().length() == 0)
				continue;
			if (line.contains("Origin Time")) {
				st = new StringTokenizer(line);
				st.nextToken();
				st.nextToken();
				st.nextToken();
				strD = st.nextToken().trim();
				String strT = st.nextToken().trim() + "0";
				c.setOriginTime(sdf.parse(strD + " " + strT));
			}
			if (line.contains("Epicentre   ")) {
				// The degree, minute and bracket characters are delimiters, so a value such as
				// 31d12.5'N splits into 31, 12.5 and N, giving 31 + 12.5/60 = 31.2083; any
				// hemisphere letter other than N makes it negative.
				st = new StringTokenizer(line, " :d'()");
				st.nextToken();
				float lat = Integer.parseInt(st.nextToken())
						+ Float.parseFloat(st.nextToken()) / 60;
				if (!st.nextToken().equals("N"))
					lat *= -1;
				c.setLat(lat);
				float lon = Integer.parseInt(st.nextToken())
						+ Float.parseFloat(st.nextToken()) / 60;
				if (!st.nextToken().equals("E"))
					lon *= -1;
				c.setLon(lon);
			}
			if (line.contains("Magnitude")) {
				// The first number is stored as ML; one token is then skipped, and a second
				// number, if present, is stored as Ms.
				st = new StringTokenizer(line, " :()");
				st.nextToken();
				float ml = Float.parseFloat(st.nextToken());
				Mag m = new Mag();
				m.setMagVal(ml);
				MagType ML = new MagType();
				ML.setId("ML");
				m.setMagType(ML);
				c.getMags().add(m);
				st.nextToken();
				if (st.hasMoreTokens()) {
					float ms = Float.parseFloat(st.nextToken());
					m = new Mag();
					m.setMagVal(ms);
					MagType Ms = new MagType();
					Ms.setId("Ms");
					m.setMagType(Ms);
					st.nextToken();
					c.getMags().add(m);
				}
			}
			if (line.contains("Focal Depth")) {
				st = new StringTokenizer(line, " :()");
				st.nextToken();
				st.nextToken();
				c.setDepth(Float.parseFloat(st.nextToken()));
				st.nextToken();
				st.nextToken();
				c.setRms(Float.parseFloat(st.nextToken()));
			}
			if (line.contains("Number of Used Phases")) {
				// Tokens are read by fixed position: the fifth is the phase count and the ninth is
				// the station count.
				st = new StringTokenizer(line, " :");
				st.nextToken();
				st.nextToken();
				st.nextToken();
				st.nextToken();
				c.setSumPha(Integer.parseInt(st.nextToken()));
				st.nextToken();
				st.nextToken();
				st.nextToken();
				c.setLocStn(Integer.parseInt(st.nextToken()));

			}
			if (line.contains("Epicentre Accuracy")) {
				st = new StringTokenizer(line, " :()");
				st.nextToken();
				st.nextToken();
				// If the horizontal accuracy is not numeric, both accuracy fields stay unset; the
				// vertical one is read only when a token remains.
				try {
					float erh = Float.parseFloat(st.nextToken());
					c.setErh(erh);
					st.nextToken();

					st.nextToken();
					st.nextToken();
					if (st.hasMoreTokens())
						c.setErz(Float.parseFloat(st.nextToken()));
				} catch (NumberFormatException nfe) {
					// accuracy values are optional
				}
			}
			// the phase table header ends the event summary
			if (line.contains("No Stn"))
				break;
		}
		// Skips the line directly after the table header before rows are read.
		line = br.readLine();
		boolean idLine = true;
		String fw = null;
		String lw = null;
		String sta = null;
		String phase = null;
		while ((line = br.readLine()) != null) {
			if (line.startsWith("........."))
				break;

			st = new StringTokenizer(line);
			try {
				// If the first token is an integer once '*' is read as '0', the row starts a new
				// station and the station and phase follow it; otherwise the first token is the
				// phase, and sta keeps the previous row's station.
				fw = st.nextToken();
				if (fw.equals("N") || fw.equals("E"))
					continue;
				// a leading number marks a line that starts a new station
				Integer.parseInt(new String(fw).replace('*','0'));
				idLine = true;
				sta = st.nextToken();
				phase = st.nextToken();
			} catch (Exception e) {
				idLine = false;
				phase = fw;
			}

			// Phases ending in Z, LE or LN are dropped before name matching.
			if (phase.endsWith("Z") || phase.endsWith("LE")
					|| phase.endsWith("LN"))
				continue;

			// Returns null for unmatched codes, so those rows are logged and skipped.
			String pn = getGoodName(phase);
			if (pn == null) {
				logger.warn("Could not match " + phase + ", ignore line: "
						+ line);
				continue;
			}

			Phase p = new Phase();
			p.setPhaseName(pn);
			p.setClarity("");
			p.setWsign("");
			if (phase.charAt(0) == 'E' || phase.charAt(0) == 'I') {
				p.setClarity(phase.substring(0, 1));
			}

			String w = phase.substring(phase.length() - 1);
			if (w.equals("C") || w.equals("D") || w.equals("U") || w.equals("R"))
				p.setWsign(w);
			p.setChannelLocator(new ChannelLocator("__", sta, "__", "__"));
			
			// Phase times use the origin date, moved to the next day when more than half a day
			// before the origin; "00" is appended before parsing with hyphen-separated fields.
			java.util.Date pt = sdf2.parse(strD +" "+st.nextToken()+"00");
			// Example: origin 23:59:50 and phase 00:00:05 parsed on the origin date gives a phase
			// almost 24 hours early, so a day is added.
			if (c.getOriginTime().getTime() - pt.getTime() > 12 * 3600 * 1000L)
				pt = new java.util.Date(pt.getTime() + 24 * 3600 * 1000L);
			p.setPhaseTime(pt);
			p.setPhaseType("time");
			p.setRecType("V");
			p.setAmpType("half");
			p.setWeight(1);
			// the residual is the last column
			while (st.hasMoreElements())
				lw = st.nextToken();
			// A non-numeric last column leaves the residual unset, and the phase is still kept.
			try{
			p.setResi(Float.parseFloat(lw));
			}catch(NumberFormatException nfe){
			}
			c.getPhases().add(p);
		}
		br.close();
		return c;
	}
	// bulletin phase codes and the names they map to, checked in order
	private static String[] pns={"PG","PN","P11","SG","SN","S11","P","S"};
	private static String[] _pns={"Pg","Pn","PmP","Sg","Sn","SmS","P","S"};

	private String getGoodName(String name) {
		for(int i=0;i<pns.length;i++)
			if(name.contains(pns[i]))
				return _pns[i];
		return null;
	}

	public void writeOneCatalog(PrintWriter pw, File bul) throws Exception {
		Bul2Catalog b2c = new Bul2Catalog();
		Catalog c = b2c.readBul(bul);
		Catalog2HypoDDPhase c2d = new Catalog2HypoDDPhase();
		c2d.write(pw, c);
	}

	/**
	 * Subdirectories are processed recursively, and every file's output is appended to the same
	 * writer.
	 */
	public void writeCatalogs(PrintWriter pw, File inDir) {
		File[] listing = inDir.listFiles();
		for (File f : listing) {
			if (f == null)
				continue;
			if (f.isFile()) {
				logger.info("process " + f);
				try {
					writeOneCatalog(pw, f);
				} catch (IOException ioEx) {
					logger.warn("Error: " + ioEx.getMessage());
				} catch (Exception ex) {
					logger.warn("Warning, ingore " + f + ": "
							+ ex.getMessage());
				}
			} else
				writeCatalogs(pw, f);
		}
	}

	/**
	 * Uses fixed input and output paths.
	 */
	public static void main(String[] args) throws Exception {
		Bul2Catalog b2c = new Bul2Catalog();
		PrintWriter pw = new PrintWriter(new FileWriter("/tmp/test.dat"));
		b2c.writeCatalogs(pw, new File("/home/samba/tttd/bul2004-2007"));
		pw.close();
	}
}
