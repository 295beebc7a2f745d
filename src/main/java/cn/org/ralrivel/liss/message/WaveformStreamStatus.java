/*
 * Decodes a Result of subtype 0x00020002 into per-station stream statuses and can encode such a
 * list into payload bytes. The constructor parses once: a short station count, then for each
 * station an 8-byte code and a short status. Each pair is kept in parallel arrays for ordered
 * access and in a Hashtable keyed by code for lookup through getStatus(String). The static builder
 * writes the same layout, always little-endian, with true stored as 1 and false as 0.
 */
package cn.org.ralrivel.liss.message;

import cn.org.ralrivel.io.LittleEndianInputStream;
import cn.org.ralrivel.io.LittleEndianOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class WaveformStreamStatus
extends Result
{
        static Logger logger = Logger.getLogger(WaveformStreamStatus.class);
	private int stnCount;
	private String[] stnCodes;
	private short[] status;
        /**
         * Maps trimmed station code to its Short status; it is filled during parse and only read
         * afterwards.
         */
        private Hashtable tbl;

	public WaveformStreamStatus(Result res)
	throws MessageParseException
	{
		super(res);
                tbl = new Hashtable();
                parse();
	}

        private void parse() throws MessageParseException
        {
                DataInput di = null;

                if( subType != 0x00020002 )
                     throw new MessageParseException("parse Error in WaveformStreamStatus");

                try {
                     // word order 0 means little-endian data
                     if( wordOrder == 0 )
                          di = new LittleEndianInputStream(new ByteArrayInputStream(getData()));
                     else
                         di = new DataInputStream(new ByteArrayInputStream(getData()));

                     stnCount = di.readShort();
                     stnCodes = new String[stnCount];
	             status = new short[stnCount];
                     for( int i = 0; i < stnCount; i++ )
                     {
                           byte[] stnByte = new byte[8];
			   di.readFully(stnByte);
			   // trim strips padding at both ends, so a code "ABC" followed by five NUL or space
			   // bytes is stored as "ABC".
			   stnCodes[i] = new String(stnByte).trim();
			   status[i] = di.readShort();
			   // If a code appears twice, both array entries remain but the table keeps only the
			   // later status.
			   tbl.put(stnCodes[i],new Short(status[i]));
                     }
        }
        catch(IOException ioEx)
        {
                 // A payload shorter than the count promises makes readFully or readShort hit end
                 // of data, which is reported here as a parse failure.
                 throw new MessageParseException("parse Error in WaveformStreamStatus, throw IOException");
        }
      }

      public static byte[] buildWaveformStreamStatusData(int stnCount, String[] stnCodes,
                                                         boolean[] status)
      {
              // This is only an initial capacity; the buffer grows if the written data turns out
              // larger.
              ByteArrayOutputStream bos = new ByteArrayOutputStream(stnCount * 12);
              LittleEndianOutputStream los = new LittleEndianOutputStream(bos);
              try {
                    los.writeShort(stnCount);
                    for( int i = 0; i < stnCount; i++ )
                    {
                         // stnCodes and status must each hold at least stnCount entries, or this
                         // loop fails with an array index error.
                         los.writeBytes(stnCodes[i].getBytes(), 8);
                         los.writeShort(status[i]?1:0);
                    }
                    los.close();
                    bos.close();
                }
                catch(IOException ioEx)
                {
                         // After a logged IOException, whatever bytes were written so far are
                         // still returned.
                         logger.warn(ioEx.getMessage(), ioEx);
                }
                return bos.toByteArray();
        }

	/* getter methods */
	public int getStnCount()
	{
		return stnCount;
	}

	public String[] getStnCodes()
	{
		// Returning a clone keeps callers from altering the parsed arrays.
		return (String[])stnCodes.clone();
	}

	public short[] getStatus()
	{
		return (short[])status.clone();
	}

        public short getStatus(String stn)
        {
                Object obj = tbl.get(stn);
                // A code that was not in the message yields -1.
                if( obj == null )
                    return (short)(-1);
                return ((Short)obj).shortValue();
        }

	public String toString()
	{
        	StringBuffer strBuffer = new StringBuffer(4096);
		strBuffer.append(super.toString());
                for( int i = 0; i < stnCount; i++ )
                {
        		// A status of 0 prints as Inactive and any other value as Active, one station per
        		// line.
        		String str = new StringBuffer(String.valueOf(stnCodes[i])).append(":\t").append(
              				(status[i]==0?"Inactive":"Active")).append("\n").toString();
			strBuffer.append(str);
		}
		return strBuffer.toString();
	}
}
