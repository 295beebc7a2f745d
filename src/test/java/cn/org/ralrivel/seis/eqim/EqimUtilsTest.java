/*
 * Builds a minimal location message with one network holding one station, a catalog and one phase,
 * and writes it into memory. It then parses the same bytes twice: back into the object model, and
 * with XmlLocation, which must see one station and one phase.
 */
package cn.org.ralrivel.seis.eqim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import cn.org.ralrivel.seis.config.XmlLocation;

import org.junit.Test;

/** EQIM location XML written and read back through the Castor mapping, and read by XmlLocation. */
public class EqimUtilsTest {
	@Test
	public void writeAndReadBack() throws Exception {
		// Network, Station, Catalog and Phase here resolve to this package's classes, not to the
		// same-named classes elsewhere in the project.
		EqimLocation e = new EqimLocation();
		Network n = new Network();
		n.setCode("SC");
		// A non-ASCII name checks that its characters survive the write and the read.
		n.setCname("四川测震台网");
		Station s = new Station();
		s.setCode("CHA");
		n.setStation(new Station[] { s });
		e.setNetwork(n);
		Catalog c = new Catalog();
		c.setLat(30.5);
		c.setOtime("20080512142804.000");
		c.setSaveTime("20080512143000.000");
		e.setCatalog(c);
		Phase p = new Phase();
		p.setPhaseName("Pg");
		p.setPhaseTime("20080512142810.500");
		e.setPhase(new Phase[] { p });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(EqimUtils.writeEqimLocation(out, e));
		EqimLocation r = EqimUtils.readEqimLocation(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("四川测震台网", r.getNetwork().getCname());
		assertEquals("CHA", r.getNetwork().getStation()[0].getCode());
		assertEquals(30.5, r.getCatalog().getLat(), 0);
		assertEquals("Pg", r.getPhase()[0].getPhaseName());
		XmlLocation xl = new XmlLocation();
		assertTrue(xl.parseLocation(new ByteArrayInputStream(out.toByteArray())));
		assertEquals(1, xl.getStations().size());
		assertEquals(1, xl.getPhases().size());
	}
}
