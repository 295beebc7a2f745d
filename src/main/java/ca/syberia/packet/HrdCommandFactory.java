package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;

/**
 * Generates HrdCommandPacket objects from a buffer.
 *
 */
public class HrdCommandFactory {
   

   /**
    * Generates a new HrdCommandPacket subclass object if the packet type is
    * a valid command packet type.
    *
    * @param buffer byte[] containing raw packet data
    * @param offset the location of where the packet begins in the buffer
    * @param length the length of the packet
    * @return HrdCommandPacket the generated packet
    * @exception InvalidInputException if the packet is invalid or its type is unknown
    */
   public static HrdCommandPacket makePacket(byte[] buffer, int offset, int length) throws InvalidInputException {
      // Type codes 6, 2 and 7 select the packet class; any other code throws
      // InvalidInputException. Exceptions from the packet constructors propagate to the caller.
      int type = HrdCommandPacket.getTypeOf(buffer, offset);
      switch (type) {
         case HrdCalPacket.TYPE:
            return new HrdCalPacket(buffer, offset, length);
         case ReTxRequestPacket.TYPE:
            return new ReTxRequestPacket(buffer, offset, length);
         case HrdPingPacket.TYPE:
            return new HrdPingPacket(buffer, offset, length);
         default:
            throw new InvalidInputException("HrdCommandFactory");
      }
   }

}
