/*
 * JUnit 3 round-trip test for Blockette031 that parses a fixed record, loads it and requires
 * toBlockette to reproduce the same text.
 */
package cn.org.ralrivel.jopens.entity.seed;

import junit.framework.TestCase;

/*
 * Test for Blockette031.
 */
public class TestBlockette031 extends TestCase
{

	private Blockette031 blockette031 = null;
	/**
	 * The text field contains spaces and ends at '~', so the round trip shows that spaces inside
	 * it are kept.
	 */
	private String source = "03100590001SIntrinsic Quanterra UltraShear timing error~000";
	
	public TestBlockette031(String name)
	{
		super(name);
	}

	protected void setUp() throws Exception
	{
		super.setUp();
		blockette031 = new Blockette031();
		Blockette sc = Blockette.parse(source, 0);
		blockette031.parse(sc);
	}

	protected void tearDown() throws Exception
	{
		blockette031 = null;
		super.tearDown();
	}

	/*
	 * Test method for Blockette031.toBlockette()
	 */
	public void testBlockette031()
	{
		String actualReturn = blockette031.toBlockette();
		assertEquals("return value", source, actualReturn);
	}
}
