package ca.syberia.packet;

/** 
 * HrdCommandHandler that passes packets onto another HrdCommandHandler.
 *
 */
public class HrdCommandConnector implements HrdCommandHandler {
   private HrdCommandHandler handler;


   /**
    * Standard constructor that takes the HrdCommandHandler the connector should
    * send packets to.
    *
    * @param handler HrdCommandHandler to forward packets to.
    */
   public HrdCommandConnector(HrdCommandHandler handler) {
      this.handler = handler;
   }


   /**
    * Set the HrdCommandHandler to send output to.
    *
    * @param handler HrdCommandHandler to forward packets to.
    */
   public void setHandler(HrdCommandHandler handler) {
      // A null handler is allowed, and put then discards packets.
      this.handler = handler;
   }


   /**
    * Called when the connector receives a packet. Forwards the packet to the
    * handler, if there is one.
    */
   public void put(HrdCommandPacket pkt) {
      if (handler != null)
         handler.put(pkt);
   }

}
