/*
 * Parses a phase line, formats it, parses that output again and prints it, then compares the first
 * formatted text with the original line character by character.
 */
package cn.org.ralrivel.seis.location.locsat;

import junit.framework.TestCase;

public class PhaseTest extends TestCase {
    Phase phase;
    String phaLine ;
    /**
     * Constructor for PhaseTest.
     * @param name
     */
    public PhaseTest(String name) {
        super(name);
    }

    /*
     * @see TestCase#setUp()
     */
    protected void setUp() throws Exception {
        super.setUp();
        // The spacing must be kept exactly, since the comparison with the formatted text is
        // character by character.
        phaLine = "      15 ANTO   P        t    d       632.854   1.000";
        phase = new Phase();
    }

    /*
     * @see TestCase#tearDown()
     */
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
        assertEquals(a,phaLine);
    }

}
