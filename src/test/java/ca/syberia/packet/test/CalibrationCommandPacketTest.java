/*
 * JUnit 3 tests for CalibrationCommandPacket. setUp builds one packet from fixed field values. The
 * tests then check that each getter returns what the constructor was given, that each setter's
 * value reads back, and that a packet written to a byte array and parsed back keeps every field.
 * The fields serve as the expected values: setUp assigns them, passes them to the constructor, and
 * the tests compare against them. JUnit 3 runs each test method on its own instance after a fresh
 * setUp, so testSets changing the fields does not affect testPackable.
 */
package ca.syberia.packet.test;

import ca.syberia.packet.CalibrationCommandPacket;
import ca.syberia.util.Log;
import ca.syberia.util.PrintLog;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class CalibrationCommandPacketTest
    extends TestCase
{
    int    timeSecs;
    int    instrumentID;
    byte   channelBits;
    byte   subtype;
    byte   ctrlLines;
    byte   attenuation;
    float  amplitude;
    byte   amplitudeUnit;
    float  dcOffset;
    float  duration;
    float  tOn;
    float ramp;
    String identifier;
    int    numParamBytes;


    /**
     * Packet under test, rebuilt by setUp before every test method from the field values above.
     */
    CalibrationCommandPacket packet;

    public CalibrationCommandPacketTest(String name) {
        super(name);
    }

    /**
     * Resolves a class by name and turns the checked ClassNotFoundException into a
     * NoClassDefFoundError, so Suite can call it without a throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ee) {
            throw new NoClassDefFoundError(ee.getMessage());
        }
    }

    /**
     * Caches the resolved Class so that repeated Suite calls look it up only once.
     */
    static Class testClass;
    /**
     * Builds a TestSuite from this class; JUnit 3's TestSuite(Class) collects each public method
     * whose name starts with test.
     */
    public static Test Suite() {
        Class c = testClass;;
        if(c == null) testClass = c = loadClass("ca.syberia.packet.test.CalibrationCommandPacketTest");
        return new TestSuite(c);
    }

    /**
     * Before each test, installs a PrintLog at verbosity 0 through Log.installLog, then fills the
     * fields and constructs the packet.
     */
    public void setUp() {
        PrintLog log = new PrintLog();

        Log.installLog(log);
        log.setVerbosity(0);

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
        // Zero goes in the last constructor argument, the slot where the white-noise subtype
        // passes its parameter byte count, so this base packet carries no parameter bytes.
        numParamBytes = 0;


        packet = new CalibrationCommandPacket(timeSecs, instrumentID, channelBits, subtype, ctrlLines, attenuation, amplitudeUnit, amplitude, dcOffset, tOn, ramp,  duration, identifier, numParamBytes);
    }

    public void testConstructor() throws Exception {
        assertNotNull("null regular constructor", packet);
    }

    public void testGets() throws Exception {
        assertEquals("getChannelBits()",    channelBits,    packet.getChannelBits());
        assertEquals("getSubtype()",        subtype,        packet.getSubtype());
        assertEquals("getCtrlLines()",      ctrlLines,      packet.getCtrlLines());
        assertEquals("getAttenuation()",    attenuation,    packet.getAttenuation());
        assertEquals("getAmplitudeUnit()",  amplitudeUnit,  packet.getAmplitudeUnit());
        // Float fields are compared within a 0.001 tolerance rather than exactly.
        assertEquals("getAmplitude()",      amplitude,      packet.getAmplitude(),0.001);
        assertEquals("getDcOffset()",       dcOffset,       packet.getDcOffset(),0.001);
        assertEquals("getTOn()",            tOn,            packet.getTOn(), 0.001);
        assertEquals("getRamp()",           ramp,           packet.getRamp(), 0.001);
        assertEquals("getDuration()",       duration,       packet.getDuration(), 0.001);
        assertEquals("getIdentifier()",     identifier,     packet.getIdentifier());
        assertEquals("getNumParamBytes()",  numParamBytes,  packet.getNumParamBytes());
    }
    /**
     * Each check first puts a value different from setUp's into the field, then sets it and reads
     * it back, so a setter that did nothing would leave the setUp value and fail.
     */
    public void testSets() throws Exception {

        channelBits  = 2;
        packet.setChannelBits( channelBits);
        assertEquals("setChannelBits()",    channelBits,    packet.getChannelBits());

        // 0x42 and 0x72 set higher bits than the setUp values 2 and 4 do, so a setter that dropped
        // high bits would show up here.
        subtype = 0x42;
        packet.setSubtype(subtype);
        assertEquals("setSubtype()",        subtype,        packet.getSubtype());

        ctrlLines = 0x72;
        packet.setCtrlLines( ctrlLines );
        assertEquals("setCtrlLines()",      ctrlLines,      packet.getCtrlLines());

        attenuation = 4;
        packet.setAttenuation( attenuation );
        assertEquals("setAttenuation()",    attenuation,    packet.getAttenuation());

        amplitudeUnit = 1;
        packet.setAmplitudeUnit( amplitudeUnit );
        assertEquals("setAmplitudeUnit()",  amplitudeUnit,  packet.getAmplitudeUnit());

        amplitude   =   0.1f;
        packet.setAmplitude( amplitude );
        assertEquals("setAmplitude()",      amplitude,      packet.getAmplitude(), 0.001);

        dcOffset = .1f;
        packet.setDcOffset( dcOffset );
        assertEquals("setDcOffset()",       dcOffset,       packet.getDcOffset(),0.001);

        tOn  = .1f;
        packet.setTOn( tOn );
        assertEquals("setTOn()",            tOn,            packet.getTOn(), 0.001);

        ramp = .1f;
        packet.setRamp( ramp );
        assertEquals("setRamp()",           ramp,           packet.getRamp(), 0.001);

        duration = .1f;
        packet.setDuration(duration);
        assertEquals("setDuration()",       duration,       packet.getDuration(), 0.001);

        identifier = "newID";
        packet.setIdentifier( identifier );
        assertEquals("setIdentifier()",     identifier,     packet.getIdentifier());

        numParamBytes  = 3;
        packet.setNumParamBytes( numParamBytes );
        assertEquals("setNumParamBytes()",  numParamBytes,  packet.getNumParamBytes());
    }
    /**
     * The buffer is two bytes longer than the packet's data length and the packet is written at
     * offset 2, so the two leading bytes stay zero and the round trip goes through a nonzero start
     * offset in both writeTo and the parsing constructor.
     */
    public void testPackable() throws Exception {
        byte[] buffer = new byte[packet.getDataLength() + 2];
        packet.writeTo(buffer, 2);

        CalibrationCommandPacket packedPacket = new CalibrationCommandPacket(buffer, 2, buffer.length);

        assertEquals("getChannelBits()",    channelBits,    packedPacket.getChannelBits());
        assertEquals("getSubtype()",        subtype,        packedPacket.getSubtype());
        assertEquals("getCtrlLines()",      ctrlLines,      packedPacket.getCtrlLines());
        assertEquals("getAttenuation()",    attenuation,    packedPacket.getAttenuation());
        assertEquals("getAmplitudeUnit()",  amplitudeUnit,  packedPacket.getAmplitudeUnit());
        assertEquals("getAmplitude()",      amplitude,      packedPacket.getAmplitude(),0.001);
        assertEquals("getDcOffset()",       dcOffset,       packedPacket.getDcOffset(),0.001);
        assertEquals("getTOn()",            tOn,            packedPacket.getTOn(),0.001);
        assertEquals("getRamp()",           ramp,           packedPacket.getRamp(), 0.001);
        assertEquals("getDuration()",       duration,       packedPacket.getDuration(), 0.001);
        assertEquals("getIdentifier()",     identifier,     packedPacket.getIdentifier());
        assertEquals("getNumParamBytes()",  numParamBytes,  packedPacket.getNumParamBytes());
    }
}
