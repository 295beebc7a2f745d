/*
 * Callback through which a consumer is handed each DecompDataPacket.
 */
package ca.syberia.packet;

/**
 * Receives DecompDataPackets.
 */
public interface DecompDataHandler {
    void put(DecompDataPacket packet);
}
