/*
 * Callback through which a consumer is handed each NmxPacket.
 */
package ca.syberia.packet;

/**
 * Receives NmxPackets.
 */
public interface NmxPacketHandler {
    void put(NmxPacket packet);
}
