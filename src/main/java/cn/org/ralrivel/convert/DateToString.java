package cn.org.ralrivel.convert;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Static helpers that format and parse Date values; every method other than Date2GSE and GSE2Date
 * uses the JVM default time zone.
 */
public final class DateToString {
	private DateToString(){};
	/** @return 返回 13:25:6.899 这种格式的时间。
	 * 
	 */
	public static String getTime(Date date){
		TimeZone tz = TimeZone.getDefault();
		long t=date.getTime ();
		GregorianCalendar C = new GregorianCalendar (tz);
		C.setTime (date);
		// The seconds field gets the millisecond fraction added to it; e.g. 6 s and 899 ms give
		// 6.899. The fraction is computed in float, so the last digit can drift.
		double sec = C.get(Calendar.SECOND) + t % 1000 / 1000.0f;
		// The hour and minute fields are not zero-padded, so 13:05 comes out as "13:5".
		String Buffer = C.get(Calendar.HOUR_OF_DAY)+":"+C.get(Calendar.MINUTE)+
				":"+DoubleFormat.toString (sec, 3);
		return Buffer;
	}
	
	public static String getDate(Date d){
		TimeZone tz=TimeZone.getDefault();
		GregorianCalendar C = new GregorianCalendar (tz);
		C.setTime (d);
		StringBuffer strBuffer = new StringBuffer();
		cs_printf P = new cs_printf(strBuffer);
		int month = C.get(Calendar.MONTH) + 1;
		P.printf("%4.4d%2.2d%2.2d", new Integer(C.get(Calendar.YEAR)), new Integer(month),
			new Integer(C.get(Calendar.DAY_OF_MONTH)));
		return strBuffer.substring(0);
	}
	
	public static String getFullTime(Date d){
		TimeZone tz=TimeZone.getDefault();
		GregorianCalendar C = new GregorianCalendar (tz);
		C.setTime (d);
		StringBuffer strBuffer = new StringBuffer();
		cs_printf P = new cs_printf(strBuffer);
		int month = C.get(Calendar.MONTH) + 1;
		P.printf("%4.4d%2.2d%2.2d", new Integer(C.get(Calendar.YEAR)), new Integer(month),
			new Integer(C.get(Calendar.DAY_OF_MONTH)));
		P.printf("%2.2d%2.2d%2.2d", new Integer(C.get(Calendar.HOUR_OF_DAY)), 
				new Integer(C.get(Calendar.MINUTE)), new Integer(C.get(Calendar.SECOND)));    	
		return strBuffer.substring(0);
	}
	
	/**
	 * Formats in UTC. The part of the pattern from the last '.' onward is treated as a
	 * fraction-of-second pattern.
	 */
	public static String Date2GSE(Date date,String pattern){
		return Date2GSE(date, pattern,"UTC");
	}
		
	/**
	 * For a pattern such as "yyyy/MM/dd HH:mm:ss.sss", the tail ".sss" becomes the DecimalFormat
	 * pattern ".000" and is applied to the millisecond fraction. SimpleDateFormat formats only the
	 * head.
	 */
	public static String Date2GSE(Date date,String pattern,String tz){
		String msStr="";
		// 查找毫秒	    
		int index=pattern.lastIndexOf('.');
		if(index==-1)
			index=pattern.length();
		else
		{
			String msPattern=pattern.substring(index);
			// DecimalFormat does not treat 's' as a digit, so it is replaced with '0'; e.g. 250 ms
			// formatted with ".000" gives ".250".
			msPattern=msPattern.replace('s','0');
			// 毫秒值
			double ms=date.getTime()%1000/1000.0;
			// 毫秒字符串型格式化
			DecimalFormat df = new DecimalFormat(msPattern);
			msStr=df.format(ms);			
		}
		SimpleDateFormat formatter = new SimpleDateFormat (pattern.substring(0,index));
		formatter.setTimeZone (TimeZone.getTimeZone (tz));
		String dateTimeStr = formatter.format(date);
		dateTimeStr = new StringBuffer(dateTimeStr).append(msStr).toString();
		return dateTimeStr;
	}
	
	/**
	 * 把GSE标准的时间格式 转换为 Java的Date型。
	 * @param dateStr
	 * @param pattern
	 * @return 转换后的Date型。
	 * @throws ParseException 
	 */
	
	public static Date GSE2Date(String dateStr,String pattern) throws ParseException{
		return GSE2Date(dateStr, pattern,"UTC");
	}
	
	/**
	 * Mirrors Date2GSE. The digits after the last '.' in the pattern are read as a fraction of a
	 * second and added to the parsed instant in milliseconds. This assumes the input string has the
	 * same length up to that '.' as the pattern.
	 */
	public static Date GSE2Date(String dateStr,String pattern,String tz) throws ParseException{
		int mSec=0;		
		// 查找毫秒
		int index=pattern.lastIndexOf('.');
		// With no '.' in the pattern, the whole string is parsed and mSec stays 0.
		if(index==-1)
			index=pattern.length();
		else
			mSec=(int)Math.round(Double.parseDouble(dateStr.substring(index))*1000);
		// 创建格式化器
		SimpleDateFormat formatter = new SimpleDateFormat (pattern.substring(0,index));
		formatter.setTimeZone (TimeZone.getTimeZone (tz));
		// 格式化
		Date date=formatter.parse(dateStr.substring(0,index));
		// 加上毫秒
		date.setTime(date.getTime()+mSec);
		return date;
	}

}
