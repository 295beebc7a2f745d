/*
 * Holds one arrival as an id, station, phase name, data type, arrival type, time datum and
 * standard error. It is built either from a general phase object plus an origin time or from a
 * whitespace-separated line, and format writes it as one line.
 */
package cn.org.ralrivel.seis.location.locsat;

import java.util.Date;
import java.util.Formatter;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class Phase {
	private int id;
	private String stationCode;
	private String phase;
	private String dataType;
	private String arrivalType;
	private float datum;
	private float stdErr;

	public void parse(Date origin, int arrivalId, 
			cn.org.ralrivel.seis.Phase p, 
			Hashtable<String, String> ns2s) {
		// Converts the origin from milliseconds to seconds so that both overloads share one
		// reference, e.g. 1500 ms becomes 1.5 s.
		parse(((double)origin.getTime())/1000.0, arrivalId, p, ns2s);
	}
	
	public void parse(double origin, int arrivalId, 
			cn.org.ralrivel.seis.Phase p, 
			Hashtable<String, String> ns2s) {
		id = arrivalId;

		String key = new StringBuilder().append(p.getNetCode()).append("/").append(p.getStationCode()).toString();

		if( ns2s != null && ns2s.get(key) != null) {
			stationCode = ns2s.get(key);
		} else {
			stationCode = p.getStationCode();
		}

		phase = p.getPhaseName();

		dataType = "t";

		// Weight 1 marks the arrival "d"; any other weight gives "n".
		if( p.getWeight() == 1 ) {
			arrivalType = "d";
		} else {
			arrivalType = "n";
		}

		// arrival time relative to the origin, in seconds
		datum = (float) ((p.getPhaseTime().getTime()/1000.0 - origin));
		// Every arrival built this way gets a fixed standard error of 1.0.
		stdErr = 1.0f;
	}

	/**
	 * Tokens are split on whitespace, so a station or phase name cannot contain spaces; fewer than
	 * seven tokens throws.
	 */
	public void parse(String buf) {
		StringTokenizer st = new StringTokenizer(buf);
		id = Integer.parseInt(st.nextToken().trim());
		stationCode = st.nextToken().trim();
		phase = st.nextToken().trim();
		dataType = st.nextToken().trim();
		arrivalType = st.nextToken().trim();
		datum = Float.parseFloat(st.nextToken().trim());
		stdErr = Float.parseFloat(st.nextToken().trim());
	}

	public String format() {
		StringBuilder sb = new StringBuilder();
		Formatter fmt = new Formatter(sb);
		fmt.format("%1$8d %2$-6s %3$-8s %4$-4s%5$2s%6$14.3f%7$8.3f", 
				id, stationCode, phase, dataType, arrivalType, datum, stdErr);
		return sb.substring(0);
	}
	
	public String getArrivalType() {
		return arrivalType;
	}
	public String getDataType() {
		return dataType;
	}
	public float getDatum() {
		return datum;
	}
	public int getId() {
		return id;
	}
	public String getPhase() {
		return phase;
	}
	public String getStationCode() {
		return stationCode;
	}
	public float getStdErr() {
		return stdErr;
	}
	
}
