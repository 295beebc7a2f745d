/*
 * Static factories that build station, channel, instrument and unit entities filled with fixed
 * default values for the given codes. buildStation combines buildBlockette050, buildStationInfo,
 * buildStationCorr and buildStationSite. Each of these creates its own NetStation with the same
 * net and station codes. Dates are parsed from fixed literals with the shared sdf; on a
 * ParseException the trace is printed and that date is left unset.
 */
package cn.org.ralrivel.jopens.client;

import cn.org.ralrivel.jopens.entity.InstrDic;
import cn.org.ralrivel.jopens.entity.InstruManage;
import cn.org.ralrivel.jopens.entity.NetStation;
import cn.org.ralrivel.jopens.entity.StationCorr;
import cn.org.ralrivel.jopens.entity.StationInfo;
import cn.org.ralrivel.jopens.entity.StationSite;
import cn.org.ralrivel.jopens.entity.seed.Blockette034;
import cn.org.ralrivel.jopens.entity.seed.Blockette050;
import cn.org.ralrivel.jopens.entity.seed.Blockette052;
import cn.org.ralrivel.jopens.entity.seed.Channel;
import cn.org.ralrivel.jopens.entity.seed.Station;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class StationInfoUtil {
	/**
	 * Parses in the JVM's default time zone, so the same literal gives different instants on
	 * differently configured hosts.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public static Station buildStation(String net, String stn) {
		Station station = new Station();
		station.setBlockette050(buildBlockette050(net, stn));
		station.setStationInfo(buildStationInfo(net, stn));
		StationCorr corr = buildStationCorr(net, stn);
		StationSite site = buildStationSite(net, stn);
		station.setStationCorr(corr);
		station.setStationSite(site);
		return station;
	}

	public static Blockette050 buildBlockette050(String net, String stn) {
		Blockette050 b050 = new Blockette050();
		// The channel count starts at zero; channels are not attached by this builder.
		b050.setNumberOfChannels(0);
		b050.setNetworkCode(net);
		b050.setStation(stn);
		try {
			// The parsed Date's milliseconds become a Timestamp.
			b050.setStartTime(new Timestamp(sdf.parse("2006-01-01 00:00:00")
					.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// SEED word-order fields for 32-bit and 16-bit values.
		b050.setWordOrder32("3210");
		b050.setWordOrder16("10");
		b050.setUpdateFlag('N');
		return b050;
	}

	public static StationInfo buildStationInfo(String net, String stn) {
		StationInfo sta = new StationInfo();
		NetStation ns = new NetStation();
		ns.setNetCode(net);
		ns.setStaCode(stn);
		sta.setNetStation(ns);

		sta.setBuildType("");
		// Three channels and a fixed position (lat 21, lon 112, elevation 1000) in the WGS-84
		// system.
		sta.setChanNum(3);
		sta.setCoordsys("WGS-84");
		sta.setHost("0.0.0.0");
		sta.setInstrGateway("0.0.0.0");
		sta.setInstrMask("255.255.255.0");
		sta.setLocaldepth(0f);
		sta.setNumericCode("12345");
		try {
			sta.setOndate(sdf.parse("2006-01-01 00:00:00"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A null off date leaves the station open-ended.
		sta.setOffdate(null);
		sta.setPassword("xxx");
		sta.setPortNumber(5000);
		sta.setRockType("基岩");
		sta.setSiteName("地址描述");
		sta.setStaCname("");
		sta.setStaElev(1000f);
		sta.setStaLat(21f);
		sta.setStaLon(112f);
		sta.setStaLevel("区域");
		sta.setStaSname("station");
		sta.setStaType("固定");
		sta.setTimerMode("GPS");
		sta.setTransmitInter("");
		sta.setUserName("root");
		return sta;
	}

	/**
	 * Only blockette 052 is filled; other channel parts stay at their defaults.
	 */
	public static Channel buildChannel(String locId, String chan) {
		Channel chn = new Channel();
		chn.setBlockette052(buildBlockette052(locId, chan));
		return chn;
	}

	public static Blockette052 buildBlockette052(String locId, String chan) {
		Blockette052 chn = new Blockette052();
		chn.setLocation(locId);
		chn.setChannel(chan);
		// Azimuth -0.0, dip 0 and a 100 Hz sample rate.
		chn.setAzimuth(-0.0);
		chn.setDip(0.0);
		chn.setSampleRate(100.0);
		try {
			chn.setStartTime(new Timestamp(sdf.parse("2005-01-01 00:00:00")
					.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A null end time leaves the channel open-ended.
		chn.setEndTime(null);
		return chn;
	}

	public static StationSite buildStationSite(String net, String stn) {
		StationSite site = new StationSite();
		site.setEventNum(0);
		site.setOperator("");
		site.setSite("");
		NetStation ns = new NetStation();
		ns.setNetCode(net);
		ns.setStaCode(stn);
		site.setNetStation(ns);
		try {
			// The site creation date (2005-01-12) differs from the 2005-01-01 on dates used by the
			// other builders.
			site.setCreateDate(sdf.parse("2005-01-12 00:00:00"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return site;
	}

	public static StationCorr buildStationCorr(String net, String stn) {
		StationCorr corr = new StationCorr();
		corr.setMagCorr(0f);
		NetStation ns = new NetStation();
		ns.setNetCode(net);
		ns.setStaCode(stn);
		corr.setNetStation(ns);
		corr.setPhaseCorrP(0f);
		corr.setPhaseCorrS(0f);
		try {
			corr.setOndate(sdf.parse("2005-01-01 00:00:00"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		corr.setOffdate(null);
		return corr;
	}

	public static InstruManage buildInstruManage(String net, String stn) {
		InstruManage im = new InstruManage();
		im.setInstruSeq("");
		// The MAC is all zeros and the instrument sequence is empty.
		im.setMac("00:00:00:00:00:00");
		NetStation ns = new NetStation();
		ns.setNetCode(net);
		ns.setStaCode(stn);
		im.setNetStation(ns);
		try {
			im.setOndate(sdf.parse("2005-01-01 00:00:00"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		im.setOffdate(null);
		return im;
	}

	/**
	 * Only type and model come from the arguments; version, manufacturer, supplier and their
	 * address and contact fields are empty strings.
	 */
	public static InstrDic buildInstrDic(String type, String model) {
		InstrDic ins = new InstrDic();
		ins.setInstrModel(model);
		ins.setInstrType(type);
		ins.setInstrVer("");
		ins.setManufacturer("");
		ins.setAddressOfM("");
		ins.setCommunicationOfM("");
		ins.setSupplier("");
		ins.setAddressOfS("");
		ins.setCommunicationOfS("");
		return ins;
	}

	public static Blockette034 buildBlockette034(String unitName, String disc) {
		Blockette034 units = new Blockette034();
		units.setUnitName(unitName);
		units.setUnitDescription(disc);
		return units;
	}
}
