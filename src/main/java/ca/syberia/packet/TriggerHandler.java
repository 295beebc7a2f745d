/*
 * Callback through which a consumer is handed each TriggerPacket.
 */
package ca.syberia.packet;

/**
 * Receives TriggerPackets.
 */
public interface TriggerHandler {
    void put(TriggerPacket packet);
}
