package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;

/**
 * Makes the NmxPacket subclass object that the packet type in the buffer calls for.
 */
public class NmxPacketFactory {
    /**
     * @param buffer bytes holding the oldest available sequence number followed by the packet
     */
    public static NmxPacket makePacket(byte[] buffer, int offset, int length) throws InvalidInputException {
        // Needs the 4-byte prefix plus the type byte after it.
        if (length < 5 || buffer.length < offset + 5) throw new InvalidInputException("NmxPacketFactory");
        // The type byte follows the prefix; masking makes a retransmitted packet map to the same
        // class.
        switch (buffer[offset + 4] & NmxPacket.TYPE_MASK) {
            case DataPacket.PACKET_TYPE:
                return new DataPacket(buffer, offset, length);
            case LogPacket.PACKET_TYPE:
                return new LogPacket(buffer, offset, length);
            default:
                // Any other type is kept as a plain NmxPacket.
                return new NmxPacket(buffer, offset, length);
        }
    }
}
