/*
 * JUnit 3 round-trip test for Blockette053: the fixed record is parsed with the shared
 * Abbreviation, rebuilt by toBlockette, printed, and compared with the source.
 */
package cn.org.ralrivel.jopens.entity.seed;

import junit.framework.TestCase;

/*
 * Test for Blockette053.
 */
public class TestBlockette053 extends TestCase
{

	private Blockette053 blockette053 = null;
	/**
	 * Numbers are in exponent form with a leading space for positive values and a minus sign
	 * otherwise, e.g. ' 0.00000E+00' and '-9.45600E+02'. The test therefore checks that signs,
	 * five-digit mantissas and exponents come back unchanged.
	 */
	private String source = "0530382A01001002 3.10172E+02 1.00000E+00003 0.00000E+00 0.00000E+00 0.00000E+00 0.00000E+00 0.00000E+00 0.00000E+00 0.00000E+00 0.00000E+00-9.45600E+02 0.00000E+00 0.00000E+00 0.00000E+00004-4.44200E-02 4.44200E-02 0.00000E+00 0.00000E+00-4.44200E-02-4.44200E-02 0.00000E+00 0.00000E+00-5.05800E+02 1.93500E+02 0.00000E+00 0.00000E+00-5.05800E+02-1.93500E+02 0.00000E+00 0.00000E+00";
	private Abbreviation abbr = TestBlocketteSuite.abbr;
	
	public TestBlockette053(String name)
	{
		super(name);
	}

	protected void setUp() throws Exception
	{
		super.setUp();
		blockette053 = new Blockette053();
		Blockette sc = Blockette.parse(source, 0);
		blockette053.parse(sc, abbr);
	}

	protected void tearDown() throws Exception
	{
		blockette053 = null;
		super.tearDown();
	}

	/*
	 * Test method for Blockette053.toBlockette()
	 */
	public void testBlockette053()
	{
		String actualReturn = blockette053.toBlockette();
		System.out.println(actualReturn);
		assertEquals("return value", source, actualReturn);
	}
}
