/*
 * Imports EDAS pha phase files from one directory into JOPENS event records. importPhase reads
 * every file, estimates an origin time from each station's arrivals, and groups stations into
 * catalogs whose origin times lie within maxOriginDiff seconds of each other. It then averages
 * per-phase ML into a catalog magnitude and writes each catalog that has enough phases through the
 * SeedVolumeService. The stnDistance field carries the distance found by getOriginTime over to
 * weavePhase, so the two run in that order for each station.
 */
package cn.org.ralrivel.seis.convert;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.CatalogA;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.NetworkInfo;
import cn.org.ralrivel.jopens.entity.Phase;
import cn.org.ralrivel.jopens.entity.PhaseA;
import cn.org.ralrivel.jopens.entity.Pick;
import cn.org.ralrivel.jopens.message.EventInfoReference;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.seis.EventInfoUtils;
import cn.org.ralrivel.seis.location.AutoMag;
import cn.org.ralrivel.seis.location.CalMagnitude;
import cn.org.ralrivel.seis.location.ComputedTravelTime;
import cn.org.ralrivel.seis.location.LocalPlusCountry;
import cn.org.ralrivel.seis.location.TauPToolkit;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class EdasPhase2JOPENS {
	static Logger logger = Logger.getLogger(EdasPhase2JOPENS.class);
	private SeedVolumeService seedVolumeService;
	// Pha 文件所在目录
	private String phasePath;
	// 两个编目发震时刻之间的最大相差秒数
	private double maxOriginDiff;
	// 导入所需的最少震相数
	private int minPhaseCount;
	/**
	 * Catalogs built up by weavePhase; this class only ever adds to the list.
	 */
	private List<Catalog> cataList = new LinkedList<Catalog>();
	// 最近一次 getOriginTime 计算出的震中距 (km), 未计算时为 NaN
	private float stnDistance = Float.NaN;

	/**
	 * Phases are woven before calcMag runs, because calcMag needs the per-phase distances that
	 * weavePhase sets. minPhaseCount counts phases, not stations.
	 */
	public void importPhase() {
		List<EdasPhase.PHA> list = readAllPhase();
		weavePhase(list);
		calcMag();
		logger.info(String.format("total %d event", cataList.size()));

		for (Catalog c : cataList) {
			if (c.getPhases().size() >= minPhaseCount) {
				writeCatalog(c);
			}
		}
	}

	/**
	 * Phases of type "time" are skipped, and a NaN ML is marked -99999. For example, valid ML
	 * values 3.0 and 3.4 average to 3.2, and Ml2Ms(3.2) becomes M. When there are no valid values,
	 * M is -99999, but the source is still "ML".
	 */
	private void calcMag() {
		CalMagnitude mag = new CalMagnitude();
		for (Catalog c : cataList) {
			int cnt = 0;
			double msum = 0;

			for (Phase p : c.getPhases()) {
				if (p.getPhaseType().equals("time")) {
					continue;
				}
				double m = mag.getML(p.getAmp(), p.getDistance());
				if (!Double.isNaN(m)) {
					p.setMagVal((float) m);
					cnt++;
					msum += m;
				} else {
					p.setMagVal(-99999.0F);
				}
			}
			if (cnt != 0) {
				double ml = msum / cnt;
				double ms = CalMagnitude.Ml2Ms(ml);
				c.setM((float) ms);
				c.setMSource("ML");
			} else {
				c.setM(-99999.0F);
				c.setMSource("ML");
			}
		}
	}

	/**
	 * Returns the first catalog in list order that lies strictly within maxOriginDiff seconds, not
	 * the nearest one, or null. For example, with a window of 10 s and offsets of 8 s then 2 s,
	 * the 8 s catalog is returned.
	 */
	private Catalog getClosestCatalog(Date origin) {
		Catalog found = null;

		for (Catalog c : cataList) {
			if (Math
					.abs((c.getOriginTime().getTime() / 1000.0 - origin
							.getTime() / 1000.0)) < maxOriginDiff) {
				found = c;
				break;
			}
		}

		return found;
	}

	private void weavePhase(List<EdasPhase.PHA> list) {
		NetworkInfo ni = seedVolumeService.findNetworkInfoSelf();
		LocalPlusCountry lpc = new LocalPlusCountry();
		TauPToolkit tp = new TauPToolkit("iasp91");

		/**
		 * for each PHA file
		 */
		Date origin;
		for (EdasPhase.PHA ep : list) {
			/**
			 * for each STN_PHASE
			 */
			for (EdasPhase.STN_PHASE sp : ep.stn_phase_list) {
				// LocalPlusCountry is tried first. The iasp91 TauP model is used only when it
				// yields no origin.
				origin = getOriginTime(sp, lpc);
				if (origin == null) {
					origin = getOriginTime(sp, tp);
				}

				// 无法计算发震时刻
				if (origin == null) {
					logger.warn("ignore: " + ep.phaFile);
					for (cn.org.ralrivel.seis.Phase p : sp.toPhases(ni.getId())) {
						logger.warn(" " + p);
					}
					continue;
				}

				Catalog c = getClosestCatalog(origin);
				// 从未见过, 建一个, 加入到列表
				if (c == null) {
					// A placeholder catalog whose origin is the first matching station's estimate.
					// Its position is unknown, so -99999 is used.
					c = new CatalogA();
					c.setLat(-99999.0F);
					c.setLon(-99999.0F);
					c.setDepth(0);
					c.setEpicId("00");
					c.setSourceId("00");
					c.setOriginTime(origin);
					c.setOriginTimeFrac(0);
					c.setNetCode(ni.getId());
					c.setSaveTime(new Date());
					c.setPhases(new LinkedList<Phase>());
					c.setMags(new HashSet<>());
					c.setOperator("EdasPhaImporter");
					cataList.add(c);
				}
				for (cn.org.ralrivel.seis.Phase p : sp.toPhases(ni.getId())) {
					// Phases from toPhases are freshly built, so the distance that getOriginTime
					// set on its own copies is applied again here. When the arrivals spanned under
					// 3 s, the distance stays NaN and nothing is overwritten.
					if (!Float.isNaN(stnDistance)) {
						p.setDistance(stnDistance);
					}
					Phase p1 = new PhaseA();
					EventInfoUtils.phase2EntityPhase(p, p1, seedVolumeService);
					p1.setCatalog(c);
					c.getPhases().add(p1);
				}
				// Rewritten after each station so that the labels show the running phase count.
				c.setLocation("Edas Pha 导入: " + c.getPhases().size());
				c.setCataName(c.getOriginTime().toString());
				c.setRemark("震相数为" + c.getPhases().size());
			}
		}
	}

	/**
	 * 如果此 sp 无法计算发震时刻, 返回 null, 否则返回发震时刻
	 * 
	 * @param sp
	 *            STN_PHASE
	 * @return Date
	 */
	private Date getOriginTime(EdasPhase.STN_PHASE sp, ComputedTravelTime computedTravelTime) {
		NetworkInfo ni = seedVolumeService.findNetworkInfoSelf();
		// The phases are rebuilt for each call, so the distance set below is also kept in
		// stnDistance for the phases that weavePhase later adds to the catalog.
		stnDistance = Float.NaN;
		List<cn.org.ralrivel.seis.Phase> stnPhases = sp.toPhases(ni.getId());
		// 只保留 phaType 为 0 且不是 Lg 的震相
		Vector<cn.org.ralrivel.seis.Phase> sv = new Vector<cn.org.ralrivel.seis.Phase>();
		for (cn.org.ralrivel.seis.Phase p : stnPhases) {
			if ((p.getPhaType() == cn.org.ralrivel.seis.Phase.AT) && !p.getPhaseName().startsWith("Lg")) {
				sv.add(p);
			}
		}
		// At least two AT arrivals other than Lg are needed to form a time difference.
		int size = sv.size();
		if (size < 2) {
			return null;
		}
		// The natural Phase ordering decides which elements serve as the first and last arrivals
		// below.
		Collections.sort(sv);
		cn.org.ralrivel.seis.Phase fp;
		cn.org.ralrivel.seis.Phase lp;
		fp = sv.get(0);
		lp = sv.get(size - 1);
		// 如果最晚与最早震相到时差 < 3 秒, 直接取最早到时
		double difTime = (lp.getPhaseTime().getTime() / 1000.0
				- fp.getPhaseTime().getTime() / 1000.0);
		// For example, arrivals at 10.0 s and 12.5 s differ by 2.5 s, so the first arrival itself
		// is returned, with no distance stored.
		if (difTime < 3) {
			return new Date(fp.getPhaseTime().getTime());
		}

		// 到时差 >= 3 秒
		String strPhaseType = fp.getPhaseName() + "," + lp.getPhaseName();
		double depth = 10;

		// 计算震中距
		double delta = Double.NaN;

		/**
		 * 目标是: 由到时差计算震中距, 然后算 travel time, 
		 * 假设最早到时是准确的, 发震时刻 = 最早到时 - tt
		 */
		try {
			delta = computedTravelTime.calDelta(depth, difTime, strPhaseType);
		} catch (Exception e) {
			// 计算失败时 delta 保持 NaN
		}
		if (Double.isNaN(delta)) {
			return null;
		}

		// 保留距离
		for (cn.org.ralrivel.seis.Phase p : stnPhases) {
			// delta is in degrees, and 111.19 km per degree converts it, so 0.5° gives 55.6 km.
			p.setDistance((float) (delta * 111.19));
		}
		stnDistance = (float) (delta * 111.19);
		// 计算发震时刻
		double trvlTime = computedTravelTime.calTravelTime(depth,
				delta, strPhaseType);
		if (Double.isNaN(trvlTime)) {
			return null;
		}
		// The origin is the first arrival minus the travel time, with the travel time truncated to
		// whole milliseconds by the cast.
		return new Date(fp.getPhaseTime().getTime()
				- (long) (trvlTime * 1000));
	}

	/**
	 * 读取 phasePath 目录下的所有 Pha 文件
	 * 
	 * @return List
	 */
	private List<EdasPhase.PHA> readAllPhase() {
		List<EdasPhase.PHA> list = new LinkedList<EdasPhase.PHA>();
		File pathFile = new File(phasePath);
		logger.info(pathFile);
		// Files that throw IOException are logged and skipped, and null results are dropped.
		for (File f : pathFile.listFiles()) {
			EdasPhase.PHA pr = null;
			try {
				pr = EdasPhase.readPha(f);
			} catch (IOException ex) {
				logger.warn("error in reading " + f);
				continue;
			}
			if (pr != null) {
				list.add(pr);
			}
		}
		return list;
	}

	/**
	 * 
	 * @param cata
	 *            Catalog
	 */
	public EventInfoReference writeCatalog(Catalog cata) {
		// 取得最早及最晚的震相
		NetworkInfo ni = seedVolumeService.findNetworkInfoSelf();
		// An empty catalog produces no event and a null return.
		if (cata.getPhases().size() == 0) {
			return null;
		}
		// Tracks the earliest arrival time and the phase with the latest arrival in a single pass.
		Date on = cata.getPhases().get(0).getPhaseTime();
		Phase last = cata.getPhases().get(0);
		for (Phase p : cata.getPhases()) {
			if (on.getTime() > p.getPhaseTime().getTime()) {
				on = p.getPhaseTime();
			}
			if (last.getPhaseTime().getTime() < p.getPhaseTime().getTime()) {
				last = p;
			}
		}
		// 事件起始时间是最早的减1.5分钟
		Date evt_beg = new Date((long) (on.getTime() - 1.5 * 60 * 1000));
		// 计算事件结束时间由最晚及当前的 AutoMag 算得
		double delta = last.getDistance() / 111.19;
		double mag = cata.getM();
		Date evt_end = new Date(on.getTime()
				+ (long) (AutoMag.getDelayTime(delta, mag) * 60 * 1000));

		long now = System.currentTimeMillis();
		// 根据 JOPENS 规定的没法得到 event_id 赋值给 c.id
		String event_id = EventInfoUtils.getEventId(on, ni.getId(),
				seedVolumeService);
		// 最后一位改为 1
		int len = event_id.length() - 1;
		// The final character of the generated id is forced to "1".
		event_id = event_id.substring(0, len) + "1";

		// 先找找 event 有没有, 已存在就不再导入, 否则就 add
		logger.info("Importing " + event_id);
		// An id that already exists is skipped, so re-running the import adds no duplicates.
		EventInfo info = seedVolumeService.findEventInfo(event_id);
		try {
			if (info != null) {
				logger.info(event_id + " is exist, not import again.");
				return null;
			}
			// Creates the event, then fetches it again so that the catalog can be attached to the
			// stored record.
			seedVolumeService.updateRtsEventInfo(event_id, evt_beg, evt_end);
			info = seedVolumeService.findEventInfo(event_id);
			// 事件有了, 附加 Catalog
			cata.setId(event_id + ".A.001");

			// 附加 Pick 和 Filter, 然后与震相联起来
			for (Phase ph : cata.getPhases()) {
				// Each phase gets an automatic pick with fixed filter and picker labels.
				Pick pck = new Pick();
				pck.setChannelLocator(ph.getChannelLocator());
				pck.setCreateTime(new Date());
				pck.setCreateTimeFrac(0);
				pck.setFilterId("Butterworth bandpass 0.7Hz~2Hz, 4");
				pck.setPhaseHintCode("P");
				pck.setPickerId("STA/LTA");
				pck.setPickTime(ph.getPhaseTime());
				pck.setPickTimeFrac(ph.getPhaseTimeFrac());
				pck.setStatus("automatic");
				pck.setId(Pick.buildId(pck));
				ph.setPick(pck);
			}

			cata.setEventInfo(info);
			info.getCatalogs().add(cata);
			now = System.currentTimeMillis();
			info.setCreateTime(new Date(now));
			info.setCreateTimeFrac(0);
			seedVolumeService.updateEventInfo(info);
			logger.info("updateEventInfo: "
					+ (System.currentTimeMillis() - now));
		} catch (Exception ex) {
			// Failures are only logged, and the reference below is still returned with the event
			// id.
			logger.warn(ex.getMessage(), ex);
		}
		EventInfoReference eir = new EventInfoReference();
		eir.eventId = event_id;
		return eir;
	}

	/**
	 * Settings and the SeedVolumeService come from the "ep2j" bean in the Spring XML file.
	 */
	public static void main(String[] args) throws Exception {
		Log4jConfig.loadForMain("EdasPhase2JOPENS.properties");
		ApplicationContext ctx = new FileSystemXmlApplicationContext(
				new String[] { "EdasPhase2JOPENS.xml" });
		EdasPhase2JOPENS ep2j = (EdasPhase2JOPENS) ctx.getBean("ep2j");
		ep2j.importPhase();
	}

	public List<Catalog> getCataList() {
		return cataList;
	}

	public void setCataList(List<Catalog> cataList) {
		this.cataList = cataList;
	}

	public double getMaxOriginDiff() {
		return maxOriginDiff;
	}

	public void setMaxOriginDiff(double maxOriginDiff) {
		this.maxOriginDiff = maxOriginDiff;
	}

	public int getMinPhaseCount() {
		return minPhaseCount;
	}

	public void setMinPhaseCount(int minPhaseCount) {
		this.minPhaseCount = minPhaseCount;
	}

	public String getPhasePath() {
		return phasePath;
	}

	public void setPhasePath(String phasePath) {
		this.phasePath = phasePath;
	}

	public void setSeedVolumeService(SeedVolumeService svs) {
		seedVolumeService = svs;
	}
}
