/*
 * Tests SWCalibrationCommandPacket with JUnit 3: each test gets a freshly built packet from fixed
 * values, and the frequency is checked through its getter, its setter and after packing into a
 * buffer and parsing it back.
 */
package ca.syberia.packet.test;

import ca.syberia.packet.SWCalibrationCommandPacket;
import ca.syberia.util.Log;
import ca.syberia.util.PrintLog;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class SWCalibrationCommandPacketTest extends TestCase {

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
  float frequency;

  SWCalibrationCommandPacket packet;



  public SWCalibrationCommandPacketTest(String name) {
    super(name);
  }

  /**
   * Builds a suite holding every test method of this class.
   */
  public static Test Suite() {
    return new TestSuite(SWCalibrationCommandPacketTest.class);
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
    // The constructor takes these in its own order: ctrlLines before attenuation, amplitudeUnit
    // before amplitude, and tOn, ramp, then duration, with frequency last.
    frequency = 2.3f;

    // create test packet
    packet = new SWCalibrationCommandPacket(timeSecs, instrumentID,
                                            channelBits, ctrlLines, attenuation, amplitudeUnit, amplitude,
                                            dcOffset, tOn, ramp, duration, identifier, frequency);
  }

  public void testConstructor() throws Exception {
    Assert.assertNotNull("null regular constructor", packet);
  }

  public void testGets() throws Exception {
    // Values are compared within 0.001 instead of exactly.
    Assert.assertEquals("getFrequency()", frequency,
                        packet.getFrequency(),
                        0.001);
  }

  public void testSets() throws Exception {
    // Changing the field here cannot affect other tests, as setUp resets it to 2.3 first.
    frequency = .4f;
    packet.setFrequency(frequency);
    Assert.assertEquals("setFrequency()", frequency,
                        packet.getFrequency(),
                        0.001);
  }

  /**
   * Writing at offset 2 and parsing from offset 2 with the full buffer length checks that both
   * sides respect a nonzero start position.
   */
  public void testPackable() throws Exception {
    // create a buffer for the packet, with a 2 byte offset
    byte[] buffer = new byte[packet.getDataLength() + 2];

    // try to write out the packet into the buffer
    packet.writeTo(buffer, 2);

    // try to read a packet from the buffer with the offset
    SWCalibrationCommandPacket packedPacket =
        new SWCalibrationCommandPacket(buffer, 2, buffer.length);
    // The frequency is the only field compared after the round trip.
    Assert.assertEquals("getFrequency()",
                        frequency, packedPacket.getFrequency(),
                        0.001);
  }

}
