/*
 * Asks an HRD to resend a range of packets from one channel, and is either built from values for
 * sending or parsed from bytes. The base class writes and checks the 7-byte command header, and
 * this class adds 10 bytes after it. getRequestedKey packs the request with ChannelKey.getKeyOf,
 * the same function NmxPacket.getKey uses, so the requested channel can be matched against packet
 * keys.
 */
package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
 * Asks an HRD to send again the packets of one channel from the first to the last sequence
 * number. After the command header: packet type (1), channel (1), first and last sequence
 * numbers (4 each, little-endian).
 **/
public class ReTxRequestPacket extends HrdCommandPacket {
    public static final int TYPE = 2;
    /**
     * Offsets count from the start of the command, after the 7 header bytes: packet type at 7,
     * channel at 8, first at 9 and last at 13.
     */
    static final int OFFSET_TO_PACKET_TYPE = HEADER_SIZE;
    static final int OFFSET_TO_CHANNEL = HEADER_SIZE + 1;
    static final int OFFSET_TO_FIRST = HEADER_SIZE + 2;
    static final int OFFSET_TO_LAST = HEADER_SIZE + 6;

    /**
     * No initializers: readFrom fills these fields while the base constructor runs, and
     * initializers would reset them afterwards.
     */
    private int packetType;
    private int channel;
    private int firstSequence;
    private int lastSequence;

    public ReTxRequestPacket(int timeSecs, int instrumentID, int packetType, int channel, int firstSequence, int lastSequence) {
        super(timeSecs, instrumentID);
        this.packetType = packetType;
        this.channel = channel;
        this.firstSequence = firstSequence;
        this.lastSequence = lastSequence;
    }

    public ReTxRequestPacket(byte[] buffer, int offset, int length) throws InvalidInputException {
        super(buffer, offset, length);
    }

    public int getType() {
        return TYPE;
    }

    /**
     * 13 + 4 = 17 bytes; the base readFrom compares the input length with this value, so short
     * input is rejected before any field is read.
     */
    public int getDataLength() {
        return OFFSET_TO_LAST + 4;
    }

    public void writeTo(byte[] buffer, int offset) {
        super.writeTo(buffer, offset);
        // Only the low 8 bits of packetType and channel are sent.
        buffer[offset + OFFSET_TO_PACKET_TYPE] = (byte) packetType;
        buffer[offset + OFFSET_TO_CHANNEL] = (byte) channel;
        LittleEndian.writeInt(buffer, offset + OFFSET_TO_FIRST, firstSequence);
        LittleEndian.writeInt(buffer, offset + OFFSET_TO_LAST, lastSequence);
    }

    public void readFrom(byte[] buffer, int offset, int length) throws InvalidInputException {
        super.readFrom(buffer, offset, length);
        // Masked to 0 to 255, so bytes above 0x7f do not become negative.
        packetType = buffer[offset + OFFSET_TO_PACKET_TYPE] & 0xff;
        channel = buffer[offset + OFFSET_TO_CHANNEL] & 0xff;
        firstSequence = LittleEndian.readInt(buffer, offset + OFFSET_TO_FIRST);
        lastSequence = LittleEndian.readInt(buffer, offset + OFFSET_TO_LAST);
    }

    /** The key of the channel whose packets are asked for. **/
    public int getRequestedKey() {
        // e.g. instrument 0x1234, packet type 1 and channel 2 give 0x12340102; the base getKey
        // uses type and channel 0, so it identifies only the instrument.
        return ChannelKey.getKeyOf(packetType, channel, instrumentID);
    }

    public int getFirstSequence() {
        return firstSequence;
    }

    public int getLastSequence() {
        return lastSequence;
    }

    public String toString() {
        return super.toString() + " for " + packetType + "/" + channel + " #" + firstSequence + "-" + lastSequence;
    }
}
