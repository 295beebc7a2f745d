package cn.org.ralrivel.jopens.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.org.ralrivel.jopens.entity.mon.SSSClient;
import cn.org.ralrivel.jopens.service.MonitorService;
import cn.org.ralrivel.jopens.service.SeedVolumeMgrService;
import cn.org.ralrivel.jopens.service.ServicesHostTest;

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

    static String run(String main, String... args) throws Exception {
        StringBuilder cp = new StringBuilder();
        for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
            cp.append(new File(e).getAbsolutePath()).append(File.pathSeparator);
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", cp.toString(), main));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(new File("run")).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    @Test
    public void lostWaveformClientSavesAndSummarisesOverJndi() throws Exception {
        String out = run("cn.org.ralrivel.jopens.client.LostWaveformClient");
        assertTrue(out, out.contains("OK!") && out.contains("2006-01,SHT,80.0") && out.contains("2006-02,MEZ,40.5"));
    }

    @Test
    public void monitorServiceClientListsTheSssClients() throws Exception {
        SSSClient client = new SSSClient();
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
        seed.delete();
        String out = run("cn.org.ralrivel.jopens.service.SeedExporterUtil");
        assertTrue(out, seed.length() > 0);
        assertTrue(new String(Files.readAllBytes(seed.toPath()), 0, 7).equals("000001V"));
    }

    @Test
    public void seedVolumeImporterImportsAVolume() throws Exception {
        SeedVolumeMgrService mgr = (SeedVolumeMgrService) ServicesHostTest.lookup("SeedVolumeMgrServiceBean");
        SeedVolumeImporter importer = new SeedVolumeImporter();
        importer.setSeedVolumeMgrService(mgr);
        assertTrue(importer.importIt(getClass().getResourceAsStream("/seed/test.dataless")));
        assertEquals("GD.200708201654.0001.I.0001", mgr.findCatalogByEventId("GD.200708201654.0001").get(0).getId());
    }
}
