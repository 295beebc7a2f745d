/*
 * Interprets an unescaped packet as a message. Byte 0 is the type, bytes 1–2 are a little-endian
 * sequence number, and the last two bytes are a big-endian frame check. Type ranges classify the
 * message. isValid recomputes a CRC-16 with polynomial 0x1021 over every byte before the check
 * bytes and compares it with getFCS.
 */
package cn.org.ralrivel.liss.port.geotech;

public class MessagePacket extends GeoTechPacket
{
   // Constructor
   public MessagePacket(byte[] frame)
   {
       super(frame);
   }

    public int getType() {
      return frame[0] & 0xFF;
    }

    public MessagePacket(GeoTechPacket gPacket)
    {
        super(gPacket);
    }
    
    // Sequence number
    public int getSER() {
      int ch2 = frame[2] & 0xFF;
      int ch1 = frame[1] & 0xFF;
      // For example, byte 1 = 0x34 and byte 2 = 0x12 give 0x1234.
      return (ch2 << 8) + ch1;
    }
    
    // FrameFCS
    public int getFCS() {
      int ch1 = frame[frame.length-2] & 0xFF;
      int ch2 = frame[frame.length-1] & 0xFF;
      // High byte first, the opposite of getSER.
      return (ch1 << 8) + ch2;
    }
    
    // type
    // 0x00 - 0x1f
    // data frame packet
    public boolean isDataFramePacket() {
      if(getType() < 0x20 )
        return true;
      else
        return false;
    }
    
    // 0x20 - 0x5f
    // response packet
    public boolean isResponsePacket() {
        if(getType() >= 0x20 && getType() < 0x60)
          return true;
        else
          return false;
    }
    
    // 0x60 - 0x7F
    // unsolicited packet
    public boolean isUnsolicitedPacket() {
        if(getType() >= 0x60 && getType() < 0x80 )
          return true;
        else
          return false;
    }
    
    // above 0x80
    // command packet
    public boolean isCommandPacket() {
      if(getType() > 0x80 )
        return true;
      else
        return false;
    }
    
  /**
   * Bit-by-bit variant: shifts each byte's bits, MSB first, into a 16-bit register and XORs in
   * 0x1021 when bit 15 was set before the shift. isValid calls calMessageBlockFCS, not this
   * method.
   */
  public int  calMessageBlockFCS0()
  {
    	int value = 0;
    	
      for( int n=0; n< frame.length-2; n++)
      {
      	byte aByte = frame[n];
      	int a = aByte;	
        for(int count= 7; count>=0; count--) 
   		  {
   		    a <<= 1;
   		    int b = (a >>> 8) & 0x01;	        
          if( (value & 0x8000) != 0x00) { /* (c15 == 1) */
  		      // + binds tighter than ^, so the incoming bit is added before the XOR.
  		      value = (value << 1) + b ^ 0x1021; /* xor const */
          } else { 
  		      value = (value << 1) + b;
          }
        }
        value = value & 0x0000FFFF;
      }
    return value;
  }
    
  static final int[] crc16tab = new int[256];
  
  static {
	  for (int i=0; i<crc16tab.length; ++i)
	      {
		  // Entry i is i << 8 put through eight shift-and-XOR steps. For example, entry 1 reaches
		  // 0x8000 after seven steps, and the eighth step yields 0x1021.
		  int crc = i << 8;
		  for (int j=0; j<8; ++j)
		      {
			  crc = (crc << 1) ^ ((crc & 0x8000) != 0 ? 0x1021 : 0);
		      }
		  crc16tab[i] = (crc & 0x0000FFFF);
	      }
  }
  
  public int calMessageBlockFCS()
  {
	  int val=0;
	  for(int n=0; n<frame.length-2; n++) {
		  // The table index is the register's high byte XOR the next data byte; masking drops the
		  // byte's sign extension.
		  int b = crc16tab[ ((val >>> 8) ^ frame[n]) & 0xFF ];
		  
		  // Equivalent to (val << 8) ^ b, kept to 16 bits.
		  val = ( ((b >>> 8) ^ (val &0xFF)) << 8) + (b&0xFF);
		   val &= 0xffff;
	  }
	  return val;
  }

    
  public boolean isValid()
  {
    if( calMessageBlockFCS() == getFCS())
      return true;
    else
      return false;
  }
}
