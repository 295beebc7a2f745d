/*
 * Round-trip test for Blockette061. setUp parses the fixed text into a generic Blockette, then
 * into Blockette061 with the shared Abbreviation. The test requires toBlockette to produce the
 * same string character for character. The dictionary is the static instance filled by
 * TestBlocketteSuite, so that class initializes the first time this test reads it.
 */
package cn.org.ralrivel.jopens.entity.seed;

import junit.framework.TestCase;

public class TestBlockette061 extends TestCase {

	private Blockette061 blockette061 = null;
	/**
	 * Pieces are joined at compile time into one string, so where a piece boundary falls has no
	 * effect. One value is even split as 1 and .2713690E-05 across two pieces. Each value fills a
	 * 14-character column, for example " 1.3353810E-05", with a minus sign taking the leading
	 * space. So the values here are single numbers rather than the pairs used in the 054 fixture,
	 * and toBlockette must keep the same 7-digit mantissa.
	 */
	private String source = "0611154" +
			"03" +
			"Q" +
			"41" +
			"20XDECI5X2~" +
			"C" +
			"001" +
			"00" +
			"100" +
			"80" +
			" 1.3353810E-05-3.9233332E-06-7.1314748E-06-1.0591360E-05-1.1723990E-05-8.7145099E-06-5.3060398E-07 1.0492500E-05 2.1812821E-05 2.8509739E-05 2.5777659E-05 1" +
			".2713690E-05-9.3785602E-06-3.5312220E-05-5.5284079E-05-6.0443650E-05-4.5278510E-05-9.1577131E-06 4.0178849E-05 8.7911183E-05 1.1673370E-04 1.1154430E-04" +
			" 6.6049113E-05-1.3107360E-05-1.0649810E-04-1.8468811E-04-2.1672960E-04-1.8201509E-04-7.8294739E-05 7.4125579E-05 2.3355300E-04 3.4735090E-04 3.6817609E-04" +
			" 2.7071431E-04 6.4754437E-05-2.0192240E-04-4.5284981E-04-6.0233212E-04-5.8256532E-04-3.6989839E-04 4.7844998E-07 4.3604500E-04 8.0697931E-04 9.8268758E-04" +
			" 8.7406801E-04 4.6864210E-04-1.5281291E-04-8.2750752E-04-1.3501541E-03-1.5316220E-03-1.2616520E-03-5.5553718E-04 4.3280030E-04 1.4386110E-03 2.1526089E-03" +
			" 2.3113510E-03 1.7854000E-03 6.3733978E-04-8.7140471E-04-2.3340490E-03-3.3032200E-03-3.4210549E-03-2.5385991E-03-7.8636798E-04 1.4313071E-03 3.5242371E-03" +
			" 4.8697540E-03 4.9932180E-03 3.7237881E-03 1.2765310E-03-1.7704320E-03-4.6078661E-03-6.4082658E-03-6.5644821E-03-4.8865890E-03-1.6953170E-03 2.2247031E-03" +
			" 5.8102128E-03 8.0014393E-03 8.0475444E-03";
  
	/**
	 * Shared dictionary from TestBlocketteSuite, needed by Blockette061.parse.
	 */
	private Abbreviation abbr = TestBlocketteSuite.abbr;
  
	/**
	 * Constructor for TestBlockette061.
	 * @param name
	 */
	public TestBlockette061(String name) {
		super(name);
	}
  
	/* (non-Javadoc)
	 * @see TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
		blockette061 = new Blockette061();
		Blockette sc = Blockette.parse(source, 0);
		blockette061.parse(sc, abbr);
	}
  
	/* (non-Javadoc)
	 * @see TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		blockette061 = null;
		super.tearDown();
	}
  
	/**
	 * Test method for 'cn.org.ralrivel.jopens.entity.seed.Blockette061.toBlockette()'
	 */
	public void testBlockette061() {
		String actual = blockette061.toBlockette();
		System.out.println(actual);
		// Whole-string equality, so any change in column width or rounding of the values fails the
		// test.
		assertEquals("return value", source, actual);
	}

}
