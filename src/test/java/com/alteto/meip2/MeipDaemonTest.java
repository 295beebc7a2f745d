/*
 * Runs the daemon in a child JVM against a local HTTP info-proxy servlet with two accounts and an
 * update jar, plus a local page whose status text the test can change. BeforeClass lays out a
 * temporary folder with the configuration, command responses, page-watch settings and a broadcast
 * file, and queues one dfsdl row before launching the daemon. All tests share that one daemon and
 * its folder, so they run in name order: a to e poll the database for its work, f and g start
 * their own daemons in separate folders, and z stops the shared daemon last. AfterClass kills the
 * daemon if it is still running.
 */
package com.alteto.meip2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alteto.meip2.http.Meip2InfoProxyServlet;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The daemon as its user runs it: com.alteto.meip2.main.Main in its own JVM, in a folder laid out like run/,
 * against the platform stand-in and MariaDB.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MeipDaemonTest {
    static Meip2InfoProxyServlet platform;
    static HttpServer pages;
    /**
     * The field is volatile because the HttpServer handler thread reads it while e_ changes it
     * from the test thread.
     */
    static volatile String status = "<p id=\"status\">All 12 stations running</p>";
    static File dir;
    static Process daemon;

    @BeforeClass
    public static void start() throws Exception {
        MeipSupport.clearTables();
        File updates = Files.createTempDirectory("meip2-updates").toFile();
        // These four bytes are the zip local-header signature, and g_ checks that the downloaded
        // lib/haiboutil.jar has exactly this length of 4.
        Files.write(new File(updates, "haiboutil.jar").toPath(), new byte[] {'P', 'K', 3, 4});
        // The account ids 1001/sms1 and 1002/sms2 match the queued dfsdl row and the overrides
        // that g_ uses.
        platform = new Meip2InfoProxyServlet(true, updates, "1001:sms1:secret1:13800000001", "1002:sms2:secret2:13800000002");
        // Port 0 takes a free port; httpPort() reads it back for the configuration written by
        // conf.
        platform.startHttp(0, "meip2");
        pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pages.createContext("/status.html", ex -> {
            byte[] b = ("<html><body>" + status + "</body></html>").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        });
        pages.start();

        dir = MeipSupport.tempDir("daemon");
        // With downloads off, the shared daemon does not self-update and exit the way g_ expects
        // its own daemon to.
        conf(dir, "DOWNLOAD_ENABLE=false");
        new File(dir, "response").mkdirs();
        // d_ depends on this command file: STATUS sent by enterprise 1001 must match a command in
        // it.
        Files.copy(new File(MeipSupport.RUN, "response/1001.cmds").toPath(), new File(dir, "response/1001.cmds").toPath());
        // The tags mark where the watched text starts and ends on the page, and e_ looks for rows
        // addressed to this mobile.
        Files.write(new File(dir, "conf/pagewatch.properties").toPath(), ("url=http://localhost:" + pages.getAddress().getPort()
            + "/status.html\nstart_tag=<p id=\"status\">\nend_tag=</p>\nmobile=13900000009\n").getBytes(StandardCharsets.UTF_8));
        new File(dir, "messages/1001_sms1").mkdirs();
        // b_ expects the line with only a mobile to be stored with the content 'Drill at 10:00',
        // and the 'abc' line to be refused and logged.
        Files.write(new File(dir, "messages/1001_sms1/notice.txt").toPath(),
            "13900000003|Drill at 10:00\nabc|not a mobile\n13900000004\n".getBytes(StandardCharsets.UTF_8));
        // Row 1 has status 0 and a time one hour ahead; a_ waits for its status to become 1.
        MeipSupport.update("INSERT INTO dfsdl VALUES (1,'13800000001','STATUS',NOW()+INTERVAL 1 HOUR,0,'1001','sms1','secret1')");
        daemon = main(dir);
    }

    static void conf(File d, String... more) throws Exception {
        // The extra entries come after these in the array, and writeConf applies them in order
        // with setProperty, so a repeated key in more wins.
        String[] o = {"Port=" + platform.httpPort(), "download_host=localhost:" + platform.httpPort(), "URL_CHECKING_INTERVAL=5",
            "BOARDCAST_CHECKING_INTERVAL=1000", "SMS_HANDLE_INTERVAL=1000"};
        String[] all = new String[o.length + more.length];
        System.arraycopy(o, 0, all, 0, o.length);
        System.arraycopy(more, 0, all, o.length, more.length);
        MeipSupport.writeConf(d, all);
    }

    static Process main(File d) throws Exception {
        StringBuilder cp = new StringBuilder();
        // Class path entries are made absolute because the child runs in d, where relative entries
        // would resolve against the wrong folder.
        for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
            cp.append(new File(e).getAbsolutePath()).append(File.pathSeparator);
        // The JVM comes from java.home, so the child uses the same runtime. The relative policy
        // file is the copy that tempDir puts in d. stdout and stderr both go to out.log, which
        // log() reads.
        return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djava.security.policy=meip2.policy", "--add-exports", "java.base/sun.net.www.protocol.ftp=ALL-UNNAMED", "-cp", cp.toString(),
            "com.alteto.meip2.main.Main").directory(d).redirectErrorStream(true)
            .redirectOutput(new File(d, "out.log")).start();
    }

    static String log(File d) throws Exception {
        return new String(Files.readAllBytes(new File(d, "out.log").toPath()), StandardCharsets.UTF_8);
    }

    @AfterClass
    public static void stop() {
        // daemon is null if start() failed before launching it.
        if (daemon != null)
            daemon.destroyForcibly();
        platform.stop();
        pages.stop(0);
    }

    @Test
    public void a_sendsQueuedMessageAndMarksIt() throws Exception {
        // await polls every 0.5 s for up to 30 s and returns the first column, so the result is
        // the new status as text.
        assertEquals("1", MeipSupport.await("SELECT status FROM dfsdl WHERE id=1 AND status<>0", 30));
    }

    @Test
    public void b_importsBroadcastFileAndMovesItToBackup() throws Exception {
        assertNotNull(MeipSupport.await("SELECT id FROM dfsdl WHERE mobile='13900000004' AND content='Drill at 10:00'", 20));
        assertEquals("0", MeipSupport.query("SELECT COUNT(*) FROM dfsdl WHERE mobile LIKE 'abc%'"));
        // After import the broadcast folder must be empty, because the file has been moved out.
        assertEquals(0, new File(dir, "messages/1001_sms1").list().length);
        assertTrue(log(dir).contains("'abc|not a mobile'"));
    }

    @Test
    public void c_receivesOwnMessageIntoJsdl() throws Exception {
        assertNotNull(MeipSupport.await("SELECT id FROM jsdl WHERE content='STATUS' AND mobile='13800000001' AND eid='1001'", 30));
    }

    @Test
    public void d_handlersAutoReplyAndFileTheReply() throws Exception {
        // STATUS matches response/1001.cmds: the reply is queued, sent, comes back and, matching no command, is filed.
        assertNotNull(MeipSupport.await("SELECT id FROM jsdl WHERE content='All stations are running.' AND status=1", 40));
        // Filed replies go under receives/<eid>/<mobile>.
        File f = new File(dir, "receives/1001/13800000001");
        assertTrue(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("13800000001|All stations are running."));
    }

    @Test
    public void e_pageWatchSendsChangedText() throws Exception {
        assertNotNull(MeipSupport.await("SELECT id FROM dfsdl WHERE mobile='13900000009' AND content='All 12 stations running'", 20));
        // The page handler reads the volatile field on each request, so the next check of the page
        // sees the new text.
        status = "<p id=\"status\">Station BJ01 down</p>";
        assertNotNull(MeipSupport.await("SELECT id FROM dfsdl WHERE mobile='13900000009' AND content='Station BJ01 down'", 20));
    }

    @Test
    public void f_wrongPasswordIsRefusedAndEndsTheDaemon() throws Exception {
        File d = MeipSupport.tempDir("badpwd");
        // A wrong password must make the daemon exit by itself within 40 s with code 255 and log
        // the failed-login message.
        conf(d, "client.1.Password=wrong", "DOWNLOAD_ENABLE=false");
        Process p = main(d);
        assertTrue(p.waitFor(40, TimeUnit.SECONDS));
        assertEquals(255, p.exitValue());
        assertTrue(log(d).contains("登录3次失败"));
    }

    @Test
    public void g_selfUpdateWritesLibJarAndExits() throws Exception {
        File d = MeipSupport.tempDir("update");
        new File(d, "lib").mkdirs();
        // With downloads on for account 1002, the daemon must fetch the 4-byte jar into lib, write
        // server.info and exit with code 0.
        conf(d, "DOWNLOAD_ENABLE=true", "client.1.EnterpriseID=1002", "client.1.UserID=sms2", "client.1.Password=secret2");
        Process p = main(d);
        assertTrue(p.waitFor(40, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
        assertEquals(4, new File(d, "lib/haiboutil.jar").length());
        assertTrue(new String(Files.readAllBytes(new File(d, "server.info").toPath())).startsWith("haiboutil.version="));
    }

    @Test
    public void z_stopsOnQ() throws Exception {
        // The flush is needed because the process's stdin stream is buffered, and the daemon must
        // receive the "q" line before waitFor.
        daemon.getOutputStream().write("q\n".getBytes());
        daemon.getOutputStream().flush();
        assertTrue(daemon.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, daemon.exitValue());
        assertTrue(log(dir).contains("SystemInMonitorThread Begin to stop all threads"));
    }
}
