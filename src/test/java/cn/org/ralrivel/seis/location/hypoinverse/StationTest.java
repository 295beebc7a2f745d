/*
 * Checks that Station parses a fixed-column hypoinverse line and formats it back to the identical
 * text.
 */
package cn.org.ralrivel.seis.location.hypoinverse;

import junit.framework.TestCase;

public class StationTest extends TestCase {
	private String staLine = "";
	private Station sta;
	public StationTest(String name) {
		super(name);
		
	}

	protected void setUp() throws Exception {
		super.setUp();
		this.sta = new Station();
		staLine = "BBN   NC  EHZ  36 30.6000 121  4.5300  4120.2   B 0.00  0.00  0.00  0.00 3  0.0001VHZ";
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testParse() {
		sta.parse(staLine);
	}

	public void testFormat() {
		sta.parse(staLine);
		String a = sta.format();
		System.out.println(a);
	
		// Passes only if every column, including padding and number widths, comes back unchanged.
		assertEquals(a, staLine);
	}

}
