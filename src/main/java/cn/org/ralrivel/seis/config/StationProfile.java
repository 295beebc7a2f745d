/*
 * Loads a station network from an XML document into memory and answers lookups by station code,
 * location and channel. parseNetwork walks the DOM once: each station element becomes a Station,
 * which builds its Channel list, and each Channel builds its TranFun from the first tranfun
 * element inside it. Stations are kept in document order in a map keyed by station code alone, and
 * every channel query starts from that map, so parseNetwork must run before the getters return
 * anything.
 */
package cn.org.ralrivel.seis.config;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Station metadata read from network.xml:
 * <pre>
 * &lt;network clat="" clon="" calt="(km)"&gt;
 *   &lt;station net="" sta="" lat="" lon="" elev="(km)" coordsys="" type="" mtype="" cname=""
 *            ondate="" offdate="" comment=""&gt;
 *     &lt;channel loc="" cha="" samprate="" hang="" vang=""&gt;
 *       &lt;tranfun sensitivity="" calper="" sfactor="" iunits="um/s|um|..."&gt;
 *         &lt;zero&gt;re im re im ...&lt;/zero&gt; &lt;pole&gt;re im ...&lt;/pole&gt;
 * </pre>
 */
public class StationProfile {
	/**
	 * Network centre from the root element's attributes; an absent attribute reads as 0.
	 */
	private double clat, clon, calt;
	/**
	 * Keyed by sta only: a later station with the same code but another net replaces the earlier
	 * one, yet keeps the first one's place in the insertion order.
	 */
	private final Map<String, Station> stations = new LinkedHashMap<String, Station>();

	/**
	 * Reads the whole network; a file that is not such a network.xml throws
	 * IllegalArgumentException.
	 */
	public void parseNetwork(InputStream in) {
		try {
			// A parse error, a bad number or a channel without tranfun all end in the catch below,
			// and stations stored before the failure stay in the map; calling this again adds to
			// the map rather than clearing it.
			Element net = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			clat = dbl(net, "clat");
			clon = dbl(net, "clon");
			calt = dbl(net, "calt");
			NodeList sl = net.getElementsByTagName("station");
			for (int i = 0; i < sl.getLength(); i++) {
				Station s = new Station((Element) sl.item(i));
				stations.put(s.sta, s);
			}
		} catch (Exception ex) {
			throw new IllegalArgumentException("network.xml: " + ex.getMessage(), ex);
		}
	}

	/**
	 * getAttribute gives an empty string for a missing attribute, so a missing value becomes 0,
	 * while text that is not a number throws NumberFormatException.
	 */
	private static double dbl(Element e, String name) {
		String v = e.getAttribute(name);
		return v.length() == 0 ? 0 : Double.parseDouble(v);
	}

	public Station getStation(String sta) { return stations.get(sta); }

	/**
	 * Returns the first channel with this code among those of the station at this location, or
	 * null.
	 */
	public Channel getChannel(String sta, String loc, String chan) {
		for (Channel c : getAllChannel(sta, loc))
			if (c.cha.equals(chan)) return c;
		return null;
	}

	public Channel[] getAllChannel() {
		List<Channel> l = new ArrayList<Channel>();
		for (Station s : stations.values()) l.addAll(s.channels);
		return l.toArray(new Channel[0]);
	}

	/**
	 * An unknown station gives an empty array rather than null, so the filters built on this loop
	 * without checks.
	 */
	public Channel[] getAllChannel(String sta) {
		Station s = stations.get(sta);
		return s == null ? new Channel[0] : s.channels.toArray(new Channel[0]);
	}

	public Channel[] getAllChannel(String sta, String loc) {
		List<Channel> l = new ArrayList<Channel>();
		for (Channel c : getAllChannel(sta))
			if (c.loc.equals(loc)) l.add(c);
		return l.toArray(new Channel[0]);
	}

	/**
	 * A copy of the station codes in document order; changing it does not touch the map.
	 */
	public Vector<String> getStationList() { return new Vector<String>(stations.keySet()); }
	public int getNStation() { return stations.size(); }
	public double getClat() { return clat; }
	public double getClon() { return clon; }
	public double getCalt() { return calt; }

	public static class Station {
		private final String net, sta, coordsys, type, mtype, cname, ondate, offdate, comment;
		private final double lat, lon, elev;
		private final List<Channel> channels = new ArrayList<Channel>();

		Station(Element e) {
			net = e.getAttribute("net"); sta = e.getAttribute("sta");
			lat = dbl(e, "lat"); lon = dbl(e, "lon"); elev = dbl(e, "elev");
			coordsys = e.getAttribute("coordsys"); type = e.getAttribute("type"); mtype = e.getAttribute("mtype");
			cname = e.getAttribute("cname"); comment = e.getAttribute("comment");
			ondate = e.getAttribute("ondate"); offdate = e.getAttribute("offdate");
			// getElementsByTagName matches all descendants, not only direct children.
			NodeList cl = e.getElementsByTagName("channel");
			for (int i = 0; i < cl.getLength(); i++)
				channels.add(new Channel(net, sta, (Element) cl.item(i)));
		}

		public String getNet() { return net; }
		public String getSta() { return sta; }
		public double getLat() { return lat; }
		public double getLon() { return lon; }
		public double getElev() { return elev; }
		public String getCoordsys() { return coordsys; }
		public String getStaType() { return type; }
		public String getMtype() { return mtype; }
		public String getCname() { return cname; }
		/** Start date as written, or null when the attribute is empty. */
		public String getOndate() { return ondate.length() == 0 ? null : ondate; }
		/**
		 * Same rule as getOndate: an empty attribute returns null.
		 */
		public String getOffdate() { return offdate.length() == 0 ? null : offdate; }
		public String getComment() { return comment; }
		public String toString() { return net + "/" + sta; }
	}

	public static class Channel {
		private final String net, sta, loc, cha;
		private final double sampleRate, hang, vang;
		private final TranFun tranFun;

		Channel(String net, String sta, Element e) {
			this.net = net; this.sta = sta;
			loc = e.getAttribute("loc"); cha = e.getAttribute("cha");
			sampleRate = dbl(e, "samprate"); hang = dbl(e, "hang"); vang = dbl(e, "vang");
			NodeList t = e.getElementsByTagName("tranfun");
			// A channel without a tranfun fails the whole parse through parseNetwork's catch.
			if (t.getLength() == 0) throw new IllegalArgumentException("channel " + sta + "/" + cha + " has no tranfun");
			tranFun = new TranFun((Element) t.item(0));
		}

		public String getNet() { return net; }
		public String getSta() { return sta; }
		public String getLocID() { return loc; }
		public String getCha() { return cha; }
		public double getSampleRate() { return sampleRate; }
		public double getHang() { return hang; }
		public double getVang() { return vang; }
		public TranFun getTranFun() { return tranFun; }
	}

	/** Transfer function: poles and zeros as "re im" pairs separated by blanks. */
	public static class TranFun {
		private final double sensitivity, calper, sfactor;
		private final String iunits, zero, pole;

		TranFun(Element e) {
			sensitivity = dbl(e, "sensitivity"); calper = dbl(e, "calper"); sfactor = dbl(e, "sfactor");
			iunits = e.getAttribute("iunits");
			zero = text(e, "zero"); pole = text(e, "pole");
		}

		private static String text(Element e, String tag) {
			NodeList l = e.getElementsByTagName(tag);
			// Only the first matching element is read; a missing element gives an empty string.
			return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
		}

		private static int pairs(String s) {
			// Counts the blank-separated numbers and halves them, e.g. "1 0 -2 3" gives four
			// tokens and two pairs; with an odd count the last number is dropped.
			return s.length() == 0 ? 0 : s.split("\\s+").length / 2;
		}

		public double getSensitivity() { return sensitivity; }
		public double getCalper() { return calper; }
		public double getSfactor() { return sfactor; }
		public String getIunits() { return iunits; }
		public String getZero() { return zero; }
		public String getPole() { return pole; }
		public int getNzero() { return pairs(zero); }
		public int getNpole() { return pairs(pole); }
	}
}
