/*
 * JUnit 3 tests for CalibrationResponse. Each test builds a response from the same six values: two
 * floats, calib and calper, and four strings. It then checks that the response is non-null, that
 * its getters return those values, and that writing it to a byte array and parsing the array back
 * gives the same values.
 */
package ca.syberia.packet.test;

import ca.syberia.packet.CalibrationResponse;
import ca.syberia.util.Log;
import ca.syberia.util.PrintLog;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class CalibrationResponseTester
    extends TestCase
{
    public CalibrationResponseTester(String name) {
        super(name);
    }

    /**
     * A missing class surfaces as NoClassDefFoundError rather than a checked exception, so Suite
     * needs no throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ee) {
            throw new NoClassDefFoundError(ee.getMessage());
        }
    }

    static Class testClass;
    /**
     * Resolves this class by name once, caches it in testClass, and wraps it in a TestSuite.
     */
    public static Test Suite() {
        Class c = testClass;;
        if(c == null) testClass = c = loadClass("ca.syberia.packet.test.CalibrationResponseTester");
        return new TestSuite(c);
    }

    /**
     * Only installs a PrintLog at verbosity 0; each test builds its own response instead of
     * sharing one.
     */
    public void setUp() {
        PrintLog log = new PrintLog();

        Log.installLog(log);
        log.setVerbosity(0);
    }
    public void testConstructor() throws Exception {

        float calib = 5.0f;
        float calper = 10.0f;
        String channel = "Channel";
        String instrument = "Instrument";
        String response = "response";
        String recordID = "recordID";

        CalibrationResponse calResponse = new CalibrationResponse(calib, calper, channel, instrument, response, recordID);
        assertNotNull("null CalibrationResponse on construct", calResponse);
    }

    public void testGets() throws Exception {

        float calib = 5.0f;
        float calper = 10.0f;
        String channel = "channel";
        String instrument = "Instrument";
        String response = "response";
        String recordID = "recordID";

        CalibrationResponse calResponse = new CalibrationResponse(calib, calper, channel, instrument, response, recordID);

        // calib and calper are floats compared within a 0.1 tolerance; the four strings must match
        // exactly.
        assertEquals("Get calib incorrect",         calib,      calResponse.getCalib(),0.1);
        assertEquals("Get calper incorrect",        calper,     calResponse.getCalper(),0.1);
        assertEquals("Get channel incorrect",       channel,    calResponse.getChannel());
        assertEquals("Get instrument incorrect",    instrument, calResponse.getInstrument());
        assertEquals("getResponse",                 response,   calResponse.getResponse());
        assertEquals("getRecordID",                 recordID,   calResponse.getRecordID());

    }
    public void testPackable()
    throws Exception {

        float calib = 5.0f;
        float calper = 10.0f;
        String channel = "channel";
        String instrument = "Instrument";
        String response = "response";
        String recordID = "recordID";

        CalibrationResponse calResponse = new CalibrationResponse(calib, calper, channel, instrument, response, recordID);

        // The buffer is sized exactly to getDataLength() and written from offset 0, so parsing
        // reads the same span that writeTo filled.
        byte[] packetBytes = new byte[calResponse.getDataLength()];
        calResponse.writeTo( packetBytes, 0);

        CalibrationResponse readResponse = new CalibrationResponse (packetBytes, 0, packetBytes.length);

        assertEquals("Get calib incorrect",         calib,      readResponse.getCalib(),0.1);
        assertEquals("Get calper incorrect",        calper,     readResponse.getCalper(),0.1);
        assertEquals("Get channel incorrect",       channel,    readResponse.getChannel());
        assertEquals("Get instrument incorrect",    instrument, readResponse.getInstrument());
        assertEquals("getResponse",                 response,   readResponse.getResponse());
        assertEquals("getRecordID",                 recordID,   readResponse.getRecordID());

    }
}
