/*
 * Callback through which a consumer is handed each DataPacket.
 */
package ca.syberia.packet;

/**
 * Receives DataPackets.
 */
public interface DataPacketHandler {
    void put(DataPacket packet);
}
