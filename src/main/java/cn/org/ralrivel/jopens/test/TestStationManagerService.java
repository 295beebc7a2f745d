/*
 * Runs one lookup against the station service. main reads a Spring bean definition file from the
 * working directory, pulls the stationManagerService bean, passes it to a new instance through the
 * setter and then calls testFindBlockette030. The service field stays null until the setter runs,
 * so testFindBlockette030 must come after it.
 */
package cn.org.ralrivel.jopens.test;

import cn.org.ralrivel.jopens.entity.NetworkInfo;
import cn.org.ralrivel.jopens.entity.seed.Blockette030;
import cn.org.ralrivel.jopens.service.StationManagerService;

import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class TestStationManagerService {
	static Logger logger = Logger.getLogger(TestEventManagerService.class);
	
	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	
	private StationManagerService stationManagerService;
	
	/**
	 * Builds a NetworkInfo holding only the given network code as its id; its other fields keep
	 * their defaults.
	 */
	public NetworkInfo buildNetworkInfo(String net) {
		NetworkInfo info = new NetworkInfo();
		info.setId(net);
		
		return info;
	}

	/**
	 * Expects a Blockette030 with lookup code 1 and a non-null abbreviation; a null at either step
	 * throws NullPointerException inside the log calls.
	 */
	public void testFindBlockette030() {
		Blockette030 b = stationManagerService.findBlockette030ByLookupCode(1);
		logger.info("key="+b.getDescription());
		logger.info("b.abbr_id="+b.getAbbreviation().getId());
	}

	public static void main(String[] args) throws Exception {
		Resource res = new FileSystemResource("JOPENS-service-test.xml");
	    XmlBeanFactory factory = new XmlBeanFactory(res);
	    StationManagerService service = (StationManagerService) factory.getBean("stationManagerService");

	    TestStationManagerService test = new TestStationManagerService();
	    
	    test.setStationManagerService(service);
	    
	    test.testFindBlockette030();
	}

	public StationManagerService getStationManagerService() {
		return stationManagerService;
	}

	public void setStationManagerService(StationManagerService stationManagerService) {
		this.stationManagerService = stationManagerService;
	}

	
}
