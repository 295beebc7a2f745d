package ca.syberia.packet;

/**
 * Prints each packet it is given to standard output.
 */
public class PacketPrinter implements NmxPacketHandler {
    public void put(NmxPacket packet) {
        // Prints the packet's toString form.
        System.out.println(packet);
    }
}
