/*
 * JUnit 3 test of the static time helpers on Blockette, using a fresh Blockette and a Timestamp of
 * the current time built in setUp.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.sql.Timestamp;
import java.util.Date;

import junit.framework.TestCase;

public class TestBlockette extends TestCase
{

	private Blockette blockette = null;
	private Timestamp date = null;
	
	public TestBlockette(String name)
	{
		super(name);
	}

	protected void setUp() throws Exception
	{
		super.setUp();
		blockette = new Blockette();
		date = new Timestamp((new Date()).getTime());
		blockette.getBlocketteLength();
	}

	protected void tearDown() throws Exception
	{
		blockette = null;
		date = null;
		super.tearDown();
	}

	/*
	 * Round-trips the current time through toSeedTime and toTimestamp.
	 */
	public void testToSeedTime()
	{
		// The first and third strings are compared, not the Timestamps, so any detail beyond what
		// toSeedTime writes does not affect the result.
		String str = Blockette.toSeedTime(date);
		date = Blockette.toTimestamp(str);
		String str1 = Blockette.toSeedTime(date);
		assertEquals("return value is same: ", str, str1);
		// SEED times may end after fewer than four fraction digits
		assertEquals(900000000, Blockette.toTimestamp("2005,114,10:04:19.9").getNanos());
	}

}
