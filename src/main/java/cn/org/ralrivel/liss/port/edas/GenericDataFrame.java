/*
 * Turns an existing GenericFrame whose command is 0x55CC into a frame that knows its start second.
 * The constructor copies the frame through the superclass and then reads the second from the first
 * four data bytes as a little-endian int.
 */
package cn.org.ralrivel.liss.port.edas;

import cn.org.ralrivel.io.LittleEndianInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.IOException;
import java.util.Date;

public class GenericDataFrame extends GenericFrame{
    int second;
    
    public GenericDataFrame(GenericFrame gframe) throws FrameParseException {
        super(gframe);
        parse();
    }
    private static final int CMD_DATA_FLAG_24_COMPRESS = 0x55CC;
    private void parse() throws FrameParseException{
        DataInput di = null;
        // Any other command is rejected with FrameParseException, so only 0x55CC frames become
        // GenericDataFrame.
        if(cmd!= CMD_DATA_FLAG_24_COMPRESS )
            throw new FrameParseException("parse Error in GenericDataFrame");
        try {
            di = new LittleEndianInputStream(new ByteArrayInputStream(getData()));
            second = di.readInt();
        } catch (IOException ioEx) {
            throw new FrameParseException("parse Error in GenericDataFrame, throw IOException");
        }
        
    }
    public String toString(){
        // Multiplying by 1000L keeps the math in long: 1700000000 seconds times 1000 in int would
        // overflow past 2147483647.
        return super.toString() + "  Second:\t" + new Date(second*1000L);
    }
    
    public int getSecond() {
        return second;
    }
    
}
