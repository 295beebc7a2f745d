/*
 * Callback through which a consumer is handed each HrdCommandPacket.
 */
package ca.syberia.packet;

/**
 * Receives HrdCommandPackets.
 */
public interface HrdCommandHandler {
    void put(HrdCommandPacket packet);
}
