/*
 * Holds one unescaped packet body and converts between wire form and body. On the wire a packet is
 * SYNC, then the body, then EOF. Inside the body, each byte from 0xE0 to 0xE5 is written as FLAG
 * followed by that byte XOR 0xA0. The constructors undo the escaping, toEscPacket redoes it, and
 * subclasses read fields from frame.
 */
package cn.org.ralrivel.liss.port.geotech;

public class GeoTechPacket
{
  // constants
  public static final int FLAG = 0xE0;
  public static final int ACK  = 0xE1;
  public static final int NAK  = 0xE2;
  public static final int SYNC = 0xE3;
  public static final int CAN  = 0xE4;
  public static final int EOF  = 0xE5;

  static int syncByte = SYNC;
  static int eofByte = EOF;

  byte[] frame;
  
  public GeoTechPacket(byte[] frame)
  {
    this.frame = removeEsc(frame, 0, frame.length );
  }

  public GeoTechPacket(byte[] frame, int off, int len)
  {
  	this.frame = removeEsc(frame, off, len);
  }
    
  public GeoTechPacket(GeoTechPacket gPacket)
  {
  	// Shares the same array rather than copying it, so every packet view built from one
  	// GeoTechPacket sees the same bytes.
  	this.frame = gPacket.frame;
  }
    
  public byte[] getFrame()
  {
    return frame;
  }

  public boolean isControlPacket()
  {
  	if(frame.length==1 )
  		return true;
  	else
  		return false;  		
  }
    
  // remove escape character
  byte[] removeEsc(byte[] buffer, int off, int len)
  {
  	// Collapses each FLAG plus 0x40–0x45 pair in place: the OR restores the original byte (for
  	// example, E0 43 → 0xE3), and the tail shifts left by one. The caller's array is modified.
  	int n=len;
  	for(int i=off; i< off+n-1; i++)
    {
      if((buffer[i] & 0xFF) == (FLAG & 0xFF)
                        && buffer[i+1] >= (byte)0x40
                        && buffer[i+1] <= (byte)0x45)
      {
             buffer[i] |= buffer[i+1];
             for(int j=i+2; j<n; j++)
             {
               buffer[j-1] = buffer[j];
             }
             n--;
      }
    }
    byte[] ret = new byte[n];
    System.arraycopy(buffer, off, ret, 0, n);
    return ret;
  }

  // escape special bytes and wrap the frame in SYNC ... EOF
  public byte[] toEscPacket()
  {
  	// Each byte expands to at most two, so twice the frame length is enough.
  	byte buf[] = new byte[frame.length*2];
  	int n=0;
  	
  	for(int i=0; i< frame.length; i++)
  	{
  		if(  (frame[i] & 0xFF) >= (FLAG & 0xFF)  &&
  			 (frame[i] & 0xFF) <= (EOF  & 0xFF)   )
  		{
  			buf[n++] = (byte)FLAG;
  			// XOR with 0xA0 maps 0xE0–0xE5 to 0x40–0x45, the range removeEsc recognizes; for
  			// example, 0xE5 is sent as E0 45.
  			buf[n++] = (byte)(frame[i] ^ 0xA0);
  		} else  {
  			buf[n++] = frame[i];
  		}
    }
    
    byte ret[] = new byte[n+2];
    ret[0] = (byte)SYNC;
    System.arraycopy(buf, 0, ret, 1, n);
    ret[n+1] = (byte)EOF;
    return ret;
  }

  public static byte[] buildAck()
  {
    // The ACK byte is sent unescaped as a one-byte body, which ControlPacket.isACK recognizes.
    byte[] r = new byte[3];
    r[0] = (byte)SYNC;
    r[1] = (byte)ACK;
    r[2] = (byte)EOF;
    return r;
  }
}
