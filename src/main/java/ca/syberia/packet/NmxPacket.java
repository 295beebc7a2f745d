package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;
import ca.syberia.util.NmxDateFormat;

/**
 * An NMX packet. Its bytes (guts) start with a 17-byte little-endian header: type (low 5 bits;
 * bit 0x20 marks a retransmission), seconds since 1970 (4), fraction of the second in 1/10000
 * (2), instrument ID (2), sequence number (4) and 4 bytes of type-dependent information, the low
 * 3 bits of the first being the channel. On the wire a packet is preceded by the oldest sequence
 * number still available for its channel (4 bytes, little-endian).
 **/
public class NmxPacket extends Packet {
    /** Data type of NMX packets in a wrapper: compressed data. **/
    public static final int MSG_TYPE = 1;
    /**
     * 1 + 4 + 2 + 2 + 4 + 4 = 17 bytes.
     */
    static final int HEADER_SIZE = 17;
    static final int OFFSET_TO_SECONDS = 1;
    static final int OFFSET_TO_FRACTION = 5;
    static final int OFFSET_TO_ID = 7;
    static final int OFFSET_TO_SEQUENCE = 9;
    static final int OFFSET_TO_INFO = 13;
    static final int TYPE_MASK = 0x1f;
    static final int RETX_FLAG = 0x20;
    private static final NmxDateFormat dateFormat = new NmxDateFormat();

    protected byte[] guts;
    private int oldestSequence;

    /**
     * @param buffer packet bytes, starting with the header
     * @param oldestAvailable oldest available sequence number
     */
    public NmxPacket(byte[] buffer, int oldestAvailable) throws InvalidInputException {
        // The array is kept as given, so setReTx writes into the caller's array.
        if (buffer.length < HEADER_SIZE) throw new InvalidInputException("NmxPacket: too short");
        guts = buffer;
        oldestSequence = oldestAvailable;
    }

    /** Reads the oldest available sequence number and then the packet bytes. **/
    public NmxPacket(byte[] buffer, int offset, int length) throws InvalidInputException {
        readFrom(buffer, offset, length);
    }

    public void readFrom(byte[] buffer, int offset, int length) throws InvalidInputException {
        // At least the 4-byte prefix plus the 17-byte header, so 21 bytes.
        if (length < 4 + HEADER_SIZE || buffer.length < offset + length)
            throw new InvalidInputException("NmxPacket: " + length + " bytes");
        oldestSequence = LittleEndian.readInt(buffer, offset);
        // The packet is everything after the prefix: a length of 100 gives 96 bytes.
        guts = new byte[length - 4];
        System.arraycopy(buffer, offset + 4, guts, 0, guts.length);
    }

    public int getDataType() {
        return MSG_TYPE;
    }

    public int getDataLength() {
        // The 4-byte prefix plus the packet bytes.
        return 4 + guts.length;
    }

    public void writeTo(byte[] buffer, int offset) {
        LittleEndian.writeInt(buffer, offset, oldestSequence);
        System.arraycopy(guts, 0, buffer, offset + 4, guts.length);
    }

    /** Returns the bytes as sent: oldest available sequence number and packet. **/
    public byte[] toBytes() {
        byte[] bytes = new byte[getDataLength()];
        writeTo(bytes, 0);
        return bytes;
    }

    public int getType() {
        // Masking keeps the retransmission bit from changing the type.
        return guts[0] & TYPE_MASK;
    }

    public boolean isReTx() {
        return (guts[0] & RETX_FLAG) != 0;
    }

    public void setReTx(boolean reTx) {
        // Only bit 0x20 changes; the type bits stay.
        guts[0] = (byte) (reTx ? guts[0] | RETX_FLAG : guts[0] & ~RETX_FLAG);
    }

    public void setOldestSequence(int oldest) {
        oldestSequence = oldest;
    }

    public int getSequenceNumber() {
        return LittleEndian.readInt(guts, OFFSET_TO_SEQUENCE);
    }

    public int getInstrumentID() {
        return LittleEndian.readShort(guts, OFFSET_TO_ID) & 0xffff;
    }

    public long getLongSeconds() {
        // Unsigned, so values from 2^31 up stay positive.
        return LittleEndian.readInt(guts, OFFSET_TO_SECONDS) & 0xffffffffL;
    }

    /** Fraction of the second in units of 1/10000 s. **/
    public int getTimeFraction() {
        return LittleEndian.readShort(guts, OFFSET_TO_FRACTION) & 0xffff;
    }

    /** Packet time in milliseconds since 1970. **/
    public double getPacketTime() {
        // For example, 1000 s with a fraction of 2500 gives 1000250.0 ms.
        return getLongSeconds() * 1000.0 + getTimeFraction() / 10.0;
    }

    public int getChannel() {
        // Low 3 bits, so channels 0 to 7.
        return guts[OFFSET_TO_INFO] & 7;
    }

    public int getKey() {
        // The retransmission bit is masked out of the type, so a retransmitted packet shares the
        // key of its channel.
        return ChannelKey.getKeyOf(getType(), getChannel(), getInstrumentID());
    }

    public String getSubTypeName() {
        return "Nmx" + getType();
    }

    public String toString() {
        // The time is in milliseconds; dateFormat takes seconds.
        return getSubTypeName() + " " + getInstrumentID() + "-" + getChannel() + " #" + getSequenceNumber()
            + (isReTx() ? " retx " : " ") + dateFormat.format(getPacketTime() / 1000);
    }
}
