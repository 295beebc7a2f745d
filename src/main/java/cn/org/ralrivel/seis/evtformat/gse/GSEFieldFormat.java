/*
 * Describes one fixed-width field of a GSE line by a format string whose first character picks the
 * kind ('a' text, 'i' integer, 'f' or 'e' decimal, 'y', 'M', 'm', 'd' or 'H' date) and whose
 * following digits give the width. The constructor rejects formats that do not start with one of
 * these letters. The static deCod consumes a line from the front, field by field, and returns the
 * parsed objects. The static enCod checks each object's class against its format, writes text and
 * dates directly, and leaves numbers as printf-style specifiers that a single cs_printf.vsprintf
 * call fills.
 */
package cn.org.ralrivel.seis.evtformat.gse;

import cn.org.ralrivel.convert.DateToString;
import cn.org.ralrivel.convert.cs_printf;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * 域内格式类 用于解码域内容，每个实例描述了FieldsInOneBlock或FieldsInOneLine中的一个域的格式信息
 */
class GSEFieldFormat {
	static Logger logger = Logger.getLogger(GSEFieldFormat.class);

	public String name;

	public String format;

	public String description;

	/**
	 * 构造一个新的域内格式类
	 * 
	 * @param name：域名
	 * @param format：域格式
	 * @param description：域描述
	 * @throws GSEFormatException 域格式非法
	 */
	public GSEFieldFormat(String name, String format, String description) {
		this.name = name;
		this.format = format;
		this.description = description;
		checkValid(); // 检查标识符的合法性
	}

	/**
	 * 判断obj是否与fromat一致
	 * 
	 * @param obj：要判断的对象
	 * @param format:对照的域
	 * @return void
	 */
	public static void checkValid(Object obj, GSEFieldFormat format) {
		if (obj == null) {
			throw new IllegalArgumentException(
					"obj is null in GSEFieldFormat.checkValid()");
		}
		Matcher match = null;
		// Only the first character of the format is checked, and the object's class must match
		// exactly: 'i' needs Integer, 'f' and 'e' need Double, 'a' needs String and the date
		// letters need Date; anything else throws GSEFormatException.
		Pattern re = Pattern.compile("[aifeyMdHm]");
		match = re.matcher(format.format);
		boolean b = match.lookingAt();
		if (!b) {
			throw new GSEFormatException("Field Format invalid");
		}
		String matchStr = match.group();
		if (matchStr.equalsIgnoreCase("i")) {
			if (obj instanceof Integer) {
				return;
			}
		}
		if (matchStr.equalsIgnoreCase("f")) {
			if (obj instanceof Double) {
				return;
			}
		}
		if (matchStr.equalsIgnoreCase("e")) {
			if (obj instanceof Double) {
				return;
			}
		}
		if (matchStr.equalsIgnoreCase("a")) {
			if (obj instanceof String) {
				return;
			}
		}
		if (matchStr.equalsIgnoreCase("y")) {
			if (obj instanceof Date) {
				return;
			}
		}
		if (matchStr.equalsIgnoreCase("m")) {
			if (obj instanceof Date) {
				return;
			}
		}
		if (matchStr.equalsIgnoreCase("d")) {
			if (obj instanceof Date) {
				return;
			}
		}
		if (matchStr.equalsIgnoreCase("h")) {
			if (obj instanceof Date) {
				return;
			}
		}
		throw new GSEFormatException("Obj Type is Invalid");
	}

	/**
	 * 对本对象的format域内容进行判断，是否符合格式标注 如果匹配则返回，如果不匹配则抛出异常
	 * 
	 * @return void
	 */
	private void checkValid() {
		Matcher match = null;
		// lookingAt matches just the first character, so "f4.1" passes on its 'f' and the width
		// part is not checked here; an empty format throws.
		Pattern re = Pattern.compile("[aifeyMdHm]");
		match = re.matcher(format);
		boolean b = match.lookingAt();
		if (!b) {
			throw new GSEFormatException("Field Format invalid");
		}
		String matchStr = match.group();
		if (matchStr.equalsIgnoreCase("i")) {
			return;
		}
		if (matchStr.equalsIgnoreCase("f")) {
			return;
		}
		if (matchStr.equalsIgnoreCase("e")) {
			return;
		}
		if (matchStr.equalsIgnoreCase("a")) {
			return;
		}
		if (matchStr.equalsIgnoreCase("y")) {
			return;
		}
		if (matchStr.equalsIgnoreCase("m")) {
			return;
		}
		if (matchStr.equalsIgnoreCase("d")) {
			return;
		}
		if (matchStr.equalsIgnoreCase("h")) {
			return;
		}
		throw new GSEFormatException("Field Format invalid");
	}

	/**
	 * 将一个行字符串解码为java对象Object[]，并不考虑行字符串的固定结构<br>
	 * 保证每个java对象都是域，不保证每个域都是java对象
	 * 
	 * @see 向容错的方向设计，但对字符格式类异常，还想抛出GSEFormatException
	 *      ，而非java标准异常
	 * 
	 * @param strLine:行字符串
	 * @return Objec[]:行字符串中的域的对象表示
	 * @throws GSEFormatException
	 */
	public static Object[] deCod(String strLine, GSEFieldFormat[] format) {
		ArrayList list = new ArrayList();
		StringBuffer sbLine = new StringBuffer(strLine);
		// The added space lets the last field be removed by the same len + 1 delete as the others.
		sbLine.append(' ');
		StringBuffer sb = new StringBuffer();
		try {
			for (int i = 0; i < format.length; i++) {
				int len;
				char pre = format[i].format.charAt(0);
				switch (pre) {
				case 'a':
					len = Integer.parseInt(format[i].format.substring(1));
					list.add(sbLine.substring(0, len));
					break;
				case 'i':
					len = Integer.parseInt(format[i].format.substring(1));
					// Trimmed because new Integer rejects the blanks that pad a number such as "
					// 12" in an i4 field; the Double parsing below already ignores surrounding
					// whitespace.
					list.add(new Integer(sbLine.substring(0, len).trim()));
					break;
				case 'e':
					// For "f4.1" the dot is at index 2, so len = parseInt("4") = 4; the precision
					// after the dot plays no part in reading.
					int dotIdx = format[i].format.indexOf('.');
					if (dotIdx == -1) {
						throw new GSEFormatException(
								"Field Format invalid");
					}
					len = Integer.parseInt(format[i].format.substring(1,
							dotIdx));
					list.add(new Double(sbLine.substring(0, len)));
					break;
				case 'f':
					dotIdx = format[i].format.indexOf('.');
					if (dotIdx == -1) {
						throw new GSEFormatException(
								"Field Format invalid");
					}
					len = Integer.parseInt(format[i].format.substring(1,
							dotIdx));
					list.add(new Double(sbLine.substring(0, len)));
					break;
				case 'y':
				case 'M':
				case 'm':
				case 'd':
				case 'H':
					// Date fields are as wide as their pattern: "yyyy/mm/dd hh:mm:ss.sss" takes 23
					// characters, which are passed with the pattern to DateToString.GSE2Date.
					len = format[i].format.length();
					list.add(DateToString
							.GSE2Date(sbLine.substring(0, len), format[i].format));
					break;
				default:
					throw new GSEFormatException(
							"Field Format invalid");
				}
				// Drops the field plus one separator, so the next field starts at index 0. For
				// example, a5 then f4.1 on "mb     4.5" reads "mb   ", deletes 6 characters, then
				// reads " 4.5".
				sbLine.delete(0, len + 1);
			}
		} catch (NumberFormatException nfe) { // 将整数、浮点数抛错改为格式异常
			throw new GSEFormatException("Field Format invalid");
		} catch (ParseException pe) { // 将Date抛错改为格式异常
			throw new GSEFormatException("Field Format invalid");
		}
		return list.toArray();
	}

	/**
	 * 将Java对象编码成字符串
	 * 
	 * @param obj[]:要编码的内容
	 * @param format[]:要编码的域的格式
	 * @return String:编码后的字符串
	 * @throws IllegalArgumentException：obj[]的长度大于format[]的长度
	 * @throws GSEFormatException：obj[]中的内容和format[]给出的格式不匹配
	 * 
	 * @see 放弃容错， 直接反馈格式异常反馈， 除了类型不匹配
	 * @warning：可能由于obj[]长度比format[]的小，导致其余format的非法格式未被检测到
	 */
	public static String enCod(Object obj[], GSEFieldFormat[] format) {
		if (obj.length > format.length) {
			throw new IllegalArgumentException();
		}
		StringBuffer sb = new StringBuffer();
		ArrayList list = new ArrayList();
		for (int i = 0; i < obj.length; i++) {
			checkValid(obj[i], format[i]); // 检查对象内容是否符合format标注
			char pre = format[i].format.charAt(0);
			switch (pre) {
			case 'a':
				int len = Integer.parseInt(format[i].format.substring(1));
				// A string shorter than its width is padded with spaces; a longer
				// one is cut to the width.
				StringBuffer padded = new StringBuffer((String) obj[i]);
				while (padded.length() < len) {
					padded.append(' ');
				}
				sb.append(padded.substring(0, len));
				break;
			case 'i':
				// The format's tail becomes the specifier: "i4" gives "%4d", "f4.1" gives "%4.1f",
				// and an e format gives %g with its own width and precision; list keeps the values
				// in the same order as the specifiers.
				sb.append('%').append(format[i].format.substring(1)).append('d');
				list.add(obj[i]);
				break;
			case 'e':
				sb.append('%').append(format[i].format.substring(1)).append('g');
				list.add(obj[i]);
				break;
			case 'f':
				sb.append('%').append(format[i].format.substring(1)).append('f');
				list.add(obj[i]);
				break;
			case 'y':
			case 'M':
			case 'm':
			case 'd':
			case 'H':
				sb.append(DateToString.Date2GSE((Date) obj[i], format[i].format));
				break;
			default:
				throw new GSEFormatException(
						"Field Format invalid");
			}
			// Every field, the last one included, is followed by one space, matching the separator
			// that deCod skips.
			sb.append(' ');
		}
		String strTmp = sb.toString();
		strTmp = cs_printf.vsprintf(strTmp, list.toArray());
		return strTmp;
	}
}
