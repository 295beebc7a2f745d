/*
 * Typed view of a response message (types 0x20–0x5F) that adds nothing to MessagePacket.
 */
package cn.org.ralrivel.liss.port.geotech;

public class ResponsePacket extends MessagePacket {

    // Constructor
    public ResponsePacket(byte[] frame) {
       super(frame);
    }
    
    public ResponsePacket(GeoTechPacket gPacket) {
        super(gPacket);
    }

}
