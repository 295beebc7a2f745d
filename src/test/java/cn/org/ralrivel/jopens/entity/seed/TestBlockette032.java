/*
 * JUnit 3 round-trip test for Blockette032: the record is parsed with Blockette.parse, loaded into
 * Blockette032, and toBlockette must rebuild it character for character.
 */
package cn.org.ralrivel.jopens.entity.seed;

import junit.framework.TestCase;

/*
 * Test for Blockette032.
 */
public class TestBlockette032 extends TestCase
{

	private Blockette032 blockette032 = null;
	/**
	 * Three '~'-terminated text fields, one of them containing a comma, follow the fixed-width
	 * prefix.
	 */
	private String source = "032005801NEIC Scientifice Alert~Near Real Time~USGS, NEIC~";
	
	public TestBlockette032(String name)
	{
		super(name);
	}

	protected void setUp() throws Exception
	{
		super.setUp();
		blockette032 = new Blockette032();
		Blockette sc = Blockette.parse(source, 0);
		blockette032.parse(sc);
	}

	protected void tearDown() throws Exception
	{
		blockette032 = null;
		super.tearDown();
	}

	/*
	 * Test method for Blockette032.toBlockette()
	 */
	public void testBlockette032()
	{
		String actualReturn = blockette032.toBlockette();
		assertEquals("return value", source, actualReturn);
	}
}
