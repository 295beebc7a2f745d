/*
 * Parses the network file under run into a TestNetworkCfg and reads its first listed station, then
 * feeds an unclosed XML fragment to check that the constructor reports it as
 * IllegalArgumentException.
 */
package cn.org.ralrivel.liss.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;

import org.junit.Test;

/** TestNetworkCfg on run/network.xml; a broken network file does not pass. */
public class TestNetworkCfgTest {
	@Test
	public void parsesTheNetworkFile() throws Exception {
		TestNetworkCfg t = new TestNetworkCfg(new FileInputStream("run/network.xml"));
		assertEquals("STA1", t.stationProfile.getStationList().get(0));
	}

	@Test(expected = IllegalArgumentException.class)
	public void brokenFileFails() {
		new TestNetworkCfg(new ByteArrayInputStream("<network><station sta=\"A\"".getBytes()));
	}
}
