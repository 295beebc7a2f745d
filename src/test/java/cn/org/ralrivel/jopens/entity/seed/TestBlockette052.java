/*
 * JUnit 3 round-trip test for Blockette052. The record is parsed with the shared Abbreviation from
 * TestBlocketteSuite and rebuilt with toBlockette, which must match the source.
 */
package cn.org.ralrivel.jopens.entity.seed;

import junit.framework.TestCase;

/*
 * Test for Blockette052.
 */
public class TestBlockette052 extends TestCase
{

	private Blockette052 blockette052 = null;
	/**
	 * Mixes blank-padded codes, signed fixed-point coordinates and exponent-form numbers, so the
	 * round trip checks that each numeric format is written back with the same width and sign.
	 */
	private String source = "0520120  BHE    002~001002+40.231890-082.982030+0288.0000.0090.0+00.00001124.0000E+011.0000E-060000~2000,192,00:00:00~~N";
	private Abbreviation abbr = TestBlocketteSuite.abbr;
	
	public TestBlockette052(String name)
	{
		super(name);
	}

	protected void setUp() throws Exception
	{
		super.setUp();
		blockette052 = new Blockette052();
		Blockette sc = Blockette.parse(source, 0);
		blockette052.parse(sc, abbr);
	}

	protected void tearDown() throws Exception
	{
		blockette052 = null;
		super.tearDown();
	}

	/*
	 * Test method for Blockette052.toBlockette()
	 */
	public void testBlockette052()
	{
		String actualReturn = blockette052.toBlockette();
		System.out.println(actualReturn);
		assertEquals("return value", source, actualReturn);
	}
}
