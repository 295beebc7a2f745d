/*
 * JUnit 3 tests for PRBCalibrationCommandPacket. They check only its own parameters, the unit
 * pulse width, polynomial mask and seed, through getters, setters and a write-and-parse round
 * trip.
 */
package ca.syberia.packet.test;

import ca.syberia.packet.PRBCalibrationCommandPacket;
import ca.syberia.util.Log;
import ca.syberia.util.PrintLog;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class PRBCalibrationCommandPacketTest
    extends TestCase
{
    /**
     * Expected values. setUp assigns them, and the PRB parameters among them are passed to the
     * constructor and compared against the packet.
     */
    int timeSecs;
    int instrumentID;
    byte channelBits;
    byte subtype;
    byte ctrlLines;
    byte attenuation;
    float amplitude;
    byte amplitudeUnit;
    float dcOffset;
    float duration;
    float tOn;
    float ramp;
    String identifier;
    float unitPulseWidth;
    int mask;
    int seed;

    PRBCalibrationCommandPacket packet;

    public PRBCalibrationCommandPacketTest (String name) {
        super (name);
    }

    static Class loadClass (String className) {
        try {
            return Class.forName (className);
        } catch (ClassNotFoundException ee) {
            throw new NoClassDefFoundError (ee.getMessage());
        }
    }

    static Class testClass;
    /**
     * Resolves this class once by name, caches it in testClass, and returns a TestSuite of its
     * test methods.
     */
    public static Test Suite() {
        Class c = testClass;;
        if (c == null) testClass = c = loadClass ("ca.syberia.packet.test.PRBCalibrationCommandPacketTest");
        return new TestSuite (c);
    }

    /**
     * Before each test, installs a PrintLog at verbosity 0 and builds a fresh packet, so changes
     * made in testSets never reach testPackable.
     */
    public void setUp() {
        PrintLog log = new PrintLog();

        Log.installLog (log);
        log.setVerbosity (0);

        timeSecs  = 10;
        instrumentID = 5;
        channelBits = 1;
        subtype = 2;
        amplitudeUnit = 3;
        ctrlLines = 4;
        attenuation = 1;
        amplitude =   2.0f;
        dcOffset = 1.0f;
        duration = 30.3f;
        tOn  = 12.0f;
        ramp = 12.3f;
        identifier = "test";
        unitPulseWidth = 2.3f;
        mask = 1;
        seed = 1;

        packet = new PRBCalibrationCommandPacket (timeSecs, instrumentID, channelBits, ctrlLines, attenuation,
                                                  amplitudeUnit, amplitude, dcOffset, tOn, duration, ramp, identifier, unitPulseWidth, mask, seed);
    }
    public void testConstructor()
    throws Exception
    {
        assertNotNull ("null regular constructor", packet);
    }
    public void testGets()
    throws Exception
    {
        // The float pulse width is compared within 0.001; mask and seed are compared as exact
        // ints.
        assertEquals ("getUnitPulseWidth()", unitPulseWidth, packet.getUnitPulseWidth(), 0.001);
        assertEquals ("getPolynomialMask()", mask, packet.getPolynomialMask() );
        assertEquals ("getSeed()", seed, packet.getSeed() );
    }
    public void testSets() throws Exception {

        unitPulseWidth = (float) 0.4;
        packet.setUnitPulseWidth (unitPulseWidth);
        assertEquals ("setUnitPulseWidth()", unitPulseWidth, packet.getUnitPulseWidth(), 0.001);

        // -1 sets all 32 bits, so reading it back checks the sign bit and the high bytes as well
        // as the low one.
        mask = -1;
        packet.setPolynomialMask (mask);
        assertEquals ("setPolynomialMask()", mask, packet.getPolynomialMask() );

        seed = -1;
        packet.setSeed (seed);
        assertEquals ("setSeed()", seed, packet.getSeed() );

    }
    public void testPackable()
    throws Exception
    {
        // Writing at offset 2 of a buffer two bytes longer than the packet means parsing must
        // start at that offset to read the PRB parameters back.
        byte[] buffer = new byte[packet.getDataLength() + 2];
        packet.writeTo (buffer, 2);

        PRBCalibrationCommandPacket packedPacket = new PRBCalibrationCommandPacket (buffer, 2, buffer.length);

        assertEquals ("getUnitPulseWidth()", unitPulseWidth, packedPacket.getUnitPulseWidth(), 0.001);
        assertEquals ("getPolynomialMask()", mask, packedPacket.getPolynomialMask() );
        assertEquals ("getSeed()", seed, packedPacket.getSeed() );
    }
}
