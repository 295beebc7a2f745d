/*
 * Collects hand-run checks of SeedVolumeService: writing and reading dataless SEED metadata,
 * calibration records, event records and magnitude types. main loads the bean "seedVolumeService"
 * from a bean definition file in the working directory, injects it, and runs only testMagType,
 * printing the elapsed milliseconds. The other methods are run by editing main, and several assume
 * rows with fixed ids already exist.
 */
package cn.org.ralrivel.jopens.test;

import cn.org.ralrivel.jopens.entity.CaliInfo;
import cn.org.ralrivel.jopens.entity.CaliParam;
import cn.org.ralrivel.jopens.entity.MagType;
import cn.org.ralrivel.jopens.entity.NetworkInfo;
import cn.org.ralrivel.jopens.entity.UniEventId;
import cn.org.ralrivel.jopens.entity.seed.Channel;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.entity.seed.Station;
import cn.org.ralrivel.jopens.entity.util.EntityXmlUtils;
import cn.org.ralrivel.jopens.entity.util.ResponseXML;
import cn.org.ralrivel.jopens.service.SeedVolumeService;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class TestSeedVolumeService {
	static Logger logger = Logger.getLogger(TestSeedVolumeService.class);

	private SeedVolumeService seedVolumeService;
	

	/**
	 * Parses a SEED volume from disk and then stores it; a failure in writeDataless is logged as a
	 * warning instead of thrown, so the insert time in whole seconds is still printed.
	 */
	public void writeSeedVolumeDataless() throws IOException {
		Dataless dataless = readSeedVolumeDataless();
		long ct = System.currentTimeMillis();
		try {
			seedVolumeService.writeDataless(dataless);
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
		}
		System.out.println("insert time:"
				+ (System.currentTimeMillis() - ct) / 1000);
	}
	
	public void testdeleteRtsEventInfo() {
		seedVolumeService.deleteRtsEventInfo(48);
	}
	
	public void testwriteReplication() {
		NetworkInfo ni=seedVolumeService.findNetworkInfoSelf();
		ni.setDirector("ME");
		seedVolumeService.writeReplication(ni);
	}
	
	public void testFindDataless() {
		seedVolumeService.findDefaultDataless();
	}
	
	public void testDeleteEventInfo() {
		seedVolumeService.deleteEventInfo("1", true);
	}
	


	/**
	 * Copies every bean property of calibration record 44 into a fresh object, then changes the id
	 * to 88, so the record written carries a different id from its source.
	 */
	public void testReadCaliInfo() {
		CaliInfo ci = seedVolumeService.findCaliInfo(Long.valueOf(44L));
		CaliInfo dest = new CaliInfo();
		// A reflection failure is only printed, and the method goes on to write whatever
		// properties were copied.
		try {
			BeanUtils.copyProperties(dest, ci);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		dest.setId(Long.valueOf(88L));
		seedVolumeService.writeCaliInfo(dest);
	}

	public void testWriteUniEventId() {
		UniEventId uniEventId = new UniEventId();
		// Save time is set to null explicitly, so the write runs with no save time on the record.
		uniEventId.setSaveTime(null);
		uniEventId.setNationEventId("jdoe");
		seedVolumeService.writeUniEventId(uniEventId);
	}

	public void testWriteCaliInfo() {
		CaliInfo ci = new CaliInfo();
		ci.setNetCode("GX");
		ci.setStaCode("XXX");
		ci.setLocId("00");
		ci.setCaliType("Pulse");
		ci.setStartTime(new Date());
		ci.setEndTime(new Date());
		seedVolumeService.writeCaliInfo(ci);
	}

	public void testWriteCaliParam() {
		CaliParam ci = new CaliParam();
		ci.setNetCode("GD");
		ci.setStaCode("XXX");
		ci.setLocId("00");
		seedVolumeService.writeCaliParam(ci);
	}

	/**
	 * The pushback buffer holds up to 4096 bytes that the parser can push back; the file is closed
	 * only after parsing returns normally.
	 */
	public Dataless readSeedVolumeDataless() throws IOException {
		Dataless dataless = new Dataless();
		FileInputStream in = new FileInputStream("/home/jdoe/tmp/seed/jdoe.seed");
		dataless.readSeedVolumeDataless(new PushbackInputStream(in, 4096));
		in.close();
		return dataless;
	}

	/**
	 * Assumes the default dataless has at least one station and that station has at least one
	 * channel. It takes the network and station codes from blockette 050, and the location and
	 * channel codes from blockette 052, and writes that channel's response as XML.
	 */
	public void testWriteResponseXML() throws Exception {
		Dataless dl = seedVolumeService.findDefaultDataless();
		Station s = dl.getSeedConfig().getStation().get(0);
		Channel c = s.getChannel().get(0);
		ResponseXML rxml = new ResponseXML();
		rxml.setNetCode(s.getBlockette050().getNetworkCode());
		rxml.setStationCode(s.getBlockette050().getStation());
		rxml.setLocId(c.getBlockette052().getLocation());
		rxml.setChanCode(c.getBlockette052().getChannel());
		rxml.setRsp(c.getResponse());
		OutputStream os = new FileOutputStream("/tmp/rsp.xml");
		EntityXmlUtils.write(os, rxml, ResponseXML.class);
		os.close();
	}
	

	/**
	 * Repeats the default-dataless lookup 1000 times, calling findClear after each one, and logs
	 * the dataless id with the milliseconds that pass.
	 */
	public void testDataless() throws Exception {
		int n = 1000;
		for (int i = 0; i < n; i++) {
			long now = System.currentTimeMillis();
			Dataless dl = seedVolumeService.findDefaultDataless();

			seedVolumeService.findClear();
			logger.info(dl.getId()+": "+ (System.currentTimeMillis() - now));
		}
	}

	/**
	 * Looks up five magnitude type ids and logs only those the service returns as null.
	 */
	public void testMagType() {
		MagType mt = seedVolumeService.findMagTypeById("Mb");
		if(mt== null){
			logger.info("mb shoul not be null");
		}
		
		
		mt = seedVolumeService.findMagTypeById("Mw");
		if(mt== null){
			logger.info("Mw shoul not be null");
		}
		
		mt = seedVolumeService.findMagTypeById("Mwp");
		if(mt== null){
			logger.info("Mwp shoul not be null");
		}
		
		mt = seedVolumeService.findMagTypeById("Ms");
		if(mt== null){
			logger.info("Ms shoul not be null");
		}
		
		mt = seedVolumeService.findMagTypeById("mBB");
		if(mt== null){
			logger.info("mBB shoul not be null");
		}
	}
	 public void testUpdateRtsEventInfo(){
	    	String eventId="IA.200805251115.0007";
	    	Date start= new Date();
	    	// 60 * 60 * 1000 = 3,600,000 ms, so the window runs from now to one hour later.
	    	Date end= new Date(start.getTime()+ 60* 60 * 1000);
	    	
	    	this.seedVolumeService.updateRtsEventInfo(eventId, start, end);
	    }
	public static void main(String[] args) throws Exception {
		Resource res = new FileSystemResource("JOPENS-service-test.xml");
		XmlBeanFactory factory = new XmlBeanFactory(res);

		SeedVolumeService service = (SeedVolumeService) factory.getBean("seedVolumeService");
		TestSeedVolumeService test = new TestSeedVolumeService();
		test.setSeedVolumeService(service);

		long ct = System.currentTimeMillis();
		test.testMagType();
		// Unlike the JPA driver, this prints raw milliseconds with no division.
		System.out.println("access time: "
				+ (System.currentTimeMillis() - ct));

	}

	public SeedVolumeService getSeedVolumeService() {
		return seedVolumeService;
	}

	public void setSeedVolumeService(SeedVolumeService seedVolumeService) {
		this.seedVolumeService = seedVolumeService;
	}
}
