/*
 * Round-trip test for Blockette054. setUp turns one fixed text record into a generic Blockette,
 * then passes it with the shared Abbreviation dictionary to Blockette054.parse. The single test
 * requires toBlockette to rebuild exactly the same string. JUnit 3 calls setUp before and tearDown
 * after the test method, so each run works on a freshly parsed object. The dictionary has to be
 * filled already, which happens through TestBlocketteSuite's static initializer when the abbr
 * field is read.
 */
package cn.org.ralrivel.jopens.entity.seed;

import junit.framework.TestCase;

public class TestBlockette054 extends TestCase {

	/**
	 * Assigned anew in setUp before each test and cleared in tearDown, so it is null outside a
	 * test run.
	 */
	private Blockette054 blockette054 = null;
	/**
	 * Fixture text compared character for character with the toBlockette output, so its widths,
	 * spacing and exponent form are part of the expected result. The leading 054 matches the
	 * blockette class. Values sit in 12-character columns where a positive value starts with a
	 * space and a negative one with its minus sign. That is why pairs such as
	 * 0.00000E+00-3.92333E-06 run together without a gap. Every pair here has 0.00000E+00 as its
	 * second value.
	 */
	private String source = "0543864D03003003016" +
			"0" +
			" 1.33538E-05 0.00000E+00-3.92333E-06 0.00000E+00-7.13148E-06 0.00000E+00-1.05914E-05 0.00000E+00-1.17240E-05 0.00000E+00-8.71451E-06 0.00000E+00-5.30604E-07 0.00000E+00" +
			" 1.04925E-05 0.00000E+00 2.18128E-05 0.00000E+00 2.85097E-05 0.00000E+00 2.57777E-05 0.00000E+00 1.27137E-05 0.00000E+00-9.37856E-06 0.00000E+00-3.53122E-05 0.00000E+00" +
			"-5.52841E-05 0.00000E+00-6.04437E-05 0.00000E+00-4.52785E-05 0.00000E+00-9.15771E-06 0.00000E+00 4.01788E-05 0.00000E+00 8.79112E-05 0.00000E+00 1.16734E-04 0.00000E+00" +
			" 1.11544E-04 0.00000E+00 6.60491E-05 0.00000E+00-1.31074E-05 0.00000E+00-1.06498E-04 0.00000E+00-1.84688E-04 0.00000E+00-2.16730E-04 0.00000E+00-1.82015E-04 0.00000E+00" +
			"-7.82947E-05 0.00000E+00 7.41256E-05 0.00000E+00 2.33553E-04 0.00000E+00 3.47351E-04 0.00000E+00 3.68176E-04 0.00000E+00 2.70714E-04 0.00000E+00 6.47544E-05 0.00000E+00" +
			"-2.01922E-04 0.00000E+00-4.52850E-04 0.00000E+00-6.02332E-04 0.00000E+00-5.82565E-04 0.00000E+00-3.69898E-04 0.00000E+00 4.78450E-07 0.00000E+00 4.36045E-04 0.00000E+00" +
			" 8.06979E-04 0.00000E+00 9.82688E-04 0.00000E+00 8.74068E-04 0.00000E+00 4.68642E-04 0.00000E+00-1.52813E-04 0.00000E+00-8.27507E-04 0.00000E+00-1.35015E-03 0.00000E+00" +
			"-1.53162E-03 0.00000E+00-1.26165E-03 0.00000E+00-5.55537E-04 0.00000E+00 4.32800E-04 0.00000E+00 1.43861E-03 0.00000E+00 2.15261E-03 0.00000E+00 2.31135E-03 0.00000E+00" +
			" 1.78540E-03 0.00000E+00 6.37340E-04 0.00000E+00-8.71405E-04 0.00000E+00-2.33405E-03 0.00000E+00-3.30322E-03 0.00000E+00-3.42106E-03 0.00000E+00-2.53860E-03 0.00000E+00" +
			"-7.86368E-04 0.00000E+00 1.43131E-03 0.00000E+00 3.52424E-03 0.00000E+00 4.86975E-03 0.00000E+00 4.99322E-03 0.00000E+00 3.72379E-03 0.00000E+00 1.27653E-03 0.00000E+00" +
			"-1.77043E-03 0.00000E+00-4.60787E-03 0.00000E+00-6.40827E-03 0.00000E+00-6.56448E-03 0.00000E+00-4.88659E-03 0.00000E+00-1.69532E-03 0.00000E+00 2.22470E-03 0.00000E+00" +
			" 5.81021E-03 0.00000E+00 8.00144E-03 0.00000E+00 8.04754E-03 0.00000E+00 5.74836E-03 0.00000E+00 1.55739E-03 0.00000E+00-3.49412E-03 0.00000E+00-8.04452E-03 0.00000E+00" +
			"-1.07631E-02 0.00000E+00-1.07308E-02 0.00000E+00-7.73217E-03 0.00000E+00-2.36986E-03 0.00000E+00 4.04402E-03 0.00000E+00 9.80446E-03 0.00000E+00 1.32627E-02 0.00000E+00" +
			" 1.32910E-02 0.00000E+00 9.63288E-03 0.00000E+00 3.03413E-03 0.00000E+00-4.89628E-03 0.00000E+00-1.20730E-02 0.00000E+00-1.64772E-02 0.00000E+00-1.67151E-02 0.00000E+00" +
			"-1.24380E-02 0.00000E+00-4.50192E-03 0.00000E+00 5.19124E-03 0.00000E+00 1.41460E-02 0.00000E+00 1.99111E-02 0.00000E+00 2.07398E-02 0.00000E+00 1.60974E-02 0.00000E+00" +
			" 6.87098E-03 0.00000E+00-4.78775E-03 0.00000E+00-1.59616E-02 0.00000E+00-2.36935E-02 0.00000E+00-2.57575E-02 0.00000E+00-2.12739E-02 0.00000E+00-1.10038E-02 0.00000E+00" +
			" 2.76538E-03 0.00000E+00 1.67307E-02 0.00000E+00 2.73641E-02 0.00000E+00 3.17906E-02 0.00000E+00 2.85378E-02 0.00000E+00 1.79618E-02 0.00000E+00 2.23831E-03 0.00000E+00" +
			"-1.50931E-02 0.00000E+00-2.99301E-02 0.00000E+00-3.85691E-02 0.00000E+00-3.85979E-02 0.00000E+00-2.95073E-02 0.00000E+00-1.28754E-02 0.00000E+00 7.92673E-03 0.00000E+00" +
			" 2.84415E-02 0.00000E+00 4.40846E-02 0.00000E+00 5.11449E-02 0.00000E+00 4.76023E-02 0.00000E+00 3.35861E-02 0.00000E+00 1.13818E-02 0.00000E+00-1.50078E-02 0.00000E+00" +
			"-4.06432E-02 0.00000E+00-6.05967E-02 0.00000E+00-7.08734E-02 0.00000E+00-6.91204E-02 0.00000E+00-5.49948E-02 0.00000E+00-3.01410E-02 0.00000E+00 2.18767E-03 0.00000E+00" +
			" 3.77665E-02 0.00000E+00 7.21514E-02 0.00000E+00 1.01396E-01 0.00000E+00 1.22607E-01 0.00000E+00 1.34259E-01 0.00000E+00 1.36240E-01 0.00000E+00 1.29658E-01 0.00000E+00" +
			" 1.16493E-01 0.00000E+00 9.91530E-02 0.00000E+00 8.00596E-02 0.00000E+00 6.13064E-02 0.00000E+00 4.44432E-02 0.00000E+00 3.03968E-02 0.00000E+00 1.95096E-02 0.00000E+00" +
			" 1.16563E-02 0.00000E+00 6.40390E-03 0.00000E+00 3.17439E-03 0.00000E+00 1.37444E-03 0.00000E+00 4.87772E-04 0.00000E+00 1.22702E-04 0.00000E+000000";
  
	/**
	 * Reading this static field forces TestBlocketteSuite to initialize, so its static block has
	 * already added the 030 to 034 entries to this shared instance before the copy is taken.
	 */
	private Abbreviation abbr = TestBlocketteSuite.abbr;
  
	/**
	 * Constructor for TestBlockette054.
	 * @param name
	 */
	public TestBlockette054(String name) {
		super(name);
	}

	/* (non-Javadoc)
	 * @see TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
		blockette054 = new Blockette054();
		// Two-stage parse: the generic Blockette built from the text is what the typed parse
		// consumes, and the typed parse here also needs the dictionary.
		Blockette sc = Blockette.parse(source, 0);
		blockette054.parse(sc, abbr);
	}

	/* (non-Javadoc)
	 * @see TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		// A JUnit 3 suite keeps its TestCase instances referenced after they run, so clearing the
		// field lets the parsed blockette and its values be collected.
		blockette054 = null;
		super.tearDown();
	}

	/**
	 * Test method for 'cn.org.ralrivel.jopens.entity.seed.Blockette054.toBlockette()'
	 */
	public void testBlockette054() {
		String actual = blockette054.toBlockette();
		System.out.println(actual);
		// Exact string equality, so any change in number formatting, padding or the leading digits
		// produced by toBlockette fails here; the printed output makes the difference easy to
		// spot.
		assertEquals("return value", source, actual);
	}
}
