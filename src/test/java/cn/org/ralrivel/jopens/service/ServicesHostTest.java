package cn.org.ralrivel.jopens.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.PushbackInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.naming.InitialContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.CatalogC;
import cn.org.ralrivel.jopens.entity.ChannelLocator;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.NetworkInfo;
import cn.org.ralrivel.jopens.entity.Phase;
import cn.org.ralrivel.jopens.entity.PhaseC;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.host.AppHost;

/**
 * The session beans and MDBs as the stand-in app host joins them (run/host.properties, database
 * jopens_host), called over RMI the way clients reach them.
 */
public class ServicesHostTest {
    static ConfigurableApplicationContext host;
    static SeedVolumeService seedVolume;

    @BeforeClass
    public static void startHost() throws Exception {
        Properties env = new Properties();
        env.load(new FileInputStream("run/host.properties"));
        String url = env.getProperty("hibernate.connection.url").replace("/jopens?", "/jopens_host?");
        env.setProperty("hibernate.connection.url", url);
        Connection c = DriverManager.getConnection(url, "jopens", "jopens");
        c.createStatement().execute("drop database jopens_host");
        c.createStatement().execute("create database jopens_host character set utf8");
        c.close();
        host = AppHost.start(env);
        seedVolume = (SeedVolumeService) lookup("SeedVolumeServiceBean");

        NetworkInfo ni = new NetworkInfo();
        ni.setId("XX");
        ni.setSelf('Y');
        ni.setUniCode(seedVolume.writeDataless(dataless()));
        seedVolume.writeNetworkInfo(ni);
    }

    @AfterClass
    public static void stopHost() {
        host.close();
    }

    static Dataless dataless() throws Exception {
        Dataless dl = new Dataless();
        dl.readSeedVolumeDataless(new PushbackInputStream(
                ServicesHostTest.class.getResourceAsStream("/seed/test.dataless"), 4096));
        return dl;
    }

    static Object lookup(String bean) throws Exception {
        return new InitialContext().lookup(bean + "/remote");
    }

    @Test
    public void eventWithCatalogAndPhasesIsFoundByIdAndTimeWindow() throws Exception {
        Date t = new Date(1000000000000L);
        EventInfo ei = new EventInfo();
        ei.setEventId("XX.20010909014640");
        ei.setStartTime(t);
        ei.setDataless(dataless());
        CatalogC cata = new CatalogC();
        cata.setId("XX.20010909014640.C");
        cata.setOriginTime(t);
        cata.setEventInfo(ei);
        Phase p = new PhaseC();
        p.setPhaseName("Pg");
        p.setChannelLocator(new ChannelLocator("XX", "TST", "", "BHZ"));
        p.setCatalog(cata);
        cata.setPhases(new ArrayList<Phase>(List.of(p)));
        ei.setCatalogs(new ArrayList<Catalog>(List.of(cata)));
        seedVolume.writeEventInfo(ei);

        assertEquals(ei.getEventId(), seedVolume.readEventInfo(ei.getEventId()).getEventId());
        List<Catalog> found = seedVolume.findCatalogByEventId(ei.getEventId());
        assertEquals(1, found.size());
        assertEquals(1, found.get(0).getPhases().size());
        assertEquals(1, seedVolume.findEventInfoList(new Date(t.getTime() - 1000), new Date(t.getTime() + 1000)).size());
    }
}
