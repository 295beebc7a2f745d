package cn.org.ralrivel.security;

import java.security.NoSuchAlgorithmException;

/**
 * MD5 over the JDK's java.security implementation.
 */
public class MD5 extends MessageDigest {
	/**
	 * The field has no initializer, because one would run after the super constructor and discard
	 * the instance that reset() created.
	 */
	private java.security.MessageDigest md;

	public void reset() {
		// Called by the super constructor, before the field is set.
		if (md == null) {
			try {
				md = java.security.MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
		md.reset();
	}

	public void append(byte[] block, int offset, int length) {
		md.update(block, offset, length);
	}

	public byte[] digest(byte[] block, int offset, int length) {
		md.update(block, offset, length);
		// digest() also resets md, so the next append starts a new hash.
		return md.digest();
	}
}
