package ca.syberia.packet;

/** A packet handler that passes all packets onto another handler.
 *
 */
public class DataPacketConnector implements DataPacketHandler {
   private DataPacketHandler handler;


   /**
    * Standard constructor
    */
   public DataPacketConnector(DataPacketHandler handler) {
      this.handler = handler;
   }


   /**
    * Set the DataPacketHandler to which to send packets
    */
   public void setHandler(DataPacketHandler handler) {
      // A null handler is allowed, and put then drops packets.
      this.handler = handler;
   }


   /**
    * Forward the packet to the handler, if there is one.
    */
   public void put(DataPacket pkt) {
      if (handler != null)
         handler.put(pkt);
   }

}
