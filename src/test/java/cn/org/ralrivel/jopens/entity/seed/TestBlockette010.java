/*
 * JUnit 3 round-trip test: setUp splits a fixed blockette 010 record with Blockette.parse from
 * offset 0 and loads a Blockette010 from the result. The test then expects toBlockette to give
 * back the input text unchanged.
 */
package cn.org.ralrivel.jopens.entity.seed;

import junit.framework.TestCase;

/*
 * Test for Blockette010.
 */
public class TestBlockette010 extends TestCase
{

	private Blockette010 blockette010 = null;
	private String source = "010012602.3122005,114,09:39:50.8780~2005,114,10:04:19.9990~2005,203,08:04:00.0000~POND_IRIS_DMC~POND.20050424_093216.3.spyder~";
	
	public TestBlockette010(String name)
	{
		super(name);
	}

	protected void setUp() throws Exception
	{
		super.setUp();
		blockette010 = new Blockette010();
		Blockette sc = Blockette.parse(source, 0);
		blockette010.parse(sc);
	}

	protected void tearDown() throws Exception
	{
		blockette010 = null;
		super.tearDown();
	}

	/*
	 * Test method for Blockette010.toBlockette()
	 */
	public void testBlockette010()
	{
		String actualReturn = blockette010.toBlockette();
		// Runs after toBlockette, so only the string built before this call is compared.
		blockette010.fixupBlocketteLength();
		assertEquals("return value", source, actualReturn);
	}
}
