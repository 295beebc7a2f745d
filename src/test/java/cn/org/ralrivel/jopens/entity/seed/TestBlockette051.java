/*
 * JUnit 3 round-trip test for Blockette051 that parses the fixed record with the Abbreviation
 * shared through TestBlocketteSuite and expects toBlockette to return the same string.
 */
package cn.org.ralrivel.jopens.entity.seed;

import junit.framework.TestCase;

/*
 * Test for Blockette051.
 */
public class TestBlockette051 extends TestCase
{

	private Blockette051 blockette051 = null;
	/**
	 * An empty field appears as '~~', so the round trip requires an empty value to be written back
	 * as an empty field.
	 */
	private String source = "05100362000,135,00:00:00~~0001000000";
	private Abbreviation abbr = TestBlocketteSuite.abbr;
	
	public TestBlockette051(String name)
	{
		super(name);
	}

	protected void setUp() throws Exception
	{
		super.setUp();
		blockette051 = new Blockette051();
		Blockette sc = Blockette.parse(source, 0);
		blockette051.parse(sc, abbr);
	}

	protected void tearDown() throws Exception
	{
		blockette051 = null;
		super.tearDown();
	}

	/*
	 * Test method for Blockette051.toBlockette()
	 */
	public void testBlockette051()
	{
		String actualReturn = blockette051.toBlockette();
		System.out.println(actualReturn);
		assertEquals("return value", source, actualReturn);
	}
}
