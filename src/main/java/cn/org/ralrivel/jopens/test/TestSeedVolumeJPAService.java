/*
 * Times one SeedVolumeService call, deleteEventInfo("1", true), on a bean named
 * "seedVolumeJPAService" taken from a classpath Spring context.
 */
package cn.org.ralrivel.jopens.test;

import cn.org.ralrivel.jopens.service.SeedVolumeService;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class TestSeedVolumeJPAService {
	static Logger logger = Logger.getLogger(TestSeedVolumeJPAService.class);

	private SeedVolumeService seedVolumeService;
	
	
	public void testDeleteEventInfo() {
		seedVolumeService.deleteEventInfo("1", true);
	}
	
	public static void main(String[] args) throws Exception {
		// With a class argument, the config name is resolved relative to SeedVolumeService's
		// package on the classpath.
		ApplicationContext ctx = new ClassPathXmlApplicationContext(
				"jopens-spring.xml",SeedVolumeService.class);
		SeedVolumeService service = (SeedVolumeService) ctx
				.getBean("seedVolumeJPAService");
		TestSeedVolumeJPAService test = new TestSeedVolumeJPAService();
		test.setSeedVolumeService(service);

		long ct = System.currentTimeMillis();
		test.testDeleteEventInfo();
		// Elapsed milliseconds are divided by 1000 in integer arithmetic, so 1999 ms prints as 1
		// second.
		System.out.println("access time: "
				+ (System.currentTimeMillis() - ct) / 1000);

	}

	public SeedVolumeService getSeedVolumeService() {
		return seedVolumeService;
	}

	public void setSeedVolumeService(SeedVolumeService seedVolumeService) {
		this.seedVolumeService = seedVolumeService;
	}
	
	

}
