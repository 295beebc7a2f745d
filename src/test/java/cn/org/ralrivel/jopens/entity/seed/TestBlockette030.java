/*
 * Round-trips a blockette 030 record: setUp parses the source text into a generic Blockette and
 * then into a Blockette030, and the test expects toBlockette() to rebuild the same text character
 * for character.
 */
package cn.org.ralrivel.jopens.entity.seed;

import junit.framework.TestCase;

/*
 * Test for Blockette030.
 */
public class TestBlockette030 extends TestCase
{

	private Blockette030 blockette030 = null;
	/**
	 * Description, lookup code 0001, family 050 and six '~'-terminated decoder keys.
	 */
	private String source = "0300233Steim1 Integer Compression Format~000105006" +
			"F1 P4 W4 D0-31 C2 R1 P8 W4 D0-31 C2~P0 W4 N15 S2,0,1~T0 X N0 W4 D0-31 C2~" +
			"T1 N0 W1 D0-7 C2 N1 W1 D0-7 C2 N2 W1 D0-7 C2 N3 W1 D0-7 C2~" +
			"T2 N0 W2 D0-15 C2 N1 W2 D0-15 C2~T3 N0 W4 D0-31 C2~";

	public TestBlockette030(String name)
	{
		super(name);
	}

	protected void setUp() throws Exception
	{
		super.setUp();
		blockette030 = new Blockette030();
		Blockette sc = Blockette.parse(source, 0);
		blockette030.parse(sc);
	}

	protected void tearDown() throws Exception
	{
		blockette030 = null;
		super.tearDown();
	}

	/*
	 * Test method for Blockette030.toBlockette()
	 */
	public void testBlockette030()
	{
		String actualReturn = blockette030.toBlockette();
		// Any change to a field, its padding or a '~' terminator between parsing and rebuilding
		// makes the two strings differ.
		assertEquals("return value", source, actualReturn);
	}
}
