/*
 * Exercises PSCalibrationCommandPacket under JUnit 3: setUp silences logging and builds a packet
 * from fixed field values before each test, and the tests check the pulse width through the
 * getter, the setter, and a write-then-read round trip at a buffer offset.
 */
package ca.syberia.packet.test;

import ca.syberia.packet.PSCalibrationCommandPacket;
import ca.syberia.util.Log;
import ca.syberia.util.PrintLog;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class PSCalibrationCommandPacketTest extends TestCase {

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
  float pulseWidth;

  PSCalibrationCommandPacket packet;



  public PSCalibrationCommandPacketTest(String name) {
    super(name);
  }

  /**
   * Wraps every test method of this class in one suite.
   */
  public static Test Suite() {
    return new TestSuite(PSCalibrationCommandPacketTest.class);
  }

  public void setUp() {
    // setup the log and lower verbosity, suppress log warnings
    PrintLog log = new PrintLog();
    Log.installLog(log);
    log.setVerbosity(0);

    // set test variables
    timeSecs = 10;
    instrumentID = 5;
    channelBits = (byte) 1;
    subtype = (byte) 2;
    amplitudeUnit = (byte) 3;
    ctrlLines = (byte) 4;
    attenuation = (byte) 1;
    amplitude = 2.f;
    dcOffset = 1.f;
    duration = 30.3f;
    tOn = 12.f;
    ramp = 12.3f;
    identifier = "test";
    // These values feed the constructor in its own order: ctrlLines before attenuation,
    // amplitudeUnit before amplitude, and tOn and ramp before duration, with pulseWidth last.
    pulseWidth = 2.3f;

    // create test packet
    packet = new PSCalibrationCommandPacket(timeSecs, instrumentID,
                                            channelBits, ctrlLines, attenuation, amplitudeUnit, amplitude,
                                            dcOffset, tOn, ramp, duration, identifier, pulseWidth);
  }

  public void testConstructor() throws Exception {
    Assert.assertNotNull("null regular constructor", packet);
  }

  public void testGets() throws Exception {
    // Floats are compared within 0.001 rather than exactly.
    Assert.assertEquals("getPulseWidth()", pulseWidth,
                        packet.getPulseWidth(),
                        0.001);
  }

  public void testSets() throws Exception {
    // setUp runs again before every test, so the new value 0.4 does not carry over to other tests.
    pulseWidth = .4f;
    packet.setPulseWidth(pulseWidth);
    Assert.assertEquals("setPulseWidth()", pulseWidth,
                        packet.getPulseWidth(),
                        0.001);
  }

  /**
   * The buffer is the packet's data length plus two, and both writing and parsing start at offset
   * 2, so each side must honour a nonzero start position.
   */
  public void testPackable() throws Exception {
    // create a buffer for the packet, with a 2 byte offset
    byte[] buffer = new byte[packet.getDataLength() + 2];

    // try to write out the packet into the buffer
    packet.writeTo(buffer, 2);

    // try to read a packet from the buffer with the offset
    PSCalibrationCommandPacket packedPacket =
        new PSCalibrationCommandPacket(buffer, 2, buffer.length);
    // Only the pulse width is checked after the round trip; the other fields are not compared.
    Assert.assertEquals("getPulseDuration()",
                        pulseWidth, packedPacket.getPulseWidth(),
                        0.001);
  }

}
