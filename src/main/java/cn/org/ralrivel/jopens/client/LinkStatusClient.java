/*
 * Loads LinkStatusService from JOPENS-service.xml, saves a new link status marked "UP", then reads
 * a record back and logs its action time; all of this work runs in the constructor.
 */
package cn.org.ralrivel.jopens.client;

import cn.org.ralrivel.jopens.entity.LinkStatus;
import cn.org.ralrivel.jopens.service.LinkStatusService;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

@SuppressWarnings("deprecation")
public class LinkStatusClient {
	static Logger logger = Logger.getLogger(LinkStatusClient.class);
	
	public LinkStatusClient() throws Exception {
		Resource res = new FileSystemResource("JOPENS-service.xml");
		XmlBeanFactory factory = new XmlBeanFactory(res);
		LinkStatusService service = (LinkStatusService)factory.getBean("linkStatusService");
		
		LinkStatus status = new LinkStatus();
		status.setIpAddress("127.0.0.1");
		status.setName("my address");
		status.setStatus("UP");
		service.save(status);
		
		// The record read back is the one with id 1, which matches the record just saved only if
		// the store assigned it that id.
		status = service.findById(1L);
		logger.info("status: " + status.getActionTime());
		
	}
	
	public static void main(String[] args) throws Exception {
		new LinkStatusClient();
	}

}
