/*
 * Runs as a Quartz job fired every five minutes through the Quartz resource adapter. Each run
 * deletes stored WaveformCon records whose start time is older than the retention period, given in
 * hours. execute delegates to scavenger, whose failures are logged and not rethrown.
 */
package cn.org.ralrivel.jopens.service;

import java.util.Date;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;
import javax.ejb.Timer;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TemporalType;

import org.jboss.annotation.ejb.ResourceAdapter;
import org.jboss.logging.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Remove waveformCon too old.
 * 
 */
@MessageDriven(activationConfig = {
		@ActivationConfigProperty(propertyName = "cronTrigger", propertyValue = "0 0/5 * * * ?"),
		})
@ResourceAdapter(value = "quartz-ra.rar")
public class WaveformScavengerBean implements Job {

	final static Logger logger = Logger.getLogger(WaveformScavengerBean.class);
	@PersistenceContext
	private EntityManager manager;
	// Retention in hours, read from the same environment entry name the receiver beans use.
	@Resource(name="WaveformBean/maxWaveformStoreTime", type = Integer.class)
	private int maxWaveformStoreTime = 720000;

	@PostConstruct
	public void postConstruct() {
		logger.info("maxWaveformStoreTime = " + maxWaveformStoreTime);
	}

	public void scavenger(Timer timer) {
		try {
			logger.info("waveformCon scavenger...");
			// The 3600L makes the product long: 720 hours gives 2,592,000,000 ms, or 30 days,
			// which exceeds the int range.
			long ms = new Date().getTime() - maxWaveformStoreTime * 3600L * 1000L;
			// Deletes every record that started before the cutoff, bound excluded, so records
			// from runs that were skipped are removed by the next run.
			int ndelete = manager
					.createQuery(
							"delete from WaveformCon w where w.startTime < :endTime")
					.setParameter("endTime",
							new Date(ms),
							TemporalType.TIMESTAMP).executeUpdate();
			logger.info("delete old waveformCon: " + ndelete);
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
		}
	}

	@Override
	public void execute(JobExecutionContext jobExecutionContext)
			throws JobExecutionException {
		// The timer argument is not read, so null is passed.
		scavenger(null);
	}
}
