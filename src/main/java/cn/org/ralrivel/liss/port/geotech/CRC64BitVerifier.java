/*
 * Computes a 64-bit table-driven CRC over a byte array and checks a supplied value against it.
 * getCheckSum appends eight zero bytes. It then shifts each byte into a 64-bit register, XORing in
 * the shared table entry chosen by the byte pushed out of the top. verifyData recomputes the CRC
 * and compares. main shows the round trip: it appends the big-endian checksum to the data and logs
 * the CRC of the result, which the log text expects to be zero.
 */
package cn.org.ralrivel.liss.port.geotech;

import java.io.ByteArrayOutputStream;

import org.apache.log4j.Logger;

class CRC64BitVerifier extends AbstractCRCVerifier
{
	static Logger logger = Logger.getLogger(CRC64BitVerifier.class);
	
	public CRC64BitVerifier()
	{
		// Each construction reassigns the shared static logger, naming it after the runtime class.
		logger = Logger.getLogger(this.getClass().getName());
	}

	public boolean verifyData(byte[] data, long checkSum)
	{
		long register = 0;
		long ourCheckSum = getCheckSum(data);
		logger.debug(" verifyData:: our check sum="
					 + ourCheckSum
					 + " passed in ="
					 + checkSum);
		
		if(ourCheckSum == checkSum) 
			return true;
		else 
			return false;
	}
	
	// get checksum  
	public long getCheckSum(byte[] actualData)
	{
		byte mask = (byte)0xff;
		byte topByte = 0;
		long register = 0;
		// The eight zero bytes push the whole message through the 64-bit register. Without them,
		// the last eight data bytes would stay in the register unreduced.
		byte data[] = getAugumentedData(actualData);
		for(int ii=0; ii<data.length; ii++)
		{
			// The top byte must be taken before the shift discards it, because it selects the
			// table entry. The & 0xFF on the next lines keeps the index in 0–255; a top byte of
			// 0x80 would otherwise be -128.
			topByte = (byte)((register >> 56) & mask);
			register  = (register << 8) | (data[ii] & 0xFF);
			register ^= table.get(topByte & 0xFF);
		}
		
		logger.debug(" get Check sum returning ="
					+ register);
		return register & 0xFFFFFFFFFFFFFFFFL;
   } // checksum function end here. 
	
	private byte[] getAugumentedData(byte[] actualData)
	{
		byte[] data = new byte[actualData.length + 8];
		System.arraycopy(actualData, 0, data, 0, actualData.length);
		
		// fill out the rest of the bytes that are relevant.
		for(int ii=actualData.length; ii<data.length; ii++)
		{
			data[ii] = 0x00;
		}
		return data;
	} // end of augument data
	
	public static void main(String args[])
	{
		CRC64BitVerifier verifier = new CRC64BitVerifier();
		
		byte[] data = { 'e', 'd', 'a', '_', 'Z', 'C', 'A', 0x0B };
		long checksum = verifier.getCheckSum(data);
		
		verifier.verifyChecksumGot(data, checksum);
		
	} // end of main function. 
	
	private boolean verifyChecksumGot(byte actualData[],
												  long   checksum)
	{
		byte finalBytes[] = getFinalBytes(actualData, checksum);
		long finalChecksum = getCheckSum(finalBytes);
		logger.debug(" finally after passing through with checksum = "
					  + checksum);
		
		logger.debug(" and final checksum should be 0 is "
					  + finalChecksum);
		
		return true;
						 
	} // end of method verify checksum.
	
	private byte[] getFinalBytes(byte actualData[], long checksum)
	{
		byte[] finalBytes;
		
		byte[] checksumBytes = getBytesFromLong(checksum);
		
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(actualData);
			out.write(checksumBytes);
			out.flush();
			finalBytes = out.toByteArray();
			out.close();
			logger.debug(" return final bytes size = "
						  + finalBytes.length);
		}
		catch (Exception e)
		{
			logger.debug(e.getMessage());
			finalBytes = new byte[0];
		}
		
		return finalBytes;
		
	} // end of get final bytes. 
	
	private byte[] getBytesFromLong(long checksum)
	{
		byte bytes[] = new byte[8];
		for(int ii=0; ii<bytes.length ; ii++)
		{
			// Filling from the last slot backward makes the result big-endian; for example, 0x0102
			// gives 00 00 00 00 00 00 01 02.
			bytes[bytes.length - (ii+1)] = (byte)(checksum & 0xff);
			checksum >>>= 8;
		} // end of for loop.
		return bytes;
	} // end of get bytes from long. 
}
