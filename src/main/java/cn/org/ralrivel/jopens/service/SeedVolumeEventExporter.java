/*
 * Writes one SEED volume per event in a Quartz job, fired daily at 03:00 by the JBoss Quartz
 * resource adapter. postConstruct fetches the service from a Spring bean factory. execute passes
 * the trigger's fire time to export, which asks the service for the previous local day's events
 * and exports each one separately.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.EventInfo;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;

import org.jboss.annotation.ejb.ResourceAdapter;
import org.jboss.logging.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

@MessageDriven(activationConfig = {
		@ActivationConfigProperty(propertyName = "cronTrigger", propertyValue = "0 0 3 * * ?") })
@ResourceAdapter("quartz-ra.rar")
public class SeedVolumeEventExporter implements Job {
	static final Logger logger = Logger
			.getLogger(SeedVolumeEventExporter.class);

	// Directory that receives the event files.
	@Resource(name="SeedVolumeExporter/EventWaveformDir", type = String.class)
	private String eventWaveformDir = "/usr/local/jboss4/server/default/deploy/JOPENSEAR.ear/JOPENSWeb.war/seed/evt";
	@Resource(name="ejb/BeanFactoryPath", type = String.class)
	private String beanFactoryPath;
	private SeedVolumeService exportService;

	// Writes each event that starts in the previous day as "<event id>.seed" into eventWaveformDir,
	// with the event's own dataless.
	private void export(Date fireTime) {
		// start of the previous day in local time
		long ms = (((fireTime.getTime() + TimeZone.getDefault().getRawOffset()) / 1000 / 3600 / 24) - 1) * 24 * 3600
				* 1000 - TimeZone.getDefault().getRawOffset();
		// Uses the same previous-local-midnight arithmetic as the continuous exporter, and asks
		// for events from ms to ms + 24 h.
		for (EventInfo ei : exportService.findEventInfoList(new Date(ms),
				new Date(ms + 24 * 3600 * 1000))) {
			// A fresh util and plugin for each event, so no util state carries over between
			// events.
			SeedExporterUtil util = new SeedExporterUtil();
			EventExportPlugin seedExportPlugin = new EventExportPlugin();
			seedExportPlugin.setStationService(exportService);
			seedExportPlugin.setWaveformService(exportService);
			util.setSeedExportPlugin(seedExportPlugin);
			// The event id both selects the data and names the output file.
			util.setEventId(ei.getEventId());
			util.setFile(new File(eventWaveformDir, ei.getEventId() + ".seed"));
			util.setNetStationRegexp(".*", ".*");
			logger.info("exporting " + ei.getEventId() + " into " + util.getFile());
			try {
				util.export();
			} catch (IOException ex) {
				logger.warn(ex.getMessage(), ex);
			}
		}
	}

	public void execute(JobExecutionContext jobExecutionContext)
			throws JobExecutionException {
		export(jobExecutionContext.getFireTime());
	}

	// Fetches the seedVolumeService bean with no null check; any failure leaves exportService null
	// and is only logged.
	@PostConstruct
	public void postConstruct() {
		logger.info("beanFactoryPath = " + beanFactoryPath);
		logger.info("Exporter/EventWaveformDir = " + eventWaveformDir);
		try {
			SpringUtil util = new SpringUtil();
			util.loadBeanFactory();

			exportService = (SeedVolumeService) util.getBeanFactory().getBean(
					"seedVolumeService");
		} catch (Exception ex) {
			logger.warn("Init seedVolumeService export-service.xml failt!");
			logger.warn(ex.getMessage(), ex);
		}
	}

	public SeedVolumeService getExportService() {
		return exportService;
	}

	// Lets a caller replace the service that postConstruct looked up.
	public void setExportService(SeedVolumeService exportService) {
		this.exportService = exportService;
	}
}
