/*
 * Loads MonitorService from JOPENS-service.xml in the working directory and logs the label of
 * every SSSClient it returns; all of this work runs in the constructor, so main only instantiates
 * the class.
 */
package cn.org.ralrivel.jopens.client;

import cn.org.ralrivel.jopens.entity.mon.SSSClient;
import cn.org.ralrivel.jopens.service.LostWaveformServiceBean;
import cn.org.ralrivel.jopens.service.MonitorService;

import java.util.Collection;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class MonitorServiceClient {
	static Logger logger = Logger.getLogger(LostWaveformServiceBean.class);

	public MonitorServiceClient() throws Exception {
		Resource res = new FileSystemResource("JOPENS-service.xml");
		XmlBeanFactory factory = new XmlBeanFactory(res);
		MonitorService service = (MonitorService) factory
				.getBean("monitorService");
		
		// The returned collection is iterated directly, so an empty result logs nothing.
		Collection<SSSClient> cs = service.findAllSSSClient();
		for(SSSClient c : cs) {
			logger.info("label: " + c.getLabel());
		}
		
	}

	public static void main(String[] args) throws Exception {
		new MonitorServiceClient();
	}
}
