/*
 * JUnit 3 round-trip test for Blockette011: the fixed record is parsed with Blockette.parse at
 * offset 0, loaded into a Blockette011 and written back with toBlockette, which must equal the
 * input.
 */
package cn.org.ralrivel.jopens.entity.seed;

import junit.framework.TestCase;

/*
 * Test for Blockette011.
 */
public class TestBlockette011 extends TestCase
{

	private Blockette011 blockette011 = null;
	/**
	 * Each entry is a station code padded with spaces to five characters, followed by a six-digit
	 * zero-filled number, so the round trip checks that the padding and the leading zeros survive.
	 */
	private String source = "0110472042ACSO 000003AHID 000028BLA  000044BOZ  000060BW06 000085CBKS 000101CBN  000117CMB  000133DUG  000139ELK  000155ERPA 000174EYMN 000183GOGA 000199HAWA 000215HLID 000231HWUT 000247JCT  000263JFWS 000288KSU1 000304LAO  000309LKWY 000318LRAL 000334LSCT 000359LTX  000371MCWV 000387MIAR 000403MNTX 000419MNV  000428MSO  000447NATX 000472NCB  000481NEW  000506NHSC 000522OXF  000547RSSD 000563SAO  000579SDCO 000585WCI  000610WDC  000627WUAZ 000633WVOR 000649WVT  000665"; 
	
	public TestBlockette011(String name)
	{
		super(name);
	}

	protected void setUp() throws Exception
	{
		super.setUp();
		blockette011 = new Blockette011();
		Blockette sc = Blockette.parse(source, 0);
		blockette011.parse(sc);
	}

	protected void tearDown() throws Exception
	{
		blockette011 = null;
		super.tearDown();
	}

	/*
	 * Test method for Blockette011.toBlockette()
	 */
	public void testBlockette011()
	{
		String actualReturn = blockette011.toBlockette();
		assertEquals("return value", source, actualReturn);
	}
}
