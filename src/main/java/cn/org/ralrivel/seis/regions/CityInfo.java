/*
 * Reads a list of cities (latitude, longitude, name) from the class resource city.dat once, when
 * the class loads. findNearestCity scans that list with SphereUtil.deltai and picks the entry with
 * the smallest delta from a given point. It returns a fresh CityInfo that carries the distance and
 * azimuth to the point, and toString renders this as "<km> <direction> from <name>" through
 * getAzimuthString.
 */
package cn.org.ralrivel.seis.regions;

import cn.org.ralrivel.convert.SphereUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class CityInfo {

	static Logger logger = Logger.getLogger(CityInfo.class);

	private float lat;
	private float lon;
	private String name;
	private float population;

	private float distance;
	private float azimuth;

	@Override
	public String toString() {
		return String.format("%1$.0f km %2$s from %3$s", distance,
				getAzimuthString(azimuth), name);
	}

	public static void main(String args[]) {

		CityInfo ci = CityInfo.findNearestCity(-0.51f, 124.33f);
		System.out.println("ci=" + ci);
	}

	/**
	 * Linear scan over every loaded city. With an empty list nothing beats Double.MAX_VALUE, so
	 * the method returns null; on a tie the strict < keeps the earlier city.
	 */
	public static CityInfo findNearestCity(float lat0, float lon0) {
		double delta = Double.MAX_VALUE;
		CityInfo nci = null;
		SphereUtil.DELTAI ndt = null;
		for (CityInfo ci : CityInfo.CITIES) {
			SphereUtil.DELTAI dt = SphereUtil
					.deltai(ci.lat, ci.lon, lat0, lon0);
			if (dt.delta < delta) {
				delta = dt.delta;
				nci = ci;
				ndt = dt;
			}
		}
		if (nci != null) {
			// A copy is returned so the shared entry in CITIES never receives per-query distance
			// and azimuth.
			CityInfo r = new CityInfo();
			r.lat = nci.lat;
			r.lon = nci.lon;
			r.name = nci.name;
			r.population = nci.population;
			// delta is scaled by 111.19 to give the kilometre figure that toString prints; for
			// example, 0.5 becomes about 55.6.
			r.distance = (float) (ndt.delta * 111.19f);
			r.azimuth = (float) ndt.az1;
			return r;
		}
		return null;
	}

	/**
	 * Maps degrees to one of 12 labels, with 10-degree bands at N, E, S and W and 40-degree bands
	 * between them; for example, 100 gives "ES", while 356 or a negative value gives "N".
	 */
	public static String getAzimuthString(float azi) {
		if (azi <= 5) {
			return "N";
		}
		if (azi > 5 && azi <= 45) {
			return "NE";
		}
		if (azi > 45 && azi <= 85) {
			return "EN";
		}
		if (azi > 85 && azi <= 95) {
			return "E";
		}
		if (azi > 95 && azi <= 135) {
			return "ES";
		}
		if (azi > 135 && azi <= 175) {
			return "SE";
		}
		if (azi > 175 && azi <= 185) {
			return "S";
		}
		if (azi > 185 && azi <= 225) {
			return "SW";
		}
		if (azi > 225 && azi <= 265) {
			return "WS";
		}
		if (azi > 265 && azi <= 275) {
			return "W";
		}
		if (azi > 275 && azi <= 315) {
			return "WN";
		}
		if (azi > 315 && azi <= 355) {
			return "NW";
		}
		return "N";
	}

	/**
	 * Must stay above the static block, since static initializers run in textual order and the
	 * block fills this list.
	 */
	private static List<CityInfo> CITIES = new LinkedList<CityInfo>();
	static {
		BufferedReader br;
		try {
			br = new BufferedReader(new InputStreamReader(
					CityInfo.class.getResourceAsStream("city.dat")));
			String line = null;
			while ((line = br.readLine()) != null) {
				// Tokens split on spaces and commas, so a name containing a space keeps only its
				// first word; population is not read and stays 0.
				StringTokenizer st = new StringTokenizer(line, " ,");
				CityInfo ci = new CityInfo();
				ci.lat = Float.parseFloat(st.nextToken());
				ci.lon = Float.parseFloat(st.nextToken());
				ci.name = st.nextToken();
				CITIES.add(ci);
			}
			br.close();
		} catch (IOException e) {
			logger.warn(e.getMessage(), e);
			logger.warn("Error readding resource city.dat");
		}
	}

	public float getAzimuth() {
		return azimuth;
	}

	public void setAzimuth(float azimuth) {
		this.azimuth = azimuth;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getLat() {
		return lat;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public float getLon() {
		return lon;
	}

	public void setLon(float lon) {
		this.lon = lon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getPopulation() {
		return population;
	}

	public void setPopulation(float population) {
		this.population = population;
	}

}
