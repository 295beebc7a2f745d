/*
 * Starts one application host for the whole class on freshly recreated databases and registers
 * network XX as its own, with a dataless read from a test resource. The tests then reach its beans
 * by JNDI name, publish to JMS topics and trigger Quartz jobs by name. Work that runs
 * asynchronously is awaited by polling results, files or tables until a retry limit runs out. All
 * tests share the host, its database and the static SeedVolumeService proxy, so count assertions
 * also see rows that startHost and other tests have written.
 */
package cn.org.ralrivel.jopens.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PushbackInputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnectionFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.impl.SchedulerRepository;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;
import org.springframework.util.FileSystemUtils;

import cn.org.ralrivel.jopens.client.Migration;
import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.CatalogC;
import cn.org.ralrivel.jopens.entity.ChannelLocator;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.NetworkInfo;
import cn.org.ralrivel.jopens.entity.Phase;
import cn.org.ralrivel.jopens.entity.PhaseC;
import cn.org.ralrivel.jopens.entity.ReirInfo;
import cn.org.ralrivel.jopens.entity.Waveform;
import cn.org.ralrivel.jopens.entity.LinkStatus;
import cn.org.ralrivel.jopens.entity.LogCenter;
import cn.org.ralrivel.jopens.entity.LostWaveform;
import cn.org.ralrivel.jopens.entity.mon.SSSClient;
import cn.org.ralrivel.jopens.entity.seed.Blockette050;
import cn.org.ralrivel.jopens.entity.seed.Blockette052;
import cn.org.ralrivel.jopens.entity.seed.Blockette058;
import cn.org.ralrivel.jopens.entity.seed.Channel;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.entity.seed.Response;
import cn.org.ralrivel.jopens.entity.seed.Station;
import cn.org.ralrivel.jopens.host.AppHost;

/**
 * The session beans and MDBs as the stand-in app host joins them (run/host.properties, database
 * jopens_host), called over RMI the way clients reach them.
 */
public class ServicesHostTest {
    /**
     * Opened once in startHost and closed in stopHost; every test talks to this same running host.
     */
    static ConfigurableApplicationContext host;
    /**
     * Remote proxy that the tests and writeEvent use to store and read events, networks and
     * waveforms.
     */
    static SeedVolumeService seedVolume;
    /**
     * Relative to the working directory; it is passed to the host as the continue-waveform export
     * directory and created before the host starts.
     */
    static final String EXPORT_DIR = "target/seed-con";

    /**
     * run/host.properties with the host's database at the first of dbs; each of dbs is dropped and made anew,
     * through the jopens database (on a fresh server they don't exist yet).
     */
    public static Properties hostOnNewDatabases(String... dbs) throws Exception {
        // Returns the loaded properties with only the connection URL changed; the caller adds its
        // own settings before starting the host.
        Properties env = new Properties();
        env.load(new FileInputStream("run/host.properties"));
        String url = env.getProperty("hibernate.connection.url");
        // Connects with the URL exactly as the properties give it, so the target databases need
        // not exist yet.
        Connection c = DriverManager.getConnection(url, "jopens", "jopens");
        for (String db : dbs) {
            // The names go straight into the SQL text, so each must be a plain database
            // identifier; dropping first makes a rerun start from empty tables.
            c.createStatement().execute("drop database if exists " + db);
            c.createStatement().execute("create database " + db + " character set utf8");
        }
        c.close();
        // Only the "/jopens?" part is replaced, so "…/jopens?x" becomes "…/jopens_host?x" for the
        // first name. A URL without "?" after the database name is left unchanged. The other names
        // are recreated but never put in the URL.
        env.setProperty("hibernate.connection.url", url.replace("/jopens?", "/" + dbs[0] + "?"));
        return env;
    }

    @BeforeClass
    public static void startHost() throws Exception {
        // jopens_host becomes the host's database, while jopens_cdsn is only dropped and recreated
        // empty.
        Properties env = hostOnNewDatabases("jopens_host", "jopens_cdsn");
        // LocalSeedCache (work/) keeps datalesses by id: drop those of an earlier database
        FileSystemUtils.deleteRecursively(new File("work"));
        env.setProperty("SeedVolumeExporter/ContinueWaveformDir", EXPORT_DIR);
        // Adds a space and the cdsn bean file to the existing BeanFactoryPath value, so the host
        // loads those beans as well as its own.
        env.setProperty("ejb/BeanFactoryPath", env.getProperty("ejb/BeanFactoryPath") + " META-INF/cdsn-beans.xml");
        new File(EXPORT_DIR).mkdirs();
        // Every property change must come before this call, because the host reads them at start.
        host = AppHost.start(env);
        seedVolume = (SeedVolumeService) lookup("SeedVolumeServiceBean");

        NetworkInfo ni = new NetworkInfo();
        ni.setId("XX");
        ni.setSelf('Y');
        // The id returned for the stored dataless becomes the network's uniCode, tying network XX
        // to that dataless.
        ni.setUniCode(seedVolume.writeDataless(dataless()));
        // Self flag 'Y' marks XX as this host's own network; the station test reads it back after
        // a sync.
        seedVolume.writeNetworkInfo(ni);
    }

    @AfterClass
    public static void stopHost() {
        host.close();
    }

    public static Dataless dataless() throws Exception {
        // Builds a new Dataless on each call. The 4096-byte pushback buffer lets the reader unread
        // up to that many bytes while it looks ahead in the volume.
        Dataless dl = new Dataless();
        dl.readSeedVolumeDataless(new PushbackInputStream(
                ServicesHostTest.class.getResourceAsStream("/seed/test.dataless"), 4096));
        return dl;
    }

    public static Object lookup(String bean) throws Exception {
        // Appends "/remote" to the bean name, e.g. "SeedVolumeServiceBean/remote", and resolves it
        // through a default InitialContext, so the JNDI settings come from the environment and
        // classpath.
        return new InitialContext().lookup(bean + "/remote");
    }

    /** An event with one catalog (CatalogC) of one phase, written through SeedVolumeService. */
    public static EventInfo writeEvent(String eventId, Date t) throws Exception {
        // The event gets its own dataless copy, one CatalogC with id eventId + ".C" and one Pg
        // phase on XX/TST//BHZ. Both sides of each parent–child link are set before the single
        // writeEventInfo call.
        EventInfo ei = new EventInfo();
        ei.setEventId(eventId);
        ei.setStartTime(t);
        ei.setDataless(dataless());
        CatalogC cata = new CatalogC();
        // The ".C" suffix is what the report test's where-clause selects on ("e.id = '….C'").
        cata.setId(eventId + ".C");
        cata.setOriginTime(t);
        cata.setLat(23.5f);
        cata.setLon(113.25f);
        cata.setQloc("A");
        cata.setLocation("广东");
        cata.setCataName(eventId);
        cata.setEventInfo(ei);
        Phase p = new PhaseC();
        p.setPhaseName("Pg");
        p.setChannelLocator(new ChannelLocator("XX", "TST", "", "BHZ"));
        p.setCatalog(cata);
        cata.setPhases(new ArrayList<Phase>(List.of(p)));
        ei.setCatalogs(new ArrayList<Catalog>(List.of(cata)));
        seedVolume.writeEventInfo(ei);
        return ei;
    }

    @Test
    public void eventWithCatalogAndPhasesIsFoundByIdAndTimeWindow() throws Exception {
        // Every query below uses this instant, so each range has to include it.
        Date t = new Date(1000000000000L);
        EventInfo ei = writeEvent("XX.20010909014640", t);
        assertEquals(ei.getEventId(), seedVolume.readEventInfo(ei.getEventId()).getEventId());
        List<Catalog> found = seedVolume.findCatalogByEventId(ei.getEventId());
        assertEquals(1, found.size());
        assertEquals(1, found.get(0).getPhases().size());
        // The window runs from 1 s before to 1 s after the start time, so it holds exactly this
        // event unless another one was written within that second.
        assertEquals(1, seedVolume.findEventInfoList(new Date(t.getTime() - 1000), new Date(t.getTime() + 1000)).size());

        EventManagerService events = (EventManagerService) lookup("EventManagerServiceBean");
        // Expects exactly one result for the event just written.
        assertEquals(1, events.queryCorelation("XX.20010909014640", 60, 0.5).size());
    }

    @Test
    public void stationWithChannelsIsAddedListedSyncedAndRemoved() throws Exception {
        StationManagerService stations = (StationManagerService) lookup("StationManagerServiceBean");
        Station added = new Station();
        added.setBlockette050(new Blockette050());
        added.getBlockette050().setNetworkCode("XX");
        added.getBlockette050().setStation("NEW");
        Channel bhz = new Channel();
        bhz.setBlockette052(new Blockette052());
        bhz.getBlockette052().setLocation("");
        bhz.getBlockette052().setChannel("BHZ");
        Response sensitivity = new Response();
        sensitivity.setBlockette058(new Blockette058());
        sensitivity.getBlockette058().setSensitivity(6.0e8);
        sensitivity.setChannel(bhz);
        bhz.getResponse().add(sensitivity);
        bhz.setStation(added);
        added.getChannel().add(bhz);
        // The station is added with one BHZ channel and one sensitivity response, each linked back
        // to its parent.
        stations.addStation(added);
        Station found = null;
        for (Station s : stations.findAllStation())
            if (s.getBlockette050().getStation().equals("NEW"))
                found = stations.findStationById(s.getId());
        // Loading by id returns the stored channel with its generated ids. If no station named
        // "NEW" was listed, found stays null and this line throws.
        Channel channel = stations.findChannelById(found.getChannel().get(0).getId());
        assertEquals("BHZ", channel.getBlockette052().getChannel());
        // A delta of 1 on 6.0e8 tolerates only a rounding error in the stored double.
        assertEquals(6.0e8, channel.getResponse().get(0).getBlockette058().getSensitivity(), 1);

        // the central server of this host is the host itself (META-INF/jopens-beans.xml)
        ((StationSyncService) lookup("StationSyncServiceBean")).downloadNetworkInfo("XX");
        // The network record pulled from the central server still carries self 'Y'.
        assertEquals('Y', stations.findNetworkInfoById("XX").getSelf());

        stations.removeStation(found.getId());
        // Exactly one station has to remain once "NEW" is removed.
        assertEquals(1, stations.findAllStation().size());
    }

    @Test
    public void monitoringRecordsAreSavedAndFound() throws Exception {
        MonitorService monitor = (MonitorService) lookup("MonitorServiceBean");
        SSSClient client = new SSSClient();
        client.setLabel("sss-1");
        monitor.addSSSClient(client);
        assertEquals("sss-1", monitor.findAllSSSClient().iterator().next().getLabel());
        LogCenter log = new LogCenter();
        log.setNetCode("XX");
        log.setStartTime(new Date());
        // updateLogCenter returns the id that findLogCenterById then reads back.
        assertEquals("XX", monitor.findLogCenterById(monitor.updateLogCenter(log)).getNetCode());

        LinkStatusService links = (LinkStatusService) lookup("LinkStatusServiceBean");
        LinkStatus link = new LinkStatus();
        link.setName("TST");
        link.setStatus("up");
        link.setActionTime(new Date(1000000000000L));
        // save returns the stored record carrying its id, which is read back by that id.
        assertEquals("up", links.findById(links.save(link).getId()).getStatus());
        // A window of 1 s either side of the action time holds the one link saved above.
        assertEquals(1, links.findByInterval(new Date(999999999000L), new Date(1000000001000L)).size());

        LostWaveformService lost = (LostWaveformService) lookup("LostWaveformServiceBean");
        lost.save(new LostWaveform(0, "XX", "TST", "00", "BHZ", new Date(1000000000000L), 0, 3f));
        lost.save(new LostWaveform(0, "XX", "TST", "00", "BHZ", new Date(1000003600000L), 0, 4f));
        lost.save(new LostWaveform(0, "XX", "TST", "00", "BHN", new Date(1000003600000L), 0, 5f));
        lost.save(new LostWaveform(0, "YY", "TST", "00", "BHZ", new Date(1000000000000L), 0, 2f)); // same station code, other net
        // In DAY mode the rows are grouped. The three XX rows fall into one group whose column 3
        // adds 3 + 4 + 5 = 7 across both channels, and the YY row forms the second group despite
        // the same station code.
        List rows = lost.findByInterval(new Date(999999999000L), new Date(1000009999000L), LostWaveformService.Mode.DAY);
        assertEquals(2, rows.size());
        // Row order is not fixed, so the XX row is picked by the network code in column 1.
        Object[] xx = (Object[]) rows.get("XX".equals(((Object[]) rows.get(0))[1]) ? 0 : 1);
        assertEquals(7.0, ((Number) xx[3]).doubleValue(), 0.001);
    }

    @Test
    public void miniSeedOnTheWaveformTopicBecomesWaveformConRows() throws Exception {
        // test.mseed must hold at least two 512-byte records, or readFully throws.
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/seed/test.mseed"));
        JmsTemplate jms = new JmsTemplate(new ActiveMQConnectionFactory("tcp://localhost:61616"));
        jms.setPubSubDomain(true);
        for (int i = 0; i < 2; i++) {
            final byte[] record = new byte[512];
            in.readFully(record);
            // Writes "000001" and "000002" over the six-byte sequence-number field of the miniSEED
            // header. The prefix gives six characters only while i + 1 is a single digit.
            System.arraycopy(("00000" + (i + 1)).getBytes(), 0, record, 0, 6);
            // With pub/sub on, "waveform" is a topic, so the host's listener has to be subscribed
            // before these sends.
            jms.send("waveform", new MessageCreator() {
                public Message createMessage(Session session) throws JMSException {
                    BytesMessage m = session.createBytesMessage();
                    m.writeBytes(record);
                    return m;
                }
            });
        }
        // each record is written with its own message, with no later message to flush it
        List<Waveform> rows = null;
        // Polls up to 50 times, 200 ms apart, about 10 s in all. The sleep in the update clause
        // runs after each query and before the condition is checked again.
        for (int i = 0; i < 50 && (rows == null || rows.size() < 2); i++, Thread.sleep(200))
            rows = seedVolume.getWaveform(new Date(0), new Date(4102444800000L));
        assertEquals(2, rows.size());
        assertEquals("XX/TST/00/BHZ", rows.get(0).getChannelLocator().toString());
        int[] chunks = seedVolume.getWaveformChunkSize(new Date(0), new Date(4102444800000L), new ChannelLocator("XX", "TST", "00", "BHZ"));
        // Element 0 holds the record length and element 1 the number of records for the channel,
        // as stored from the two messages.
        assertEquals(512, chunks[0]);
        assertEquals(2, chunks[1]);
    }

    @Test
    public void continueExporterDueNowWritesSeedFiles() throws Exception {
        // The Quartz scheduler of the host running in this JVM, found by its instance name;
        // triggerJob only queues the job, so the result is awaited below.
        Scheduler quartz = SchedulerRepository.getInstance().lookup("jopens-host-1099");
        quartz.triggerJob("seedVolumeContinueExporter", Scheduler.DEFAULT_GROUP);
        File dir = new File(EXPORT_DIR);
        // Yesterday's date in the JVM's default time zone, 86 400 000 ms being one day; the export
        // file names begin with it.
        String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));
        File station = new File(dir, yesterday + ".XX.TST.seed");
        // Waits up to 100 × 200 ms, but only for the hour-23 network file. The station file is
        // checked just once, after that wait.
        for (int i = 0; i < 100 && new File(dir, yesterday + "23.XX.seed").length() == 0; i++)
            Thread.sleep(200);
        assertTrue(station.length() > 0);
        assertTrue(new File(dir, yesterday + "23.XX.seed").length() > 0);
    }

    @Test
    public void eventExporterWritesTheEventsOfYesterday() throws Exception {
        Migration migration = new Migration();
        migration.setSeedVolumeService(seedVolume);
        for (int i = 0; i < 2; i++)
            migration.importIt(getClass().getResourceAsStream("/seed/test.seed"));
        // Integer division gives whole UTC days since the epoch; one day less, times 86 400 000,
        // is the start of the previous UTC day, and adding 43 200 000 (12 h) gives its noon.
        long noon = (System.currentTimeMillis() / 86400000L - 1) * 86400000L + 43200000L;
        seedVolume.updateRtsEventInfo("XX.200704101200.0001", new Date(noon), new Date(noon + 60000));
        // Event 0002 is moved to noon two days earlier, outside yesterday, so the exporter must
        // skip it.
        seedVolume.updateRtsEventInfo("XX.200704101200.0002", new Date(noon - 2 * 86400000L), new Date(noon - 2 * 86400000L + 60000));
        File dir = new File("work/seed/event");
        dir.mkdirs();
        SchedulerRepository.getInstance().lookup("jopens-host-1099").triggerJob("seedVolumeEventExporter", Scheduler.DEFAULT_GROUP);
        File seed = new File(dir, "XX.200704101200.0001.seed");
        int dataRecords = 0;
        // Rereads the file on each round and counts whole 512-byte records whose byte 6, the
        // miniSEED quality indicator, is 'D'. A partly written tail record is not counted, and the
        // polling stops once 3 are found.
        for (int i = 0; i < 100 && dataRecords < 3; i++, Thread.sleep(200)) {
            byte[] volume = seed.exists() ? Files.readAllBytes(seed.toPath()) : new byte[0];
            dataRecords = 0;
            for (int r = 0; r + 512 <= volume.length; r += 512)
                dataRecords += volume[r + 6] == 'D' ? 1 : 0;
        }
        assertEquals(3, dataRecords);
        // Only the event whose window lies in yesterday gets a volume.
        assertFalse(new File(dir, "XX.200704101200.0002.seed").exists());
    }

    @Test
    public void scavengerDeletesTheWaveformsBeforeTheCutoff() throws Exception {
        // Goes straight to the host's table to insert rows older than the scavenger's cutoff,
        // which the services do not offer.
        Connection c = DriverManager.getConnection("jdbc:mysql://localhost/jopens_host", "jopens", "jopens");
        // The third parameter, Serial_number, is the row index, which tells below which rows
        // survived.
        PreparedStatement insert = c.prepareStatement("insert into Waveform_con (Active_flag, Net_code, Sta_code, Loc_id,"
                + " Chn_code, Encode_format, Start_time, Start_time_frac, End_time, End_time_frac, Nsamples, Rec_lenth,"
                + " Samp_rate, Serial_number, Word_order) values (0,'XX','OLD','00','BHZ',11,?,0,?,0,0,512,100,?,1)");
        // 720 h + 3 min, 720 h + 8 min, 720 h + 40 min (all before the cutoff) and 1 h ago
        long[] ages = { 720 * 60 + 3, 720 * 60 + 8, 720 * 60 + 40, 60 };
        // ages are in minutes, so the first row is 43 203 min (720 h + 3 min) old and the last 60
        // min old.
        for (int i = 0; i < ages.length; i++) {
            Timestamp t = new Timestamp(System.currentTimeMillis() - ages[i] * 60000L);
            insert.setTimestamp(1, t);
            insert.setTimestamp(2, t);
            insert.setInt(3, i);
            insert.executeUpdate();
        }
        // The scavenger runs asynchronously on the host's scheduler.
        SchedulerRepository.getInstance().lookup("jopens-host-1099").triggerJob("waveformScavengerBean", Scheduler.DEFAULT_GROUP);
        String kept = "";
        for (int i = 0; i < 50 && !kept.equals("3,"); i++, Thread.sleep(200)) {
            // Rebuilds a list like "0,1,2,3," on each round until only "3,", the hour-old row, is
            // left or 50 rounds have passed.
            ResultSet rs = c.createStatement().executeQuery("select Serial_number from Waveform_con where Sta_code='OLD' order by Serial_number");
            for (kept = ""; rs.next(); )
                kept += rs.getInt(1) + ",";
        }
        c.close();
        assertEquals("3,", kept);
    }

    @Test
    public void anEventsDatalessIsFoundOnEveryCall() throws Exception {
        // Writes its own event, so the dataless lookups below do not depend on the other tests.
        writeEvent("XX.20040101000000", new Date(1072915200000L));
        // the first call sets the save time, the second caches the dataless, the third answers from the cache
        for (int i = 0; i < 3; i++)
            assertNotNull(seedVolume.findDatalessByEventId("XX.20040101000000"));
    }

    @Test
    public void pdfAndWeekCataloguesListTheCatalog() throws Exception {
        writeEvent("XX.20020101000000", new Date(1009843200000L));
        ReportService reports = (ReportService) lookup("ReportServiceBean");
        // The where-clause is passed through to the report query, and the alias e must match this
        // catalog id.
        String where = "e.id = 'XX.20020101000000.C'";
        byte[] pdf = reports.generatePdfCatalog("地震目录", "2002年1月", where, null);
        // ISO-8859-1 maps each byte to one character, so the PDF's binary header reads back
        // exactly.
        assertEquals("%PDF", new String(pdf, 0, 4, "ISO-8859-1"));
        // FontFile2 is the PDF key of an embedded TrueType font program, needed to show the
        // Chinese title and location.
        assertTrue(new String(pdf, "ISO-8859-1").contains("FontFile2"));
        String week = new String(reports.generateWeekCatalog(where, null), "GB2312");
        // The week catalogue is GB2312 text. The latitude 23.5 appears as 2330 and the longitude
        // 113.25 as 11315, i.e. whole degrees followed by minutes (0.5° = 30′, 0.25° = 15′), and
        // each line ends with the location.
        assertTrue(week, week.startsWith("20020101") && week.contains(" 2330 11315 ") && week.trim().endsWith("广东"));

        // a catalog without location quality is still listed
        writeEvent("XX.20020102000000", new Date(1009929600000L));
        Connection c = DriverManager.getConnection("jdbc:mysql://localhost/jopens_host", "jopens", "jopens");
        // writeEvent always sets Qloc to "A", so the null is forced with SQL.
        c.createStatement().executeUpdate("update Catalog set Qloc = null where id = 'XX.20020102000000.C'");
        c.close();
        week = new String(reports.generateWeekCatalog("e.id = 'XX.20020102000000.C'", null), "GB2312");
        assertTrue(week, week.startsWith("20020102") && week.trim().endsWith("广东"));
    }

    @Test
    public void anIdOnTheEqimTopicCopiesThatReirInfoFromCdsn() throws Exception {
        // A separate Spring context in the test JVM built from the cdsn bean file; its eqimService
        // bean writes the source record that the host copies.
        SeedVolumeService cdsn = (SeedVolumeService) new ClassPathXmlApplicationContext("META-INF/cdsn-beans.xml").getBean("eqimService");
        NetworkInfo ni = new NetworkInfo();
        ni.setId("CD");
        ni.setSelf('Y');
        cdsn.writeNetworkInfo(ni);
        CatalogC cata = new CatalogC();
        cata.setId("CD.20030101000000.C");
        cata.setOriginTime(new Date(1041379200000L));
        Phase p = new PhaseC();
        p.setPhaseName("Pn");
        p.setCatalog(cata);
        cata.setPhases(new ArrayList<Phase>(List.of(p)));
        ReirInfo info = new ReirInfo();
        info.setNetCode("CD");
        info.setCatalog(cata);
        // The generated id is the only content of the message sent below.
        final long id = cdsn.writeReirInfo(info).getId();

        JmsTemplate jms = new JmsTemplate(new ActiveMQConnectionFactory("tcp://localhost:61616"));
        jms.setPubSubDomain(true);
        // The id travels as text with the Net_code property "CD" on the "eqim" topic, where the
        // host's subscriber picks it up.
        jms.send("eqim", new MessageCreator() {
            public Message createMessage(Session session) throws JMSException {
                TextMessage m = session.createTextMessage(Long.toString(id));
                m.setStringProperty("Net_code", "CD");
                return m;
            }
        });
        List<ReirInfo> copied = null;
        // Polls up to 100 × 200 ms until the host has stored its copy.
        for (int i = 0; i < 100 && (copied == null || copied.isEmpty()); i++, Thread.sleep(200))
            copied = seedVolume.findReirInfo("e.id");
        assertEquals(1, copied.size());
        // The copy keeps the catalog id of the cdsn record.
        assertEquals("CD.20030101000000.C", copied.get(0).getCatalog().getId());
    }
}
