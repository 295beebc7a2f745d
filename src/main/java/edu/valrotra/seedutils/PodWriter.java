/*
 * Writes SEED records into a directory tree rooted at Cwd. Text blockettes are routed by their
 * type number: abbreviations go to one H.A file, station blockettes to a station directory, and
 * channel blockettes to a channel directory beneath it. Binary data records go to files named by
 * station, network, location, channel, year and day. One RandomAccessFile stays open while writes
 * keep hitting the same path, and each file is opened positioned at its end, so content is
 * appended. Channel blockettes use the station, network, channel and location last set by type 50
 * and 52 blockettes, so blockette order matters.
 */
package edu.valrotra.seedutils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PodWriter 
{
	/**
	 * Root of every output path; set_CWD replaces it but does not close a file already open under
	 * the old root.
	 */
	private String Cwd;
	private String HA_fname;
	private String now_net;
	private String now_stn;
	private String now_chn;
	private String now_loc;
	/**
	 * True only while rf is open on out_file; the writers read it to decide whether the open file
	 * can be reused.
	 */
	private boolean file_open;
	private Converter converter;

	private static String fileSep = System.getProperty("file.separator");

	// the most recently opened file
	File out_file;

	// recycling file descriptor
	RandomAccessFile rf;

	public PodWriter(String dir)
	{
		Cwd = new String(dir);

		HA_fname = new String("H.A");
		file_open = false;

		converter = new Converter();
	}

	public PodWriter()
	{
		Cwd = new String("HAR000");

		HA_fname = new String("H.A");
		file_open = false;

		converter = new Converter();
	}

	public void close() 
	{
		if (file_open) 
		{
			try 
			{
				rf.close();
			}
			catch(IOException e) 
			{
				System.out.println("Unable to properly close file");
			}
		}
		file_open = false;
	}

	/**
	 * Resets file_open first so any failure leaves it false, which is how callers detect that
	 * nothing was opened.
	 */
	private void open_file(String path, String fname)
	{	
		File p = new File(path);
		file_open = false;
		if(!p.exists()) 
			if (!p.mkdirs()) 
			{
				System.out.println("Unable to make directory to data files!");
				return;
			}

		out_file = new File(path, fname);

		try 
		{
			rf = new RandomAccessFile(out_file, "rw");
			// Seeking to the current length makes later writes append to existing content rather
			// than overwrite it.
			rf.seek(rf.length());
			file_open = true;
		}
		catch(IOException e) 
		{
			System.out.println(
					"Unable to write data record. IO error:" + e.getMessage());
		}
	}

	public void set_CWD(String dir)
	{
		Cwd = new String(dir);
	}

	/**
	 * Both paths are canonicalized, which resolves ".." and similar segments before the prefix
	 * test. The trailing separator stops a sibling such as HAR0001 matching root HAR000. An I/O
	 * error returns false, so the write is refused.
	 */
	private boolean isInsideCwd(String path, String fname)
	{
		try 
		{
			String base = new File(Cwd + fileSep).getCanonicalPath();
			String target = new File(path, fname).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		}
		catch(IOException e) 
		{
			return false;
		}
	}

	public void newStation(String s, String n)
	{
		now_stn = s.trim();
		now_net = n.trim();

		String fname = new String(Cwd + fileSep + s + "." + n);

		// Closes the open file only when its full path is exactly Cwd/s.n.
		if(file_open)
			if (fname.compareTo(out_file.getParent() + fileSep + out_file.getName()) == 0) 
			{
				try 
				{
					rf.close();
				}
				catch(IOException e) 
				{
					System.out.println("Unable to properly close file: " + fname);
					return;
				}
				file_open = false;
			}
	}

	public void write(byte[] datarec)
	{
		// Fixed byte offsets: station 8–12, location 13–14, channel 15–17, network 18–19, then
		// year at 20–21 and day at 22–23.
		String stn = new String(datarec, 8, 5).trim();
		String net = new String(datarec, 18, 2).trim();
		String loc = new String(datarec, 13, 2).trim();
		String chn = new String(datarec, 15, 3).trim();

		short year = converter.makeShort(datarec[20], datarec[21]);
		short day  = converter.makeShort(datarec[22], datarec[23]);

		// A day outside 0–366 is taken to mean the other byte order, and year is assumed to share
		// it, so both are swapped.
		if ((day < 0) || (day > 366)) 
		{
			// non-sense, so flip 'em both;
			year = converter.swapShort(year);
			day = converter.swapShort(day);
		}

		String path = new String(Cwd + fileSep + stn + "." + net);

		// Station ANMO, network IU, empty location and channel BHZ give
		// "ANMO.IU..BHZ.<year>.<day>".
		String out_fname = new String(stn + "." + net + "." + loc + "." + chn + "." + year + "." + day);

		appendDataRec(path, out_fname, datarec);
	}

	public void write(String buffer)
	{
		// The first three characters hold the type. Non-numeric text throws NumberFormatException,
		// and a type not listed below is silently dropped.
		Integer blk_type = new Integer(buffer.substring(0, 3).trim());

		switch (blk_type.intValue()) 
		{
		case 30: 
		case 31: 
		case 32: 
		case 33: 
		case 34: 
		case 35: 
			put_abbrev_info(buffer);
		break;
		case 50: 
			put_stn_info(buffer);
		break;
			case 52: 
				put_chn_info(buffer);
				break;

			case 59: 
				put_chn_comments(buffer);
			break;

			case 53: 
			case 54: 
			case 55: 
			case 56: 
			case 57: 
			case 58: 
			case 61: 
				put_chn_resps(buffer);
			break;

			case 51: 
				put_stn_comments(buffer);
			break;
		}
	}

	private void put_stn_info(String buffer)
	{
		now_stn = new String(buffer.substring(7, 12).trim());
		// The network code is read from the last two characters of the blockette.
		now_net = new String(buffer.substring(buffer.length() - 2, buffer.length())).trim();

		String out_path  = new String(Cwd + fileSep + now_stn + "." + now_net);
		String out_fname = new String("B050");
		
		append(out_path, out_fname, buffer);
	}

	private void put_stn_comments(String buffer)
	{
		String out_path  = new String(Cwd + fileSep + now_stn + "." + now_net);
		String out_fname = new String("B051");
		
		append(out_path, out_fname, buffer);
	}

	private void put_chn_info(String buffer)
	{
		now_chn = new String(buffer.substring(9, 12).trim());
		now_loc = new String(buffer.substring(7, 9).trim());

		// Uses now_stn and now_net from the latest type 50 and now_chn and now_loc from the latest
		// type 52. Before those arrive, the path contains "null".
		String out_path  = new String(Cwd + fileSep + now_stn + "." + now_net + fileSep + now_chn + "." + now_loc);
		String out_fname = new String("B052");
		
		append(out_path, out_fname, buffer);
	}

	private void put_chn_resps(String buffer)
	{
		String out_path  = new String(Cwd + fileSep + now_stn + "." + now_net + fileSep + now_chn + "." + now_loc);
		// Response blockettes share B052 with their channel blockette, so they follow it in the
		// same file.
		String out_fname = new String("B052");
		
		append(out_path, out_fname, buffer);
	}

	private void put_chn_comments(String buffer)
	{
		String out_path  = new String(Cwd + fileSep + now_stn + "." + now_net + fileSep + now_chn + "." + now_loc);
		String out_fname = new String("B059");
		
		append(out_path, out_fname, buffer);
	}

	private void put_abbrev_info(String abbr)
	{
		String out_fname = new String(Cwd + fileSep + HA_fname);

		if (file_open) 
		{
			if(out_fname.compareTo(out_file.getParent() + fileSep + out_file.getName()) == 0) 
			{
				try 
				{
					rf.writeBytes(abbr);
					rf.write((int)'\n');
				}
				catch(IOException e) 
				{
					System.out.println(
							"Unable to write abbreviations. IO error:" + e.getMessage());
				}
				return;
			}

			try {
				rf.close();
			}
			catch(IOException e) 
			{
				System.out.println("Unable to properly close file: " + out_fname);
				return;
			}
		}
		// Abbreviations for every station accumulate in this single file directly under Cwd.
		open_file(Cwd, HA_fname);
		if (!file_open)
			return;

		try 
		{
			rf.writeBytes(abbr);
			rf.write((int)'\n');
		}
		catch(IOException e) 
		{
			System.out.println("Unable to write abbreviations. Io error:" + e.getMessage());
			return;
		}
	}

	/**
	 * Reuses rf when the target matches the open file; otherwise it closes rf and opens the
	 * target. If that close fails, it returns without writing. A newline ends each blockette.
	 */
	private void append(String path, String out_fname, String b) 
	{
		String full_file_name = new String(path + fileSep + out_fname);

		if (!isInsideCwd(path, out_fname)) 
		{
			System.out.println("Unable to write blockette. File is outside of " + Cwd + ": " + full_file_name);
			return;
		}

		if (file_open) 
		{
			// out_file was built from the same path and name, so this string equals full_file_name
			// when the target is unchanged.
			if(full_file_name.compareTo(out_file.getParent() + fileSep + out_file.getName()) == 0) 
			{
				try 
				{
					rf.writeBytes(b);
					rf.write((int)'\n');
				}
				catch(IOException e) 
				{
					System.out.println("Unable to write data record. IO error:" + e.getMessage());
				}
				return;
			}

			try 
			{
				rf.close();
			}
			catch(IOException e) 
			{
				System.out.println("Unable to properly close file: " + full_file_name);
				return;
			}
		}
		open_file(path, out_fname);
		if (!file_open)
			return;

		try 
		{
			rf.writeBytes(b);
			rf.write((int)'\n');
		}
		catch(IOException e) 
		{
			System.out.println("Unable to write blockette. Io error:" + e.getMessage());
		}
	}

	/**
	 * Same reuse logic as append, but raw record bytes are written with no newline separator.
	 */
	private void appendDataRec(String path, String out_fname, byte[] b) 
	{
		String full_file_name = new String(path + fileSep + out_fname);

		if (!isInsideCwd(path, out_fname)) 
		{
			System.out.println("Unable to write data record. File is outside of " + Cwd + ": " + full_file_name);
			return;
		}

		if (file_open) 
		{
			if(full_file_name.compareTo(out_file.getParent() + fileSep + out_file.getName()) == 0) 
			{
				try 
				{
					rf.write(b);
				}
				catch(IOException e) 
				{
					System.out.println("Unable to write data record. IO error:" + e.getMessage());
				}
				return;
			}

			try 
			{
				rf.close();
				file_open = false;
			}
			catch(IOException e) 
			{
				System.out.println("Unable to properly close file: " + full_file_name);
				return;
			}
		}
		open_file(path, out_fname);
		if (!file_open)
			return;

		try {
			rf.write(b);
		}
		catch(IOException e) 
		{
			System.out.println("Unable to write data record. IO error:" + e.getMessage());
		}
	}
}
