/*
 * JUnit 3 round-trip test for Blockette050. Unlike the text-only blockettes, its parse takes an
 * Abbreviation, here the static one shared through TestBlocketteSuite, and toBlockette must
 * rebuild the source exactly.
 */
package cn.org.ralrivel.jopens.entity.seed;

import junit.framework.TestCase;

/*
 * Test for Blockette050.
 */
public class TestBlockette050 extends TestCase
{

	private Blockette050 blockette050 = null;
	private String source = "0500111ACSO +40.231890-082.982030+0288.00006001Alum Creek State Park, Ohio, USA~0013210102000,135,00:00:00~~NUS";
	private Abbreviation abbr = TestBlocketteSuite.abbr;
	
	public TestBlockette050(String name)
	{
		super(name);
	}

	protected void setUp() throws Exception
	{
		super.setUp();
		blockette050 = new Blockette050();
		Blockette sc = Blockette.parse(source, 0);
		blockette050.parse(sc, abbr);
	}

	protected void tearDown() throws Exception
	{
		blockette050 = null;
		super.tearDown();
	}

	/*
	 * Test method for Blockette050.toBlockette()
	 */
	public void testBlockette050()
	{
		String actualReturn = blockette050.toBlockette();
		// Prints the rebuilt record so that a mismatch can be compared by eye with the source.
		System.out.println(actualReturn);
		assertEquals("return value", source, actualReturn);
	}
}
