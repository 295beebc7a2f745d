package ca.syberia.packet;

import ca.syberia.util.BigEndian;

/**
 * Implements the TCP/IP packet wrapper header scheme.
 * Simple wrapper includes a 32 bit signature, the data type,
 * and the data length.
 **/
public class InternetPacketWrapper extends PacketWrapper {
	/**
	 * Signature marking the start of a wrapped packet.
	 **/
	public static final int NMX_SIGNATURE = 2059197967;
	/**
	 * The header is three big-endian 32-bit words: signature, data type and data length, followed
	 * by the data.
	 */
	static final int SIGNATURE_OFFSET = 0;
	static final int DATA_TYPE_OFFSET = 4;
	static final int DATA_LEN_OFFSET  = 8;
	
	private static final int OFFSET_TO_DATA = 12;

	/**
	 * Creates the wrapper header and adds to the given packet
	 * and returns the new packet.
	 **/
	public byte[] makeWrappedPacket(Packable packet) {
		int dataLen = packet.getDataLength();
		// The buffer holds the 12-byte header plus the packet's own data bytes.
		int length = OFFSET_TO_DATA + dataLen;
		byte[] newPacket = new byte[length];

		BigEndian.writeInt(newPacket, SIGNATURE_OFFSET, NMX_SIGNATURE);
		BigEndian.writeInt(newPacket, DATA_TYPE_OFFSET, packet.getDataType());
		BigEndian.writeInt(newPacket, DATA_LEN_OFFSET, packet.getDataLength());

		//copy actual data into wrapper
		int offset = OFFSET_TO_DATA;
		// The packet must write exactly getDataLength() bytes starting at offset 12.
		packet.writeTo(newPacket, offset);

		return newPacket;
	}

	/** Returns true if given packet is a valid wrapped packet. **/
	public boolean isValidPacket(byte[] buffer, int length) {
		// The length field must match the received length exactly, so a buffer that is truncated
		// or has extra bytes fails. The buffer must hold at least 12 bytes.
		if ((BigEndian.readInt(buffer, SIGNATURE_OFFSET) == NMX_SIGNATURE) &&
					((BigEndian.readInt(buffer, DATA_LEN_OFFSET) + OFFSET_TO_DATA) == length)) {
			return true;
		}
		return false;
	}

	/** Returns offset from beginning of packet to first byte of data. **/
	public int getDataOffset() {
		return OFFSET_TO_DATA;
	}

	/**
	 * This gives the same value as getDataOffset without needing an instance.
	 */
	public static int getDataOffsetAsClassConst() {
		return OFFSET_TO_DATA;
	}

	public int getDataType(byte[] packet) {
		return BigEndian.readInt(packet, DATA_TYPE_OFFSET);
	}

	public int getDataLength(byte[] packet) {
		return BigEndian.readInt(packet, DATA_LEN_OFFSET);
	}
}
