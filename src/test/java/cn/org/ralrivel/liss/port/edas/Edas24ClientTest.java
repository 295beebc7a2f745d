/*
 * One Edas24Device serves the whole class. Edas24Client logs in to it and checks that a sample
 * rate set with config is read back by a later inquire, and that a wrong password is refused with
 * the device's 207 reply.
 */
package cn.org.ralrivel.liss.port.edas;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class Edas24ClientTest {
    /**
     * Both tests share this device and it is started once for the class, so the rate set in one
     * test stays set for the other.
     */
    static Edas24Device dev;

    @BeforeClass
    public static void start() throws Exception {
        dev = new Edas24Device(0, "root", "edas", false);
        dev.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        dev.close();
    }

    /** A setting sent with config is what a later inquire reads back. */
    @Test
    public void setThenReadBack() throws Exception {
        Edas24Client c = new Edas24Client("localhost", dev.getPort());
        Edas24IPIO io = c.login("root", "edas");
        Edas24IPIO.SAMPLE_RATE rate = (Edas24IPIO.SAMPLE_RATE) io.inquire(0, Edas24IPIO.Header.SAMPLE_RATE).body;
        // The body returned by inquire is changed in place and sent back whole, so its other
        // fields keep the device's values.
        rate.samrate.set((byte) 4);
        io.config(0, Edas24IPIO.Header.SAMPLE_RATE, rate);
        Edas24IPIO.STATION_INFO sta = (Edas24IPIO.STATION_INFO) io.inquire(0, Edas24IPIO.Header.STATION_INFO).body;
        // The station info is read between config and the second inquire, to check that other
        // settings keep their values.
        assertEquals("STN", sta.abb.get());
        assertEquals(4, ((Edas24IPIO.SAMPLE_RATE) io.inquire(0, Edas24IPIO.Header.SAMPLE_RATE).body).samrate.get());
        c.logout();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        try {
            new Edas24Client("localhost", dev.getPort()).login("root", "nope");
            // This line is reached only if login returns. The expected path is an Edas24Exception
            // carrying the device's reply text.
            fail("login with a wrong password passed");
        } catch (Edas24Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("207 Login incorrect"));
        }
    }
}
