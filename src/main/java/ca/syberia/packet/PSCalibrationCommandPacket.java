/*
 * Builds and reads a calibration command of subtype 2 whose single parameter is a pulse duration,
 * stored as a little-endian float in the first four parameter bytes. The field constructor passes
 * the shared calibration settings and the 4-byte parameter size to the parent and then writes the
 * pulse width. readFrom decodes through the parent and then resets the parameter count to four.
 */
package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
 * Models an HRD Calibration Command packet with a pulse width
 * parameter, received over the TCP/IP NMX bus.
 *
**/
public class PSCalibrationCommandPacket extends CalibrationCommandPacket {
  public static final byte SUB_TYPE = 0x02;

  private static final int NUM_PARAMS	    = 1;
  /**
   * One float parameter of 4 bytes gives 1*4 = 4 bytes.
   */
  private static final int NUM_PARAMBYTES   = NUM_PARAMS*4;

  private static final int OFFSET_TO_PULSEDUR = 0;


  // constructor
  public PSCalibrationCommandPacket(int _timeSecs,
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
						    float _pulseWidth
						    )
  {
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

    // Must follow the parent constructor, since it writes into paramBytes at offset 0.
    setPulseWidth(_pulseWidth);
  }


  public PSCalibrationCommandPacket(byte[] buf,
						    int offset, int length)
	  throws InvalidInputException	      
  {
    super(buf, offset, length);
  }

  // accessors
  public float getPulseWidth()
  {
    return LittleEndian.readFloat(paramBytes, OFFSET_TO_PULSEDUR);
  }

  // modifiers
  public void setPulseWidth(float newPulseDur)
  {
    LittleEndian.writeFloat(paramBytes, OFFSET_TO_PULSEDUR, newPulseDur);
  }

  public void readFrom(byte[] buf, int offset, int length)
	  throws InvalidInputException	  
  {
    super.readFrom(buf, offset, length);
    setNumParamBytes(NUM_PARAMBYTES);	
  }

  public String toString() {
	  String s = "PSCalibrationCommand for instrument " + getInstrumentID();
	  return s;
  }
}
