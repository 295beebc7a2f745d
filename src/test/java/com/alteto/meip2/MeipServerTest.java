/*
 * Runs daemon jobs directly in this JVM instead of waiting minutes for their threads. BeforeClass
 * writes a temporary service.conf that points at a local proxy servlet with account 1002 and at a
 * local /answer page. It then reads that configuration, logs in and starts the database manager,
 * and AfterClass undoes these steps in reverse. Each test calls one job and checks the tables that
 * job writes.
 */
package com.alteto.meip2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alteto.meip2.beans.SmReceived;
import com.alteto.meip2.client.MeipConnectionFactory;
import com.alteto.meip2.client.MeipInfoProxyAxis;
import com.alteto.meip2.client.MeipUserHandle;
import com.alteto.meip2.db.ConnMaintainThread;
import com.alteto.meip2.db.DatabaseManager;
import com.alteto.meip2.db.SmDatabase;
import com.alteto.meip2.extent.ExtentManager;
import com.alteto.meip2.http.Meip2InfoProxyServlet;
import com.alteto.meip2.main.Main;
import com.alteto.meip2.thread.FetchSendFailedMsgThread;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs whose threads wait minutes between rounds, through the code those threads run, in this JVM with the
 * configuration and login that Main and Server set up.
 */
public class MeipServerTest {
    static Meip2InfoProxyServlet platform;
    static HttpServer pages;

    @BeforeClass
    public static void start() throws Exception {
        MeipSupport.clearTables();
        platform = new Meip2InfoProxyServlet(true, null, "1002:sms2:secret2:13800000002");
        platform.startHttp(0, "meip2");
        pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pages.createContext("/answer", ex -> {
            // The handler echoes "Q:" plus the raw query string, so the stored reply shows exactly
            // what the extension requested.
            byte[] b = ("Q:" + ex.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        });
        pages.start();
        File dir = MeipSupport.tempDir("server");
        // Failed sends are stored in the database, and the CGogo query URL carries the placeholder
        // {:queryContent} for the text being asked about.
        MeipSupport.writeConf(dir, "Port=" + platform.httpPort(), "client.1.EnterpriseID=1002", "client.1.UserID=sms2",
            "client.1.Password=secret2", "RECEIVE_SENDFAILDSMS_STORE_TYPE=usedb", "QueryModeUse=CGogo",
            "QueryMode_CGogo_Url=http://localhost:" + pages.getAddress().getPort() + "/answer?{:queryContent}");
        // The property is set before readConfig so that the temporary file is used rather than
        // run/'s.
        System.setProperty("service.conf", new File(dir, "conf/service.conf").getPath());
        Main.readConfig();
        // login must return "1" before DatabaseManager.init, and the tests use the session it
        // opens.
        assertEquals("1", Server.login());
        DatabaseManager.init();
    }

    @AfterClass
    public static void stop() {
        Server.logout();
        DatabaseManager.onTerminal();
        platform.stop();
        pages.stop(0);
    }

    @Test
    public void failedSendFetchStoresThePlatformList() throws Exception {
        MeipInfoProxyAxis conn = MeipConnectionFactory.getConnection("HTTP");
        // The send to "12345#" is expected to fail, and receive should then store it with mobile
        // '12345' and state -1.
        conn.send((String) Server.getAllSessionId().get(0), "to nowhere", "12345#", null);
        // receive is private, so reflection calls it directly instead of waiting for the thread's
        // own round.
        Method receive = FetchSendFailedMsgThread.class.getDeclaredMethod("receive", MeipInfoProxyAxis.class, String.class);
        receive.setAccessible(true);
        receive.invoke(new FetchSendFailedMsgThread(), conn, Server.getEid());
        assertEquals("to nowhere", MeipSupport.query("SELECT content FROM receivefailed WHERE mobile='12345' AND state=-1"));
    }

    @Test
    public void archiveMovesHandledRowsOnly() throws Exception {
        MeipSupport.update("INSERT INTO dfsdl VALUES (50,'13900000001','sent',NOW(),1,'1002','sms2','secret2'),"
            + "(51,'13900000001','waiting',NOW()+INTERVAL 1 HOUR,0,'1002','sms2','secret2')");
        MeipSupport.update("INSERT INTO jsdl VALUES (60,'13900000001','handled',NOW(),1,'1002',NULL,NULL),"
            + "(61,'13900000001','new',NOW(),0,'1002',NULL,NULL)");
        // Only rows with status 1 move: row 50 goes to yfsdl and row 60 to jsdl2, so each call
        // returns 1.
        assertEquals(1, SmDatabase.MoveSmSent());
        assertEquals(1, SmDatabase.MoveSmReceived());
        assertEquals("sent", MeipSupport.query("SELECT content FROM yfsdl WHERE id=50"));
        assertEquals("handled", MeipSupport.query("SELECT content FROM jsdl2 WHERE id=60"));
        // GROUP_CONCAT returns "51", which shows that only the waiting row is left in dfsdl.
        assertEquals("51", MeipSupport.query("SELECT GROUP_CONCAT(id) FROM dfsdl WHERE id IN (50,51)"));
        assertEquals("61", MeipSupport.query("SELECT GROUP_CONCAT(id) FROM jsdl WHERE id IN (60,61)"));
    }

    @Test
    public void queryExtensionAnswersFromTheLocalUrl() throws Exception {
        SmReceived sm = new SmReceived();
        sm.mobile = "13900000005";
        sm.content = "BJ01";
        Vector v = new Vector();
        v.add(sm);
        // The content BJ01 goes to the /answer URL, and the reply Q:BJ01 must be queued in dfsdl
        // under sms2 for the sender's mobile.
        ExtentManager.getInstance().receiveSms(v);
        assertNotNull(MeipSupport.query("SELECT id FROM dfsdl WHERE mobile='13900000005' AND content='Q:BJ01' AND userid='sms2'"));
    }

    @Test
    public void secondLoginOfALoggedInAccountForcesTheOldSessionOut() throws Exception {
        // A second session for the same account must be new, not one of Server's, and after
        // setChangeUser the server must still be able to log in again.
        String sid = MeipUserHandle.getSessionId("1002", "sms2", "secret2", "HTTP");
        assertNotNull(sid);
        assertFalse(Server.getAllSessionId().contains(sid));
        Server.setChangeUser();
        assertEquals("1", Server.login());
    }

    @Test
    public void dbHealthCheckReportsABrokenCheckQuery() throws Exception {
        assertTrue(new ConnMaintainThread().checkDBStatus());
        String sql = DatabaseManager.dbCheckSql;
        // dbCheckSql is static and shared, so the finally block restores it and later tests run
        // against a working check.
        DatabaseManager.dbCheckSql = "select * from no_such_table";
        try {
            assertFalse(new ConnMaintainThread().checkDBStatus());
            assertTrue(ConnMaintainThread.getDbErrorDesc().contains("errorCode"));
        } finally {
            DatabaseManager.dbCheckSql = sql;
        }
    }
}
