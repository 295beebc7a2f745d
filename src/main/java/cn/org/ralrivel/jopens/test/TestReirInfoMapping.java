/*
 * Checks the UniEventId XML mapping outside any service by reading one stored XML file into an
 * entity and writing it straight back out to another file for comparison.
 */
package cn.org.ralrivel.jopens.test;

import cn.org.ralrivel.jopens.entity.UniEventId;
import cn.org.ralrivel.jopens.entity.util.EntityXmlUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class TestReirInfoMapping {
	public static void main(String[] args) throws Exception {
		FileInputStream fis = new FileInputStream("/tmp/SHTuniEventID.xml");
		UniEventId uniEventId= (UniEventId) EntityXmlUtils.read(fis,UniEventId.class);
		fis.close();
		FileOutputStream fos = new FileOutputStream("/tmp/uniEventId1.xml");
		EntityXmlUtils.write(fos, uniEventId, UniEventId.class);
		fos.close();
	}
}
