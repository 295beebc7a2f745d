/*
 * Passes each TriggerPacket on to one replaceable downstream TriggerHandler; packets are dropped
 * while no handler is set.
 */
package ca.syberia.packet;

public class TriggerConnector implements TriggerHandler {
    private TriggerHandler handler;
	

    public TriggerConnector(TriggerHandler aHandler) {
        handler = aHandler;
    }

	
    public void setHandler(TriggerHandler aHandler) {
        handler = aHandler;
    }
	
    public void put(TriggerPacket pkt) {
		if (handler != null) {
			handler.put(pkt);
		}
    }
}
