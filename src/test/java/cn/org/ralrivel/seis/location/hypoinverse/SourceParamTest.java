/*
 * JUnit tests feed one fixed-width sample record to SourceParam.parse and format; setUp builds a
 * fresh parser before each test, and a test passes unless parsing or formatting throws, since the
 * formatted text is only printed.
 */
package cn.org.ralrivel.seis.location.hypoinverse;

import junit.framework.TestCase;

public class SourceParamTest extends TestCase {
	String line;

	SourceParam source;

	public SourceParamTest(String name) {
		super(name);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Fields are cut at fixed widths in order, so shifting one column misaligns every later
		// field.
		line="199806262007417837 3498118 4882  680  0 28 66  2  1134965  7120620  43  0     21    0  41  64178  00  00  0  0MAM WW  189 L426 80   0 00  51057145   0  00   0  002 NC01";
		source=new SourceParam();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Test method for
	 * {@link cn.org.ralrivel.seis.location.hypoinverse.SourceParam#parse(java.lang.String)}.
	 */
	public void testParse() {		
		source.parse(line);
	}
	public void testFormat(){
		source.parse(line);
		String a = source.format();
		System.out.println(a);
	}

}
