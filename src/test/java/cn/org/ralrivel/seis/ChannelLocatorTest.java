/*
 * Checks that parsed and constructed ChannelLocators work as the same Hashtable key, and checks
 * their text form, ordering and rejection.
 */
package cn.org.ralrivel.seis;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;

public class ChannelLocatorTest {

	@Test
	public void parsedLocatorIsTheSameHashtableKey() {
		Hashtable<ChannelLocator, String> h = new Hashtable<ChannelLocator, String>();
		h.put(new ChannelLocator("NN", "STN", "", "BHZ"), "z");
		ChannelLocator cl = ChannelLocator.parse("NN/STN//BHZ");
		assertEquals("z", h.get(cl));
		assertEquals("NN/STN//BHZ", cl.copy().toString());
		// The empty location sorts before 00 even though BHZ follows BHE, so location is compared
		// before channel; text with only three fields makes parse return null.
		assertTrue(cl.compareTo(ChannelLocator.parse("NN/STN/00/BHE")) < 0);
		assertNull(ChannelLocator.parse("NN/STN/BHZ"));
	}
}
