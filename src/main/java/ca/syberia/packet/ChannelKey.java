package ca.syberia.packet;

/**
 * Packs instrument ID, packet type and channel into one int key: the ID in the upper 16 bits,
 * the type in bits 8-15 and the channel in the low byte.
 */
public class ChannelKey {
    /**
     * For example, ID 0x1234, type 1 and channel 2 give 0x12340102. IDs from 0x8000 up give
     * negative keys.
     */
    public static int getKeyOf(int type, int channel, int instrumentID) {
        return ((instrumentID & 0xffff) << 16) | ((type & 0xff) << 8) | (channel & 0xff);
    }
}
