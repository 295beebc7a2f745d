/*
 * Maps names to region IDs held in cfg/Regions.xml, which a static initializer parses once,
 * relative to the working directory, when the class is first used. If parsing fails, the message
 * is printed and document stays null, so both lookups then throw.
 */
package cn.org.ralrivel.seis.regions.geotools;

import java.io.File;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class RegionsParser {
	private static Document document;
	static {
		try {
			// 获取SAXReader实例
			SAXReader saxReader = new SAXReader();
			// 得到Document实例
			document = saxReader.read(new File("cfg/Regions.xml"));
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Matches each child element whose name attribute equals the first two or three characters of
	 * provinceName. The loop does not break, so the last match wins, and null means no match.
	 */
	public static String getEpicId(String provinceName) {
		String epicId_name = null;
		// 得到根元素
		Element root = document.getRootElement();

		// Bytes use the platform charset. An ASCII first character gives a positive first byte,
		// while a multi-byte character starts with a negative one.
		byte[] sb = provinceName.getBytes();

		// 首字节为ASCII字符时视为国外
		if (sb[0] > 0)
			return epicId_name = "90\u3000\u3000    \u56fd\u5916";
		// 遍历所有的子元素
		for (Iterator i = root.elementIterator(); i.hasNext();) {
			Element b = (Element) i.next();

			if (b.attributeValue("name").equals(provinceName.substring(0, 2))
					|| b.attributeValue("name").equals(provinceName.substring(0, 3)))
				epicId_name = b.attributeValue("epicId") + "\u3000\u3000    "
						+ b.attributeValue("name");

		}
		return epicId_name;
	}

	public static String getSourceId() {
		String sourceId_name = null;
		// 得到根元素
		Element root = document.getRootElement();
		sourceId_name = root.attributeValue("sourceId") + "\u3000\u3000    "
				+ root.attributeValue("name");
		return sourceId_name;
	}

	public static void main(String[] args) {

		System.out.println(RegionsParser.getSourceId().substring(0, 2));
	}
}
