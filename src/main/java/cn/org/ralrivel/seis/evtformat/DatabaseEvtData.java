/*
 * Loads one event, or one time window, of seismic waveforms from a SQL database into the inherited
 * channel list. readEvtFile runs in stages: it creates one RTOneChannelData per configured
 * channel, gives each a start time, fills station coordinates and calibration and response values,
 * then reads the waveform rows sorted by channel and time, decoding each Mini-SEED blob into an
 * Element. When the channel changes, getSamples sorts the buffered Elements and joins them into
 * one sample array, leaving gaps as zeros and dropping overlaps. Channels that end with no samples
 * are removed and the longest record length is recomputed. A non-empty id selects event mode and
 * clears any window set earlier by setTimeSpan.
 */
package cn.org.ralrivel.seis.evtformat;

import JSci.maths.Complex;

import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.seis.db.WFDataModule;
import cn.org.ralrivel.util.Log4jConfig;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.net.URL;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.log4j.Logger;

public class DatabaseEvtData extends EvtData {

	/**
	 * One decoded Mini-SEED block: its start and end in milliseconds and its integer samples.
	 * Ordering by start_ms lets Collections.sort put a channel's blocks in time order.
	 */
	class Element implements Comparable<Element> {
		long start_ms;
		int[] intDat;
		long end_ms;

		/**
		 * Three-way comparison of start times without subtraction; e.g. 1000 against 2000 gives
		 * -1, and equal starts give 0, so a stable sort keeps such blocks in the order they were
		 * read.
		 */
		public int compareTo(Element anotherElement) {
			long another_start_ms = anotherElement.start_ms;
			return (start_ms < another_start_ms ? -1
					: (start_ms == another_start_ms ? 0 : 1));
		}
	}

	static Logger logger = Logger.getLogger(DatabaseEvtData.class);
	private Connection wfdbConn = null;
	/**
	 * When true, every channel starts at the event start, and if eventinf has an end time the
	 * sample count is fixed from the event's duration.
	 */
	private boolean bUniTime = false;

	private Date beg = null;
	private Date end = null;
	/**
	 * Selects window mode in readEvtFile, where beg and end take the place of the eventinf lookup.
	 */
	private boolean bUseTimeSpan = false;

	public DatabaseEvtData(Connection wfdbConn, boolean bUniTime) {
		super();
		evtFormat = FORMAT_DATABASE;
		this.wfdbConn = wfdbConn;
		this.bUniTime = bUniTime;
	}

	/**
	 * Call readEvtFile with an empty id afterwards, because any other id clears this window first.
	 */
	public void setTimeSpan(Date beg, Date end) {
		this.beg = beg;
		this.end = end;
		this.bUseTimeSpan = true;
	}

	void cleanTimeSpan() {
		this.bUseTimeSpan = false;
		this.beg = null;
		this.end = null;
	}

	@Override
	public boolean readEvtFile(String fileName) {
		// Start of the timer that is logged after the station info is loaded and again after
		// decoding.
		long now_ms = (new java.util.Date()).getTime();

		String event_id = fileName;
		if (!event_id.equals("")) {
			cleanTimeSpan();
		}

		// The inherited list is cleared so a second read does not keep channels from the first.
		list.clear();
		// Compact digits-only timestamp used in the SQL string comparisons on start_time and
		// end_time, formatted in the JVM's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setTimeZone(TimeZone.getDefault());
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Iterator itr = null;
		RTOneChannelData ocd = null;
		try {
			stmt = wfdbConn.createStatement();
			String sqlStr = null;
			if (bUseTimeSpan) {
				String start_time = sdf.format(beg);
				String end_time = sdf.format(end);
				sqlStr = "select waveform.net, waveform.sta, waveform.loc_id, waveform.chan, station.ordr, chanmap.ordr from waveform, station,chanmap where waveform.end_time >= '"
						+ start_time
						+ "' AND waveform.start_time <= '"
						+ end_time
						+ "' AND waveform.chan=chanmap.chan AND waveform.net=station.net AND waveform.sta=station.sta"
						+ " group by waveform.net, waveform.sta, waveform.loc_id, waveform.chan"
						+ " order by waveform.net, station.ordr, waveform.loc_id, chanmap.ordr";

				/* 强制全部波形试试... */
				sqlStr = "select channel.net, channel.sta, channel.loc_id, channel.chan, station.ordr, chanmap.ordr from channel, station,chanmap where channel.chan=chanmap.chan AND channel.net=station.net AND channel.sta=station.sta group by channel.net, channel.sta, channel.loc_id, channel.chan order by channel.net, station.ordr, channel.loc_id, chanmap.ordr";
			} else {
				// Lists every configured channel joined to station and chanmap; the order by
				// network, station order, location and chanmap order becomes the order of the
				// list.
				sqlStr = "select channel.net, channel.sta, channel.loc_id, channel.chan, station.ordr, chanmap.ordr from channel, station,chanmap where channel.chan=chanmap.chan AND channel.net=station.net AND channel.sta=station.sta group by channel.net, channel.sta, channel.loc_id, channel.chan order by channel.net, station.ordr, channel.loc_id, chanmap.ordr";
			}
			rs = stmt.executeQuery(sqlStr);
			int nchan = 0;

			// One channel object per row; the count detects an empty result.
			while (rs.next()) {
				nchan++;
				RTOneChannelData oneChannel = new RTOneChannelData();
				list.add(oneChannel);
				/* 1.收集台网代码，台站代码，位置代码，通路代码 */
				oneChannel.setNetworkCode(rs.getString("net"));
				oneChannel.setStationCode(rs.getString("sta"));
				oneChannel.setAuxId(rs.getString("loc_id"));
				oneChannel.setChannelCode(rs.getString("chan"));

				if (logger.isDebugEnabled()) {
					StringBuffer stationInfo = new StringBuffer();
					stationInfo.append("PreProcess: ");
					stationInfo.append(oneChannel.getNetworkCode()).append("/");
					stationInfo.append(oneChannel.getStationCode()).append("/");
					stationInfo.append(oneChannel.getAuxId()).append("/");
					stationInfo.append(oneChannel.getChannelCode());
					logger.debug(stationInfo.toString());
				}
			}
			rs.close();

			/* 如果未找到可用的台站，返回false */
			if (nchan == 0) {
				logger
						.warn("None of Station/Channel infomation can be used!");
				return false;
			}
		} catch (SQLException sqlEx) {
			logger.warn("Error in how many channel: ");
			logger.warn(sqlEx.getMessage(), sqlEx);
			return false;
		}

		// Called here and again after empty channels are removed, so it follows each change to the
		// list.
		setTimeSeries();

		/* 如果是定时波形，得要给出定时波形的起始时刻 */
		long uniSTms = 0;
		// Stays -1 when eventinf has no end time, which later turns off the fixed sample count.
		long uniEDms = -1;
		if (!bUseTimeSpan) {
			try {
				String sqlStr = "select start_time,end_time from eventinf where event_id=?";
				pstmt = wfdbConn.prepareStatement(sqlStr);
				pstmt.setString(1, event_id);
				rs = pstmt.executeQuery();
				// An event with no eventinf row fails the whole read.
				if (rs.next()) {
					Timestamp ts;
					ts = rs.getTimestamp("start_time");
					uniSTms = ts.getTime();
					ts = rs.getTimestamp("end_time");
					if (ts != null)
						uniEDms = ts.getTime();
				} else {
					logger.warn("Event ID is " + event_id
							+ ". but Could not find EVENTINF");
					rs.close();
					pstmt.close();
					stmt.close();
					return false;
				}
				rs.close();
				pstmt.close();
			} catch (SQLException sqlEx) {
				logger.warn("Error in query eventinf: ");
				logger.warn(sqlEx.getMessage(), sqlEx);
				return false;
			}

		} else {
			uniSTms = beg.getTime();
			uniEDms = end.getTime();
		}

		/* 3.2 获取二进制分量的起始时刻 */
		try {
			itr = list.iterator();
			while (itr.hasNext()) {
				ocd = (RTOneChannelData) itr.next();
				// Shared start for all channels, or else each channel's earliest block;
				// nanoseconds become milliseconds by integer division, e.g. 123456789 ns adds 123
				// ms.
				if (bUniTime || bUseTimeSpan) {
					ocd.setArrivalTime(new java.util.Date(uniSTms));
				} else {
					String sqlStr = "select start_time, start_time_ns from waveform where event_id=?"
							+ " AND net=? AND sta=? AND loc_id=? AND chan=?"
							+ " ORDER BY start_time, start_time_ns LIMIT 1";
					pstmt = wfdbConn.prepareStatement(sqlStr);
					pstmt.setString(1, event_id);
					pstmt.setString(2, ocd.getNetworkCode());
					pstmt.setString(3, ocd.getStationCode());
					pstmt.setString(4, ocd.getAuxId());
					pstmt.setString(5, ocd.getChannelCode());
					rs = pstmt.executeQuery();
					if (rs.next()) {
						Timestamp ts = rs.getTimestamp("start_time");
						int ns = rs.getInt("start_time_ns");
						/* 这里将纳秒转换成毫秒 */
						long ms = ts.getTime() + (ns / 1000000);
						ocd.setArrivalTime(new java.util.Date(ms));
					} else {
						logger.warn("Event ID is " + event_id + ". but"
								+ " could not find start time for: "
								+ ocd.getNetworkCode() + "/"
								+ ocd.getStationCode() + "/" + ocd.getAuxId()
								+ "/" + ocd.getChannelCode());
						rs.close();
						pstmt.close();
						stmt.close();
						return false;
					}
					rs.close();
					pstmt.close();
				}
			}
		} catch (SQLException sqlEx) {
			logger.warn("Error in query start_time of channel: ");
			logger.warn(sqlEx.getMessage(), sqlEx);
			return false;
		}

		/* 5.读取台站信息 */
		try {
			itr = list.iterator();
			while (itr.hasNext()) {
				ocd = (RTOneChannelData) itr.next();
				if (logger.isDebugEnabled()) {
					StringBuffer stationInfo = new StringBuffer();
					stationInfo.append("Process Station Info: ");
					stationInfo.append(ocd.getNetworkCode()).append("/");
					stationInfo.append(ocd.getStationCode());
					logger.debug(stationInfo.toString());
				}
				// Picks the station row valid at the channel's start: start_time before it, and
				// end_time either 0 (still open) or after it.
				String start_time = sdf.format(ocd.getArrivalTime());
				String sqlStr = "select lat, lon, elev,coordsys, type, num_chan from station where "
						+ "net='"
						+ ocd.getNetworkCode()
						+ "' AND sta='"
						+ ocd.getStationCode()
						+ "' AND "
						+ start_time
						+ " > start_time AND ( end_time=0 OR "
						+ start_time + "< end_time )";

				rs = stmt.executeQuery(sqlStr);
				// Only the first matching row is used; elevation is divided by 1000, so 1500
				// becomes 1.5.
				if (rs.next()) {
					ocd.setStationLocation(new Location(rs.getDouble("lat"), rs
							.getDouble("lon"), rs.getDouble("elev") / 1000.0));
					ocd.setChannelComp(rs.getInt("num_chan"));
					ocd.setStationType(rs.getString("type"));
					ocd.setCoordSys(rs.getString("coordsys"));
				} else {
					logger.warn("Event ID is " + event_id + ". but"
							+ " could not find suitable station info for: "
							+ ocd.getNetworkCode() + "/" + ocd.getStationCode());
					rs.close();
					// Missing station info only logs a warning; the channel stays in the list.
					continue;
				}
				rs.close();
			}
		} catch (SQLException sqlEx) {
			logger.warn("Error in query station: ");
			logger.warn(sqlEx.getMessage(), sqlEx);
			return false;
		}

		/* 6.读取通道信息 */
		try {
			// The pole and zero vectors are shared across channels and emptied after each
			// channel's values are copied out.
			Complex[] zero, pole;
			Vector<Complex> poleVec = new Vector<Complex>();
			Vector<Complex> zeroVec = new Vector<Complex>();
			String data_type;
			double re, im;
			itr = list.iterator();
			while (itr.hasNext()) {
				ocd = (RTOneChannelData) itr.next();
				if (logger.isDebugEnabled()) {
					StringBuffer stationInfo = new StringBuffer();
					stationInfo.append("Process Channel Info: ");
					stationInfo.append(ocd.getAuxId()).append("/");
					stationInfo.append(ocd.getChannelCode());
					logger.debug(stationInfo.toString());
				}
				String start_time = sdf.format(ocd.getArrivalTime());
				String sqlStr = "select data_type,serial,value1,value2 from channel where "
						+ "net='"
						+ ocd.getNetworkCode()
						+ "' AND sta='"
						+ ocd.getStationCode()
						+ "' AND "
						+ "loc_id='"
						+ ocd.getAuxId()
						+ "' AND "
						+ "chan='"
						+ ocd.getChannelCode()
						+ "' AND "
						+ start_time
						+ " > start_time AND ( end_time=0 OR "
						+ start_time
						+ "< end_time )" + " order by data_type, serial";
				rs = stmt.executeQuery(sqlStr);
				// Each of the eight scalar data_type rows lowers this by one, so 0 means eight
				// such rows were read; a missing key leaves it above zero.
				int checkSum = 8;
				while (rs.next()) {
					data_type = rs.getString("data_type");
					if (data_type.equals("caliper")) {
						ocd.setCalper(Double.parseDouble(rs.getString("value1")));
						checkSum--;
					} else if (data_type.equals("caliFactor")) {
						ocd.setCalibFactor(Double.parseDouble(rs
								.getString("value1")));
						checkSum--;
					} else if (data_type.equals("hAng")) {
						ocd.setHAng(Double.parseDouble(rs.getString("value1")));
						checkSum--;
					} else if (data_type.equals("vAng")) {
						ocd.setVAng(Double.parseDouble(rs.getString("value1")));
						checkSum--;
					} else if (data_type.equals("instrumentType")) {
						ocd.setInstrumentType(rs.getString("value1"));
						checkSum--;
					} else if (data_type.equals("originalType")) {
						String orgType = rs.getString("value1");
						// "V" means velocity, "D" displacement, and any other value acceleration.
						if (orgType.equals("V"))
							ocd.setOriginalType(VELOCITY);
						else if (orgType.equals("D"))
							ocd.setOriginalType(DISPLACEMENT);
						else
							ocd.setOriginalType(ACCELERATION);
						checkSum--;
					} else if (data_type.equals("sampleRate")) {
						ocd.setSampleRate(Double.parseDouble(rs
								.getString("value1")));
						checkSum--;
					} else if (data_type.equals("ScaleFactor")) {
						ocd.setScaleFactor(Double.parseDouble(rs
								.getString("value1")));
						checkSum--;
					} else if (data_type.equals("pole")) {
						// Poles and zeros take value1 as the real part and value2 as the imaginary
						// part, and do not count toward checkSum.
						re = Double.parseDouble(rs.getString("value1"));
						im = Double.parseDouble(rs.getString("value2"));
						poleVec.add(new Complex(re, im));
					} else if (data_type.equals("zero")) {
						re = Double.parseDouble(rs.getString("value1"));
						im = Double.parseDouble(rs.getString("value2"));
						zeroVec.add(new Complex(re, im));
					}
				}
				zero = new Complex[zeroVec.size()];
				pole = new Complex[poleVec.size()];
				zeroVec.toArray(zero);
				zeroVec.removeAllElements();
				poleVec.toArray(pole);
				poleVec.removeAllElements();
				ocd.setZero(zero);
				ocd.setPole(pole);
				rs.close();
				// Incomplete info only logs a warning; the channel keeps whatever values were set
				// and stays in the list.
				if (zero.length == 0 || pole.length == 0 || checkSum != 0) {
					logger.warn("Event ID is " + event_id + ". but"
							+ " could not find suitable channel info for: "
							+ ocd.getNetworkCode() + "/" + ocd.getStationCode()
							+ "/" + ocd.getAuxId() + "/"
							+ ocd.getChannelCode());
					rs.close();
					continue;
				}
			}
		} catch (SQLException sqlEx) {
			logger.warn("Error in query channel: ");
			logger.warn(sqlEx.getMessage(), sqlEx);
			return false;
		}

		long n_now_ms = (new java.util.Date()).getTime();
		logger.info("Load station info elapse time: " + (n_now_ms - now_ms)
				+ " ms.");
		now_ms = n_now_ms;

		/* 7.读取二进制文件部分 */
		try {
			GenericMiniSeedRecord gmsr;
			ChannelLocator cl, pre_cl;
			double[] dat = null;
			TimeSeries tSeries;
			double srate;
			long start_ms;
			int nTotal = -1;

			if (bUseTimeSpan) {
				// Window mode reads blocks that start up to 30 s before the window, so a block
				// that began earlier but covers the start is included; e.g. a 12:00:00 start
				// queries from 11:59:30.
				String start_time = sdf.format(new Date(uniSTms - 30 * 1000));
				String end_time = sdf.format(new Date(uniEDms));
				String sqlStr = "select * from waveform where start_time >= '"
						+ start_time
						+ "' AND start_time <= '"
						+ end_time
						+ "' order by net, sta, loc_id, chan, start_time, start_time_ns";
				rs = stmt.executeQuery(sqlStr);
			} else {
				// The sort by channel and then time keeps each channel's blocks together, so a
				// change of locator in the loop marks the end of a channel.
				String sqlStr = "select * from waveform where event_id=?"
						+ " order by net, sta, loc_id, chan, start_time, start_time_ns";
				pstmt = wfdbConn.prepareStatement(sqlStr);
				pstmt.setString(1, event_id);
				rs = pstmt.executeQuery();
			}

			// The decoder is sized for 512-byte records and is replaced by a 4096-byte one the
			// first time such a block appears, then kept.
			gmsr = new GenericMiniSeedRecord(64, 512);
			boolean bgmsr4096 = false;
			byte[] buf = null;
			Element elmnt;
			// Holds the decoded blocks of the channel currently being read.
			Vector<Element> bufVec = new Vector<Element>(512, 128);

			// Moves past leading rows whose channel is not in the list; rs stays on the first
			// known row for the main loop.
			if (rs.next()) {
				do {
					/* 收集每一块的台站代码，台网代码，台站位置代码,通路代码， */
					cl = new ChannelLocator(rs.getString("net"), rs
							.getString("sta"), rs.getString("loc_id"), rs
							.getString("chan"));
				} while (getTimeSeries(cl) == null && rs.next());
			} else {
				logger.warn("Event ID is " + event_id + " contain nothing!");
				return false;
			}

			pre_cl = cl;
			logger.info(cl);
			tSeries = getTimeSeries(cl);
			srate = tSeries.getSampleRate();
			logger.info(cl + "\trate= " + srate);
			start_ms = tSeries.getArrivalTime().getTime();
			if (bUseTimeSpan) {
				// e.g. a 60000 ms window at 100 Hz gives 6000 samples; -1 tells getSamples to work
				// out the length from the last block.
				nTotal = (int) ((uniEDms - uniSTms) * srate / 1000.0);
				if (nTotal < 0) { /* 负数时由数据块算出长度 */
					nTotal = -1;
				}
			} else {
				nTotal = -1;
			}
			// With a shared start and a known event end, the length is fixed by the event's
			// duration.
			if (bUniTime && uniEDms != -1) {
				nTotal = (int) ((uniEDms - uniSTms) * srate / 1000.0);
			}

			do {
				cl = new ChannelLocator(rs.getString("net"), rs
						.getString("sta"), rs.getString("loc_id"), rs
						.getString("chan"));

				if (logger.isDebugEnabled()) {
					StringBuffer stationInfo = new StringBuffer();
					stationInfo.append("Process Wavform: ");
					stationInfo.append(cl);
					logger.debug(stationInfo.toString());
				}
				/* 如果不是没有这个通道 */
				if (getTimeSeries(cl) != null) {
					/* 将前一通道的处理完毕 */
					if (!cl.equals(pre_cl)) {
						dat = getSamples(event_id, pre_cl, start_ms, srate,
								nTotal, bufVec);
						tSeries.setSampData(dat);
						bufVec.removeAllElements();

						/* 得到当前通道的数据指针和采样率 */
						pre_cl = cl;
						tSeries = getTimeSeries(cl);
						srate = tSeries.getSampleRate();

						/* 检查波形表中的采样率与通道表中的是否一致 */
						if ((rs.getDouble("srate") != srate)) {
							logger.warn(cl + ": waveform sample rate("
									+ rs.getDouble("srate")
									+ ") is not as same as sample rate in channel table("
									+ srate + ").");
						}
						/* 得到当前通道的初始时间 */
						start_ms = tSeries.getArrivalTime().getTime();

						if (bUseTimeSpan) {
							nTotal = (int) ((uniEDms - uniSTms) * srate / 1000.0);
							if (nTotal < 0) { /* 负数时由数据块算出长度 */
								nTotal = -1;
							}
						} else {
							nTotal = -1;
						}
						if (bUniTime && uniEDms != -1) {
							nTotal = (int) ((uniEDms - uniSTms) * srate / 1000.0);
							if (nTotal < 0) { /* 负数时由数据块算出长度 */
								nTotal = -1;
							}
						}
					}

					/* 获取二进制块，转换出数据 */
					Blob waveform = rs.getBlob("waveform");
					// JDBC Blob positions start at 1, so this reads the whole blob.
					int len = (int) waveform.length();
					buf = waveform.getBytes(1, len);

					// Sizes other than 512 or 4096 only log a warning and are still given to the
					// current decoder.
					if (buf.length != 4096 && buf.length != 512) {
						logger.warn("Internal Error! buf.length ="
								+ buf.length);
					}
					if (bgmsr4096 == false && buf.length == 4096) {
						bgmsr4096 = true;
						gmsr = new GenericMiniSeedRecord(64, 4096);
					}
					// The block start below drops the fractional second of start_time and adds
					// start_time_ns in milliseconds; e.g. 10:00:05.700 with 250000000 ns gives
					// 10:00:05.250.
					gmsr.setEncodeBuffer(buf);

					/* 所有的均以毫秒计 */
					long ms = rs.getTimestamp("start_time").getTime() / 1000
							* 1000 + (rs.getInt("start_time_ns") / 1000000);

					/* 解压当前块 */
					if (gmsr.decompress() == false) {
						// A block that fails to decode is skipped and leaves a gap that getSamples
						// fills with zeros.
						logger.warn("Event ID is "
								+ event_id
								+ ", contain bad mini seed block, ignore this block: "
								+ cl);
					} else {
						elmnt = new Element();
						elmnt.start_ms = ms;
						elmnt.intDat = gmsr.getUData();
						// The end time is computed the same way as the start, from end_time and
						// end_time_ns.
						elmnt.end_ms = (rs.getTimestamp("end_time").getTime()
								/ 1000 * 1000 + (rs.getInt("end_time_ns") / 1000000));

						bufVec.add(elmnt);
					}
				}
			} while (rs.next());

			/* 将最后的一组数据处理完毕 */
			dat = getSamples(event_id, pre_cl, start_ms, srate, nTotal, bufVec);
			// The last channel never sees a change of locator, so its blocks are joined just above
			// and stored here.
			tSeries.setSampData(dat);

			n_now_ms = (new java.util.Date()).getTime();
			logger.info("DECODE MiniSeed elapse time: " + (n_now_ms - now_ms)
					+ " ms.");
			now_ms = n_now_ms;
			rs.close();
			if (pstmt != null) {
				pstmt.close();
			}
			stmt.close();
		} catch (SQLException sqlEx) {
			logger.warn(sqlEx.getMessage(), sqlEx);
			return false;
		}

		/* 将没读出波形的Channel去掉 */
		ListIterator li = list.listIterator();
		// Removes channels whose samples were never set, such as those with no blocks, where
		// getSamples returned null.
		TimeSeries TS;
		while (li.hasNext()) {
			TS = (TimeSeries) li.next();
			if (TS.getSampData() == null)
				li.remove();
		}
		setTimeSeries();

		/* 得到最长记录的时间 */
		{
			// Keeps the longest record length in maxTRL, cast to int; any NullPointerException
			// during the scan sets it to -1.
			int i = 0;
			double theTRL;
			try {
				for (i = 0; i < TSN; i++) {
					theTRL = getTRL(i);
					if (maxTRL < theTRL)
						maxTRL = (int) theTRL;
				}
			} catch (NullPointerException npe) {
				maxTRL = -1;
			}
		}

		return true;
	}

	@Override
	public boolean writeEvtFile(String fileName) {
		// Writing is not supported here, so this always reports failure.
		return false;
	}

	/* 两个方法没有实现 */
	@Override
	public boolean readEvtFile(URL urlFile) {
		throw new java.lang.UnsupportedOperationException(
				"Method readEvtFile() not yet implemented.");
	}

	@Override
	public boolean writeEvtFile(URL urlFile) {
		throw new java.lang.UnsupportedOperationException(
				"Method writeEvtFile() not yet implemented.");
	}

	/**
	 * 把vec中各Element的数据拼好， 返回从start_ms开始，长度为nTotal的内容， 结束时刻是start_ms +
	 * (nTotal/srate) * 1000; srate大于零; nTotal为-1时将由vec中的内容算出nTotal;
	 * vec的内容在本方法中按起始时刻排序. 程序核心
	 */
	private double[] getSamples(String event_id, ChannelLocator cl,
			long start_ms, double srate, int nTotal, Vector<Element> vec) {
		// Next write position in dat, which also counts the zeros inserted for gaps.
		int cnt = 0;

		/* 将Vector中的数据按时间顺序排列 */
		Collections.sort(vec);

		/* 根据是否给了总的数据量来建立缓冲区 */
		if (nTotal == -1) {
			// With no blocks and no fixed length, null is returned, and the channel is removed
			// later.
			if (vec.isEmpty()) {
				return null;
			}
			Element E = vec.lastElement();
			// e.g. start_ms 0, last block ending at 10000 ms, srate 100 gives 1000 samples.
			nTotal = (int) (((E.end_ms - start_ms) * srate) / 1000.0);
		}
		if (nTotal < 0) {
			logger.error(cl + " has bad lucky! check database.");
		}
		double[] dat = new double[nTotal];
		int firstIdx, endIdx, ngaps;

		// Tracks the end of the data joined so far; starting at start_ms means a block that begins
		// before the channel start has its leading samples cut.
		long pre_end_ms = start_ms;
		Enumeration<Element> enu = vec.elements();
		while (enu.hasMoreElements()) {
			Element E = enu.nextElement();

			/* 跳过结束时刻早于已拼接部分的数据块 */
			if (E.end_ms < pre_end_ms)
				continue;

			firstIdx = 0;
			endIdx = E.intDat.length;

			/* 数据块起始晚于前一块结束时，中间的间隙留为零 */
			ngaps = (int) (((E.start_ms - pre_end_ms) * srate) / 1000.0);
			if (ngaps > 0) {
				cnt += ngaps;
				logger.info("Event ID is " + event_id + ", contain gaps : "
						+ cl + " at " + (new Date(pre_end_ms)) + ",length="
						+ (ngaps / srate) + " seconds");
				// When a gap runs past the buffer, the data filled so far is returned and later
				// blocks are ignored.
				if (cnt > dat.length) {
					logger
							.info("Event ID is " + event_id
									+ ", contain big gaps ignore blocks after gaps: "
									+ cl);
					return dat;
				}
			}

			/* 当数据块比原来走得慢时,以已有的数据块为主导,丢弃本块开头重叠的数据 */
			else if (ngaps < 0) {
				// If the overlap is longer than the block, firstIdx passes endIdx and nothing is
				// copied.
				firstIdx = -ngaps;
				endIdx = E.intDat.length;
			}

			/* 有可能数据块比较长,当当前的块加到dat中就溢出了，那么只取需要的就行了,当前指针前进nTotal - cnt */
			if (cnt + (endIdx - firstIdx) > dat.length) {
				// e.g. dat of length 6000 with cnt 5900 and a 512-sample block copies only 100
				// samples.
				endIdx = firstIdx + (dat.length - cnt);
			}

			for (int j = firstIdx; j < endIdx; j++) {
				dat[cnt++] = (double) E.intDat[j];
			}

			// The next gap is measured from this block's end.
			pre_end_ms = E.end_ms;
		}

		return dat;
	}

	public static void main(String[] args) throws Exception {
		// One argument is an event id; two are window bounds in the form yyyy-MM-dd HH:mm:ss.
		if (args.length < 1 || args.length > 2) {
			System.out.println("Usage: java databaseEvtData cata_id  or");
			System.out
					.println("Usage: java databaseEvtData start_time end_time");
			System.exit(-1);
		}

		Log4jConfig.loadForMain("DatabaseEvtData.properties");
		WFDataModule wfdm = WFDataModule.getDataModule("RTS.properties");

		Connection conn = null;
		DatabaseEvtData ded = null;
		conn = wfdm.getConnectionPool().getConnection();
		// Shared start time is on, so all channels begin at the event or window start.
		ded = new DatabaseEvtData(conn, true);

		if (args.length == 2) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String startTime = args[0];
			String endTime = args[1];
			Date beg = sdf.parse(startTime);
			Date end = sdf.parse(endTime);
			ded.setTimeSpan(beg, end);
			// The empty id keeps the window set just above.
			if (ded.readEvtFile(""))
				logger.info("Open DB cut data OK!");
		} else if (args.length == 1) {
			if (ded.readEvtFile(args[0]))
				logger.info("Open DB Event OK!");
		}
		conn.close();
		wfdm.shutDownDatabase();
	}
}
