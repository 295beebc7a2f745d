/*
 * Sample SEED ASCII blockettes, one constant per type, where the digits in each name match the
 * 3-digit type that opens the string. Each string goes on with a 4-digit total length and then the
 * fixed-width and '~'-ended fields the fromString methods read.
 */
package edu.valrotra.seedutils;

/** SEED ASCII blockettes that the Blockette test mains parse and write back. */
public class TestData {
    /**
     * Times are written as year,day,hh:mm:ss.ffff and each ends with '~'.
     */
    public static final String test_b010a =
        "010010002.4122000,001,00:00:00.0000~2030,001,00:00:00.0000~2026,346,00:00:00.0000~LOCAL~TEST VOLUME~";
    /**
     * Length check: 3 type, 4 length, and 3, 5 and 6 characters of fields make 21, matching 0021.
     */
    public static final String test_b011a =
        "0110021001TST  000003";
    public static final String test_b032a =
        "032004101Test Author~2000~Test Publisher~";
    public static final String test_b033a =
        "0330054007(GSN) Global Seismograph Network (IRIS/IDA)~";
    public static final String test_b034a =
        "0340044001M/S~Velocity in Meters Per Second~";
    public static final String test_b050a =
        "0500093TST   39.900000 116.400000   50.00001000Test Site~0073210102000,001,00:00:00.0000~~NXX";
    /**
     * Shares every character after the type with test_b059a.
     */
    public static final String test_b051a =
        "05100412000,001,00:00:00.0000~~0003000000";
    public static final String test_b052a =
        "052012700BHZ0000002~001003 39.900000 116.400000   50.0  0.0  0.0-90.00002122.0000E+010.0000E+000000CG~2000,001,00:00:00.0000~~N";
    /**
     * The numbers are 12 characters wide, the width %12.5E gives.
     */
    public static final String test_b054c =
        "0540096D020020030003 2.50000E-01 0.00000E+00 5.00000E-01 0.00000E+00 2.50000E-01 0.00000E+000000";
    public static final String test_b055a =
        "0550139030010020002 1.00000E-01 1.00000E+00 0.00000E+00 0.00000E+00 0.00000E+00 1.00000E+00 1.00000E+00 0.00000E+00 0.00000E+00 0.00000E+00";
    public static final String test_b057a =
        "0570051022.0000E+020001000000 1.0000E-02 1.0000E-02";
    /**
     * Length check: 3 + 4 + 2 + 12 + 12 + 2 = 35, matching 0035.
     */
    public static final String test_b058a =
        "058003501 1.50000E+03 1.00000E+0000";
    public static final String test_b059a =
        "05900412000,001,00:00:00.0000~~0003000000";
    public static final String test_b061a =
        "061007103Test FIR~A0020030003 2.5000000E-01 5.0000000E-01 2.5000000E-01";
    public static final String test_b070a =
        "0700054P2000,001,00:00:00.0000~2030,001,00:00:00.0000~";
    public static final String test_b071a =
        "07100912000,001,00:00:00.0000~01 39.900000 116.400000  10.0001 4.50ML~020510001Test Region~";
    public static final String test_b072a =
        "0720076TST  00BHZ2000,001,00:00:00.0000~1.0000E+031.0000E+001.0000E+01P~02XX";
    public static final String test_b073a =
        "07300520001TST  00BHZ2000,001,00:00:00.0000~00000101";
    public static final String test_b074a =
        "0740084TST  00BHZ2000,001,00:00:00.0000~000001012030,001,00:00:00.0000~00000201000XX";
}
