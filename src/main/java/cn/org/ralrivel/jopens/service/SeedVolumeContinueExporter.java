/*
 * Exports the previous local day's continuous waveforms into SEED files as a Quartz job, fired
 * daily at 04:00 by the JBoss Quartz resource adapter. postConstruct must first fetch the service
 * from a Spring bean factory. execute then hands the trigger's fire time to export. export writes
 * one day file per station of the default dataless, then 24 hourly files covering every network
 * and station. A single SeedExporterUtil and plugin are reused across all these exports, and
 * clear() is called between them at fixed points.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.NetworkInfo;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.entity.seed.Station;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;

import org.jboss.annotation.ejb.ResourceAdapter;
import org.jboss.annotation.ejb.TransactionTimeout;
import org.jboss.logging.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

@MessageDriven(activationConfig = {
		@ActivationConfigProperty(propertyName = "cronTrigger", propertyValue = "0 0 4 * * ?") })
@ResourceAdapter("quartz-ra.rar")
public class SeedVolumeContinueExporter implements Job {
	static final Logger logger = Logger
			.getLogger(SeedVolumeContinueExporter.class);
	// Directory that receives every file this job writes.
	@Resource(name="SeedVolumeExporter/ContinueWaveformDir", type = String.class)
	private String continueWaveformDir = "/usr/local/jboss4/server/default/deploy/JOPENSEAR.ear/JOPENSWeb.war/seed/con";
	// Only logged in postConstruct; the bean factory is loaded without it.
	@Resource(name="ejb/BeanFactoryPath", type = String.class)
	private String beanFactoryPath;

	private SeedVolumeService stationService;

	// With a +8 h offset, a 04:00 local fire is 20:00 UTC the day before. Adding 8 h and dividing
	// by a day gives local day D, so ms = (D−1) days − 8 h, the UTC instant of local midnight on
	// D−1. Only the raw offset is used, so daylight saving is not applied.
	private void export(Date fireTime) {
		// start of the previous day in local time
		long ms = (((fireTime.getTime() + TimeZone.getDefault().getRawOffset()) / 1000 / 3600 / 24) - 1) * 24 * 3600
				* 1000 - TimeZone.getDefault().getRawOffset();

		// The stations for the per-station files come from the default dataless's seed config.
		Dataless dl = stationService.findDefaultDataless();
		// One util and plugin serve every export below, with the same service acting as both
		// station and waveform source.
		SeedExporterUtil util = new SeedExporterUtil();
		EventExportPlugin seedExportPlugin = new EventExportPlugin();
		seedExportPlugin.setStationService(stationService);
		seedExportPlugin.setWaveformService(stationService);
		util.setSeedExportPlugin(seedExportPlugin);

		util.setStartTime(new Date(ms));
		util.setEndTime(new Date(ms + 24 * 3600 * 1000));
		// Counts successful station exports only.
		int n = 0;
		for (Station s : dl.getSeedConfig().getStation()) {
			String net = s.getBlockette050().getNetworkCode();
			String station = s.getBlockette050().getStation();
			StringBuilder sb = new StringBuilder();
			// Names come out as YYYYMMDD.<net>.<station>.seed, with the date taken from the day
			// start in the default time zone.
			Formatter fmt = new Formatter(sb, Locale.ENGLISH);
			fmt.format("%1$tY%1$tm%1$td.%2$s.%3$s.seed", new Date(ms), net,
					station);
			util.setFile(new File(continueWaveformDir, sb.substring(0)));
			// Limits this export to the one station.
			util.setNetStationRegexp(net, station);
			logger.info("exporting " + net + "/" + station + " into "
					+ util.getFile());
			try {
				util.export();
				n++;
				// The util is cleared after the 10th, 20th, 30th… successful export; a failed
				// export neither counts nor triggers a clear.
				if(n % 10 == 0){
					util.clear();
				}
			} catch (IOException ex) {
				// A failure is only logged and the loop goes on to the next station; the
				// "exported" line below is logged either way.
				logger.warn(ex.getMessage(), ex);
			}
			logger.info("exported " + net + "/" + station + " into "
					+ util.getFile());
		}

		// Cleared once more before the hourly pass, whatever n reached.
		util.clear();
		NetworkInfo ni = stationService.findNetworkInfoSelf();
		// The own network's id becomes part of each hourly file name.
		String netCode = ni.getId();
		// Hour i covers ms + i h to ms + (i+1) h, so i = 23 ends at ms + 24 h, the same end as the
		// station files.
		for (int i = 0; i < 24; i++) {
			StringBuilder sb = new StringBuilder();
			Formatter fmt = new Formatter(sb, Locale.ENGLISH);
			// %1$tH adds the two-digit hour, giving YYYYMMDDHH.<netCode>.seed.
			fmt.format("%1$tY%1$tm%1$td%1$tH.%2$s.seed", new Date(ms + 3600
					* 1000 * i), netCode);
			util.setStartTime(new Date(ms + 3600 * 1000 * i));
			util.setEndTime(new Date(ms + 3600 * 1000 * (i + 1)));
			util.setFile(new File(continueWaveformDir, sb.substring(0)));
			util.setNetStationRegexp(".*", ".*");
			logger.info("exporting whole netowk data into " + util.getFile());
			try {
				util.export();
				// Cleared after each successful hour; a failing hour skips the clear.
				util.clear();
			} catch (IOException ex) {
				logger.warn(ex.getMessage(), ex);
			}
			logger.info("exported whole netowk data into " + util.getFile());
		}
	}

	// The exported day is derived from the trigger's fire time, not from the clock inside export.
	@TransactionTimeout(2 * 3600 * 1000)
	public void execute(JobExecutionContext jobExecutionContext)
			throws JobExecutionException {
		export(jobExecutionContext.getFireTime());
	}

	// A failed lookup or a missing bean only logs warnings and leaves stationService null, which
	// export needs to be set.
	@PostConstruct
	public void postConstruct() {
		logger.info("beanFactoryPath = " + beanFactoryPath);
		logger.info("Exporter/ContinueWaveformDir = " + continueWaveformDir);
		try {
			SpringUtil util = new SpringUtil();
			util.loadBeanFactory();

			stationService = (SeedVolumeService) util.getBeanFactory().getBean(
					"exportService");
			if (stationService == null) {
				logger.warn("Could not found exportService bean!");
			}
		} catch (Exception ex) {
			logger.warn("Init seedVolumeService export-service.xml failt!");
			logger.warn(ex.getMessage(), ex);
		}
	}
}
