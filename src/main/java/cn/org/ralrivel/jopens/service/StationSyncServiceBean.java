/*
 * Copies station and network records from the local persistence context to the station manager
 * service held in stationManagerService, and copies network info back. postConstruct fills that
 * reference from a Spring bean factory, and every public method first calls
 * checkStationManagerService. Uploads overwrite a remote entity with local values through
 * BeanUtils.copyProperties and then repair ids. For an update, copyId restores the remote ids. For
 * an insert, resetId zeroes them and swaps network and unit references for the remote records. A
 * network info download copies in the other direction and merges into the local context.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.NetworkInfo;
import cn.org.ralrivel.jopens.entity.seed.Channel;
import cn.org.ralrivel.jopens.entity.seed.Response;
import cn.org.ralrivel.jopens.entity.seed.Station;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;

@Stateless
@Local(StationSyncService.class)
@Remote(StationSyncService.class)
public class StationSyncServiceBean implements StationSyncService {
	static Logger logger = Logger.getLogger(StationSyncServiceBean.class);
	@Resource(name = "ejb/BeanFactoryPath", type = String.class)
	private String beanFactoryPath;

	/**
	 * Stays null if postConstruct fails to build it; checkStationManagerService turns that into an
	 * IllegalArgumentException on each call.
	 */
	private StationManagerService stationManagerService;

	@PersistenceContext
	private EntityManager em;

	@PostConstruct
	public void postConstruct() {
		logger.info("beanFactoryPath = " + beanFactoryPath);

		// A failure here is logged and swallowed, so the bean still deploys and each later call
		// fails in checkStationManagerService.
		try {
			SpringUtil util = new SpringUtil();
			util.loadBeanFactory();
			stationManagerService = (StationManagerService) util
					.getBeanFactory().getBean("stationManagerService");
		} catch (Exception ex) {
			logger.warn("Init stationManagerService in sync-service.xml failt!");
			logger.warn(ex.getMessage(), ex);
		}
	}

	private void checkStationManagerService() {
		if (stationManagerService == null)
			throw new IllegalArgumentException(
					"stationManagerService should not be null");
	}

	/**
	 * 上传台网信息到中心服务器
	 */
	@Override
	public void uploadNetworkInfo(String id) {
		checkStationManagerService();
		// Uploading needs a local record; an unknown id returns quietly with nothing sent.
		NetworkInfo ni = em.find(NetworkInfo.class, id);
		if (ni == null)
			return;
		NetworkInfo rni = stationManagerService.findNetworkInfoById(id);
		// When the remote side has no record yet, a blank NetworkInfo takes the local values and
		// is passed to updateNetworkInfo, just like an existing one.
		if (rni == null) {
			rni = new NetworkInfo();
		}
		try {
			// copyProperties(dest, orig) makes local ni overwrite rni. A reflection failure is
			// only printed, and the update below still runs with whatever was copied.
			BeanUtils.copyProperties(rni, ni);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		stationManagerService.updateNetworkInfo(rni);
	}

	/**
	 * 从服务器下载台网信息
	 */
	@Override
	public void downloadNetworkInfo(String id) {
		checkStationManagerService();
		// Nothing is copied or merged when either lookup returns null.
		NetworkInfo ni = em.find(NetworkInfo.class, id);
		NetworkInfo rni = stationManagerService.findNetworkInfoById(id);
		if (ni == null || rni == null)
			return;
		try {
			// Here the remote rni overwrites local ni, and merge then writes ni to the local
			// store.
			BeanUtils.copyProperties(ni, rni);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		em.merge(ni);
	}

	@Override
	public void uploadStation(String eid) {
		checkStationManagerService();
		// Exchange id is the key shared by both sides; if several local stations match, only the
		// first is used.
		List<Station> lst = em
				.createQuery("select s from Station s where s.exchangeId = :eid")
				.setParameter("eid", eid).getResultList();
		if (lst.size() == 0)
			return;
		Station s = lst.get(0);
		// rs is the remote station; null means the local station is uploaded as new.
		Station rs = stationManagerService.findStationByEId(eid);
		if (rs != null) {
			// copyId reads the remote ids back from ars after copyProperties overwrites rs with
			// local values, so ars must be a distinct object from rs.
			Station ars = stationManagerService.findStationByEId(eid);
			try {
				BeanUtils.copyProperties(rs, s);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// Example: if local channel 0 has id 12 and remote channel 0 has id 7, rs's channel 0
			// carries local data but leaves with id 7, so updateStation targets the existing
			// remote row.
			copyId(ars, rs);
			stationManagerService.updateStation(rs);
		} else {
			rs = new Station();
			try {
				BeanUtils.copyProperties(rs, s);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Zeroing every id makes addStation treat the whole graph as new rows.
			resetId(rs);
			stationManagerService.addStation(rs);
		}
		// rs shares s's blockettes, channels and responses (a shallow copy); the ids written into
		// them must not be flushed into the local rows.
		em.clear();
	}

	@Override
	public void downloadStation(String eid) {
		checkStationManagerService();
	}

	/**
	 * Walks the whole graph: station, 050, info, correction, site, each 051, and each channel with
	 * its 052. Under each channel it visits each response with 053, 054, 057, 058, 061 and their
	 * blobs. Every id it reaches becomes 0, and each channel and response gets its back-reference
	 * set to its parent in this graph. Shared records are not zeroed but replaced with the remote
	 * record: network info is found by id and units by name. An insert therefore links to existing
	 * remote rows instead of creating copies.
	 */
	private void resetId(Station dst) {
		// Station
		dst.setId(0);
		// Blockette050
		dst.getBlockette050().setId(0);
		if (dst.getBlockette050().getNetworkInfo() != null) {
			dst.getBlockette050().setNetworkInfo(
					stationManagerService.findNetworkInfoById(dst
							.getBlockette050().getNetworkInfo().getId()));
		}
		// StationInfo
		dst.getStationInfo().setId(0);
		// StationCorr
		dst.getStationCorr().setId(0);
		// StationSite
		dst.getStationSite().setId(0);
		// Blockette051
		int size = dst.getBlockette051().size();
		for (int i = 0; i < size; i++) {
			dst.getBlockette051().get(i).setId(0);
		}
		List<Channel> chns_dst = dst.getChannel();
		size = chns_dst.size();

		for (int i = 0; i < size; i++) {
			Channel chn_dst = chns_dst.get(i);
			// Channel
			chn_dst.setId(0);
			chn_dst.setStation(dst);
			// Blockette052
			chn_dst.getBlockette052().setId(0);
			if (chn_dst.getBlockette052().getInstrument() != null)
				chn_dst.getBlockette052().getInstrument().setId(0);
			if (chn_dst.getBlockette052().getDataFormat() != null)
				chn_dst.getBlockette052().getDataFormat().setId(0);
			if (chn_dst.getBlockette052().getUnitOfCalibrationInput() != null) {
				// The local unit object is swapped for the remote Blockette034 with the same unit
				// name, whatever its id.
				String unit = chn_dst.getBlockette052()
						.getUnitOfCalibrationInput().getUnitName();
				chn_dst.getBlockette052().setUnitOfCalibrationInput(
						stationManagerService.findBlockette034ByName(unit));
			}
			if (chn_dst.getBlockette052().getUnitOfSignalResponse() != null) {
				String unit = chn_dst.getBlockette052()
						.getUnitOfSignalResponse().getUnitName();
				chn_dst.getBlockette052().setUnitOfSignalResponse(
						stationManagerService.findBlockette034ByName(unit));
			}
			List<Response> rsps_dst = chn_dst.getResponse();
			int rsp_size = rsps_dst.size();
			for (int j = 0; j < rsp_size; j++) {
				Response rsp_dst = rsps_dst.get(j);
				// Response
				rsp_dst.setId(0);
				rsp_dst.setChannel(chn_dst);
				// Blockette053
				if (rsp_dst.getBlockette053() != null) {
					rsp_dst.getBlockette053().setId(0);
					if (rsp_dst.getBlockette053().getPoleBlob() != null)
						rsp_dst.getBlockette053().getPoleBlob().setId(0);
					if (rsp_dst.getBlockette053().getZeroBlob() != null)
						rsp_dst.getBlockette053().getZeroBlob().setId(0);
					String iunit = rsp_dst.getBlockette053()
							.getSignalInputUnit().getUnitName();
					rsp_dst.getBlockette053().setSignalInputUnit(
							stationManagerService.findBlockette034ByName(iunit));
					String ounit = rsp_dst.getBlockette053()
							.getSignalOutputUnit().getUnitName();
					rsp_dst.getBlockette053().setSignalOutputUnit(
							stationManagerService.findBlockette034ByName(ounit));
				}
				// Blockette054
				if (rsp_dst.getBlockette054() != null) {
					rsp_dst.getBlockette054().setId(0);
					if (rsp_dst.getBlockette054().getNumBlob() != null)
						rsp_dst.getBlockette054().getNumBlob().setId(0);
					if (rsp_dst.getBlockette054().getDenBlob() != null)
						rsp_dst.getBlockette054().getDenBlob().setId(0);
					String iunit = rsp_dst.getBlockette054()
							.getSignalInputUnit().getUnitName();
					rsp_dst.getBlockette054().setSignalInputUnit(
							stationManagerService.findBlockette034ByName(iunit));
					String ounit = rsp_dst.getBlockette054()
							.getSignalOutputUnit().getUnitName();
					rsp_dst.getBlockette054().setSignalOutputUnit(
							stationManagerService.findBlockette034ByName(ounit));
				}
				// Blockette057
				if (rsp_dst.getBlockette057() != null) {
					rsp_dst.getBlockette057().setId(0);
				}
				// Blockette058
				if (rsp_dst.getBlockette058() != null) {
					rsp_dst.getBlockette058().setId(0);
				}
				// Blockette061
				if (rsp_dst.getBlockette061() != null) {
					rsp_dst.getBlockette061().setId(0);
					if (rsp_dst.getBlockette061().getFirCoeffBlob() != null)
						rsp_dst.getBlockette061().getFirCoeffBlob().setId(0);
					String iunit = rsp_dst.getBlockette061()
							.getSignalInputUnit().getUnitName();
					rsp_dst.getBlockette061().setSignalInputUnit(
							stationManagerService.findBlockette034ByName(iunit));
					String ounit = rsp_dst.getBlockette061()
							.getSignalOutputUnit().getUnitName();
					rsp_dst.getBlockette061().setSignalOutputUnit(
							stationManagerService.findBlockette034ByName(ounit));
				}
			}
		}
	}

	/**
	 * Copies ids from src, the fresh remote station, onto dst, the local data about to be sent, so
	 * updateStation writes to existing remote rows. 051 entries, channels and responses are paired
	 * by list index. src's lists must therefore be at least as long as dst's and in the same
	 * order; extra src entries are ignored. The exchange id and network reference also come from
	 * src.
	 */
	private void copyId(Station src, Station dst) {
		// Station
		dst.setId(src.getId());
		dst.setExchangeId(src.getExchangeId());
		// Blockette050
		dst.getBlockette050().setId(src.getBlockette050().getId());
		if (src.getBlockette050().getNetworkInfo() != null) {
			dst.getBlockette050().setNetworkInfo(
					stationManagerService.findNetworkInfoById(src
							.getBlockette050().getNetworkInfo().getId()));
		}
		// StationInfo (a station read from SEED has none, nor a StationCorr or StationSite)
		if (dst.getStationInfo() != null)
			dst.getStationInfo().setId(src.getStationInfo().getId());
		// StationCorr
		if (dst.getStationCorr() != null)
			dst.getStationCorr().setId(src.getStationCorr().getId());
		// StationSite
		if (dst.getStationSite() != null)
			dst.getStationSite().setId(src.getStationSite().getId());
		// Blockette051
		int size = dst.getBlockette051().size();
		for (int i = 0; i < size; i++) {
			dst.getBlockette051().get(i)
					.setId(src.getBlockette051().get(i).getId());
		}
		List<Channel> chns_dst = dst.getChannel();
		List<Channel> chns_src = src.getChannel();
		size = chns_dst.size();

		for (int i = 0; i < size; i++) {
			Channel chn_dst = chns_dst.get(i);
			Channel chn_src = chns_src.get(i);
			// Channel
			chn_dst.setId(chn_src.getId());
			chn_dst.setStation(dst);
			// Blockette052
			chn_dst.getBlockette052().setId(chn_src.getBlockette052().getId());
			List<Response> rsps_dst = chn_dst.getResponse();
			List<Response> rsps_src = chn_src.getResponse();
			int rsp_size = rsps_dst.size();
			for (int j = 0; j < rsp_size; j++) {
				Response rsp_dst = rsps_dst.get(j);
				Response rsp_src = rsps_src.get(j);
				// Response
				rsp_dst.setId(rsp_src.getId());
				rsp_dst.setChannel(chn_dst);
				// Blockette053
				if (rsp_dst.getBlockette053() != null) {
					rsp_dst.getBlockette053().setId(
							rsp_src.getBlockette053().getId());
				}
				// Blockette054
				if (rsp_dst.getBlockette054() != null) {
					rsp_dst.getBlockette054().setId(
							rsp_src.getBlockette054().getId());
				}
				// Blockette057
				if (rsp_dst.getBlockette057() != null) {
					rsp_dst.getBlockette057().setId(
							rsp_src.getBlockette057().getId());
				}
				// Blockette058
				if (rsp_dst.getBlockette058() != null) {
					rsp_dst.getBlockette058().setId(
							rsp_src.getBlockette058().getId());
				}
				// Blockette061
				if (rsp_dst.getBlockette061() != null) {
					rsp_dst.getBlockette061().setId(
							rsp_src.getBlockette061().getId());
				}
			}
		}
	}
}
