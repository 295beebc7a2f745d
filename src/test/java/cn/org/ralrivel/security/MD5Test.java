/*
 * Checks the lowercase hex of the MD5 of "abc", and the uppercase hex of a two-byte slice starting
 * at offset 1.
 */
package cn.org.ralrivel.security;

import static org.junit.Assert.*;

import org.junit.Test;

public class MD5Test {

	@Test
	public void lowerHexOfMd5AsTheSmsGatewaySendsIt() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Bytes.toLowString(new MD5().digest("abc".getBytes())));
		assertEquals("0AFF", Bytes.toString(new byte[] { 1, 10, -1, 2 }, 1, 2));
	}
}
