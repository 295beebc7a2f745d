/*
 * Saves each received SMS to a file. parse fills configurable MessageFormat patterns for the file
 * name and the content. The directory is either fixed at construction from the receive_sms_dir
 * property or reread from RECEIVE_SMS_DIRECTORY on every handle call. handle returns 1 after
 * writing, -5 on any failure and -100 for null, never 0, so this handler always ends the chain.
 */
package com.alteto.meip2.sms;

import com.alteto.meip2.beans.SmReceived;
import com.alteto.meip2.main.Main;
import com.haibo.log.TraceFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;

public class FileSmsReceivedHandler implements ISmsHandle
{
	
	/**
	 * Always ends with a separator; when fileConfig is true, every handle call overwrites it.
	 */
	private String _dir = null;
	private boolean fileConfig = true;
	private String[] tokens = {"%EID%", "%MOBILE%", "%TIME%", "%CONTENT%"};

	public FileSmsReceivedHandler()
	{
		String dir;
		dir = System.getProperty("receive_sms_dir");
		if (dir == null)
		{
			fileConfig = true;
		}
		else
		{
			fileConfig = false;
			if (!dir.endsWith(File.separator))
			{
				dir = new StringBuffer(dir)
					.append(File.separator).toString();
			}
			_dir = dir;
		}
	}
	
	/**
	 * parse the String fmt with the instance of SmReceived
	 * and return. 
	 * @param fmt
	 * @param sm
	 * @return
	 */
	private String parse(String fmt, SmReceived sm)
    {
		if (fmt == null || sm==null) return null;
        // Placeholders are {0} eid, {1} mobile, {2} receive time, {3} content and {4} current
        // millis. With SMS_TIME_FORMAT at its default "L", {2} is the millisecond number as a
        // string; otherwise MessageFormat formats recetime.getTime() by its own type.
        Object[] arguments = {sm.eid, sm.mobile, 
        		(Main.getCfg().readString("SMS_TIME_FORMAT","L").equalsIgnoreCase("L")
        				? (new StringBuffer(String.valueOf(sm.recetime.getTime().getTime()))).toString()
					    : sm.recetime.getTime()),
            sm.content, 
			(new StringBuffer(String.valueOf(System.currentTimeMillis()))).toString()};
        // MessageFormat treats single quotes as quoting, so a literal quote in a configured
        // pattern must be doubled.
        String result = MessageFormat.format(fmt, arguments);
        arguments = null;
        return result;
    }
	/**
	 * return the file name which the sm will be saved
	 * @param sm
	 * @return String file name
	 */
	private String getFileName(SmReceived sm)
	{		
		if (sm == null) return null;		
		/*replace the place-holder {n} in string fileFormat*/
		String nameFormat = 
			Main.getCfg().readString("SMS_FILENAME_FORMAT", 
					"{0}/{1}");
		return parse(nameFormat, sm);
	}
	
	/**
	 * The trailing separator stops a sibling such as receives2 from counting as inside receives;
	 * canonical paths resolve "..".
	 */
	private static boolean isUnderDirectory(File base, File file) throws IOException
	{
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
		{
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * return the file content which will be written in the file 
	 * @param sm
	 * @return String file content
	 */
	private String getFileContent(SmReceived sm)
	{
		if (sm == null) return null;
		String contentFormat = Main.getCfg().readString("SMS_FILECONTENT_FORMAT",
				"\r\n{1}|{3}");
		return parse(contentFormat,sm);		
	}
	/**
	 * @see ISmsHandle#handle(SmReceived)
	 */
	public int handle(SmReceived sm) throws HandleException
	{
		if (sm == null)	return -100;
		int result = -5;
		FileOutputStream fos = null;
		File f = null;
		File pf = null;
		String filename = null;
		try
		{
			// Keeps each message on one line of the default "\r\n{1}|{3}" record. This changes sm
			// itself, so later handlers see the edited content. Null content throws here, giving
			// -5.
			sm.content = sm.content.replace('\n', ' ');
			sm.content = sm.content.replace('\r', ' ');
			
			if (fileConfig)
			{
				_dir = new StringBuffer(Main.getCfg().readString("RECEIVE_SMS_DIRECTORY", "receives"))
					.append(File.separator).toString();
			}
			
			filename = new StringBuffer(_dir)
				.append(getFileName(sm)).toString();
			
			File candidate = new File(filename);
			// A name built from message fields that resolves outside _dir, e.g. eid "../x", is
			// refused; the IOException is caught below, giving -5.
			if (!isUnderDirectory(new File(_dir), candidate))
			{
				throw new IOException(new StringBuffer("file name outside receive directory: ")
					.append(filename).toString());
			}
			f = candidate;
			
			/*prepare the dir for the file, create it if it's none*/
			pf = f.getParentFile();
			
			if (!pf.exists())
			{
				pf.mkdirs();
			}
			
			
			if (!Main.getCfg().readBoolean("SMS_FILECONTENT_APPEND"))
			{
				int i = 1;
				// Each suffix is added to the previous name: if "a" exists it tries "a_1", then
				// "a_1_2".
				while(f.exists())
				{
					filename = new StringBuffer(filename).append("_").append(i).toString();
					f = new File(filename);
					i++;
				}
				TraceFactory.getTrace().trace(
						new StringBuffer("write sms to ")
							.append(f.getAbsolutePath()).toString(), 2);
				fos = new FileOutputStream(f);
			} 
			else 
			{
				TraceFactory.getTrace().trace(
						new StringBuffer("append sms to ")
							.append(f.getAbsolutePath()).toString(), 2);
				fos = new FileOutputStream(filename, true);
			}
			// getBytes uses the platform default charset.
			fos.write(getFileContent(sm).getBytes());
			result = 1;
		}
		catch (Exception e)
		{
			TraceFactory.getTrace().trace(
					new StringBuffer("FileSmsReceiveHandle ")
						.append(e.getMessage()).toString(), 8);
			TraceFactory.getTrace().trace(e, 8);
		}
		finally
		{
			try
			{
				// fos is null if failure came before opening; that NullPointerException is
				// swallowed.
				fos.close();
			}
			catch (Exception e){}
			
			if (f != null)
			{
				try
				{
					// Sets the file's modified time from recetime, even after a failed write once
					// f was assigned.
					f.setLastModified(sm.recetime.getTime().getTime());
				}catch(Exception e){}
			}
			
			fos = null;
			f = null;
			pf = null;
		}
		return result;
	}
}
