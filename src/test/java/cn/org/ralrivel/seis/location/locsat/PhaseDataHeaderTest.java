/*
 * Parses a fixed header line, formats it, parses and formats that output again, and compares the
 * first formatted text with the original line.
 */
package cn.org.ralrivel.seis.location.locsat;

import junit.framework.TestCase;

public class PhaseDataHeaderTest extends TestCase {
    PhaseDataHeader phaseDataHeader;
    String phaLine ;

    /*
     * @see TestCase#setUp()
     */
    protected void setUp() throws Exception {
        super.setUp();
        // The space after day 18 is read as part of the three-character day field. The line has no
        // century column, so hiYear becomes 19.
        phaLine = "050518 0107 29.96   5.6962   93.3824   9.66   0.00 78";
        phaseDataHeader = new PhaseDataHeader();
    }

    /*
     * @see TestCase#tearDown()
     */
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Constructor for PhaseDataHeaderTest.
     * @param name
     */
    public PhaseDataHeaderTest(String name) {
        super(name);
    }

    public void testParse() {
        phaseDataHeader.parse(phaLine);
    }

    public void testFormat() {
        phaseDataHeader.parse(phaLine);
        String a = phaseDataHeader.format();
        System.out.println(a);
        phaseDataHeader.parse(a);
        System.out.println(phaseDataHeader.format());
        assertEquals(a,phaLine);
    }

}
