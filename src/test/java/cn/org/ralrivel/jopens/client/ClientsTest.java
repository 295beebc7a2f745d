/*
 * Starts the JOPENS host once for the class and runs each client main as its own JVM in run/, with
 * the test's class path. Each test checks the client's output, or the data the host stores,
 * through service beans looked up from ServicesHostTest. start builds the command; run waits for
 * exit and returns the merged output; await polls a log file for a line a long-running client
 * prints when ready. All tests share one host, so writeUniEventId adds the ML magnitude type only
 * once and each test uses its own event ids.
 */
package cn.org.ralrivel.jopens.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.CatalogC;
import cn.org.ralrivel.jopens.entity.ChannelLocator;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.Mag;
import cn.org.ralrivel.jopens.entity.MagC;
import cn.org.ralrivel.jopens.entity.MagType;
import cn.org.ralrivel.jopens.entity.Phase;
import cn.org.ralrivel.jopens.entity.PhaseC;
import cn.org.ralrivel.jopens.entity.UniEventId;
import cn.org.ralrivel.jopens.entity.mon.SSSClient;
import cn.org.ralrivel.jopens.entity.seed.Station;
import cn.org.ralrivel.jopens.service.EventManagerService;
import cn.org.ralrivel.jopens.service.MonitorService;
import cn.org.ralrivel.jopens.service.SeedVolumeMgrService;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.jopens.service.ServicesHostTest;
import cn.org.ralrivel.jopens.service.StationManagerService;

/**
 * The client mains, started in run/ as their users start them, against the JOPENS host.
 */
public class ClientsTest {
    @BeforeClass
    public static void startHost() throws Exception {
        ServicesHostTest.startHost();
    }

    @AfterClass
    public static void stopHost() {
        ServicesHostTest.stopHost();
    }

    /**
     * Reads all output before waitFor, so a child that fills its pipe cannot block; stderr is
     * merged into it by start.
     */
    public static String run(String main, String... args) throws Exception {
        Process p = start(null, main, args);
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    /** Starts a main in run/, its output to log (or to the process's stream when null). */
    static Process start(File log, String main, String... args) throws Exception {
        // Entries are made absolute because the child's working directory is run/, where relative
        // class-path entries would resolve differently.
        StringBuilder cp = new StringBuilder();
        for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
            cp.append(new File(e).getAbsolutePath()).append(File.pathSeparator);
        // Uses the running JVM's own java binary.
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", cp.toString(), main));
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(new File("run")).redirectErrorStream(true);
        // With no log, output stays on the process's input stream for run to read.
        return (log == null ? pb : pb.redirectOutput(log)).start();
    }

    /**
     * Polls up to 100 times at 200 ms, about 20 s; on timeout it returns quietly and the caller's
     * later assertions fail instead.
     */
    static void await(File log, String text) throws Exception {
        for (int i = 0; i < 100 && !new String(Files.readAllBytes(log.toPath())).contains(text); i++)
            Thread.sleep(200);
    }

    /** UniEventId id: event id.E, its catalog id.C of one phase and one ML magnitude. */
    static EventManagerService writeUniEventId(String id) throws Exception {
        EventManagerService ems = (EventManagerService) ServicesHostTest.lookup("EventManagerServiceBean");
        MagType ml = new MagType();
        ml.setId("ML");
        // Several tests call this on the same host, so ML is added only when it is absent.
        if (ems.findMagTypeById("ML") == null)
            ems.addMagType(ml);
        // Both sides of each link are set: every child points at its parent and every parent lists
        // its children.
        UniEventId u = new UniEventId();
        u.setNationEventId(id);
        EventInfo ei = new EventInfo();
        ei.setEventId(id + ".E");
        ei.setUniEventId(u);
        Catalog c = new CatalogC();
        c.setId(id + ".C");
        c.setEventInfo(ei);
        Phase p = new PhaseC();
        p.setPhaseName("Pg");
        p.setMagtypeDic(ml);
        p.setCatalog(c);
        Mag m = new MagC();
        m.setMagType(ml);
        m.setMagVal(3.5f);
        m.setCatalog(c);
        // Copied into mutable collections, because List.of is immutable.
        c.setPhases(new ArrayList<Phase>(List.of(p)));
        c.setMags(new HashSet<Mag>(List.of(m)));
        ei.setCatalogs(new ArrayList<Catalog>(List.of(c)));
        u.setEventInfos(new ArrayList<EventInfo>(List.of(ei)));
        ems.addUniEventId(u);
        return ems;
    }

    @Test
    public void waveformJmsSenderHandsLissRecordsToTheHost() throws Exception {
        File log = File.createTempFile("wjs", ".log");
        // LissServer on port 5000 with its credentials and stations SHT and MEZ; its log goes to a
        // throwaway file.
        Process server = start(File.createTempFile("liss", ".log"), "cn.org.ralrivel.liss.server.LissServer", "5000", "admin", "admin", "SHT", "MEZ");
        Process sender = start(log, "cn.org.ralrivel.jopens.client.WaveformJmsSender"), feeder = null;
        try {
            // The feeder must start only after the sender has connected to the real-time stream.
            await(log, "Retrieving the real-time stream");
            // The mseed path is relative to run/, the child's working directory.
            feeder = start(File.createTempFile("lct", ".log"), "cn.org.ralrivel.liss.util.LissClientTest", "localhost", "admin", "admin", "../src/test/resources/seed/test.mseed");
            Thread.sleep(3000);
            feeder.destroy();
            SeedVolumeService sv = (SeedVolumeService) ServicesHostTest.lookup("SeedVolumeServiceBean");
            int[] chunks = null;
            // Polls for up to 10 s until the host reports stored chunks for the channel over a
            // range wide enough for any test data.
            for (int i = 0; i < 50 && (chunks == null || chunks[1] == 0); i++, Thread.sleep(200))
                chunks = sv.getWaveformChunkSize(new Date(0), new Date(4102444800000L), new ChannelLocator("XX", "SHT", "00", "BHZ"));
            // The sender's log is the failure message.
            assertTrue(new String(Files.readAllBytes(log.toPath())), chunks[1] > 0);
        } finally {
            if (feeder != null)
                feeder.destroy();
            sender.destroy();
            server.destroy();
            // Waits for the server to exit so that its port is free for later tests.
            server.waitFor();
        }
    }

    @Test
    public void eqimSendPublishesTheStoredUniEventIdOnCB() throws Exception {
        writeUniEventId("1");
        // The consumer subscribes before Eqim runs, because a JMS topic does not keep messages for
        // subscribers that are not yet listening.
        Connection con = new ActiveMQConnectionFactory("tcp://localhost:61616").createConnection();
        try {
            con.start();
            Session session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer consumer = session.createConsumer(session.createTopic("CB"));
            String out = run("cn.org.ralrivel.jopens.client.Eqim", "send");
            BytesMessage m = (BytesMessage) consumer.receive(10000);
            assertTrue(out, m != null);
            byte[] buf = new byte[(int) m.getBodyLength()];
            m.readBytes(buf);
            // The message body is a Java-serialized UniEventId.
            UniEventId u = (UniEventId) new ObjectInputStream(new ByteArrayInputStream(buf)).readObject();
            Catalog c = u.getEventInfos().iterator().next().getCatalogs().get(0);
            assertEquals("Pg", c.getPhases().get(0).getPhaseName());
            assertEquals("ML", c.getMags().iterator().next().getMagType().getId());
        } finally {
            con.close();
        }
    }

    @Test
    public void eqimReceiveStoresAUniEventIdFromCB() throws Exception {
        EventManagerService ems = writeUniEventId("2");
        // the event as Eqim send reads it; its rows go, so that the copy can take its catalog id
        UniEventId u = ems.findUniEventIdById("2");
        ems.removeUniEventId("2");
        File log = File.createTempFile("eqim", ".log");
        // Eqim receive is subscribed only once it logs "Receiving"; publishing earlier would lose
        // the message on the topic.
        Process receiver = start(log, "cn.org.ralrivel.jopens.client.Eqim", "receive");
        Connection con = new ActiveMQConnectionFactory("tcp://localhost:61616").createConnection();
        try {
            await(log, "Receiving");
            Session session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bytes);
            oos.writeObject(u);
            oos.close();
            BytesMessage m = session.createBytesMessage();
            m.writeBytes(bytes.toByteArray());
            MessageProducer producer = session.createProducer(session.createTopic("CB"));
            producer.send(m);
            UniEventId stored = null;
            // Polls up to 10 s for the stored copy under id "0".
            for (int i = 0; i < 50 && stored == null; i++, Thread.sleep(200))
                stored = ems.findUniEventIdById("0");
            assertTrue(new String(Files.readAllBytes(log.toPath())), stored != null);
            Catalog c = stored.getEventInfos().iterator().next().getCatalogs().get(0);
            // The copy keeps the catalog id of the event that was sent.
            assertEquals("2.C", c.getId());
            assertEquals(1, c.getPhases().size());
        } finally {
            con.close();
            receiver.destroy();
        }
    }

    @Test
    public void lostWaveformClientSavesAndSummarisesOverJndi() throws Exception {
        String out = run("cn.org.ralrivel.jopens.client.LostWaveformClient");
        assertTrue(out, out.contains("OK!") && out.contains("2006-01,SHT,80.0") && out.contains("2006-02,MEZ,40.5"));
    }

    @Test
    public void monitorServiceClientListsTheSssClients() throws Exception {
        SSSClient client = new SSSClient();
        // The label is what the test looks for in the client's listing.
        client.setLabel("sss-7");
        ((MonitorService) ServicesHostTest.lookup("MonitorServiceBean")).addSSSClient(client);
        String out = run("cn.org.ralrivel.jopens.client.MonitorServiceClient");
        assertTrue(out, out.contains("label: sss-7"));
    }

    @Test
    public void linkStatusClientSavesAndReadsBack() throws Exception {
        String out = run("cn.org.ralrivel.jopens.client.LinkStatusClient");
        assertTrue(out, out.contains("LinkStatusClient - status: "));
    }

    @Test
    public void seedExporterUtilWritesTheEventVolume() throws Exception {
        ServicesHostTest.writeEvent("434", new Date(1000000000000L));
        File seed = new File("/tmp/test.seed");
        // Deleted first, so a file left by an earlier run cannot pass the test.
        seed.delete();
        String out = run("cn.org.ralrivel.jopens.service.SeedExporterUtil");
        assertTrue(out, seed.length() > 0);
        // A SEED record starts with a six-digit sequence number and a type character, so the first
        // record must be 000001 of type V.
        assertTrue(new String(Files.readAllBytes(seed.toPath()), 0, 7).equals("000001V"));
    }

    @Test
    public void seedVolumeImporterImportsAVolume() throws Exception {
        SeedVolumeMgrService mgr = (SeedVolumeMgrService) ServicesHostTest.lookup("SeedVolumeMgrServiceBean");
        SeedVolumeImporter importer = new SeedVolumeImporter();
        importer.setSeedVolumeMgrService(mgr);
        assertTrue(importer.importIt(getClass().getResourceAsStream("/seed/test.seed")));
        // a second import of the same volume is a new event, numbered after the first
        assertTrue(importer.importIt(getClass().getResourceAsStream("/seed/test.seed")));
        // The second import's event number is 0002, and its catalog id adds .I.0001.
        assertEquals("GD.200704101200.0002.I.0001", mgr.findCatalogByEventId("GD.200704101200.0002").get(0).getId());
        SeedVolumeService sv = (SeedVolumeService) ServicesHostTest.lookup("SeedVolumeServiceBean");
        assertEquals(3, sv.getWaveform("GD.200704101200.0001").size());
        assertEquals(3, sv.getWaveform("GD.200704101200.0002").size());
    }

    @Test
    public void migrationStoresTheSampleVolumesEventAndItsRecords() throws Exception {
        // The fixed path that Migration reads.
        File seed = new File("/home/user/tmp/seed/sample.seed");
        seed.getParentFile().mkdirs();
        byte[] volume = Files.readAllBytes(new File("src/test/resources/seed/test.seed").toPath());
        // the first data record loses its blockettes, so its record length is unknown: it is skipped
        int r = 0;
        // Steps through 512-byte records until the type character at offset 6 is 'D'.
        while (volume[r + 6] != 'D')
            r += 512;
        // In the SEED fixed header, byte 39 counts the blockettes that follow and bytes 46-47 give
        // the offset of the first one; zeroing them removes blockette 1000.
        volume[r + 39] = volume[r + 46] = volume[r + 47] = 0;
        Files.write(seed.toPath(), volume);
        String out = run("cn.org.ralrivel.jopens.client.Migration");
        SeedVolumeService sv = (SeedVolumeService) ServicesHostTest.lookup("SeedVolumeServiceBean");
        // test.seed: 2007,100 12:00 to 12:01, three data records; the host's own network is XX
        assertEquals(out, 2, sv.getWaveform("XX.200704101200.0001").size());
    }

    @Test
    public void testStationSyncServiceUploadsTheStationOfItsExchangeId() throws Exception {
        StationManagerService stations = (StationManagerService) ServicesHostTest.lookup("StationManagerServiceBean");
        // station TST of the host's dataless (test.dataless written through the host), given the exchange id
        Station sta = stations.findStationById(stations.findAllStation().iterator().next().getId());
        sta.setExchangeId("GD.CHZ.6");
        stations.updateStation(sta);
        String out = run("cn.org.ralrivel.jopens.test.TestStationSyncService");
        assertTrue(out, out.contains("access time: "));
        // After the sync, the station found by its exchange id carries one channel.
        assertEquals(1, stations.findStationByEId("GD.CHZ.6").getChannel().size());
    }
}
