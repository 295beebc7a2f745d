/*
 * Reads a control file from a fixed absolute path and writes it back into the temporary directory,
 * so both tests fail when that file is absent or malformed; nothing is asserted beyond the absence
 * of exceptions.
 */
package cn.org.ralrivel.seis.location.locsat;

import java.io.File;

import junit.framework.TestCase;

public class LocsatControlTest extends TestCase {
	LocsatControl lc;
	String phaLine;
	Phase phase;

	public LocsatControlTest(String name) {
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		lc = new LocsatControl();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testParse() throws Exception {
		lc.parse(new File("/usr/local/jopens/msdp/work/locsat-ctl"));
	}

	public void testSave() throws Exception {
		lc.parse(new File("/usr/local/jopens/msdp/work/locsat-ctl"));
		lc.save(new File("/tmp/locsat-ctl"));
	}
}
