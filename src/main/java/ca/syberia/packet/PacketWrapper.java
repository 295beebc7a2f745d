package ca.syberia.packet;

/**
 * Abstract class for encapsulating packets with additional
 * information such as a header.
 **/
public abstract class PacketWrapper {
	/**
	 * Returns a byte array containing the packet data wrapped
	 * in a new header.
	 **/
	public abstract byte[] makeWrappedPacket(Packable packet);

	/** Returns true if given packet is a valid wrapped packet. **/
	public abstract boolean isValidPacket(byte[] packet, int length);

	/** Returns offset from beginning of packet to first byte of data. **/
	public abstract int getDataOffset();

	/** Returns data type. **/
	public abstract int getDataType(byte[] packet);

	/** Returns number of data bytes. **/
	public abstract int getDataLength(byte[] packet);
}
