/*
 * Checks that a fixed-column station line parses and that formatting it gives back exactly the
 * same text.
 */
package cn.org.ralrivel.seis.location.locsat;

import junit.framework.TestCase;

public class StationTest extends TestCase {
    private String staLine = "";

    private Station sta;

    /**
     * Constructor for StationTest.
     * @param name
     */
    public StationTest(String name) {
        super(name);
    }

    /*
     * @see TestCase#setUp()
     */
    protected void setUp() throws Exception {
        super.setUp();
        sta = new Station();
        // Columns: code "   EFI", a space, "-51.6753", a space, " -58.0637", a space and "  30.0",
        // matching the 6, 8, 9 and 6 widths that format writes.
        staLine = "   EFI -51.6753  -58.0637   30.0";
    }

    /*
     * @see TestCase#tearDown()
     */
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testParse(){
        sta.parse(staLine);
    }

    public void testFormat(){
        sta.parse(staLine);
        String a = sta.format();
        System.out.println(a);
        assertEquals(a,staLine);
    }


}
