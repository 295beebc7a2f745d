/*
 * Decodes a data-frame message. Byte 3 holds GPS status bits and the channel, byte 4 a sample-rate
 * code, and bytes 5–8 a little-endian seconds count. Bytes 9–10 hold a state-of-health reading,
 * and samples start at byte 12. getSamples looks up the rate, uses it as the number of samples in
 * the frame, and unpacks that many 24-bit little-endian signed values. SOH turns its two bytes
 * into a type and a scaled value.
 */
package cn.org.ralrivel.liss.port.geotech;

import org.apache.log4j.Logger;

public class DataFramePacket extends MessagePacket {
	static Logger logger = Logger.getLogger(DataFramePacket.class);

  // sample rate index codes and the matching rates in Hz.
  private static final int[] SRI  = new int[] {0x14,0x15,0x16,0x17,0x18,0x19,
                                        0x1E,0x1F,0x20,0x21,0x22,0x23,
                                        0x28};
  
  /**
   * RATE[i] is the rate for SRI[i], so both arrays must keep the same length and order; for
   * example, code 0x1E sits at index 6 and yields 100.
   */
  private static final int[] RATE = new int[] {10, 20, 40, 50, 60, 80, 100, 
  										   120, 125, 200, 250, 500, 1000};
  
  public DataFramePacket(byte[] frame) {
    super(frame);
  }
  
  public DataFramePacket(GeoTechPacket gPacket) {
    super(gPacket);
  }
  
  // GPS
  public boolean isGpsPowerOn() {
    if( (frame[3] & 0x40) == 0x40 )
      return true;
    else
      return false;
  }
  
  public boolean isGpsEnable() {
    if( (frame[3] & 0x20) == 0x20 )
      return true;
    else
      return false;
  }
  
  public boolean isGpsTimeLock() {
    if( (frame[3] & 0x10) == 0x10 )
      return true;
    else
      return false;
  }
  
  public int getChan() {
    // The channel is the low nibble of byte 3, so it ranges 0–15. GeoTechInputStream.readDataFrame
    // rejects values beyond its three component codes.
    return frame[3] & 0x0F;
  }

  private int getSampleRate()
  {
    int sri = frame[4];
    sri &= 0xFF;
    
    int idx = -1;
    for(int i=0; i<SRI.length; i++)
      if(SRI[i] == sri ) {
            idx = i;
            break;
      }
    
    if(idx != -1) {
        return RATE[idx];
    }
    else {
        logger.warn("could not found valid sample rate, sri: " + sri);
        return -1;
    }
  }

  public java.util.Date getDataTimeTag() {
    // Bytes 5–8, least significant first, give whole seconds; for example, 10 00 00 00 is 16 s.
    // The count is multiplied by 1000 because Date takes milliseconds.
    long sec = ((frame[8] & 0xFF) << 24 ) + 
               ((frame[7] & 0xFF) << 16 ) + 
               ((frame[6] & 0xFF) << 8 ) + (frame[5] & 0xFF);
    
    return new java.util.Date(sec * 1000);
  }
  
  public SOH getSOH()
  {
    return new SOH(frame[9], frame[10]);
  }
  
  public int[] getSamples()
  {
    if(frame.length < 12) {
        return null;
    }
    
    int sampRate = getSampleRate();
    if(sampRate == -1) {
        return null;
    }
    
    // The array length equals the rate, so 100 Hz gives 100 samples.
    int[] samps  = new int[sampRate];
    int type = getType();
    
    // Only types 0x08–0x0D carry packed samples; any other type returns the zero-filled array of
    // the same length.
    if( type>=0x08 && type<=0x0D ) {
        int idx = 12;
        // Each sample takes three bytes, so 100 Hz needs 12 + 300 = 312 bytes.
        if(frame.length < idx + 3 * samps.length) {
            logger.warn("frame too short for sample rate " + sampRate + ", length: " + frame.length);
            return null;
        }
        for(int i=0; i<samps.length; i++) {
            samps[i] = ((frame[idx+2] & 0xFF) << 16 ) + 
                       ((frame[idx+1] & 0xFF) << 8 ) + 
                       (frame[idx] & 0xFF);
            
            // Bit 23 is the sign bit of a 24-bit two's-complement value. For example, FF FF FF
            // gives -1, and 00 00 80 gives -8388608.
            if( (samps[i] & 0x800000 ) == 0x800000 ) {
                samps[i] = - (( ~samps[i]  & 0xFFFFFF ) + 1 );
            }
            idx += 3;
        }
        
        return samps;
    }
    else {
        return samps;
    }
    
  }

  /**
   * Decoded state-of-health reading: the type comes from the high nibble of the high byte, and the
   * value from the other 12 bits, scaled according to the type.
   */
  public static class SOH {
    public double value;
    public int    type;

    public static final int TYPE_SPARE_SOH_INPUT = 0;
    public static final int TYPE_INTERNAL_TEMPERATURE = 1;
    public static final int TYPE_VPP_FLASH_SUPPLY = 2;
    public static final int TYPE_N_15V_SUPPLY = 3;
    public static final int TYPE_P_15V_SUPPLY = 4;
    public static final int TYPE_N_5V_SUPPLY = 5;
    public static final int TYPE_P_5V_SUPPLY= 6;
    public static final int TYPE_DC_INPUT_VOLTAGE = 7;
    public static final int TYPE_DIGITAL_INPUT = 8;
    public static final int TYPE_EXPANSION_TEMPERATURE = 9;

    public SOH(byte lo, byte hi) {
    	// For example, hi 0x1A and lo 0x00 give type 1 and raw value 0xA00 = 2560, so value =
    	// 0.030525 × 2560 − 50 ≈ 28.14.
    	type = (hi & 0xFF) >> 4;
    	int v = ((hi & 0x0F )<< 8) + (lo & 0xFF);

        switch(type) {
        case TYPE_SPARE_SOH_INPUT:
          value = (-4.884) * v + 10;
          break;
        case TYPE_INTERNAL_TEMPERATURE:
          value = (0.030525) * v + (-50);
          break;
        case TYPE_VPP_FLASH_SUPPLY:
          value = (6.166) * v;
          break;
        case TYPE_N_15V_SUPPLY:
          value = (-6.105) * v;
          break;
        case TYPE_P_15V_SUPPLY:
          value = (6.166) * v;
          break;
        case TYPE_N_5V_SUPPLY:
          value = (- 1.832) * v;
          break;
        case TYPE_P_5V_SUPPLY:
          value = (1.832) * v;
          break;
        case TYPE_DC_INPUT_VOLTAGE:
          value = (6.166) * v;
          break;
        case TYPE_DIGITAL_INPUT:
          value = v;
          break;
        case TYPE_EXPANSION_TEMPERATURE:
          // Recomputes the same 12 bits, then sign-extends them; for example, 0xFFE becomes -2,
          // which halves to -1.0.
          v =((hi & 0x0F) << 8 ) + (lo&0xFF);
          if((v & 0x800) == 0x800) {
            v = - ((~v & 0xFFF)+1);
          }
          value = v/2.0;
          break;
        default:
          // Type codes 10–15 have no scale and yield 0.0.
          value = 0.0;
    	}
    }
  }

}
