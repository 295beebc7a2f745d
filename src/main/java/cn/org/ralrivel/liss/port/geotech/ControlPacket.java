/*
 * Recognizes one-byte ACK, NAK and CAN control frames.
 */
package cn.org.ralrivel.liss.port.geotech;

public class ControlPacket extends GeoTechPacket
{

  public ControlPacket(byte[] frame)
  {
     super(frame);
  }

  public boolean isACK( )
  {
     // Masking compares the unsigned byte value, since every constant is above 0x7F and a raw
     // signed byte could never equal it.
     if( frame.length==1 && (frame[0] & 0xFF)== ACK)
		  return true;
	  else
		  return false;
  }

  public boolean isNAK()
  {
     if( frame.length==1 && (frame[0] & 0xFF)== NAK)
		  return true;
	  else
		  return false;
  }

  public boolean isCAN()
  {
     if( frame.length==1 && (frame[0] & 0xFF)== CAN)
		  return true;
	  else
		  return false;
  }

  void removeEsc()
  {
  }

}
