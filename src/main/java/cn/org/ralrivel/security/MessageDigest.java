/*
 * Abstract base for incremental digests. Subclasses supply reset, the three-argument append and
 * digest. The shorter overloads forward with offset 0 and, when no length is given, the whole
 * array. The constructor calls reset once.
 */
package cn.org.ralrivel.security;

public abstract class MessageDigest {
	
	public MessageDigest() {
		reset();
	}
	
	public abstract void reset();
	
	public void append(byte[] block) {
		append(block, 0, block.length);
	}

	public void append(byte[] block, int length) {
		append(block, 0, length);
	}

	public abstract void append(byte[] block, int offset, int length);

	public byte[] digest(byte[] block) {
		return digest(block, 0, block.length);
	}

	public byte[] digest(byte[] block, int length) {
		return digest(block, 0, length);
	}

	public abstract byte[] digest(byte[] block, int offset, int length);
}
