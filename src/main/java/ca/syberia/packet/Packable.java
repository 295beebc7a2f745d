package ca.syberia.packet;

/**
 * An object that can write itself as bytes, with a data type and a length, e.g. for
 * {@link PacketWrapper#makeWrappedPacket}.
 */
public interface Packable {
    /**
     * Type code stored with the bytes, e.g. MSG_TYPE.
     */
    int getDataType();

    int getDataLength();

    /** Writes exactly getDataLength() bytes from offset. */
    void writeTo(byte[] buffer, int offset);
}
