/*
 * Spring JPA integration tests for SeedVolumeService, built from jopens-spring.xml, with the
 * service injected through the setter. Rollback is switched off, so the deletion test commits its
 * change to event "1".
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.Waveform;
import cn.org.ralrivel.jopens.entity.seed.Dataless;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.test.jpa.AbstractJpaTests;

public class SeedVolumeJPAServiceTest extends AbstractJpaTests {
	static Logger logger = Logger.getLogger(SeedVolumeJPAServiceTest.class);
	private SeedVolumeService seedVolumeService;

	@Override
	protected void onSetUpBeforeTransaction() throws Exception {
		// Commits every test transaction instead of rolling it back.
		setDefaultRollback(false);
	}

	@Override
	protected void onTearDownInTransaction() throws Exception {
	}

	@Override
	protected String[] getConfigLocations() {
		return new String[] { "classpath:/cn/org/ralrivel/jopens/service/jopens-spring.xml" };
	}

	public void testFindDatalessById() {
		Dataless dl = seedVolumeService.findDefaultDataless();
		logger.info(dl);
	}

	public void testGetWaveformLong() {
		List<Waveform> wfs = seedVolumeService.getWaveform("1");
		logger.info("waveform size: " + wfs.size());
	}

	public void testGetWaveformDateDate() {
		fail("Not yet implemented");
	}

	public void testReadEventInfo() {
		EventInfo ei = seedVolumeService.readEventInfo("1");
		logger.info("event id: " + ei.getEventId());
	}

	/**
	 * Because the transaction commits, event "1" is gone afterwards for any later test that reads
	 * it.
	 */
	public void testDelteEventInfo() {
		seedVolumeService.deleteEventInfo("1", true);
		logger.info("delete success");
	}

	public SeedVolumeService getSeedVolumeService() {
		return seedVolumeService;
	}

	public void setSeedVolumeService(SeedVolumeService seedVolumeService) {
		this.seedVolumeService = seedVolumeService;
	}
}
