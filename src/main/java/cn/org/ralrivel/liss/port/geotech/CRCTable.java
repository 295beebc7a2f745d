/*
 * Precomputes a 256-entry table for a 64-bit CRC with feedback value 0x1B, built on the first
 * getInstance call; get reads entries by byte value.
 */
package cn.org.ralrivel.liss.port.geotech;

class CRCTable
{
  private static CRCTable instance = null;

  private long[] array = new long[256];

  private static long poly = 0x1BL;  // == 27 

  private static long bitExtract = 0x8000000000000000L;

  public static CRCTable getInstance()
  {
		if(instance == null ) {
			instance = new CRCTable();
		}
		return instance;
  }

  private CRCTable()
  {
		init();
  }

  private void init()
  {
		long crc = 0L;
		for(int ii=0; ii<256 ; ii++)
		{
		  // The index sits in the top byte so that each shift pushes one bit out of bit 63.
		  crc = (long) ii << 56;
		  for(int kk= 0 ; kk<8 ; kk++)
		  {
		  // When the top bit is set, it is dropped and 0x1B is XORed in; index 1 reaches bit 63
		  // after seven shifts, giving 0x1B.
		  crc = (crc << 1 ) ^ ((((crc & bitExtract) == 0) ? 0 : poly));
		  }
		  array[ ii ] = crc & 0xFFFFFFFFFFFFFFFFL;
		}
  }

  public long get(int index)
  {
		if(index >= 0 && index <= 255) {
		  return array[index];
		}
		else   {
		  return -1;
		}
  }

  public long getPoly()
  {
		return poly;
  }
  public static void main(String arg[])
  {
      CRCTable table = CRCTable.getInstance();
		for(int ii=0; ii<256; ii++)
		{
		  System.out.println( " ii=" + ii 
										+ " value = " 
										+ table.get(ii) 
										+ " hex = "
										+ Long.toHexString(table.get(ii)));
		}
  }
}
