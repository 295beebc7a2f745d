package cn.org.ralrivel.jopens.entity.seed;

import junit.framework.TestCase;

/**
 * Round-trip test for blockette 72: fixed-width codes, an arrival time, three 10-character
 * numbers, a phase name and the source looked up in the shared dictionary.
 */
public class TestBlockette072 extends TestCase {

	private Blockette072 blockette072 = null;
	private String source = "0720076ACSO   BHZ2005,114,09:47:08.4370~" +
			"1.2345E+021.0000E+003.5000E+00P~01US";
	/**
	 * The source field is looked up in this shared dictionary. It must hold the entry the string
	 * refers to before setUp parses it.
	 */
	private Abbreviation abbr = TestBlocketteSuite.abbr;

	public TestBlockette072(String name) {
		super(name);
	}

	protected void setUp() throws Exception {
		super.setUp();
		blockette072 = new Blockette072();
		Blockette sc = Blockette.parse(source, 0);
		// The same dictionary must be used to parse and to write, or the source field cannot
		// round-trip.
		blockette072.parse(sc, abbr);
	}

	protected void tearDown() throws Exception {
		blockette072 = null;
		super.tearDown();
	}

	/**
	 * Test method for 'cn.org.ralrivel.jopens.entity.seed.Blockette072.toBlockette()'
	 */
	public void testBlockette072() {
		String actual = blockette072.toBlockette();
		assertEquals("return value", source, actual);
	}
}
