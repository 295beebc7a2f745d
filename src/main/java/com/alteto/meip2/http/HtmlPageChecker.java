/*
 * Fetches a watched page and reports the marked part of it only when that part has changed.
 * getContent(DataSourceObject) saves the download to a file in .cache and cuts out the text
 * between the object's markers with the private getContent overload. It then compares that text
 * with the copy stored under .history for the same object, and finally with the object's own
 * content field, returning null when nothing new is found. Both directories are relative to the
 * working directory, and getInstance hands out a fresh checker on each call, whose only state is
 * the last object passed in.
 */
package com.alteto.meip2.http;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import sun.net.www.protocol.ftp.FtpURLConnection;

/**
 * 网页内容检测
 */
public class HtmlPageChecker
{
	//------------------------------------------------------------------------------------------------
	private DataSourceObject _dso = null;
	//------------------------------------------------------------------------------------------------
	private String CACHE_DIRECTORY = ".cache";
	//------------------------------------------------------------------------------------------------
	private String HISTORY_DIRECTORY = ".history";
	//------------------------------------------------------------------------------------------------
	/**
	 * 构造器
	 */
	protected HtmlPageChecker() 
	{
		super();
	}
	//------------------------------------------------------------------------------------------------
	static public HtmlPageChecker getInstance()
	{
		return new HtmlPageChecker(); 
	}
	//------------------------------------------------------------------------------------------------
	public String getContent(DataSourceObject dso) throws MalformedURLException,IOException
	{
		_dso = dso;
		
		// A null object or a blank URL returns null before any network access.
		if ( _dso == null ||  _dso.url == null || _dso.url.trim().length() == 0 ) return null;
				
		URL url = new URL(_dso.url);
		
		// The cache file name joins the hash with the URL path minus its first character, with
		// slashes turned into underscores so the file stays directly in the cache directory.
		String _path = CACHE_DIRECTORY + File.separator + dso.hashCode() + "_" + url.getFile().substring(1).replace('/', '_');
		
		URLConnection conn = url.openConnection();
		
		InputStream istream = conn.getInputStream();
		// 构造缓冲区
		BufferedReader reader = new BufferedReader( new InputStreamReader(istream));
		
		FileOutputStream fos = null;
		//
		File outFile = null;
		
		try
		{
			outFile = new File(CACHE_DIRECTORY);
			
			if ( !outFile.exists())
			{
				outFile.mkdirs();
			}
			
			fos = new FileOutputStream(_path);
			
			String line = null;
			
			do 
			{
				line = reader.readLine();
				
				if ( line == null ) break;
				
				// Every line is written back with a CRLF ending in the platform default charset,
				// so the cached file's line endings may differ from the page's.
				line += "\r\n";
				
				fos.write(line.getBytes());
				
			}while ( line != null );
			
		}
		finally
		{
			outFile = null;
			
			// Each clean-up step has its own try, so an fos still null after a failed open, or one
			// failing close, does not skip the others.
			try { fos.flush(); } catch ( Exception e ) {};
			
			try { fos.close(); } catch ( Exception e ) {};
			
			try { istream.close(); } catch ( Exception e ) {};
			
			try 
			{
				if ( conn instanceof HttpURLConnection ) 
				{
					((HttpURLConnection)conn).disconnect();
				}
				else if ( conn instanceof FtpURLConnection )
				{					
					((FtpURLConnection)conn).close();
				}
			} catch ( Exception e ) {};
			
			url = null; fos = null; istream = null;
		}
		
		String content = getContent(_path,_dso.start_tag,_dso.end_tag);
		
		if ( content != null )
		{
			String his_content = null;
			
			String his_file = HISTORY_DIRECTORY + File.separator + dso.hashCode() + ".txt";
			
			RandomAccessFile raf = null; File f = null; File pf = null;
			
			try
			{
				try
				{
					pf = new File(HISTORY_DIRECTORY);
					
					if ( !pf.exists() )
					{
						pf.mkdirs();
					}
				}
				catch ( Exception e) {}
				finally
				{
					pf = null;
				}
				
				f = new File(his_file);
				raf = new RandomAccessFile(f,"r");
			
				// The whole history file is read and compared with the new content.
				byte [] his_bytes = new byte[(int)raf.length()];
				raf.readFully(his_bytes);
				his_content = new String(his_bytes);	
				
				// Text identical to the stored history is not new, so content becomes null and
				// nothing is written or returned.
				if ( content.equals(his_content) )
				{
					content = null;
				}
				else
				{
					his_content = content;	
				}		
			}
			catch ( Exception e) {}
			finally
			{
				try { if ( raf != null ) raf.close(); } catch ( Exception e) {}
				f = null;
			}
			
			if ( content != null )
			{
				FileOutputStream his_fos = null;
			
				try
				{
					his_fos = new FileOutputStream(his_file);				
					his_fos.write(his_content.getBytes());
				}
				catch ( Exception e) {}
				finally
				{
					try { his_fos.close();} catch ( Exception e ) {}
				}		
				
			}						
		}
		
		// Even changed text is returned only when it also differs from dso.content, the caller's
		// last known value; a null dso.content counts as different.
		if ( content != null && ! content.equals(dso.content) ) return content;
		
		return null;
	}
	//------------------------------------------------------------------------------------------------
	/**
	 * 读取文件，截取开始标记与结束标记之间的内容
	 */
	private String getContent(String filename,String start_tag,String end_tag) throws IOException
	{
		FileInputStream fis = null;
		
		String content = null;
		
		byte [] bytes = null;
		
		IOException excp = null;
		try
		{
			fis = new FileInputStream(filename);
			
			// available() is taken as the file size, and the whole file is read into that buffer
			// in one call.
			int bc = fis.available();
			
			bytes = new byte[bc];
			
			fis.read(bytes);
			
			content = new String(bytes);			
			
			// Blank markers count as absent: with neither marker the whole file is returned, with
			// only an end marker the text before its first occurrence, and with only a start
			// marker the text after its first occurrence.
			if ( isNull(start_tag) && isNull(end_tag) )
			{
				return content;
			}
			
			int idx1,idx2;
			
			if ( isNull(start_tag) )
			{
				idx2 = content.indexOf(end_tag);
				if ( idx2 == -1 ) content = null;
				else
				{	
					content = content.substring(0,idx2);
				}
			}
			else if ( isNull(end_tag))
			{
				idx1 = content.indexOf(start_tag);
				if ( idx1 == -1 ) content = null;
				else
				{
					content = content.substring(idx1+start_tag.length());
				}
			}
			else
			{
				idx1 = content.indexOf(start_tag);
				if ( idx1 == -1 ) 
				{
					content = null;
				}
				else
				{
					// The end marker is searched for only after the start marker, so for
					// "x<b>hi</b>y" with markers <b> and </b>, idx1 is 1, the search starts at 4,
					// idx2 is 6 and the result is "hi"; a missing marker gives null.
					idx2 = content.indexOf(end_tag,idx1+start_tag.length());
					if ( idx2 == -1 ) content = null; 
					else 
					{
						content = content.substring(idx1+start_tag.length(),idx2);
					}
				}
			}
		}
		catch (IOException e) { excp = e; }
		finally
		{
			bytes = null;
			try { if ( fis != null ) fis.close(); } catch ( Exception e ) {}
		}
		// An IOException is held until the stream is closed and then rethrown to the caller.
		if ( excp != null ) throw(excp);
		
		return content;
	}
	//------------------------------------------------------------------------------------------------
	private boolean isNull(String str)
	{
		if ( str == null || str.trim().length() == 0 ) return true;
		
		return false;
	}
	//------------------------------------------------------------------------------------------------
}
