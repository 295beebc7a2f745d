/*
 * JUnit 3 round-trip test for Blockette034, checking that parsing and then toBlockette return the
 * fixed record unchanged.
 */
package cn.org.ralrivel.jopens.entity.seed;

import junit.framework.TestCase;

/*
 * Test for Blockette034.
 */
public class TestBlockette034 extends TestCase
{

	private Blockette034 blockette034 = null;
	/**
	 * Two '~'-terminated text fields: the first is upper case and the second is mixed case with a
	 * space, so case must be preserved.
	 */
	private String source = "0340032003COUNTS~Digital Counts~";
	
	public TestBlockette034(String name)
	{
		super(name);
	}

	protected void setUp() throws Exception
	{
		super.setUp();
		blockette034 = new Blockette034();
		Blockette sc = Blockette.parse(source, 0);
		blockette034.parse(sc);
	}

	protected void tearDown() throws Exception
	{
		blockette034 = null;
		super.tearDown();
	}

	/*
	 * Test method for Blockette034.toBlockette()
	 */
	public void testBlockette034()
	{
		String actualReturn = blockette034.toBlockette();
		assertEquals("return value", source, actualReturn);
	}
}
