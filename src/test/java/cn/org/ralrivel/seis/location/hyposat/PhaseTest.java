/*
 * Parses a sample fixed-width phase row and checks that formatting it gives back the same text;
 * the formatted text is also parsed again and printed.
 */
package cn.org.ralrivel.seis.location.hyposat;

import junit.framework.TestCase;

public class PhaseTest extends TestCase {
	String phaLine;
	Phase phase;

	public PhaseTest(String name) {
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		phaLine = "WRA   P        1996 06 29 00 41 44.7   0.300 331.5  20.0  11.1   1.00 TASD__  0.300         4.50";
		phase = new Phase();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testParse() {
		phase.parse(phaLine);
	}

	public void testFormat() {
		phase.parse(phaLine);
		String a = phase.format();
		System.out.println(a);
		phase.parse(a);
		System.out.println(phase.format());
		// Compares the first formatted text, not the reparsed one, with the sample row.
		assertEquals(a, phaLine);
	}

}
