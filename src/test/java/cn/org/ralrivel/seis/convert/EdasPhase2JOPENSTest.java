/*
 * Starts an application host, registers network XX through the remote SeedVolumeService, and runs
 * the EDAS phase importer twice over a temporary directory holding one copied phase file. It then
 * lists the events in a time window and checks how the phases were grouped and what the catalog is
 * called.
 */
package cn.org.ralrivel.seis.convert;

import static org.junit.Assert.assertEquals;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.NetworkInfo;
import cn.org.ralrivel.jopens.host.AppHost;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.jopens.service.ServicesHostTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.naming.InitialContext;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

public class EdasPhase2JOPENSTest {

	/**
	 * The P and S times of two stations (import.pha, TauP iasp91 times of one origin at 30 and 35 degrees) become
	 * one event with one catalog of four phases; a second import of the same file adds nothing.
	 */
	@Test
	public void importsPhaseFileAsOneEvent() throws Exception {
		Properties env = ServicesHostTest.hostOnNewDatabases("jopens_rts");
		ConfigurableApplicationContext host = AppHost.start(env);
		try {
			// Looked up after the host has started; the service is used both directly and by each
			// importer.
			SeedVolumeService service = (SeedVolumeService) new InitialContext().lookup("SeedVolumeServiceBean/remote");
			NetworkInfo ni = new NetworkInfo();
			ni.setId("XX");
			ni.setSelf('Y');
			service.writeNetworkInfo(ni);
			// The importer is given a directory path, so the file is copied into a fresh temp
			// directory of its own.
			File dir = Files.createTempDirectory("pha").toFile();
			Files.copy(new File("src/test/resources/convert/import.pha").toPath(), new File(dir, "import.pha").toPath());

			for (int run = 0; run < 2; run++) {
				EdasPhase2JOPENS ep2j = new EdasPhase2JOPENS();
				ep2j.setSeedVolumeService(service);
				ep2j.setPhasePath(dir.getPath());
				ep2j.setMaxOriginDiff(30);
				ep2j.setMinPhaseCount(2);
				ep2j.importPhase();
			}
			// The bounds are epoch milliseconds two hours apart, around the event of the phase
			// file.
			List<EventInfo> events = service.findEventInfoList(new Date(1176206400000L), new Date(1176213600000L));
			assertEquals(1, events.size());
			List<Catalog> catalogs = service.findCatalogByEventId(events.get(0).getEventId());
			assertEquals(1, catalogs.size());
			assertEquals(events.get(0).getEventId() + ".A.001", catalogs.get(0).getId());
			assertEquals(4, catalogs.get(0).getPhases().size());
		} finally {
			// Closing in finally stops the host even when an assertion fails.
			host.close();
		}
	}
}
