package cn.org.ralrivel.liss.port.geotech;

public class CommandPacket extends MessagePacket
{
    /**
     * Constructor for objects of class CommandPacket
     */
    public CommandPacket(byte[] frame)
    {
        super(frame);
    }
    
    /**
     * Wraps an already unescaped packet; the frame array is shared, not copied.
     */
    public CommandPacket(GeoTechPacket gPacket)
    {
    	super(gPacket);
    }
}
