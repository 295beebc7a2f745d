/*
 * Loads a seismic network description from an XML file into two SQL tables, station and channel,
 * and lists, deletes or updates rows in them from the command line. ui parses the options and
 * drives one instance. setConfig builds the connection pool and setNetwork parses the XML into a
 * StationProfile; convert needs both to have run first. Each database method takes one pooled
 * connection, runs its statements and closes the statement and the connection in a finally block.
 * Two column whitelists limit which column an update may name, since a column name cannot be bound
 * as a statement parameter.
 */
package cn.org.ralrivel.seis.config;

import cn.org.ralrivel.db.ConnectionPool;
import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.log4j.Logger;

/**
 * This program try to write network.xml to databases
 * 
 * This program use CLI ,run with -help for options.
 */

public class Xml2Mysql {
	/**
	 * Shared by all instances; the list methods print their rows through it, so what a user sees
	 * depends on the log4j setup that main loads.
	 */
	static Logger logger = Logger.getLogger(Xml2Mysql.class);

	/**
	 * Whitelist for modifyStation: a user key reaches the UPDATE text only if it matches one entry
	 * here case-insensitively, and then in this array's spelling.
	 */
	private static final String[] STATION_COLUMNS = { "net", "sta", "ordr", "lat", "lon", "elev", "coordsys", "type", "num_chan", "sta_name", "start_time", "end_time", "description" };

	/**
	 * Whitelist for modifyChannel, matched the same way as the station list.
	 */
	private static final String[] CHANNEL_COLUMNS = { "net", "sta", "loc_id", "chan", "data_type", "serial", "value1", "value2", "start_time", "end_time" };

	/**
	 * Created by setConfig; every database method except destory dereferences it on its first
	 * line, so setConfig must be called before any of them.
	 */
	ConnectionPool pool = null;

	/**
	 * When true, convert removes existing rows for each station code before inserting it; ui sets
	 * it from -remove.
	 */
	private boolean delete = false;

	/**
	 * Filled by setNetwork; convert reads the station list, stations and channels from it.
	 */
	private StationProfile profile;

	private File network;

	private String config;

	/**
	 * @param config The config to set.
	 */
	public void setConfig(String config) {
		// Stored before initPool because initPool reads this field.
		this.config = config;
		// Failures are only logged, so a bad config shows up later, when a method asks the pool
		// for a connection.
		this.initPool();
	}

	/**
	 * @param network The network to set.
	 */
	public void setNetwork(File network) {
		// Stored before parse because parse opens this file.
		this.network = network;
		this.parse();
	}

	private void parse() {
		try {
			// A new profile on each call, so a second setNetwork replaces the earlier data instead
			// of merging with it; on a parse failure the field still holds this new object.
			this.profile = new StationProfile();
			this.profile.parseNetwork(new FileInputStream(this.network));
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
		}
	}

	private void initPool() {
		try {
			// Assigned before initialize, so even when initialize throws, the field is non-null
			// and destory will call destroy on it.
			this.pool = new ConnectionPool();
			this.pool.initialize(this.config);
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
		}
	}

	/**
	 * release connnection pool
	 */
	public void destory() {
		// Guard lets destory run even when setConfig was never called.
		if (this.pool != null) {
			this.pool.destroy();
		}
	}

	/**
	 * Display station infomation
	 * 
	 * @param net station net
	 * @param sta station code
	 */

	public void listStation(String net, String sta) {
		// A null connection ends the whole program with status -1 instead of throwing.
		Connection conn = this.pool.getConnection();
		if (conn == null) {
			logger.warn("ConnectionPool return null!");
			System.exit(-1);
		}

		PreparedStatement stmt = null;
		try {
			// LIKE lets the caller pass SQL wildcards, e.g. net "%" with a given sta lists that
			// station code in every network.
			stmt = conn.prepareStatement("SELECT * FROM station WHERE net LIKE ? AND sta LIKE ?");
			stmt.setString(1, net);
			stmt.setString(2, sta);
			ResultSet res = stmt.executeQuery();
			// Records whether any row came back, to choose between the success and "No data"
			// messages.
			boolean bdata = false;
			while (res.next()) {
				bdata = true;
				logger.info(new StringBuffer().append("net:\t").append(res.getString("net")).toString());
				logger.info(new StringBuffer().append("sta:\t").append(res.getString("sta")).toString());
				logger.info(new StringBuffer().append("ordr:\t").append(res.getInt("ordr")).toString());
				logger.info(new StringBuffer().append("lat:\t").append(res.getDouble("lat")).toString());
				logger.info(new StringBuffer().append("lon:\t").append(res.getDouble("lon")).toString());
				logger.info(new StringBuffer().append("elev:\t").append(res.getDouble("elev")).toString());
				logger.info(new StringBuffer().append("coordsys:\t").append(res.getString("coordsys")).toString());
				logger.info(new StringBuffer().append("type:\t").append(res.getString("type")).toString());
				logger.info(new StringBuffer().append("num_chan:\t").append(res.getInt("num_chan")).toString());
				logger.info(new StringBuffer().append("sta_name:\t").append(res.getString("sta_name")).toString());
				// Read with getDate, so the time of day is not printed, unlike listChannel, which
				// reads times as strings.
				logger.info(new StringBuffer().append("start_time:\t").append(res.getDate("start_time")).toString());
				logger.info(new StringBuffer().append("end_time:\t").append(res.getDate("end_time")).toString());
				logger.info(new StringBuffer().append("description:\t").append(res.getString("description")).toString());
				logger.info("----------------------------------------------");
			}

			if (bdata)
				logger.info("List station operation success");
			else
				logger.info("No data to list");

		} catch (SQLException ex) {
			// SQL errors are printed to stderr and not rethrown, so the caller cannot tell a
			// failure from an empty result.
			ex.printStackTrace();
		} finally {
			// Errors while closing are ignored so they cannot replace the outcome already logged.
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	}



	/**
	 * Deletes station rows, then channel rows, whose net and sta match the given LIKE patterns.
	 */
	public void deleteStation(String net, String sta) {
		Connection conn = this.pool.getConnection();
		if (conn == null) {
			logger.warn("ConnectionPool return null!");
			System.exit(-1);
		}
		PreparedStatement deleteStmt = null;
		try {
			// With autocommit off, each delete below is committed on its own, so the station
			// delete stays in effect even if the channel delete then fails.
			conn.setAutoCommit(false);
			deleteStmt = conn.prepareStatement("DELETE FROM station WHERE net LIKE ? AND sta LIKE ?");
			deleteStmt.setString(1, net);
			deleteStmt.setString(2, sta);
			deleteStmt.execute();
			conn.commit();
			deleteStmt.close();
			deleteStmt = conn.prepareStatement("DELETE FROM channel WHERE net LIKE ? AND sta LIKE ?");
			deleteStmt.setString(1, net);
			deleteStmt.setString(2, sta);
			deleteStmt.execute();
			conn.commit();
			logger.info("Delete Operation success");
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (deleteStmt != null) {
					deleteStmt.close();
				}
				if (conn != null) {
					conn.close();
				}

			} catch (Exception e) {
			}
		}

	}

	/**
	 * Trims the key and returns the matching whitelist entry, or null: " LAT " gives "lat",
	 * "latitude" gives null, and a null key gives null.
	 */
	private static String columnName(String key, String[] columns) {
		if (key == null) {
			return null;
		}
		String name = key.trim();
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].equalsIgnoreCase(name)) {
				return columns[i];
			}
		}
		return null;
	}

	/**
	 * Sets one station column for the row with exactly this net and sta (no wildcards here); the
	 * value is always bound as a string, whatever the column's type.
	 */
	public void modifyStation(String net, String sta, String key, String value) {

		// Checked before taking a connection, so an unknown key returns without touching the pool.
		String column = columnName(key, STATION_COLUMNS);
		if (column == null) {
			logger.warn(new StringBuffer().append("Unknown station column: ").append(key).toString());
			return;
		}
		Connection conn = this.pool.getConnection();
		if (conn == null) {
			System.out.println("ConnectionPool return null!");
			System.exit(-1);
		}
		PreparedStatement stmt = null;
		try {
			conn.setAutoCommit(false);
			// Only the column name is concatenated, and it comes from STATION_COLUMNS, never from
			// the key as typed.
			String update = new StringBuffer().append("UPDATE station set ").append(column).append("=? where net=? and sta=?").toString();
			stmt = conn.prepareStatement(update);
			stmt.setString(1, value);
			stmt.setString(2, net);
			stmt.setString(3, sta);
			stmt.execute();
			conn.commit();
			logger.info("Update station data success");
		} catch (SQLException ex) {
			logger.warn(ex.getMessage(), ex);
			ex.printStackTrace();
			try {
				// Undoes the uncommitted update; the catch logs the original exception's message
				// alongside the rollback error.
				conn.rollback();
			} catch (SQLException ex1) {
				logger.warn(ex.getMessage(), ex1);
			}
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Lists channel rows: net and sta must match exactly, while loc_id and chan are LIKE patterns,
	 * so "%" in the locator matches any value.
	 */
	public void listChannel(ChannelLocator cl) {
		Connection conn = this.pool.getConnection();
		if (conn == null) {
			logger.warn("ConnectionPool return null!");
			System.exit(-1);
		}
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement("SELECT * FROM channel WHERE net=? and sta=? and loc_id like ? and chan like ?");
			stmt.setString(1, cl.getNetCode());
			stmt.setString(2, cl.getStationCode());
			stmt.setString(3, cl.getLocID());
			stmt.setString(4, cl.getChanCode());
			ResultSet res = stmt.executeQuery();
			boolean bdata = false;
			while (res.next()) {
				bdata = true;
				logger.info(new StringBuffer().append("net:\t").append(res.getString("net")).toString());
				logger.info(new StringBuffer().append("sta:\t").append(res.getString("sta")).toString());
				logger.info(new StringBuffer().append("loc_id:\t").append(res.getString("loc_id")).toString());
				logger.info(new StringBuffer().append("chan:\t").append(res.getString("chan")).toString());
				logger.info(new StringBuffer().append("data_type:\t").append(res.getString("data_type")).toString());
				logger.info(new StringBuffer().append("serial:\t").append(res.getString("serial")).toString());
				logger.info(new StringBuffer().append("value1:\t").append(res.getString("value1")).toString());
				logger.info(new StringBuffer().append("value2:\t").append(res.getString("value2")).toString());
				logger.info(new StringBuffer().append("start_time:\t").append(res.getString("start_time")).toString());
				logger.info(new StringBuffer().append("end_time:\t").append(res.getString("end_time")).toString());
				logger.info("----------------------------------------------");
			}

			if (bdata)
				logger.info("List Channel Operation success");
			else
				logger.info("No data to list");

		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Updates one column of the single channel row keyed by the locator's four codes plus
	 * data_type and serial, e.g. type "pole" with serial 2 targets the third pole row that convert
	 * wrote.
	 */
	public void modifyChannel(ChannelLocator cl, String type, int serial, String key, String value) {
		String column = columnName(key, CHANNEL_COLUMNS);
		if (column == null) {
			logger.warn(new StringBuffer().append("Unknown channel column: ").append(key).toString());
			return;
		}
		Connection conn = this.pool.getConnection();
		if (conn == null) {
			System.out.println("ConnectionPool return null!");
			System.exit(-1);
		}
		PreparedStatement stmt = null;
		try {
			conn.setAutoCommit(false);
			// As in modifyStation, the spliced column name is the whitelist entry, and every other
			// value is bound.
			String update = new StringBuffer().append("UPDATE channel set ").append(column).append("=? where net=? and sta=? and loc_id=? and chan=? and data_type=? and serial=?").toString();
			stmt = conn.prepareStatement(update);
			stmt.setString(1, value);
			stmt.setString(2, cl.getNetCode());
			stmt.setString(3, cl.getStationCode());
			stmt.setString(4, cl.getLocID());
			stmt.setString(5, cl.getChanCode());
			stmt.setString(6, type);
			stmt.setInt(7, serial);
			stmt.execute();
			conn.commit();
			logger.info("Update channel data success");
		} catch (SQLException ex) {
			logger.warn(ex.getMessage(), ex);
			ex.printStackTrace();
			try {
				conn.rollback();
			} catch (SQLException ex1) {
				logger.warn(ex.getMessage(), ex1);
			}
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Writes the parsed profile in one transaction: all station rows first, then every channel's
	 * rows; it commits once at the end, and on an SQLException it rolls back and rethrows.
	 */
	public void convert() throws Exception {

		Connection conn = this.pool.getConnection();
		if (conn == null) {
			System.out.println("ConnectionPool return null!");
			System.exit(-1);
		}
		// Autocommit is turned off before any statement, so the optional deletes and all inserts
		// commit or roll back together.
		conn.setAutoCommit(false);

		PreparedStatement stmt = null;
		PreparedStatement deleteStmt = null;
		try {
			String stnInsert = "INSERT INTO station (net, sta, ordr, lat, lon, elev, coordsys, type, num_chan, sta_name, start_time, end_time,description) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
			stmt = conn.prepareStatement(stnInsert);
			// The list holds station codes; each code is looked up in the profile to get its
			// Station.
			Vector stnVec = profile.getStationList();

			Enumeration enu = stnVec.elements();
			int n = 0;
			while (enu.hasMoreElements()) {
				String sta = (String) enu.nextElement();
				StationProfile.Station station = this.profile.getStation(sta);
				logger.info(new StringBuffer().append("process station: ").append(station).toString());
				if (station == null)
					System.out.println("network.xml Error");
				// Old rows are matched by station code alone, across all networks, and the deletes
				// join the same transaction, so a later rollback restores them.
				if (this.delete) {
					//clean old records
					deleteStmt = conn.prepareStatement("DELETE FROM station where sta=?");
					deleteStmt.setString(1, sta);
					deleteStmt.execute();
					deleteStmt.close();
					deleteStmt = conn.prepareStatement("DELETE FROM channel  where sta=?");
					deleteStmt.setString(1, sta);
					deleteStmt.execute();
					deleteStmt.close();
				}
				//get number of channel
				StationProfile.Channel[] chans = this.profile.getAllChannel(sta);

				//insert new records
				stmt.setString(1, station.getNet());
				stmt.setString(2, station.getSta());
				// Running index in station-list order: the first station gets ordr 0 and the third
				// gets ordr 2.
				stmt.setInt(3, n++);
				stmt.setDouble(4, station.getLat());
				stmt.setDouble(5, station.getLon());
				stmt.setDouble(6, station.getElev());
				stmt.setString(7, station.getCoordsys());
				stmt.setString(8, station.getStaType());
				stmt.setInt(9, chans.length);
				stmt.setString(10, station.getCname());
				stmt.setString(11, station.getOndate());
				stmt.setString(12, station.getOffdate());
				stmt.setString(13, station.getComment());
				stmt.executeUpdate();
			}

			// Channel data is stored one attribute per row: each channel yields eight rows with
			// serial 0 and value2 NULL, then one row per pole and per zero; a channel with two
			// poles and one zero gives 8 + 2 + 1 = 11 rows.
			String chanInsert = "INSERT INTO channel (net, sta, loc_id, chan, data_type, serial, value1, value2, start_time, end_time) VALUES (?,?,?,?,?,?,?,?,?,?)";
			stmt = conn.prepareStatement(chanInsert);
			StationProfile.Channel[] chans = this.profile.getAllChannel();
			logger.info(new StringBuffer().append("Total Station: ").append(this.profile.getNStation()).toString());
			logger.info(new StringBuffer().append("Total Channel: ").append(chans.length).toString());

			for (int i = 0; i < chans.length; i++) {
				logger.info(chans[i].getSta());
				// The station is fetched for each channel so its on and off dates become
				// start_time and end_time of every channel row.
				StationProfile.Station station = this.profile.getStation(chans[i].getSta());

				stmt.setString(1, chans[i].getNet());
				stmt.setString(2, chans[i].getSta());
				stmt.setString(3, chans[i].getLocID());
				stmt.setString(4, chans[i].getCha());
				stmt.setString(5, "caliper");
				stmt.setInt(6, 0);
				// Numbers are turned into text through StringBuffer.append because value1 is bound
				// as a string.
				stmt.setString(7, new StringBuffer().append(chans[i].getTranFun().getCalper()).toString());
				stmt.setNull(8, Types.VARCHAR);
				stmt.setString(9, station.getOndate());
				stmt.setString(10, station.getOffdate());
				stmt.executeUpdate();
				
				stmt.setString(1, chans[i].getNet());
				stmt.setString(2, chans[i].getSta());
				stmt.setString(3, chans[i].getLocID());
				stmt.setString(4, chans[i].getCha());
				stmt.setString(5, "caliFactor");
				stmt.setInt(6, 0);
				stmt.setString(7, new StringBuffer().append(chans[i].getTranFun().getSensitivity()).toString());
				stmt.setNull(8, Types.VARCHAR);
				stmt.setString(9, station.getOndate());
				stmt.setString(10, station.getOffdate());
				stmt.executeUpdate();
				
				stmt.setString(1, chans[i].getNet());
				stmt.setString(2, chans[i].getSta());
				stmt.setString(3, chans[i].getLocID());
				stmt.setString(4, chans[i].getCha());
				stmt.setString(5, "hAng");
				stmt.setInt(6, 0);
				stmt.setString(7, new StringBuffer().append(chans[i].getHang()).toString());
				stmt.setNull(8, Types.VARCHAR);
				stmt.setString(9, station.getOndate());
				stmt.setString(10, station.getOffdate());
				stmt.executeUpdate();
				
				stmt.setString(1, chans[i].getNet());
				stmt.setString(2, chans[i].getSta());
				stmt.setString(3, chans[i].getLocID());
				stmt.setString(4, chans[i].getCha());
				stmt.setString(5, "vAng");
				stmt.setInt(6, 0);
				stmt.setString(7, new StringBuffer().append(chans[i].getVang()).toString());
				stmt.setNull(8, Types.VARCHAR);
				stmt.setString(9, station.getOndate());
				stmt.setString(10, station.getOffdate());
				stmt.executeUpdate();
				
				stmt.setString(1, chans[i].getNet());
				stmt.setString(2, chans[i].getSta());
				stmt.setString(3, chans[i].getLocID());
				stmt.setString(4, chans[i].getCha());
				stmt.setString(5, "instrumentType");
				stmt.setInt(6, 0);
				// Taken from the station, not the channel, so every channel of a station gets the
				// same instrumentType.
				stmt.setString(7, new StringBuffer().append(station.getMtype()).toString());
				stmt.setNull(8, Types.VARCHAR);
				stmt.setString(9, station.getOndate());
				stmt.setString(10, station.getOffdate());
				stmt.executeUpdate();
				
				stmt.setString(1, chans[i].getNet());
				stmt.setString(2, chans[i].getSta());
				stmt.setString(3, chans[i].getLocID());
				stmt.setString(4, chans[i].getCha());
				stmt.setString(5, "originalType");
				stmt.setInt(6, 0);
				// A fixed value for every channel.
				stmt.setString(7, "V");
				stmt.setNull(8, Types.VARCHAR);
				stmt.setString(9, station.getOndate());
				stmt.setString(10, station.getOffdate());
				stmt.executeUpdate();
				
				stmt.setString(1, chans[i].getNet());
				stmt.setString(2, chans[i].getSta());
				stmt.setString(3, chans[i].getLocID());
				stmt.setString(4, chans[i].getCha());
				stmt.setString(5, "sampleRate");
				stmt.setInt(6, 0);
				stmt.setString(7, new StringBuffer().append(chans[i].getSampleRate()).toString());
				stmt.setNull(8, Types.VARCHAR);
				stmt.setString(9, station.getOndate());
				stmt.setString(10, station.getOffdate());
				stmt.executeUpdate();
			
				stmt.setString(1, chans[i].getNet());
				stmt.setString(2, chans[i].getSta());
				stmt.setString(3, chans[i].getLocID());
				stmt.setString(4, chans[i].getCha());
				stmt.setString(5, "ScaleFactor");
				stmt.setInt(6, 0);
				stmt.setString(7, new StringBuffer().append(chans[i].getTranFun().getSfactor()).toString());
				stmt.setNull(8, Types.VARCHAR);
				stmt.setString(9, station.getOndate());
				stmt.setString(10, station.getOffdate());
				stmt.executeUpdate();
				
				// StringTokenizer splits on whitespace, and each pole takes two tokens, into
				// value1 and value2 with serial j; "1 2 3 4" with two poles gives (1,2) at serial
				// 0 and (3,4) at serial 1. The string needs at least twice as many tokens as the
				// pole count, or nextToken throws NoSuchElementException.
				StringTokenizer st = new StringTokenizer(chans[i].getTranFun().getPole());
				for(int j=0;j<chans[i].getTranFun().getNpole();j++) {
					stmt.setString(1, chans[i].getNet());
					stmt.setString(2, chans[i].getSta());
					stmt.setString(3, chans[i].getLocID());
					stmt.setString(4, chans[i].getCha());
					stmt.setString(5, "pole");
					stmt.setInt(6, j);
					stmt.setString(7, st.nextToken());
					stmt.setString(8, st.nextToken());
					stmt.setString(9, station.getOndate());
					stmt.setString(10, station.getOffdate());
					stmt.executeUpdate();
				}
				
				// Zeros use the same two-tokens-per-entry layout and token-count rule as poles.
				st = new StringTokenizer(chans[i].getTranFun().getZero());
				for(int j=0;j<chans[i].getTranFun().getNzero();j++) {
					stmt.setString(1, chans[i].getNet());
					stmt.setString(2, chans[i].getSta());
					stmt.setString(3, chans[i].getLocID());
					stmt.setString(4, chans[i].getCha());
					stmt.setString(5, "zero");
					stmt.setInt(6, j);
					stmt.setString(7, st.nextToken());
					stmt.setString(8, st.nextToken());
					stmt.setString(9, station.getOndate());
					stmt.setString(10, station.getOffdate());
					stmt.executeUpdate();
				}		
			}
			// This single commit covers the deletes and every station and channel insert.
			conn.commit();
		} catch (SQLException ex) {
			ex.printStackTrace();
			// Rolled back before rethrowing, so nothing from this run stays and ui's caller sees
			// the exception.
			conn.rollback();
			throw ex;
		} finally {
			// Runs on success and on the rethrow path alike.
			if (stmt != null) {
				stmt.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
		// Logged only when the commit succeeded, because an exception leaves before this line.
		logger.info("Add Operation success");
	}

	/**
	 * @param delete remove old data when the new ones are comming
	 */
	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	/**
	 * Builds the options and runs the chosen action: -add, -delete, -lsta and -lchan are tried in
	 * that order and only the first present one runs, while -usta and -uchan are checked
	 * separately afterward, so they can be combined with those.
	 */
	public static void ui(String[] args) throws Exception {
		Options options = new Options();
		// generate the help statement
		Option help = new Option("help", "print this message");
		OptionBuilder.withArgName("config");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("ConectionPool configuration");
		Option config = OptionBuilder.create("config");

		OptionBuilder.withArgName("network.xml");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("add network.xml file to db");
		Option add = OptionBuilder.create("add");

		Option remove = new Option("remove", "remove station before adding network.xml to db");

		OptionBuilder.withArgName("net sta");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("delete station from db");
		Option delete = OptionBuilder.create("delete");
		// Lets the option take two values, so "-delete NN SSS" yields the array {NN, SSS}, read as
		// net and sta.
		delete.setArgs(2);

		OptionBuilder.withArgName("net sta");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("list station nfo  from db");
		Option lsta = OptionBuilder.create("lsta");
		lsta.setArgs(2);

		OptionBuilder.withArgName("net/sta/loc/chan");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("list channel nfo  from db");
		// Takes one value, passed unchanged to ChannelLocator.parse.
		Option lchan = OptionBuilder.create("lchan");

		OptionBuilder.withArgName("net sta key value");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("update station info  from db");
		Option usta = OptionBuilder.create("usta");
		// Four values: net, sta, column key and new value.
		usta.setArgs(4);

		OptionBuilder.withArgName("net/sta/loc/chan  data_type serial key value");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("update channel info  from db");
		Option uchan = OptionBuilder.create("uchan");
		// Five values: locator, data_type, serial, key and value; Integer.parseInt later throws
		// NumberFormatException if the serial is not numeric.
		uchan.setArgs(5);

		options.addOption(help).addOption(config).addOption(add).addOption(remove).addOption(delete).addOption(lsta).addOption(lchan).addOption(usta).addOption(uchan);

		//parse option 
		CommandLineParser parser = new BasicParser();

		// Unknown options make parse throw before any action runs.
		CommandLine cmd = parser.parse(options, args);

		Xml2Mysql xml2Mysql = new Xml2Mysql();

		// With no arguments or with -help, prints usage and exits with status -1 before anything
		// else.
		if (args.length == 0 || cmd.hasOption("help")) {
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp("Xml2Mysql", options);
			System.exit(-1);
		}

		// Handled before every action, because setConfig is what builds the pool those actions
		// use.
		if (cmd.hasOption("config"))
			xml2Mysql.setConfig(cmd.getOptionValue("config"));

		if (cmd.hasOption("add")) {
			// setNetwork parses the file at once; setDelete has to come before convert, which
			// reads the flag.
			xml2Mysql.setNetwork(new File(cmd.getOptionValue("add")));
			if (cmd.hasOption("remove"))
				xml2Mysql.setDelete(true);
			xml2Mysql.convert();
		} else if (cmd.hasOption("delete")) {
			String[] net_stn = cmd.getOptionValues("delete");
			xml2Mysql.deleteStation(net_stn[0], net_stn[1]);
		} else if (cmd.hasOption("lsta")) {
			String[] net_stn = cmd.getOptionValues("lsta");
			xml2Mysql.listStation(net_stn[0], net_stn[1]);
		} else if (cmd.hasOption("lchan")) {
			xml2Mysql.listChannel(ChannelLocator.parse(cmd.getOptionValue("lchan")));
		}
		if (cmd.hasOption("usta")) {
			String[] usta_arg = cmd.getOptionValues("usta");
			logger.info(new StringBuffer().append(usta_arg.length).toString());
			xml2Mysql.modifyStation(usta_arg[0], usta_arg[1], usta_arg[2], usta_arg[3]);
		}
		if (cmd.hasOption("uchan")) {
			String[] uchan_arg = cmd.getOptionValues("uchan");
			xml2Mysql.modifyChannel(
				ChannelLocator.parse(uchan_arg[0]),
				uchan_arg[1],
				Integer.parseInt(uchan_arg[2]),
				uchan_arg[3],
				uchan_arg[4]);
		}
		// Releases the pool; reached only when no action threw.
		xml2Mysql.destory();
	}

	public static void main(String[] args) throws Exception {

		// Logging is configured first because the list commands print their output through the
		// logger.
		Log4jConfig.loadForMain("Xml2Mysql.properties");
		ui(args);
	}

}
