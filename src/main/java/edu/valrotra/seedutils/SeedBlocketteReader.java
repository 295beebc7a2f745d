package edu.valrotra.seedutils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Reads a full SEED volume blockette by blockette from fixed-size logical records and hands
 * blockettes and data records to a PodWriter.
 */
public class SeedBlocketteReader implements SeedPod 
{


	public SeedBlocketteReader(){ }

	public SeedBlocketteReader(String headDir)
	{
		headerDir = headDir;
	}


	//  Opens a miniSEED file; no volume header is checked.
	public RandomAccessFile openMiniSeedFile(String fname) 
	{
		RandomAccessFile file_in = null;

		try 
		{
			file_in = new RandomAccessFile(fname, "r");
		}
		catch (IOException e) 
		{
			System.out.println(
					"SeedBlocketteReader: " + e.getMessage());
			return null;
		}
		setFullSEED(false);
		return file_in;
	}

	//  When we open a SEED volume, we make sure the first 7 bytes of input file
	//  look like a volume id, and read the record length. If these conditions
	//  are satisfied, we backup the file pointer to 0 bytes.
	public RandomAccessFile openSeedVolume(String fname) throws SeedFormatException
	{
		RandomAccessFile file_in = null;

		String vol_id = "000001V";

		try 
		{
			file_in = new RandomAccessFile(fname, "r");
			byte[] lcl_buffer = new byte[21];
			int num_bytes_read = file_in.read(lcl_buffer, 0, 21);

			String wrkstr = null;

			if(num_bytes_read != 21) 
			{
				setFullSEED(false);
				throw new SeedFormatException("cannot read volume ID from input file '" + fname + "'");
			}

			wrkstr = new String(lcl_buffer, 0, 7);

			if (wrkstr.compareTo(vol_id) != 0) 
			{
				setFullSEED(false);
				throw new SeedFormatException("first 7 bytes from input file '" + fname + "' don't look like a volume ID");
			} 

			// Bytes 19-20 hold the record length as a power of two: "12" gives 1 << 12 = 4096. The
			// buffer is sized to match.
			logicalRecLen = 1 << (new Integer(new String(lcl_buffer, 19, 2))).intValue();

			buffer = new byte[logicalRecLen];

			// Rewinding lets the first getSeedBlkt read the volume identifier record itself.
			file_in.seek(0);
		}
		catch (SeedFormatException e) // an IOException too: pass it on so main tries miniSEED
		{
			// Rethrown so the handler below, which logs and returns null, does not swallow it.
			throw e;
		}
		catch (IOException e) 
		{
			System.out.println(
					"SeedBlocketteReader.openSeedVolume(): " + e.getMessage());
			return null;
		}
		setFullSEED(true);

		return file_in;
	}

	public int getLogRecSize() 
	{
		return logicalRecLen;
	}

	/**
	 * Loads the next logical record into buffer and returns its type character at byte 6.
	 * Blockettes start after the 8-byte header, hence offset 8. The buffer is blanked first, so a
	 * short read at end of file leaves spaces that later read as a blank blockette length.
	 */
	public char readLogicalRecord(RandomAccessFile file_in) 
	{
		//  At this point, we assume the file pointer is on the beginning of
		//  logical header. Read it in.
		try 
		{
			for(int i = 0; i < buffer.length; i++)
				buffer[i] = (byte)' ';
			file_in.read(buffer, 0, logicalRecLen);
		}
		catch (IOException e) 
		{
			System.out.println(
					"SeedBlocketteReader.readLogicalRecord(): " + e.getMessage());
		}

		// and set offset for the 1st blockette
		offset = 8;

		return (char)buffer[6];
	}

	public String getSeedBlkt(RandomAccessFile file_in) 
	{

		// This stays 0 unless a new record is loaded below, so the data-record checks only fire on
		// a freshly read record.
		char header_type = 0;

		// at the end of the file, or when we get an IOException, return an empty string
		try 
		{
			// Fewer than 7 bytes left cannot hold a blockette's 3-digit type and 4-digit length,
			// so the record counts as used up. With 4096-byte records that is any offset from
			// 4090. An offset of 0 means no record is loaded yet.
			if (
					(file_in.getFilePointer() >= file_in.length()) && 
					((offset == 0) || (offset > logicalRecLen - 7)))
			{
				return new String();
			}
		} 
		catch (IOException e) 
		{
			System.out.println(
				"SeedBlocketteReader.getSeedBlkt(): " + e.getMessage());
			return new String();
		}

		if ((offset == 0) || (offset > logicalRecLen - 7))
			header_type = readLogicalRecord(file_in);

		// at this point we assume that the buffer contains data record header
		// or "header", "abbreviations", "blockette 3" etc. blockettes...

		// check if we got the data block first. In such a case we step back
		// over it and return an empty string.
		if ((header_type == 'D') || (header_type == 'Q') || 
				(header_type == 'R')) 
		{

			try 
			{
				// Stepping back one record leaves the data record for getNextLogicalRecDRList to
				// read.
				file_in.seek(file_in.getFilePointer() - logicalRecLen);
			} 
			catch (IOException e) 
			{
				System.out.println(
						"SeedBlocketteReader.getSeedBlkt(): " + e.getMessage());
			}

			// we shouldn't return NULL if we want a blockette. For now, let's
			// return an empty string
			return new String();
		}

		// at this point we assume to be looking at; "header", "abbreviations",
		// "blockette 3" or other blockettes...

		// determine the length of the current blockette
		String blk_length = new String(buffer, offset + 3, 4).trim();

		// if for some reason we at the end of the buffer reload it
		if(blk_length.length() <= 0) 
		{
			header_type = readLogicalRecord(file_in);
			blk_length = (new String(buffer, offset + 3, 4)).trim();
		}

		// check if we got the data block first. In such a case we step back
		// over it and return an empty string.
		if ((header_type == 'D') || 
				(header_type == 'Q') || 
				(header_type == 'R')) 
		{
			try 
			{
				file_in.seek(file_in.getFilePointer() - logicalRecLen);
			} 
			catch (IOException e) 
			{
				System.out.println(
						"SeedBlocketteReader.getSeedBlkt(): " + e.getMessage());
			}

			// we shouldn't return NULL if we want a blockette. For now, let's
			// return an empty string
			return new String();
		}

		if(blk_length.length() <= 0) 
		{
			// we shouldn't return NULL if we want a blockette. For now, let's
			// return an empty string
			return new String();
		}

		Integer len = new Integer(blk_length.trim());

		String block;

		// The >= also catches a blockette that ends exactly at the record end; offset then reaches
		// logicalRecLen and the next call loads a new record.
		if (len.intValue() + offset >= logicalRecLen) 
		{
			// the blockette continues into the next logical record
			char[] now_blockette = new char[len.intValue()];

			int i = offset;
			for(int ptr = 0; ptr < len.intValue(); ptr++) 
			{
				now_blockette[ptr] = (char)buffer[i++];
				// Copying resumes at offset 8 of the next record, skipping its header. With
				// 4096-byte records, offset 4090 and length 20, 6 bytes come from here and 14 from
				// the next record, and offset ends at 22. The ptr + 1 check avoids loading a
				// record after the last byte.
				if (i >= logicalRecLen && ptr + 1 < len.intValue()) 
				{
					readLogicalRecord(file_in);
					i = offset;
				}
			}
			offset = i;
			block = new String(now_blockette);
		}
		else 
		{
			block = new String(buffer, offset, len.intValue());
			offset += len.intValue();
		}

		return block;
	}

	public boolean putSeedBlkt(RandomAccessFile file_out, String buffer) 
	{

		return false;
	}

	public void closeSeedVolume(RandomAccessFile file_in) 
	{
		if (file_in == null)
			return;
		try 
		{
			file_in.close();
		} 
		catch (IOException e) 
		{
			return;
		}
	}

	public String getPodBlkt(RandomAccessFile file_in) 
	{
		return null;
	}


	/**
	 *  <p>Description: Get the data records contained in the next data logical record
	 *  (records that are not data records are skipped).</p>
	 * @param f RandomAccessFile: the random access file source of data.
	 * @return ArrayList: the data records parsed from one logical record (full SEED), an empty list
	 * 				:	  for miniSEED, or null when no further data record can be read.
	 */
	public ArrayList getNextLogicalRecDRList(RandomAccessFile f) throws SeedFormatException, IOException
	{
		ArrayList dataRecordList = new ArrayList();

		byte [] bytes = null;                       //  buffer for current data blockette
		byte [] thisRecBytes = null;
		byte [] nextRecBytes = null;

		if(isFullSEED())
		{
			bytes = new byte[getLogRecSize()];			//  get a fresh buffer from logical record size
			
			int num_bytes_read = 0;
			
			//
			// skip records that are not "D", "Q" or "R" data records
			//
			try
			{
				// Whole logical records are read until one has type D, Q or R, or the file ends.
				do
				{
					num_bytes_read = f.read(bytes, 0, bytes.length);
				} while(bytes[6] != (byte)'D' && bytes[6] != (byte)'Q' && bytes[6] != (byte)'R' && num_bytes_read > 0);
			}
			catch(IOException e)
			{
				System.out.println("SeedBlocketteReader.getNextLogicalRecDRList():" + e.getMessage());
			}

			// if it's not a data record or nothing was read, return null
			if( (bytes[6] != (byte)'D'               &&      //  "D"
			   bytes[6] != (byte)'Q'               &&      //  "Q"
			   bytes[6] != (byte)'R')				||		//  "R" 
			   num_bytes_read <= 0 ) 
		   return null;


			int dataBlktBytesRead = 0;
			
			//  Now use the byte array stream to parse out the data records from the buffer (bytes).

			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);

			// A logical record may hold several data records back to back, and each length comes
			// from its own header. A 4096-byte logical record of 512-byte records yields 8
			// entries. bis and dataBlktBytesRead advance together, so each copy starts at the next
			// unread record.
			do
			{
				byte [] dataRecBytes;

				//  At the beginning, we're just going to assume the whole buffer contains data, of course, this
				//    may not always be the case.
				if (dataBlktBytesRead == 0)
				{
					dataRecBytes = new byte[bytes.length];
					System.arraycopy(bytes, 0, dataRecBytes, 0, bytes.length);
				}
				else
				{
					//  Fill in the current data record buffer with the remaining bytes in the bytes buffer.
					dataRecBytes = new byte[bytes.length - dataBlktBytesRead];
					System.arraycopy(bytes, dataBlktBytesRead, dataRecBytes, 0, bytes.length - dataBlktBytesRead);
				}
				int dataRecLen = SeedDataRecord.findRecordLength(dataRecBytes);	
				byte []dataRec = new byte[dataRecLen];
				
				// A record longer than what is left in the buffer ends the program.
				if( bis.read(dataRec, 0, dataRecLen) < dataRecLen)
				{
					System.out.println("SeedBlocketteReader.getNextLogicalRecDRList():  error reading ByteArrayInputStream while scanning for\nnext record (unexpected end of buffer)");
					System.exit(-1);
				}

				dataRecordList.add(new SeedDataRecord(dataRec));
				dataBlktBytesRead += dataRecLen;
			}while(dataBlktBytesRead < bytes.length);
		}
		else // miniSEED...
		{
			// Nothing is added here, so main's loop ends on the empty list.
			bytes = new byte[getNextDataRecSize(f)];
		}

		return dataRecordList;
	}


	/**
	 *  <p>Description: Reads the first 48 bytes of the next record without moving the file
	 *  pointer; the returned size is always 4096.</p>
     * @param f the random access file
     * @return int: size of the next data record (4096)
     */
    private int getNextDataRecSize(RandomAccessFile f)
    {
    	byte [] fsdhBuff = new byte[48];

    	try 
    	{
    		long currPos = f.getFilePointer();// remember where you are

            // clear the buffer
			for(int i = 0; i < fsdhBuff.length; i++)
				fsdhBuff[i] = (byte)' ';

            f.read(fsdhBuff, 0, fsdhBuff.length);
            // Restoring the position leaves the record for the caller to read. An I/O failure ends
            // the program.
            f.seek(currPos);	// return to your position
        }
		catch (IOException e) 
		{
			System.out.println("SeedBlocketteReader.getNextDataRecSize(): " + e.getMessage());
			System.exit(-1);
		}

		return 4096;
	}	


	public boolean putPodBlkt(String buffer) 
	{
		if(pw == null)
			pw = new PodWriter(headerDir);

		if(pw == null)
			return false;

		// Blockette 050 is announced to the writer before it is written. Station and network come
		// from the same positions put_stn_info uses.
		if(buffer.substring(0,3).compareTo("050") == 0)
			pw.newStation(buffer.substring(7, 12).trim(), 
					buffer.substring(buffer.length() - 2, buffer.length()).trim());

		pw.write(buffer);

		return true;
	}

	public boolean putPodBlkt(byte[] buff) 
	{
		// "data_files" applies only if no writer exists yet; main sets that path through
		// podSetPath first.
		if(pw == null)
			pw = new PodWriter("data_files");

		pw.write(buff);

		return true;
	}

	/**
	 * The existing writer and any open file are kept; only paths built after this call use the new
	 * directory.
	 */
	public void podSetPath(String path)
	{
		if(pw == null)
			pw = new PodWriter(path);
		else
			pw.set_CWD(path);
	}

	public void closePodFile() 
	{
		pw.close();
	}

	// fullSEED set to 'true' means that SEED volume
	// identification record was found as a first
	// record. Otherwise, it is a miniSEED file.
	public boolean isFullSEED()
	{
		return fullSEED;
	}

	// set the flag after we open a file
	public void setFullSEED(boolean v)
	{
		fullSEED = v;
	}

	private String headerDir = "HAR000";
	private int logicalRecLen;
	private byte[] buffer;

	//  The current offset of the next blockette in the buffer
	//    (set to 8 each time a new logical record is read in
	//    into the buffer). Incremented by the length of
	//    each blockette read.
	private int offset = 0;

	//  Added for miniSEED support...
	private boolean fullSEED = true; 

	PodWriter pw = null;


	public static void main(String[] args)
	{
		SeedBlocketteReader reader = new SeedBlocketteReader();

		int logicalRecLen = 0;
		int nextBuffSize = 0;
		RandomAccessFile file_in;

		try {
			file_in = reader.openSeedVolume(args[0]);
			
			if(file_in == null)
			{
				System.out.println(
						"File " + args[0] + " cannot be opened\n" + "Exiting.. .");
				reader.closeSeedVolume(file_in);
				System.exit(-1);
			}
		}
		catch (SeedFormatException e) 
		{
			file_in = reader.openMiniSeedFile(args[0]);
			if(file_in == null)
			{
				System.out.println("File " + args[0] + " is not a full SEED or miniSEED volume\n" + "Exiting.. .");
				reader.closeSeedVolume(file_in);
				System.exit(-1);
			}
		}

		boolean isFullSEED = reader.isFullSEED();

		String blk = null;

		// Header blockettes come first. The loop ends on an empty string, either at end of file or
		// at the first data record, with the file pointer left at that record.
		if( isFullSEED )
		{
			while ((blk = reader.getSeedBlkt(file_in)).length() > 0)
			{
				System.err.println(blk);
				reader.putPodBlkt(blk);
				blk = null;
			}
		}
		
		// Data records go under data_files, apart from the header tree in HAR000.
		reader.podSetPath("data_files");
		
		try
		{
			ArrayList dataRecordList = null;
			// An empty list ends the loop just as null does.
			while((dataRecordList = reader.getNextLogicalRecDRList(file_in)) != null && !dataRecordList.isEmpty())
			{
				int numRecs = dataRecordList.size();
				for(int i = 0 ; i < numRecs ; i++)
				{
					System.err.println((SeedDataRecord)dataRecordList.get(i));
					byte [] buff = ((SeedDataRecord)dataRecordList.get(i)).getBytes();
					reader.putPodBlkt(buff);
				}
			}
		}
		catch (SeedFormatException e)
		{
		}
		catch (IOException e)
		{
		}

		// Read errors still reach this point, since both catches above are empty.
		reader.closePodFile();
		reader.closeSeedVolume(file_in);

		System.exit(0);
	}
}
