/*
 * JUnit 3 round-trip test for Blockette012: a fixed record is parsed, loaded and rebuilt with
 * toBlockette, and the output must match the input exactly.
 */
package cn.org.ralrivel.jopens.entity.seed;

import junit.framework.TestCase;

/*
 * Test for Blockette012.
 */
public class TestBlockette012 extends TestCase
{

	private Blockette012 blockette012 = null;
	/**
	 * Holds two SEED times, each closed by '~', between fixed-width digit fields.
	 */
	private String source = "012006300012005,114,09:39:50.8780~2005,114,10:04:19.9990~000682";
	
	public TestBlockette012(String name)
	{
		super(name);
	}

	protected void setUp() throws Exception
	{
		super.setUp();
		blockette012 = new Blockette012();
		Blockette sc = Blockette.parse(source, 0);
		blockette012.parse(sc);
	}

	protected void tearDown() throws Exception
	{
		blockette012 = null;
		super.tearDown();
	}

	/*
	 * Test method for Blockette012.toBlockette()
	 */
	public void testBlockette012()
	{
		String actualReturn = blockette012.toBlockette();
		assertEquals("return value", source, actualReturn);
	}
}
