/*
 * Checks that a sample station line parses without error through HyposatStation and that
 * formatting the parsed station returns exactly the original line.
 */
package cn.org.ralrivel.seis.location.hyposat;

import junit.framework.TestCase;

public class StationTest extends TestCase {
	private String staLine = "";
	private HyposatStation sta;
	public StationTest(String name) {
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		sta = new HyposatStation();
		staLine = "ABM   1946 1.6S 472154.0E 1843.0Ambohimiarambe";
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testParse() {
		// Passes when parsing throws nothing; no field is checked.
		sta.parse(staLine);
	}

	public void testFormat() {
		sta.parse(staLine);
		String a = sta.format();
		System.out.println(a);
		assertEquals(a, staLine);
	}

}
