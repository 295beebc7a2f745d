/*
 * JUnit 3 round-trip test for Blockette033: a fixed record is parsed and loaded, then rebuilt by
 * toBlockette, which must equal the source.
 */
package cn.org.ralrivel.jopens.entity.seed;

import junit.framework.TestCase;

/*
 * Test for Blockette033.
 */
public class TestBlockette033 extends TestCase
{

	private Blockette033 blockette033 = null;
	/**
	 * Its single text field holds parentheses, a hyphen and spaces before the closing '~'.
	 */
	private String source = "0330029002Guralp CMG-3 (vel)~";
	
	public TestBlockette033(String name)
	{
		super(name);
	}

	protected void setUp() throws Exception
	{
		super.setUp();
		blockette033 = new Blockette033();
		Blockette sc = Blockette.parse(source, 0);
		blockette033.parse(sc);
	}

	protected void tearDown() throws Exception
	{
		blockette033 = null;
		super.tearDown();
	}

	/*
	 * Test method for Blockette033.toBlockette()
	 */
	public void testBlockette033()
	{
		String actualReturn = blockette033.toBlockette();
		assertEquals("return value", source, actualReturn);
	}
}
