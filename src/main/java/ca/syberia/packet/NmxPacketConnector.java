/*
 * Forwards each NmxPacket it receives to one replaceable downstream handler, dropping packets
 * while that handler is null.
 */
package ca.syberia.packet;

public class NmxPacketConnector implements NmxPacketHandler {
    private NmxPacketHandler handler;
	

    public NmxPacketConnector(NmxPacketHandler aHandler) {
        handler = aHandler;
    }

	
    public void setHandler(NmxPacketHandler aHandler) {
        handler = aHandler;
    }
	
    public void put(NmxPacket pkt) {
	if (handler != null) 
	    handler.put(pkt);
    }
}
