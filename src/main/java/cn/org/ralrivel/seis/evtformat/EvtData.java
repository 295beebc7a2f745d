/*
 * Holds one seismic event's channels as an ordered list of TimeSeries, with a Hashtable keyed by
 * ChannelLocator kept alongside it, and picks a concrete reader for an event file by inspecting
 * its header. readEvtData asks getEvtFormat for a format code, builds the matching subclass and
 * delegates to its readEvtFile. Every addTimeSeries, removeTimeSeries and setTimeSeries call
 * recomputes TCN, TSN, maxTRL and the locator table from the list. The per-channel getters and
 * setters forward to the TimeSeries at a list index, so channel numbers are list positions and
 * shift after sort or removal. Phase helpers search or edit each channel's phase vectors, and
 * theoretic phases come from a shared TauPToolkit using the static source that prepareStationDelta
 * sets.
 */
package cn.org.ralrivel.seis.evtformat;

import JSci.maths.Complex;

import cn.org.ralrivel.convert.CStringToJava;
import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.seed.SeedVolume;
import cn.org.ralrivel.seis.evtformat.seed.SeedVolumeNativePlugin;
import cn.org.ralrivel.seis.location.LocationMath;
import cn.org.ralrivel.seis.location.PeriodBound;
import cn.org.ralrivel.seis.location.TauPToolkit;
import cn.org.ralrivel.signal.FFTFilter;

import edu.valrotra.miniseedutils.steim.MiniSeedRecordDouble;
import edu.sc.seis.TauP.Arrival;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

public abstract class EvtData implements Serializable, WaveFormType,
		MultiTimeSeries {
	/**
	 * One logger shared by every instance and subclass of this type.
	 */
	static Logger logger = Logger.getLogger(EvtData.class);
	static final long serialVersionUID = -1364303022956719099L;

	/**
	 * Format code kept by the instance; only its getter reads it here, and nothing in this body
	 * assigns it.
	 */
	protected int evtFormat;
	protected double clat; // 台中心纬度
	protected double clon; // 台中心经度
	protected double calt; // 台中心高度
	protected int TCN; // 道数
	protected int TSN; // 台站数
	/**
	 * Set to -1 when unknown or when any channel's length lookup throws NullPointerException;
	 * otherwise the longest channel length, truncated to whole seconds.
	 */
	protected int maxTRL = -1; // 道最大长度 秒
	protected boolean cleanNodataChannel = true;

	/**
	 * Position in this list is the channel number used by every int-indexed accessor.
	 */
	protected List<TimeSeries> list = new LinkedList<TimeSeries>();
	/**
	 * Rebuilt from list after each add, remove or set, so lookups by locator follow the list; with
	 * duplicate locators the later channel replaces the earlier one.
	 */
	private Hashtable<ChannelLocator, TimeSeries> tbl = new Hashtable<ChannelLocator, TimeSeries>();
	/**
	 * 收集没有数据的台站道
	 */
	protected Vector<ChannelLocator> noDataChannel = new Vector<ChannelLocator>();

	/**
	 * Sort and align selectors stored in the static WaveFormSortType; only SORT_DELTA is assigned
	 * in this body.
	 */
	public final static int SORT_DELTA = 0;
	public final static int SORT_P_ARRIVAL = 1;
	public final static int SORT_STATION_NAME = 2;
	public final static int SORT_STATION_NUM = 3;
	public final static int SORT_AZIMUTH = 4;
	public final static int SORT_RES = 5;
	public final static int SORT_LAT_LON = 6;
	public final static int SORT_LON_LAT = 7;
	public final static int ALIGN_P = 8;
	public final static int ALIGN_S = 9;

	/**
	 * Static, so the selection, the source and the current-event slot are shared by all EvtData
	 * instances.
	 */
	public static int WaveFormSortType = -1;
	public static SourceParam source = null;
	public static EvtData thisEvtData = null;

	public abstract boolean readEvtFile(String fileName);

	public abstract boolean writeEvtFile(String fileName);

	public abstract boolean readEvtFile(URL fileURL);

	public abstract boolean writeEvtFile(URL fileURL);

	/**
	 * Uses TimeSeries' natural ordering; channel numbers change afterwards, while tbl still maps
	 * each locator to the same object.
	 */
	public void sort() {
		Collections.sort(list);
	}

	/**
	 * Computes the response normalization from the channel's zeros, poles, scale factor and
	 * calibration period, logs it, and warns when it falls outside 0.9 to 1.1; stored channel data
	 * is not changed.
	 */
	public void checkGain(int chan) {
		Complex[] zero = getZero(chan);
		Complex[] pole = getPole(chan);
		double A0 = getScaleFactor(chan);
		double freq = getCalper(chan);

		double norm = FFTFilter.normalf(zero, pole, A0, freq);
		logger.info(getChannelLocator(chan) + " norm factor:" + norm);

		if (norm < 0.9 || norm > 1.1) {
			norm = 1.0;
			logger.warn(getChannelLocator(chan) + " check pole & zero");
		}

	}

	/**
	 * Returns null when the chosen reader's readEvtFile reports failure; an unrecognized format
	 * throws UnsupportedEventFormat rather than returning null.
	 */
	public final static EvtData readEvtData(String fileName) {
		EvtData evtData = null;
		boolean success = true;
		int format = getEvtFormat(fileName);
		switch (format) {
		case FORMAT_EDAS_NEW:
			evtData = new GeoDevEvent();
			success = evtData.readEvtFile(fileName);
			break;
		case FORMAT_EDAS_OLD:
			evtData = new GeoDevOldEvent();
			success = evtData.readEvtFile(fileName);
			break;
		case FORMAT_JZIP_EVENT:
			evtData = new JZipEvent();
			success = evtData.readEvtFile(fileName);
			break;
		case FORMAT_MULTI_EDAS:
			evtData = new MultiGeoDevEvent();
			success = evtData.readEvtFile(fileName);
			break;
		case FORMAT_RTEVTDATA:
			evtData = new RTEvtData();
			success = evtData.readEvtFile(fileName);
			break;
		case FORMAT_RT_MINI_SEED_DATA:
			evtData = new RTMiniSeedData();
			success = evtData.readEvtFile(fileName);
			break;
		case FORMAT_SEED_VOLUME:
			// SEED volumes are read through a native plugin bound to the file before readEvtFile
			// runs.
			SeedVolume seed = new SeedVolume(true);
			SeedVolumeNativePlugin plugin = new SeedVolumeNativePlugin();
			plugin.setFile(new File(fileName));
			seed.setSeedVolumePlugin(plugin);

			evtData = seed;
			success = evtData.readEvtFile(fileName);

			if (success) {
				// Only SEED volumes get a per-channel gain check, and only after a read that
				// succeeded.
				for (int i = 0; i < evtData.getTCN(); i++)
					evtData.checkGain(i);
			}
			break;

		case FORMAT_EDAS_ZIP:
			evtData = new EdasZipEvent();
			success = evtData.readEvtFile(fileName);
			break;

		default:
			throw new UnsupportedEventFormat("Unknown Data Format: "
					+ new File(fileName).getPath());
		}

		if (!success) {
			evtData = null;
		}
		return evtData;
	}

	/**
	 * Sniffs the first 16 bytes and tests the candidates in a fixed order, so the earlier tests
	 * take priority; returns FORMAT_UNKNOWN if none match or if the read fails.
	 */
	public static int getEvtFormat(String FileName) {
		int ret = FORMAT_UNKNOWN;
		// Directories are checked before any stream is opened, because FileInputStream cannot open
		// a directory.
		if (new File(FileName).isDirectory())
			return FORMAT_MULTI_EDAS;
		try {
			FileInputStream FileIn = new FileInputStream(FileName);
			DataInputStream DatIn = new DataInputStream(FileIn);
			byte[] evtFlag = new byte[16];
			// A file shorter than 16 bytes makes readFully throw EOFException, which is caught
			// below and leaves FORMAT_UNKNOWN.
			DatIn.readFully(evtFlag, 0, 16);

			DatIn.close();
			FileIn.close();
			CStringToJava.tailToZero(evtFlag, 16);
			String gettingID = new String(evtFlag);
			String newID = "digital event";
			String oldID1 = "PROCESSED";
			String oldID2 = "EVT-PC";
			String edasZip = "SEISMIC EVENT";

			File file = new File(FileName);

			// The SEED, JZip, RT and RT mini-SEED tests each reopen the file themselves; an
			// earlier header match skips them.
			if (gettingID.startsWith(newID))
				ret = FORMAT_EDAS_NEW;
			else if (isSeedVolume(FileName))
				ret = FORMAT_SEED_VOLUME;
			else if (gettingID.startsWith(oldID1) || gettingID.startsWith(oldID2))
				ret = FORMAT_EDAS_OLD;
			else if (gettingID.startsWith(edasZip))
				ret = FORMAT_EDAS_ZIP;
			else if (file.isDirectory())
				ret = FORMAT_MULTI_EDAS;
			else if (isJZipEvt(FileName))
				ret = FORMAT_JZIP_EVENT;
			else if (isRTEvtData(FileName))
				ret = FORMAT_RTEVTDATA;
			else if (isRTMiniSeedData(FileName))
				ret = FORMAT_RT_MINI_SEED_DATA;
		} catch (IOException e) {
			logger.warn(e.getMessage(), e);
		}

		return ret;
	}

	/**
	 * Recognized only if the zip holds a "head" entry whose deserialized header flag starts with
	 * JZipEvtID; any exception, including a missing entry or a bad cast, yields false.
	 */
	static boolean isJZipEvt(String openedFileFullName) {
		boolean ret = false;
		try {
			ZipFile zf = new ZipFile(openedFileFullName);
			ZipEntry head = zf.getEntry("head");
			ObjectInputStream ois = JZipEvent.openEventStream(zf.getInputStream(head));
			JZipEvtHead evtHead = (JZipEvtHead) ois.readObject();
			String ID = null;
			ID = evtHead.EvtFlag;
			ois.close();
			zf.close();
			if (ID.startsWith(JZipEvtID)) {
				ret = true;
			}
		} catch (Exception Ex) {
			ret = false;
		}

		return ret;
	}

	/**
	 * True when the first whitespace-separated token of the first line equals RTEvtData_ID; an
	 * empty file gives a null line, whose tokenizer throws, and the catch returns false.
	 */
	static boolean isRTEvtData(String openedFileFullName) {
		boolean ret = false;
		String lineStr = null;
		StringTokenizer st = null;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(
					openedFileFullName));
			lineStr = reader.readLine();
			st = new StringTokenizer(lineStr);
			if (!st.nextToken().equals(RTEvtData_ID)) {
				return ret;
			} else {
				ret = true;
				return ret;
			}
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
			ret = false;
		}
		return ret;
	}

	/**
	 * Same first-token test as isRTEvtData, against RT_MINI_SEED_DATA_ID.
	 */
	static boolean isRTMiniSeedData(String openedFileFullName) {
		boolean ret = false;
		String lineStr = null;
		StringTokenizer st = null;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(
					openedFileFullName));
			lineStr = reader.readLine();
			st = new StringTokenizer(lineStr);
			if (st.nextToken().equals(RT_MINI_SEED_DATA_ID))
				ret = true;
			reader.close();
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
			ret = false;
		}
		return ret;
	}

	/**
	 * Compares the first eight characters read with the fixed volume header text; a shorter read
	 * leaves null chars in the buffer, so the comparison fails.
	 */
	static boolean isSeedVolume(String openedFileFullName) {
		boolean ret = false;
		try {
			FileReader reader = new FileReader(openedFileFullName);
			char[] lineStr = new char[8];
			reader.read(lineStr);
			if ("000001V ".equals(new String(lineStr)))
				ret = true;
			reader.close();
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
			ret = false;
		}
		return ret;
	}

	public int getTCN() {
		return TCN;
	}

	public int getTSN() {
		return TSN;
	}

	public int getMaxTRL() {
		return maxTRL;
	}

	/**
	 * Builds unique "network/station" strings in order of first appearance; Vector.contains makes
	 * this quadratic in the channel count.
	 */
	public String[] getAllNetStation() {
		Vector<String> stnCodes = new Vector<String>();
		for (int chan = 0; chan < TCN; chan++) {
			String code = getNetworkCode(chan) + "/" + getStationCode(chan);
			if (!stnCodes.contains(code))
				stnCodes.add(code);
		}
		Object[] objs = stnCodes.toArray();
		String[] rets = new String[objs.length];
		for (int i = 0; i < objs.length; i++) {
			rets[i] = (String) objs[i];
		}
		return rets;
	}

	public double getClat() {
		return clat;
	}

	public double getClon() {
		return clon;
	}

	public double getCalt() {
		return calt;
	}

	public int getEvtFormat() {
		return evtFormat;
	}

	/**
	 * Channel length in seconds, e.g. 6000 samples at 100 Hz gives 60.0.
	 */
	public double getTRL(int chanOrder) {
		return getSamples(chanOrder) / getSampleRate(chanOrder);
	}

	/**
	 * Adopts the other event's list by reference, so later list changes through either object show
	 * in both; tbl and noDataChannel keep their current contents.
	 */
	public synchronized void setEvtData(EvtData evtData) {
		clat = evtData.clat;
		clon = evtData.clon;
		calt = evtData.calt;
		TCN = evtData.TCN;
		TSN = evtData.TSN;
		maxTRL = evtData.maxTRL;
		list = evtData.list;
	}

	/**
	 * Appends the new series after the existing channels, then refreshes the derived counts and
	 * the locator table.
	 */
	public synchronized void addTimeSeries(TimeSeries[] timeSeries) {
		for (int i = 0; i < timeSeries.length; i++) {
			list.add(timeSeries[i]);
		}

		TCN = list.size();
		TSN = getAllNetStation().length;

		try {
			// maxTRL starts from its current value and only rises here, e.g. channels of 60.9 s
			// and 30 s give 60 through the int cast.
			for (int i = 0; i < TCN; i++) {
				double theTRL = getTRL(i);
				if (maxTRL < theTRL)
					maxTRL = (int) theTRL;
			}
		} catch (NullPointerException npe) {
			maxTRL = -1;
		}

		tbl.clear();
		for (int i = 0; i < list.size(); i++) {
			tbl.put(getChannelLocator(i), list.get(i));
		}

	}

	/**
	 * Removes only the first channel whose locator equals cl; if none matches, the list is
	 * unchanged and only the derived values are recomputed.
	 */
	public synchronized void removeTimeSeries(ChannelLocator cl) {
		for (int i = 0; i < TCN; i++) {
			if (getChannelLocator(i).equals(cl)) {
				list.remove(i);
				break;
			}
		}

		TCN = list.size();
		TSN = getAllNetStation().length;

		try {
			for (int i = 0; i < TCN; i++) {
				double theTRL = getTRL(i);
				if (maxTRL < theTRL)
					maxTRL = (int) theTRL;
			}
		} catch (NullPointerException npe) {
			maxTRL = -1;
		}

		tbl.clear();
		for (int i = 0; i < list.size(); i++) {
			tbl.put(getChannelLocator(i), list.get(i));
		}

	}

	/**
	 * Replaces the channels with a fresh LinkedList holding the array's elements in order.
	 */
	public synchronized void setTimeSeries(TimeSeries[] timeSeries) {
		list = new LinkedList<TimeSeries>();

		for (int i = 0; i < timeSeries.length; i++) {
			list.add(timeSeries[i]);
		}

		TCN = list.size();
		TSN = getAllNetStation().length;

		try {
			for (int i = 0; i < TCN; i++) {
				double theTRL = getTRL(i);
				if (maxTRL < theTRL)
					maxTRL = (int) theTRL;
			}
		} catch (NullPointerException npe) {
			maxTRL = -1;
		}

		tbl.clear();
		for (int i = 0; i < timeSeries.length; i++) {
			tbl.put(getChannelLocator(i), timeSeries[i]);
		}

	}

	/**
	 * The instanceof check rejects null elements and elements that got past the generic type,
	 * throwing IllegalArgumentException before any field changes.
	 */
	public synchronized void setTimeSeries(List<TimeSeries> aList) {

		for (int i = 0; i < aList.size(); i++) {
			if (!(aList.get(i) instanceof TimeSeries)) {
				throw new IllegalArgumentException(
						"List contain an element is not TimeSeries");
			}
		}

		// The caller's list is adopted, not copied, so the caller's later edits change this
		// event's channels.
		list = aList;

		TCN = list.size();
		TSN = getAllNetStation().length;

		try {
			for (int i = 0; i < TCN; i++) {
				double theTRL = getTRL(i);
				if (maxTRL < theTRL)
					maxTRL = (int) theTRL;
			}
		} catch (NullPointerException npe) {
			maxTRL = -1;
		}

		tbl.clear();
		for (int i = 0; i < aList.size(); i++) {
			tbl.put(getChannelLocator(i), aList.get(i));
		}

	}

	/**
	 * Recomputes everything from the current list; unlike the other setters it resets maxTRL to -1
	 * first, so a shorter set of channels can lower it.
	 */
	public synchronized void setTimeSeries() {
		TCN = list.size();
		TSN = getAllNetStation().length;

		maxTRL = -1;
		try {
			for (int i = 0; i < TCN; i++) {
				double theTRL = getTRL(i);
				if (maxTRL < theTRL)
					maxTRL = (int) theTRL;
			}
		} catch (NullPointerException npe) {
			maxTRL = -1;
		}

		tbl.clear();
		for (int i = 0; i < list.size(); i++) {
			tbl.put(getChannelLocator(i), list.get(i));
		}

		logger.info("Total Station / Total Channel : " + TSN + " / " + TCN);
	}

	/**
	 * Returns all channels of the same network and station as the given channel, e.g. three
	 * indices for a Z/E/N station.
	 */
	public synchronized int[] getChanOrder(int chanOrder) {
		return getChanOrder(getNetworkCode(chanOrder), getStationCode(chanOrder));
	}

	/**
	 * Matches channels whose code starts with the two-character chan2, e.g. "BH" matches BHZ, BHE
	 * and BHN; a channel code shorter than two characters makes substring throw.
	 */
	public synchronized int[] getChanOrder(String network, String stationCode,
			String locId, String chan2) {
		ArrayList<Integer> aList = new ArrayList<Integer>();

		for (int i = 0; i < TCN; i++) {
			TimeSeries chanData = list.get(i);
			if (chanData.getNetworkCode().equals(network)
					&& chanData.getStationCode().equals(stationCode)
					&& chanData.getAuxId().equals(locId)
					&& chanData.getChannelCode().substring(0, 2).equals(chan2)) {
				aList.add(Integer.valueOf(i));
			}
		}

		// No match gives null rather than an empty array, so callers must check.
		if (0 == aList.size())
			return null;

		Collections.sort(aList);
		Object[] integer = aList.toArray();
		int[] cOrder = new int[integer.length];
		for (int i = 0; i < cOrder.length; i++) {
			cOrder[i] = ((Integer) integer[i]).intValue();
		}
		return cOrder;
	}

	/**
	 * Indices are collected in list order, so the exchange sort below leaves them in the same
	 * ascending order; returns null when nothing matches.
	 */
	public synchronized int[] getChanOrder(String networkId, String stationCode) {
		ArrayList<Integer> aList = new ArrayList<Integer>();

		for (int i = 0; i < TCN; i++) {
			TimeSeries chanData = list.get(i);
			if (chanData.getNetworkCode().equals(networkId)
					&& chanData.getStationCode().equals(stationCode)) {
				aList.add(Integer.valueOf(i));
			}
		}

		if (0 == aList.size())
			return null;

		Object[] integer = aList.toArray();
		int[] cOrder = new int[integer.length];
		for (int i = 0; i < cOrder.length; i++) {
			cOrder[i] = ((Integer) integer[i]).intValue();
		}

		for (int i = 0; i < cOrder.length; i++) {
			for (int j = i + 1; j < cOrder.length; j++) {
				if (cOrder[i] > cOrder[j]) {
					int temp = cOrder[i];
					cOrder[i] = cOrder[j];
					cOrder[j] = temp;
				}
			}
		}

		return cOrder;
	}

	/**
	 * Returns the first exact network, station and channel match, or -1.
	 */
	public synchronized int getChanOrder(String networkId, String stationCode,
			String channelCode) {
		int retVal = -1;

		for (int i = 0; i < TCN; i++) {
			TimeSeries chanData = list.get(i);
			if (chanData.getNetworkCode().equals(networkId)
					&& chanData.getStationCode().equals(stationCode)
					&& chanData.getChannelCode().equals(channelCode)) {
				retVal = i;
				break;
			}
		}

		return retVal;
	}

	/**
	 * Expects exactly four "/"-separated parts; StringTokenizer skips empty parts, so
	 * "IU/ANMO//BHZ" has three tokens and returns -1.
	 */
	public int getChanOrder(String cl) {
		StringTokenizer st = new StringTokenizer(cl, "/");
		if (st.countTokens() != 4)
			return -1;
		return getChanOrder(new ChannelLocator(st.nextToken(), st.nextToken(),
				st.nextToken(), st.nextToken()));
	}

	/**
	 * Linear scan using ChannelLocator.equals; returns the first match or -1.
	 */
	public synchronized int getChanOrder(ChannelLocator cl) {
		int retVal = -1;

		for (int i = 0; i < TCN; i++) {
			TimeSeries chanData = list.get(i);
			if (chanData.getChannelLocator().equals(cl)) {
				retVal = i;
				break;
			}
		}

		return retVal;
	}

	/**
	 * Matches station code and location id only, so channels of equal station code in different
	 * networks are all returned.
	 */
	public synchronized int[] getChanOrder0(String stationCode, String locId) {
		ArrayList<Integer> aList = new ArrayList<Integer>();

		for (int i = 0; i < TCN; i++) {
			TimeSeries chanData = list.get(i);
			if (chanData.getStationCode().equals(stationCode)
					&& chanData.getAuxId().equals(locId)) {
				aList.add(Integer.valueOf(i));
			}
		}

		if (0 == aList.size())
			return null;

		Object[] integer = aList.toArray();
		int[] cOrder = new int[integer.length];
		for (int i = 0; i < cOrder.length; i++) {
			cOrder[i] = ((Integer) integer[i]).intValue();
		}

		for (int i = 0; i < cOrder.length; i++) {
			for (int j = i + 1; j < cOrder.length; j++) {
				if (cOrder[i] > cOrder[j]) {
					int temp = cOrder[i];
					cOrder[i] = cOrder[j];
					cOrder[j] = temp;
				}
			}
		}

		return cOrder;
	}

	/**
	 * Counts the channels sharing this channel's network and station; three or more count as
	 * three-component whatever their component codes.
	 */
	public synchronized boolean isThreeComp(int chanOrder) {
		checkChannelOrder(chanOrder);
		int[] chans = getChanOrder(chanOrder);
		if (chans == null || chans.length < 3)
			return false;
		return true;
	}

	/**
	 * An unmatched channel gives -1 from chanOrder, which checkChannelOrder then rejects with
	 * IllegalArgumentException.
	 */
	public synchronized boolean isThreeComp(String networkCode,
			String stationCode, String auxId, String channelCode) {
		return isThreeComp(chanOrder(networkCode, stationCode, auxId,
				channelCode));
	}

	public synchronized TimeSeries getTimeSeries(int chanOrder) {
		checkChannelOrder(chanOrder);
		return list.get(chanOrder);
	}

	/**
	 * Looks up by locator through tbl, so it returns null until one of the set, add or remove
	 * methods has built the table.
	 */
	public synchronized TimeSeries getTimeSeries(ChannelLocator cl) {
		return tbl.get(cl);
	}

	public double[] getSampData(int chanOrder, Date date, int samples) {
		return getSampData(chanOrder); // !!! 需要有正确的处理,从startDate
														// 起的samples数
	}

	/**
	 * Maps the final letter of the channel code to 1 for Z, 2 for E and 3 for N; any other ending
	 * gives -1.
	 */
	public int toComp(int chanOrder) {
		int ret = -1;
		if (getChannelCode(chanOrder).endsWith("Z"))
			ret = 1;
		else if (getChannelCode(chanOrder).endsWith("E"))
			ret = 2;
		else if (getChannelCode(chanOrder).endsWith("N"))
			ret = 3;
		return ret;
	}

	public void clipEvtData(int begCutTime, int cutLength) {
		// !!!需要修改所有TimeSeries
	}

	/**
	 * Valid channel numbers run from 0 to TCN - 1.
	 */
	private void checkChannelOrder(int chanOrder) {
		if (chanOrder >= TCN || chanOrder < 0)
			throw new IllegalArgumentException("channal order exceed: "
					+ chanOrder);
	}

	private int chanOrder(String networkCode, String stationCode, String auxId,
			String channelCode) {
		// previousIndex right after next() is the index of the element just returned.
		ListIterator itr = list.listIterator();

		while (itr.hasNext()) {
			TimeSeries chanData = (TimeSeries) itr.next();
			if (chanData.getNetworkCode().equals(networkCode)
					&& chanData.getStationCode().equals(stationCode)
					&& chanData.getAuxId().equals(auxId)
					&& chanData.getChannelCode().equals(channelCode))
				return itr.previousIndex();
		}
		return -1;
	}

	public Date getArrivalTime(int chanOrder) {
		return getTimeSeries(chanOrder).getArrivalTime();
	}

	public double[] getSampData(int chanOrder) {
		return getTimeSeries(chanOrder).getSampData();
	}

	public int getSamples(int chanOrder) {
		return getTimeSeries(chanOrder).getSamples();
	}

	public void setArrivalTime(int chanOrder, Date newArrivalTime) {
		getTimeSeries(chanOrder).setArrivalTime(newArrivalTime);
	}

	public void setSampData(int chanOrder, double[] newSampData) {
		getTimeSeries(chanOrder).setSampData(newSampData);
	}

	public String getNetworkCode(int chanOrder) {
		return getTimeSeries(chanOrder).getNetworkCode();
	}

	public String getStationCode(int chanOrder) {
		return getTimeSeries(chanOrder).getStationCode();
	}

	public String getAuxId(int chanOrder) {
		return getTimeSeries(chanOrder).getAuxId();
	}

	public ChannelLocator getChannelLocator(int chanOrder) {
		return getTimeSeries(chanOrder).getChannelLocator();
	}

	public String getStationType(int chanOrder) {
		return getTimeSeries(chanOrder).getStationType();
	}

	public int getChannelComp(int chanOrder) {
		return getTimeSeries(chanOrder).getChannelComp();
	}

	public String getChannelCode(int chanOrder) {
		return getTimeSeries(chanOrder).getChannelCode();
	}

	public Location getStationLocation(int chanOrder) {
		return getTimeSeries(chanOrder).getStationLocation();
	}

	public String getCoordSys(int chanOrder) {
		return getTimeSeries(chanOrder).getCoordSys();
	}

	public String getInstrumentType(int chanOrder) {
		return getTimeSeries(chanOrder).getInstrumentType();
	}

	public double getHAng(int chanOrder) {
		return getTimeSeries(chanOrder).getHAng();
	}

	public double getVAng(int chanOrder) {
		return getTimeSeries(chanOrder).getVAng();
	}

	public double getSampleRate(int chanOrder) {
		return getTimeSeries(chanOrder).getSampleRate();
	}

	public void setNetworkCode(int chanOrder, String newNetworkCode) {
		getTimeSeries(chanOrder).setNetworkCode(newNetworkCode);
	}

	public void setStationCode(int chanOrder, String newStationCode) {
		getTimeSeries(chanOrder).setStationCode(newStationCode);
	}

	public void setStationType(int chanOrder, String newStationType) {
		getTimeSeries(chanOrder).setStationType(newStationType);
	}

	public void setAuxId(int chanOrder, String newAuxId) {
		getTimeSeries(chanOrder).setAuxId(newAuxId);
	}

	public void setChannelComp(int chanOrder, int newChannelComp) {
		getTimeSeries(chanOrder).setChannelComp(newChannelComp);
	}

	public void setChannelCode(int chanOrder, String newChannelCode) {
		getTimeSeries(chanOrder).setChannelCode(newChannelCode);
	}

	public void setInstrumentType(int chanOrder, String newInstrumentType) {
		getTimeSeries(chanOrder).setInstrumentType(newInstrumentType);
	}

	public void setStationLocation(int chanOrder, Location newStationlocation) {
		getTimeSeries(chanOrder).setStationLocation(newStationlocation);
	}

	public void setCoordSys(int chanOrder, String newCoordSys) {
		getTimeSeries(chanOrder).setCoordSys(newCoordSys);
	}

	public void setHAng(int chanOrder, double newHAng) {
		getTimeSeries(chanOrder).setHAng(newHAng);
	}

	public void setVAng(int chanOrder, double newVAng) {
		getTimeSeries(chanOrder).setVAng(newVAng);
	}

	public void setSampleRate(int chanOrder, double newSampleRate) {
		getTimeSeries(chanOrder).setSampleRate(newSampleRate);
	}

	public double getCalibFactor(int chanOrder) {
		return getTimeSeries(chanOrder).getCalibFactor();
	}

	public double getCalper(int chanOrder) {
		return getTimeSeries(chanOrder).getCalper();
	}

	public double getScaleFactor(int chanOrder) {
		return getTimeSeries(chanOrder).getScaleFactor();
	}

	public Complex[] getZero(int chanOrder) {
		return getTimeSeries(chanOrder).getZero();
	}

	public Complex[] getPole(int chanOrder) {
		return getTimeSeries(chanOrder).getPole();
	}

	public int getZeroNum(int chanOrder) {
		return getTimeSeries(chanOrder).getZeroNum();
	}

	public int getPoleNum(int chanOrder) {
		return getTimeSeries(chanOrder).getPoleNum();
	}

	public void setCalibFactor(int chanOrder, double newCalibFactor) {
		getTimeSeries(chanOrder).setCalibFactor(newCalibFactor);
	}

	public void setCalper(int chanOrder, double newCalper) {
		getTimeSeries(chanOrder).setCalper(newCalper);
	}

	public void setScaleFactor(int chanOrder, double newScaleFactor) {
		getTimeSeries(chanOrder).setScaleFactor(newScaleFactor);
	}

	public void setZero(int chanOrder, Complex[] newZero) {
		getTimeSeries(chanOrder).setZero(newZero);
	}

	public void setPole(int chanOrder, Complex[] newPole) {
		getTimeSeries(chanOrder).setPole(newPole);
	}
	
	public void setOriginalType(int chanOrder, int newOriginalType) {
		getTimeSeries(chanOrder).setOriginalType(newOriginalType);
	}

	public int getOriginalType(int chanOrder) {
		return getTimeSeries(chanOrder).getOriginalType();
	}
	
	public Vector<Phase> getTheoreticPhases(int chanOrder) {
		return getTimeSeries(chanOrder).getTheoreticPhases();
	}

	public void setTheoreticPhases(int chanOrder, Vector<Phase> theoreticPhase) {
		getTimeSeries(chanOrder).setTheoreticPhases(theoreticPhase);
	}

	public Vector<Phase> getAutoPhases(int chanOrder) {
		return getTimeSeries(chanOrder).getAutoPhases();
	}

	public void setAutoPhases(int chanOrder, Vector<Phase> autoPhases) {
		getTimeSeries(chanOrder).setAutoPhases(autoPhases);
	}

	public Vector<Phase> getPhases(int chanOrder) {
		return getTimeSeries(chanOrder).getPhases();
	}

	public void setPhases(int chanOrder, Vector<Phase> thePhases) {
		getTimeSeries(chanOrder).setPhases(thePhases);
	}

	public boolean hasPhase(int chanOrder) {
		return !getTimeSeries(chanOrder).getPhases().isEmpty();
	}

	public boolean hasPhase(String networkId, String stationCode) {
		int[] chn = getChanOrder(networkId, stationCode);
		boolean has = false;
		if (chn == null)
			return has;
		for (int i = 0; i < chn.length; i++) {
			has = !getTimeSeries(chn[i]).getPhases().isEmpty();
			if (has)
				return has;
		}
		return has;
	}

	public boolean hasPhase(String networkId, String stationCode,
			String phaseName) {
		int[] chn = getChanOrder(networkId, stationCode);
		if (chn == null)
			return false;
		for (int i = 0; i < chn.length; i++) {
			Vector<Phase> vec = getTimeSeries(chn[i]).getPhases();
			for (Phase p : vec) {
				if (p.getPhaseName().equals(phaseName)) {
					return true;
				}
			}
		}
		return false;
	}

	public Phase getPhase(String networkId, String stationCode, String phaseName) {
		int[] chn = getChanOrder(networkId, stationCode);
		if (chn == null)
			return null;
		for (int i = 0; i < chn.length; i++) {
			Vector<Phase> vec = getTimeSeries(chn[i]).getPhases();
			for (Phase p : vec) {
				if (p.getPhaseName().equals(phaseName)) {
					return p;
				}
			}
		}
		return null;
	}

	/**
	 * Steps through [start, end) measuring the local period at each sample and keeps the position
	 * whose half peak-to-peak amplitude over one period is largest among periods that pb accepts,
	 * then returns the sample farthest from mean inside that period.
	 */
	public int getMaxPPCountWithPeriod(int chn, int start, int end,
			double mean, PeriodBound pb) {
		int maxIdx = start;
		double maxAmp = -1;
		int maxPer = 0;

		double[] WDat = getSampData(chn);
		double sr = getSampleRate(chn);

		if (end > WDat.length)
			end = WDat.length;

		int per;
		// Each step advances by half the measured period plus one, e.g. 100 Hz and a 0.5 s period
		// give per = 50, a window of i-25 to i+25 and a next i 26 samples on.
		for (int i = start; i < end; i += per / 2, i++) {
			// 记录当前采样点的周期及其前后1/2周期的最大点数之差
			double par[] = LocationMath.measurePeriod(WDat, i, start, end, sr,
					mean);
			per = (int) (sr * par[0]);
			double amp = getMaxPPCount(chn, i - per / 2, i + per / 2) / 2.0;
			// 记录满足周期条件的最大振幅
			if (pb.accept(par) && maxAmp < amp) {
				maxIdx = i;
				maxAmp = amp;
				maxPer = per;
			}
		}

		// If no period was accepted, maxIdx stays at start and maxPer at 0, so the search window
		// collapses to start.
		return getMaxCountIndex(chn, maxIdx - maxPer / 2, maxIdx + maxPer / 2,
				mean);
	}

	/**
	 * Bounds are clamped into the array and samples from start up to end - 1 are scanned for the
	 * largest absolute deviation from mean.
	 */
	public int getMaxCountIndex(int chn, int start, int end, double mean) {
		double[] WDat = getSampData(chn);

		if (start < 0)
			start = 0;
		if (end < 0)
			end = 0;
		if (end >= WDat.length)
			end = WDat.length - 1;
		if (start >= WDat.length)
			start = WDat.length - 1;

		double max = Math.abs(WDat[start] - mean);
		int imax = start;
		for (int i = start + 1; i < end; i++) {
			if (max < Math.abs(WDat[i] - mean)) {
				max = Math.abs(WDat[i] - mean);
				imax = i;
			}
		}

		return imax;
	}

	/**
	 * Returns peak-to-peak over start up to end - 1 after clamping; a sample below the running
	 * minimum cannot also exceed the maximum, so only the minimum is updated in that branch.
	 */
	public double getMaxPPCount(int chn, int start, int end) {
		double[] WDat = getSampData(chn);

		if (start < 0)
			start = 0;
		if (end < 0)
			end = 0;
		if (end >= WDat.length)
			end = WDat.length - 1;
		if (start >= WDat.length)
			start = WDat.length - 1;

		int minIndex = start;
		int maxIndex = start;
		for (int i = start; i < end; i++) {
			if (WDat[minIndex] <= WDat[i]) {
				if (WDat[maxIndex] <= WDat[i])
					maxIndex = i;
			} else {
				minIndex = i;
			}
		}

		return WDat[maxIndex] - WDat[minIndex];
	}

	/**
	 * Averages from start up to the smaller of end and the channel's sample count; when that bound
	 * equals start the division is 0/0 and the result is NaN.
	 */
	public double getMean(int chn, int start, int end) {
		double sum = 0;

		double[] WDat = getSampData(chn);

		if (start < 0)
			start = 0;
		if (end < 0)
			end = 0;
		if (end >= WDat.length)
			end = WDat.length;
		if (start >= WDat.length)
			start = WDat.length - 1;

		// 得到采样率
		double srate = getSampleRate(chn);
		// 计算通道采样点数目
		int Count = (int) (srate * getTRL(chn));
		// 得到采样计算结束点
		int min = Math.min(end, Count);

		for (int i = start; i < min; i++) {
			sum += WDat[i];
		}

		return sum / (min - start);
	}

	/**
	 * Returns the first phase with the given name in this channel's picked phases, or null.
	 */
	public Phase getPhase(int chn, String phaseName) {
		Vector<Phase> vec = getTimeSeries(chn).getPhases();
		for (Phase p : vec) {
			if (p.getPhaseName().equals(phaseName)) {
				return p;
			}
		}
		return null;
	}

	public Phase getTheoreticPhase(int chn, String phaseName) {
		Vector<Phase> vec = getTimeSeries(chn).getTheoreticPhases();
		for (Phase p : vec) {
			if (p.getPhaseName().equals(phaseName)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Iterator.remove is used because removing from the vector inside a for-each would throw
	 * ConcurrentModificationException.
	 */
	public void removePhase(String phaseName) {
		for (int chn = 0; chn < TCN; chn++) {
			Vector<Phase> phs = getPhases(chn);
			Iterator<Phase> it = phs.iterator();
			while (it.hasNext()) {
				Phase ph = it.next();
				if (ph.getPhaseName().equals(phaseName))
					it.remove();
			}
		}
	}

	/**
	 * Largest absolute residual among this station's phases of type 0; 0 when the station is
	 * absent or has none.
	 */
	public float getMaxRes(String networkId, String stationCode) {
		int[] chn = getChanOrder(networkId, stationCode);
		float max = 0;
		if (chn == null)
			return max;
		for (int i = 0; i < chn.length; i++) {
			Vector<Phase> phs = getPhases(chn[i]);
			for (Phase p : phs) {
				if ((p.getPhaType() == 0) && (max < Math.abs(p.getResi())))
					max = Math.abs(p.getResi());
			}
		}
		return max;
	}

	/**
	 * One toolkit per instance; setTauModel on it persists, so a model chosen in one call stays in
	 * effect for later calls that take no model.
	 */
	TauPToolkit ttk = new TauPToolkit();

	/**
	 * Returns the time of the first arrival TauP lists for the phase, or NaN when there is none.
	 */
	public double getTheoreticTravelTime(String pha, double delta, double depth) {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(pha);
		Arrival[] arrs = ttk.getArrivals(strBuf.substring(0), depth, delta);
		if (arrs == null || arrs.length == 0)
			return Double.NaN;
		else
			return arrs[0].getTime();
	}

	public double getTheoreticTravelTime(String pha, double delta,
			double depth, String model) {
		ttk.setTauModel(model);
		return getTheoreticTravelTime(pha, delta, depth);
	}

	/**
	 * netSta must contain "/", otherwise substring(0, -1) throws; the distance uses the first
	 * channel of that station.
	 */
	public double getTheoreticTravelTime(String netSta, String pha,
			double s_lat, double s_lon, double s_depth, Date otime,
			String model) {
		int idx = netSta.indexOf('/');
		String net = netSta.substring(0, idx);
		String stn = netSta.substring(idx + 1);

		int[] chn = getChanOrder(net, stn);

		if (chn == null || chn.length == 0) {
			return Double.NaN;
		}

		int c = chn[0];

		double staLat = getStationLocation(c).getLatitude();
		double staLon = getStationLocation(c).getLongtitude();
		double delta = SphereUtil.distOnSphere(s_lat, s_lon, staLat, staLon);

		return getTheoreticTravelTime(pha, delta, s_depth, model);
	}

	/**
	 * For every channel of every listed station, clears its theoretic phases and refills them from
	 * TauP arrivals, stamping each with absolute time and sample offset.
	 */
	public void generateTheoreticPhase(String[] netSta, String[] phaList,
			double s_lat, double s_lon, double s_depth, Date otime, String model) {
		ttk.setTauModel(model);

		StringBuffer strBuf = new StringBuffer();
		// Joins the phase names with a trailing comma, e.g. "P,S,p,s," as one query string.
		for (int i = 0; i < phaList.length; i++) {
			strBuf.append(phaList[i]);
			strBuf.append(",");
		}

		for (int s = 0; s < netSta.length; s++) {
			int idx = netSta[s].indexOf('/');
			String net = netSta[s].substring(0, idx);
			String stn = netSta[s].substring(idx + 1);

			int[] chn = getChanOrder(net, stn);

			// getChanOrder returns null for an unknown station, which makes this loop throw
			// NullPointerException.
			for (int c : chn) {
				double staLat = getStationLocation(c).getLatitude();
				double staLon = getStationLocation(c).getLongtitude();
				double delta = SphereUtil.distOnSphere(s_lat, s_lon, staLat,
						staLon);

				Arrival[] arrivals = ttk.getArrivals(strBuf.substring(0),
						s_depth, delta);
				Phase phase = null;
				Vector<Phase> vec = getTheoreticPhases(c);
				vec.clear();
				for (int i = 0; i < arrivals.length; i++) {
					phase = new Phase();

					phase.setPhaseName(arrivals[i].getName());
					// Lowercase depth phases are renamed to uppercase, so "p" and "P" arrivals
					// share a name and the duplicate check keeps the first added.
					if (phase.getPhaseName().equals("p"))
						phase.setPhaseName("P");
					if (phase.getPhaseName().equals("s"))
						phase.setPhaseName("S");

					phase.setNetCode(getNetworkCode(c));
					phase.setBelongedChannelID(0);
					phase.setStationCode(stn);
					phase.setChanCode(getChannelCode(c));
					phase.setInstrumentName(getInstrumentType(c));

					// Absolute phase time is origin time plus the travel time in milliseconds.
					long date = otime.getTime()
							+ (long) (arrivals[i].getTime() * 1000);
					phase.setPhaseTime(new Date(date));
					// Offset in samples from the channel start, e.g. a phase 10.5 s after the
					// channel start at 100 Hz gives 1050; the cast truncates toward zero.
					phase.offset = (int) ((phase.getPhaseTime().getTime() - getArrivalTime(
							c).getTime())
							/ 1000.0 * getSampleRate(c));
					phase.setWeight(0);
					phase.setProcessType('T');

					// Skips any arrival whose name already has a type 'T' phase in this channel's
					// vector.
					boolean found = false;
					for (Enumeration<Phase> enu = vec.elements(); enu
							.hasMoreElements();) {
						Phase phs = enu.nextElement();
						if (phs.getPhaseName().equals(phase.getPhaseName())
								&& phs.getProcessType() == 'T')
							found = true;
					}
					if (!found) {
						vec.add(phase);
					}
					phase = null;
				}
			}
		}
	}

	/**
	 * Returns the live vector, so callers that modify it change this event's record of channels
	 * without data.
	 */
	public Vector<ChannelLocator> getNoDataChannel() {
		return noDataChannel;
	}

	public boolean isCleanNodataChannel() {
		return cleanNodataChannel;
	}

	public void setCleanNodataChannel(boolean cleanNodataChannel) {
		this.cleanNodataChannel = cleanNodataChannel;
	}

	public synchronized boolean add(int chanOrder, Date newArrival,
			MiniSeedRecordDouble mrd) {
		return getTimeSeries(chanOrder).add(newArrival, mrd);
	}

	/**
	 * Replaces the shared static source, then stores each channel's distance and azimuth from it
	 * in that channel's Location in place.
	 */
	public synchronized void prepareStationDelta(double lat, double lon,
			Date otime) {
		source = new SourceParam();

		source.setLat(lat);
		source.setLon(lon);
		source.setOriginTime(otime);

		for (int i = 0; i < TCN; i++) {
			Location loc = getStationLocation(i);
			SphereUtil.DELTAI deltai = SphereUtil.deltai(source.getLat(),
					source.getLon(), loc.getLatitude(), loc.getLongtitude());

			loc.setDelta(deltai.delta);
			loc.setAzimuth(deltai.az1);
		}

		WaveFormSortType = SORT_DELTA;
	}

	/**
	 * Uses the given channel's station position as the source; no origin time or depth is set on
	 * the new SourceParam.
	 */
	public synchronized void prepareStationDelta(int chn) {
		source = new SourceParam();

		Location theLoc = getStationLocation(chn);
		source.setLat(theLoc.getLatitude());
		source.setLon(theLoc.getLongtitude());

		for (int i = 0; i < TCN; i++) {
			Location loc = getStationLocation(i);
			SphereUtil.DELTAI deltai = SphereUtil.deltai(source.getLat(),
					source.getLon(), loc.getLatitude(), loc.getLongtitude());

			loc.setDelta(deltai.delta);
			loc.setAzimuth(deltai.az1);
		}

		WaveFormSortType = SORT_DELTA;
	}

	public synchronized void cleanAllPhases() {
		for (int i = 0; i < TCN; i++) {
			getPhases(i).removeAllElements();
		}
	}

	/**
	 * Removes only picked phases whose process type equals type; the theoretic phase vectors are
	 * not touched.
	 */
	public synchronized void cleanAllPhases(char type) {
		for (int i = 0; i < TCN; i++) {
			Iterator<Phase> it = getPhases(i).iterator();
			while (it.hasNext()) {
				Phase p = it.next();
				if (p.getProcessType() == type) {
					it.remove();
				}
			}
		}
	}

	/**
	 * Default list asks TauP for upper and lower case P and S.
	 */
	public synchronized void prepareTheoreticPhases(String model) {
		String[] phaList = { "P", "S", "p", "s" };
		prepareTheoreticPhases(model, phaList);
	}

	public synchronized void prepareTheoreticPhases(String model,
			String[] phaList) {
		// Does nothing until prepareStationDelta has set the static source.
		if (source == null)
			return;
		for (int i = 0; i < TCN; i++) {
			Location loc = getStationLocation(i);
			SphereUtil.DELTAI deltai = SphereUtil.deltai(source.getLat(),
					source.getLon(), loc.getLatitude(), loc.getLongtitude());

			loc.setDelta(deltai.delta);
			loc.setAzimuth(deltai.az1);
			// Also stores the station's largest residual so per-station residuals are available
			// next to distance and azimuth.
			loc.setMaxResi(getMaxRes(getNetworkCode(i), getStationCode(i)));
		}

		SourceParam s = source;
		double depth = s.getDepth();
		// Depths below 0 or above 1000 are replaced by 0.0 before the travel-time query, e.g. -5
		// becomes 0.
		if (depth < 0 || depth > 1000)
			depth = 0.0;
		generateTheoreticPhase(getAllNetStation(), phaList, s.getLat(),
				s.getLon(), depth, s.getOriginTime(), model);
	}
}
