/*
 * Parses a sample line, formats it, and checks that the output equals the input exactly. The
 * output is then parsed again on the same object, which relies on parse resetting its cursor.
 */
package cn.org.ralrivel.seis.location.hypoinverse;

import junit.framework.TestCase;

public class PhaseTest extends TestCase {

	String phaLine;
	Phase phase;
	
	public PhaseTest(String name) {
		super(name);
	}

	/*
	 * @see TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
		phaLine = "SZS  NX  BHN    4200803120058 8402   0  0 8402 S 0 727      0 0  0   0   02305 1000  0    0353  0  0   0   0W  ";
		phase = new Phase();
	}

	/*
	 * @see TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testParse() {
		// Passes when parsing completes without throwing.
		phase.parse(phaLine);
	}


	public void testFormat() {
		phase.parse(phaLine);
		String a = phase.format();
		System.out.println(a);
		// Parses the formatted text again so that it too must read back without throwing.
		phase.parse(a);
		System.out.println(phase.format());
		assertEquals(a,phaLine);
	}
}
