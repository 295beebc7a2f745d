/*
 * Spring-wired test that gets a SeedVolume injected from the test context, reads an event file,
 * and closes the plugin's source after each test.
 */
package cn.org.ralrivel.seis.evtformat.seed;

import org.springframework.test.AbstractDependencyInjectionSpringContextTests;

public class SeedVolumeTest extends AbstractDependencyInjectionSpringContextTests {
	private SeedVolume seedVolume;
	
	protected void onSetUp() throws Exception {
	}

	protected void onTearDown() throws Exception {
		// Needs the injected seedVolume and its plugin to exist, or teardown fails.
		seedVolume.getSeedVolumePlugin().cleanUpSource();
	}

	public void testReadEvtFileString() {
		seedVolume.readEvtFile("");
}

	public void testWriteEvtFileString() {
}

	/**
	 * The context must define the SeedVolume bean set through setSeedVolume.
	 */
	protected String[] getConfigLocations() {
		return new String[]{"classpath:cn/org/ralrivel/seis/evtformat/seed/JOPENS-service-test.xml"};
	}

	public SeedVolume getSeedVolume() {
		return seedVolume;
	}

	public void setSeedVolume(SeedVolume seedVolume) {
		this.seedVolume = seedVolume;
	}

}
