/*
 * Tests WNCalibrationCommandPacket under JUnit 3: setUp builds a packet from fixed values with a
 * quiet log before each test, and the tests check the unit pulse width and the integer polynomial
 * mask, seed and bit count through getters, setters and a round trip through a byte buffer.
 */
package ca.syberia.packet.test;

import ca.syberia.packet.WNCalibrationCommandPacket;
import ca.syberia.util.Log;
import ca.syberia.util.PrintLog;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class WNCalibrationCommandPacketTest extends TestCase {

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
  int bits;


  WNCalibrationCommandPacket packet;



  public WNCalibrationCommandPacketTest(String name) {
    super(name);
  }

  /**
   * Collects every test method of this class into one suite.
   */
  public static Test Suite() {
    return new TestSuite(WNCalibrationCommandPacketTest.class);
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
    unitPulseWidth = 2.3f;
    mask = 1;
    seed = 2;
    // Passed to the constructor with ctrlLines before attenuation, amplitudeUnit before amplitude,
    // tOn and ramp before duration, then unitPulseWidth, mask, seed and bits.
    bits = 3;

    // create test packet
    packet = new WNCalibrationCommandPacket(timeSecs, instrumentID,
                                            channelBits, ctrlLines, attenuation, amplitudeUnit, amplitude,
                                            dcOffset, tOn, ramp, duration, identifier, unitPulseWidth,
                                            mask, seed, bits);
  }

  public void testConstructor() throws Exception {
    Assert.assertNotNull("null regular constructor", packet);
  }

  public void testGets() throws Exception {
    Assert.assertEquals("getUnitPulseWidth()", unitPulseWidth,
                        packet.getUnitPulseWidth(),
                        0.001);
    // Integers are compared exactly; only the float field gets a 0.001 tolerance.
    Assert.assertEquals("getPolynomialMask()", mask,
                        packet.getPolynomialMask());
    Assert.assertEquals("getSeed()", seed,
                        packet.getSeed());
    Assert.assertEquals("getBits()", bits,
                        packet.getBits());
  }

  public void testSets() throws Exception {
    // setUp runs before every test, so these changes do not reach testPackable, which still sees
    // mask 1, seed 2 and bits 3.
    unitPulseWidth = .4f;
    packet.setUnitPulseWidth(unitPulseWidth);
    Assert.assertEquals("setUnitPulseWidth()", unitPulseWidth,
                        packet.getUnitPulseWidth(),
                        0.001);

    // -1 is a negative value with every bit set, unlike the small positives from setUp.
    mask = -1;
    packet.setPolynomialMask(mask);
    Assert.assertEquals("setPolynomialMask()", mask,
                        packet.getPolynomialMask());

    seed = -1;
    packet.setSeed(seed);
    Assert.assertEquals("setSeed()", seed,
                        packet.getSeed());

    bits = -1;
    packet.setBits(bits);
    Assert.assertEquals("setBits()", bits,
                        packet.getBits());
  }

  /**
   * The packet is written two bytes into a buffer two bytes larger than its data, then parsed from
   * that offset with the full buffer length.
   */
  public void testPackable() throws Exception {
    // create a buffer for the packet, with a 2 byte offset
    byte[] buffer = new byte[packet.getDataLength() + 2];

    // try to write out the packet into the buffer
    packet.writeTo(buffer, 2);

    // try to read a packet from the buffer with the offset
    WNCalibrationCommandPacket packedPacket =
        new WNCalibrationCommandPacket(buffer, 2, buffer.length);
    // Each of the four fields added here must survive the write and parse: the width within 0.001,
    // the three integers exactly.
    Assert.assertEquals("getUnitPulseWidth()",
                        unitPulseWidth, packedPacket.getUnitPulseWidth(),
                        0.001);
    Assert.assertEquals("getPolynomialMask()",
                        mask, packedPacket.getPolynomialMask());
    Assert.assertEquals("getSeed()",
                        seed, packedPacket.getSeed());
    Assert.assertEquals("getBits()",
                        bits, packedPacket.getBits());
  }

}
