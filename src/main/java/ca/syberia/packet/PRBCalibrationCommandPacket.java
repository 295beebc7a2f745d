/*
 * Builds and reads a calibration command of subtype 3 whose twelve parameter bytes hold a unit
 * pulse width, a polynomial mask and a seed. The field constructor hands the shared calibration
 * settings and the parameter size to the parent, then fills the parameter bytes through the
 * setters. The byte-array constructor and readFrom decode an existing packet and fix the parameter
 * count at twelve. Getters and setters read and write paramBytes in place, little-endian.
 */
package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
 * Models an HRD Binary Calibration Command packet received over
 * the TCP/IP NMX bus to trigger a pseudo random binary calibration
 * at a digitizer.
**/
public class PRBCalibrationCommandPacket extends CalibrationCommandPacket {
  public static final byte SUB_TYPE = 0x03;

  /**
   * Parameter layout is a float at bytes 0-3, an int at 4-7 and an int at 8-11, so 12 bytes in
   * all.
   */
  private static final int OFFSET_TO_UNITPULSE = 0;
  private static final int OFFSET_TO_POLYMASK  = 4;
  private static final int OFFSET_TO_SEED      = 8;
  private static final int NUM_PARAMBYTES = 12;


  // constructor
  public PRBCalibrationCommandPacket(
				     int _timeSecs,
				     int _instrumentID,
				     byte _channelBits,
				     byte _ctrlLines,
				     byte _attenuation,
				     byte _amplitudeUnit,
				     float _amplitude,
				     float _dcOffset,
				     float _tOn,
				     float _ramp,
				     float _duration,
				     String _identifier,
				     float _unitPulseWidth,
				     int _polynomialMask,
				     int _seedValue) {

    super(_timeSecs, _instrumentID,
	  _channelBits,
	  SUB_TYPE,
	  _ctrlLines,
	  _attenuation,
	  _amplitudeUnit,
	  _amplitude,
	  _dcOffset,
	  _tOn,
	  _ramp,
	  _duration,
	  _identifier,
	  NUM_PARAMBYTES);

    // The setters write into paramBytes, so they must run after the parent constructor, which
    // receives the 12-byte size.
    setUnitPulseWidth(_unitPulseWidth);
    setPolynomialMask(_polynomialMask);
    setSeed(_seedValue);
  }


  public PRBCalibrationCommandPacket(byte[] buf,
							 int offset, int length)
	  throws InvalidInputException
  {
	  super(buf, offset, length);
  }


  // accessors
  public float getUnitPulseWidth()
  {
    return LittleEndian.readFloat(paramBytes, OFFSET_TO_UNITPULSE);
  }

  public int getPolynomialMask()
  {
    return LittleEndian.readInt(paramBytes, OFFSET_TO_POLYMASK);
  }

  public int getSeed()
  {
    return LittleEndian.readInt(paramBytes, OFFSET_TO_SEED);
  }


  // modifiers
  public void setUnitPulseWidth(float newUnitWidth)
  {
    LittleEndian.writeFloat(paramBytes, OFFSET_TO_UNITPULSE, newUnitWidth);
  }

  public void setPolynomialMask(int newMask)
  {
    LittleEndian.writeInt(paramBytes, OFFSET_TO_POLYMASK, newMask);
  }

  public void setSeed(int newSeed)
  {
    LittleEndian.writeInt(paramBytes, OFFSET_TO_SEED, newSeed);
  }

  public void readFrom(byte[] buf, int offset, int length)
	  throws InvalidInputException
  {
    super.readFrom(buf, offset, length);
	// Runs after the parent's decode so the parameter count ends at this subtype's twelve bytes.
	setNumParamBytes(NUM_PARAMBYTES);	
  }


	public String toString() {
		String s = "PRBCalibrationCommand for instrument " + getInstrumentID();
		return s;
    }
}
