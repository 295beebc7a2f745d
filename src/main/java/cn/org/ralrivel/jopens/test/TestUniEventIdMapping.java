/*
 * Reads a UniEventId from one XML file under /tmp through EntityXmlUtils, then writes the same
 * object to a second file with the same class mapping.
 */
package cn.org.ralrivel.jopens.test;

import cn.org.ralrivel.jopens.entity.UniEventId;
import cn.org.ralrivel.jopens.entity.util.EntityXmlUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class TestUniEventIdMapping {

	public static void main(String[] args) throws Exception{
		FileInputStream fis = new FileInputStream("/tmp/SHTuniEventID.xml");
		UniEventId uniEventId = (UniEventId)EntityXmlUtils.read(fis, UniEventId.class);
		fis.close();
		FileOutputStream fos = new FileOutputStream("/tmp/uniEventId1.xml");
		EntityXmlUtils.write(fos, uniEventId, UniEventId.class);
		fos.close();
	}

}
