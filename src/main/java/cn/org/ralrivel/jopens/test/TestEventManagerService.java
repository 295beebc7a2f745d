/*
 * Drives EventManagerService by hand against a service bean loaded from an XML bean definition
 * file. main runs addMagType, testRegister, testRegisterAgain and testUniEventId in that order,
 * and the order matters. The Mag and Phase builders look up the MagType ids "M" and "Ms", which
 * addMagType stores first. testRegisterAgain fetches the national event id that testRegister
 * registered. Each registration builds a graph of UniEventId, EventInfo, Catalog, Mag and Phase
 * objects, with links set in both directions, and hands it to the service in one call.
 */
package cn.org.ralrivel.jopens.test;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.CatalogI;
import cn.org.ralrivel.jopens.entity.ChannelLocator;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.Mag;
import cn.org.ralrivel.jopens.entity.MagI;
import cn.org.ralrivel.jopens.entity.MagType;
import cn.org.ralrivel.jopens.entity.Phase;
import cn.org.ralrivel.jopens.entity.PhaseI;
import cn.org.ralrivel.jopens.entity.UniEventId;
import cn.org.ralrivel.jopens.entity.util.EntityXmlUtils;
import cn.org.ralrivel.jopens.service.EventManagerService;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class TestEventManagerService {
	/**
	 * Log4j logger shared by all instances; it reports looked-up values so a run can be checked by
	 * eye.
	 */
	static Logger logger = Logger.getLogger(TestEventManagerService.class);

	/**
	 * Parses the literal timestamps used for origin, save, start, end and phase times; parsing
	 * uses the JVM default time zone.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Injected through setEventManagerService before any test method runs; every method
	 * dereferences it without a null check.
	 */
	private EventManagerService eventManagerService;

	/**
	 * Stores MagType "M", reads it back by id and logs its description, then stores "Ms"; later
	 * builders resolve these two ids through the service.
	 */
	public void addMagType() {
		MagType mt = new MagType();
		mt.setId("M");
		mt.setDescription("M");
		eventManagerService.updateMagType(mt);

		mt = eventManagerService.findMagTypeById("M");
		logger.info(mt.getDescription());

		mt = new MagType();
		mt.setId("Ms");
		mt.setDescription("Ms");
		eventManagerService.updateMagType(mt);

	}

	/**
	 * Returns an unsaved catalog filled with fixed location, quality and magnitude values under
	 * network code "GD"; the caller attaches the EventInfo, Mags and Phases.
	 */
	private Catalog buildCatalog1() throws Exception {
		Catalog cata1 = new CatalogI();

		cata1.setCataName("GD.20070112205011.11628.3889.51");
		cata1.setDepfixFlag(1);

		cata1.setDmin(-10.0f);
		cata1.setEpicId("30");
		cata1.setDepth(33.0f);
		cata1.setLat(38.89f);
		cata1.setLon(116.28f);
		cata1.setEqType("1");
		cata1.setEqName("1");
		cata1.setErh(10.0f);
		cata1.setErz(10.0f);
		cata1.setFeNum(1);

		cata1.setFeSname("North of China");

		cata1.setGapAzi(99.0f);

		cata1.setLocationSname("He Bei China");
		cata1.setLocPha(31);
		cata1.setLocProgram("Hypo2000");
		cata1.setLocStn(10);
		cata1.setM(5.0f);
		cata1.setModelName("ASPI91");
		cata1.setMSource("M");
		cata1.setNetCode("GD");
		cata1.setOperator("JDOE");
		cata1.setOriginTime(sdf.parse("2007-01-12 21:20:34"));
		cata1.setOriginTimeFrac(9000);
		cata1.setQcom("AAA");
		cata1.setQloc("BBB");
		cata1.setQnet("CCC");
		cata1.setRemark("dfetwfds");
		cata1.setRms(0.3f);
		cata1.setSaveTime(sdf.parse("2007-01-20 21:20:34"));
		cata1.setSequenName("2");
		cata1.setSourceId("fe");
		cata1.setSpmin(2.0f);
		cata1.setSumPha(40);
		cata1.setSumStn(21);
		return cata1;
	}

	/**
	 * Same values as buildCatalog1 except network code "HB", the matching catalog-name prefix and
	 * sequence name "1" instead of "2", so the two catalogs can be told apart under one event.
	 */
	private Catalog buildCatalog2() throws Exception {
		CatalogI cata2 = new CatalogI();

		cata2.setCataName("HB.20070112205011.11628.3889.51");
		cata2.setDepfixFlag(1);

		cata2.setDmin(-10.0f);
		cata2.setEpicId("30");
		cata2.setDepth(33.0f);
		cata2.setLat(38.89f);
		cata2.setLon(116.28f);
		cata2.setEqType("1");
		cata2.setEqName("1");
		cata2.setErh(10.0f);
		cata2.setErz(10.0f);
		cata2.setFeNum(1);

		cata2.setFeSname("North of China");

		cata2.setGapAzi(99.0f);

		cata2.setLocationSname("He Bei China");
		cata2.setLocPha(31);
		cata2.setLocProgram("Hypo2000");
		cata2.setLocStn(10);
		cata2.setM(5.0f);
		cata2.setModelName("ASPI91");
		cata2.setMSource("M");
		cata2.setNetCode("HB");
		cata2.setOperator("JDOE");
		cata2.setOriginTime(new Date(sdf.parse("2007-01-12 21:20:34").getTime()));
		cata2.setOriginTimeFrac(9000);
		cata2.setQcom("AAA");
		cata2.setQloc("BBB");
		cata2.setQnet("CCC");
		cata2.setRemark("dfetwfds");
		cata2.setRms(0.3f);
		cata2.setSaveTime(new Date(sdf.parse("2007-01-20 21:20:34").getTime()));
		cata2.setSequenName("1");
		cata2.setSourceId("fe");
		cata2.setSpmin(2.0f);
		cata2.setSumPha(40);
		cata2.setSumStn(21);

		return cata2;
	}

	/**
	 * The MagType comes from the service rather than a new object, so the Mag refers to the stored
	 * "M" row; if addMagType has not run, the lookup result is set as it is.
	 */
	public Mag buildMag1() {
		Mag mag1 = new MagI();
		mag1.setMagGap(20.0f);
		mag1.setMagStn(5);
		mag1.setMagVal(5.1f);

		MagType magtypeDic1 = eventManagerService.findMagTypeById("M");
		mag1.setMagType(magtypeDic1);

		mag1.setRemark("hehe");

		return mag1;
	}

	/**
	 * Identical to buildMag1 except that it refers to MagType "Ms", so one catalog can carry one
	 * magnitude of each type.
	 */
	public Mag buildMag2() {
		Mag mag2 = new MagI();
		mag2.setMagGap(20.0f);
		mag2.setMagStn(5);
		mag2.setMagVal(5.1f);

		MagType magtypeDic2 = eventManagerService.findMagTypeById("Ms");
		mag2.setMagType(magtypeDic2);

		mag2.setRemark("hehe");

		return mag2;
	}

	/**
	 * The station code is the only varying input; network "GD", location "00" and channel "BHZ"
	 * are fixed, so passing different stations gives phases on distinct channels.
	 */
	public Phase buildPhase1(String stn) throws Exception {
		Phase phase1 = new PhaseI();
		phase1.setChannelLocator(new ChannelLocator("GD",stn, "00", "BHZ"));

		phase1.setAmp(3453.0f);
		phase1.setAmpType("full");
		phase1.setAzimuth(91.0f);
		phase1.setClarity("I");
		phase1.setDistance(245f);

		phase1.setMagtypeDic(eventManagerService.findMagTypeById("Ms"));
		phase1.setMagVal(5.1f);

		phase1.setPeriod(0.5f);
		phase1.setPhaseName("LMZ");

		phase1.setPhaseTime(new Date(sdf.parse("2007-01-12 21:20:34").getTime()));
		phase1.setPhaseTimeFrac(20000);

		phase1.setRecType("V");
		phase1.setResi(0.5f);
		phase1.setSp(300f);
		phase1.setWeight(1);
		phase1.setWsign("C");
		return phase1;
	}

	/**
	 * Same field values as buildPhase1, including MagType "Ms"; the two differ only in the station
	 * code each caller passes.
	 */
	public Phase buildPhase2(String stn) throws Exception {
		Phase phase2 = new PhaseI();
		phase2.setChannelLocator(new ChannelLocator("GD",stn, "00", "BHZ"));

		phase2.setAmp(3453.0f);
		phase2.setAmpType("full");
		phase2.setAzimuth(91.0f);
		phase2.setClarity("I");
		phase2.setDistance(245f);

		phase2.setMagtypeDic(eventManagerService.findMagTypeById("Ms"));
		phase2.setMagVal(5.1f);

		phase2.setPeriod(0.5f);
		phase2.setPhaseName("LMZ");

		phase2.setPhaseTime(new Date(sdf.parse("2007-01-12 21:20:34").getTime()));
		phase2.setPhaseTimeFrac(20000);

		phase2.setRecType("V");
		phase2.setResi(0.5f);
		phase2.setSp(300f);
		phase2.setWeight(1);
		phase2.setWsign("C");
		return phase2;
	}

	public EventManagerService getEventManagerService() {
		return eventManagerService;
	}

	public void setEventManagerService(
			EventManagerService eventManagerService) {
		this.eventManagerService = eventManagerService;
	}

	/**
	 * Assumes a Mag with id 1 exists and walks Mag to Catalog to EventInfo to UniEventId, logging
	 * the catalog name and national event id along the way.
	 */
	public void testFindMagById() {
		MagI mag = eventManagerService.findMagIById(Long.valueOf(1));
		logger.info("mag= " + mag.getMagVal());

		logger.info("cata_id: " + mag.getCatalog().getCataName());
		logger.info("cata_id: "
				+ mag.getCatalog().getEventInfo().getUniEventId()
						.getNationEventId());
	}

	

	/**
	 * Builds one UniEventId with two EventInfo children, one per network, and persists the whole
	 * graph through a single addUniEventId call.
	 */
	public void testRegister() throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<EventInfo> events= new ArrayList<EventInfo>();
		UniEventId uniEventId= new UniEventId();
		// This national id is the key testRegisterAgain later uses to fetch the stored record.
		uniEventId.setNationEventId("CC.200701122050.0001");

		EventInfo event1 = new EventInfo();
		event1.setUniEventId(uniEventId);
		event1.setEventId("GD.200701122050.0001");
		event1.setStartTime(new Date(sdf.parse("2007-01-12 20:50:34")
				.getTime()));
		event1.setStartTimeFrac(9000);
		event1.setEndTime(new Date(sdf.parse("2007-01-12 21:20:34").getTime()));
		event1.setStartTimeFrac(0);
		Catalog cata1 = buildCatalog1();
		// Each child gets its back-reference to the parent (catalog to event, mag and phase to
		// catalog), and each parent gets the child collection, so both sides of every link are set
		// before saving.
		cata1.setEventInfo(event1);

		Mag mag1 = buildMag1();
		mag1.setCatalog(cata1);
		Mag mag2 = buildMag2();
		mag2.setCatalog(cata1);
		Set<Mag> mags = new java.util.HashSet<Mag>();
		mags.add(mag1);
		mags.add(mag2);
		cata1.setMags(mags);

		Phase phase1 = buildPhase1("SHT");
		phase1.setCatalog(cata1);

		Phase phase2 = buildPhase2("SHG");
		phase2.setCatalog(cata1);
		ArrayList<Phase> phs = new ArrayList<Phase>();
		phs.add(phase1);
		phs.add(phase2);
		cata1.setPhases(phs);

		List<Catalog> catas1= new ArrayList<Catalog>();
		catas1.add(cata1);
		event1.setCatalogs(catas1);
		events.add(event1);
		// The same events list is assigned again after event2 is added below, so by the time of
		// the save the UniEventId holds both events.
		uniEventId.setEventInfos(events);
		
		EventInfo event2 = new EventInfo();
		event2.setUniEventId(uniEventId);
		event2.setEventId("HB.200701122051.0001");
		event2.setStartTime(new Date(sdf.parse("2007-01-12 20:50:34")
				.getTime()));
		event2.setStartTimeFrac(8500);
		event2.setEndTime(new Date(sdf.parse("2007-01-12 21:21:34").getTime()));
		event2.setStartTimeFrac(0);
		// The second event gets the "HB" catalog and new Mag and Phase objects; it does not reuse
		// the first event's instances.
		Catalog cata2 = buildCatalog2();
		cata2.setEventInfo(event2);

		Mag mag3 = buildMag1();
		mag3.setCatalog(cata2);
		Mag mag4 = buildMag2();
		mag4.setCatalog(cata2);
		Set<Mag> mags2 = new java.util.HashSet<Mag>();
		mags2.add(mag3);
		mags2.add(mag4);
		cata2.setMags(mags2);
		

		Phase phase3 = buildPhase1("SHT");
		phase3.setCatalog(cata2);
		Phase phase4 = buildPhase2("SHG");
		phase4.setCatalog(cata2);
		List<Phase> phs2 = new ArrayList<Phase>();
		phs2.add(phase3);
		phs2.add(phase4);
		cata2.setPhases(phs2);

		List<Catalog> catas2= new ArrayList<Catalog>();
		catas2.add(cata2);
		event2.setCatalogs(catas2);
		
		events.add(event2);
		uniEventId.setEventInfos(events);
		
		eventManagerService.addUniEventId(uniEventId);
	}

	
	/**
	 * Requires that testRegister has already stored national id "CC.200701122050.0001". Adds a
	 * third EventInfo under network prefix "GX", with phases on stations "XXX" and "YYY", to the
	 * loaded record and saves it with updateUniEventId.
	 */
	public void testRegisterAgain() throws Exception {
		String uniId = "CC.200701122050.0001";
		UniEventId uniEventId = eventManagerService.findUniEventIdById(uniId);

		EventInfo event1 = new EventInfo();
		event1.setUniEventId(uniEventId);
		event1.setEventId("GX.200701122050.0001");
		event1.setStartTime(new Date(sdf.parse("2007-01-12 20:50:34")
				.getTime()));
		event1.setStartTimeFrac(9000);
		event1.setEndTime(new Date(sdf.parse("2007-01-12 21:20:34").getTime()));
		event1.setStartTimeFrac(0);
		Catalog cata1 = buildCatalog1();
		cata1.setEventInfo(event1);
		

		Mag mag1 = buildMag1();
		mag1.setCatalog(cata1);
		Mag mag2 = buildMag2();
		mag2.setCatalog(cata1);
		Set<Mag> mags = new java.util.HashSet<Mag>();
		mags.add(mag1);
		mags.add(mag2);
		cata1.setMags(mags);

		Phase phase1 = buildPhase1("XXX");
		phase1.setCatalog(cata1);

		Phase phase2 = buildPhase2("YYY");
		phase2.setCatalog(cata1);
		List<Phase> phs = new ArrayList<Phase>();
		phs.add(phase1);
		phs.add(phase2);
		cata1.setPhases(phs);

		List<Catalog> catas1 = new ArrayList<Catalog>();
		catas1.add(cata1);
		event1.setCatalogs(catas1);
	
		// Appends to the collection held by the loaded entity rather than replacing it, so the
		// events already registered stay attached when the update is written.
		uniEventId.getEventInfos().add(event1);
		eventManagerService.updateUniEventId(uniEventId);
	}

	/**
	 * Looks up Mag id 1 before removing it; the lookup result is not used.
	 */
	public void testRemoveMag() {

		eventManagerService.findMagIById(Long.valueOf(1));
		eventManagerService.removeMag(Long.valueOf(1));
	}

	/**
	 * Resolves the owning UniEventId of Mag id 1 and removes it by its national event id.
	 */
	public void testRemoveUniEventId() {
		MagI mag = eventManagerService.findMagIById(Long.valueOf(1));
		logger.info("mag= " + mag.getMagVal());

		UniEventId uniEventId = mag.getCatalog().getEventInfo()
				.getUniEventId();
		logger.info("uniEventId: " + uniEventId.getNationEventId());
		eventManagerService.removeUniEventId(uniEventId.getNationEventId());
	}

	/**
	 * Loads Mag id 1, changes only its remark and writes it back through updateMag.
	 */
	public void testUpdateMag() {
		MagI mag = eventManagerService.findMagIById(Long.valueOf(1));

		mag.setRemark("hello");
		eventManagerService.updateMag(mag);
	}

	/**
	 * Round trip of the XML mapping: looks up UniEventId "1", writes it to a file, reads that file
	 * back into a new object, then writes the result to a second file so the two outputs can be
	 * compared.
	 */
	public void testUniEventId() throws Exception {
		UniEventId uniEventId = eventManagerService.findUniEventIdById("1");
		FileOutputStream fos = new FileOutputStream("/tmp/uniEventId.xml");
		EntityXmlUtils.write(fos, uniEventId, UniEventId.class);
		fos.close();

		FileInputStream fis = new FileInputStream("/tmp/uniEventId.xml");
		uniEventId = (UniEventId) EntityXmlUtils.read(fis, UniEventId.class);
		fis.close();

		fos = new FileOutputStream("/tmp/uniEventId1.xml");
		EntityXmlUtils.write(fos, uniEventId, UniEventId.class);
		fos.close();

	}

	public static void main(String[] args) throws Exception {
		// The bean definition file is resolved against the working directory, and the service is
		// fetched by the bean name "eventManagerService".
		Resource res = new FileSystemResource("JOPENS-service-test.xml");
		XmlBeanFactory factory = new XmlBeanFactory(res);
		EventManagerService service = (EventManagerService) factory
				.getBean("eventManagerService");
		TestEventManagerService test = new TestEventManagerService();
		test.setEventManagerService(service);
		
		test.addMagType();
		
		test.testRegister();
		
		test.testRegisterAgain();
		
		test.testUniEventId();

	}

	

}
