package ca.syberia.packet;

/**
 * A class for debugging, forwards packets to next handler. Prints 
 * the contents of the packet to the screen beforehand.
 *
 */
public class DebugDataHandler implements DataPacketHandler {
   private DataPacketHandler handler;


   public DebugDataHandler(DataPacketHandler handler) {
      this.handler = handler;
   }


   /**
    * Every packet is printed. With a null handler, this class only prints and forwards nothing.
    */
   public void put(DataPacket packet) {
      // print values of packet
      System.out.println(new StringBuffer("Pkt: ").append(packet).toString());
      // forward packet if handler exists
      if (handler != null)
         handler.put(packet);
   }

}
