package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
 * Represents a log message packet.
 * @see NmxPacket
**/
public class LogPacket extends NmxPacket {
	/** LogPacket type **/
	public static final int PACKET_TYPE     = 5; 
	/**  Log channel number **/
	public static final int LOG_CHANNEL     = 7; 
	/** Name of this packet subtype: "Log". **/
	public static final String SUBTYPE_NAME = "Log";

    // offsets into guts (header) byte array:
    final static int OFFSET_TO_SEVERITY		= 15;
    /**
     * The message runs from here to the end of guts and is trimmed.
     */
    final static int OFFSET_TO_MESSAGE	= 17;



	/**
	* Constructs a LogPacket object from the given byte array.
	* @param buffer  byte array containing entire packet
	* @param oldestAvailable  oldest available sequence number
	* @exception InvalidInputException if buffer is not a valid packet
	**/
	public LogPacket(byte[] buffer, int oldestAvailable) throws InvalidInputException {
		super(buffer, oldestAvailable);
	}

    public LogPacket(byte[] buffer, int offset, int length) throws InvalidInputException {
        super(buffer, offset, length);
    }


	// satisify abstract method in NmxPacket
	public int getChannel() {
		return LOG_CHANNEL;
	}

    // satisify abstract method in NmxPacket
	public String getSubTypeName() {
		return SUBTYPE_NAME;
	}
	

	public int getSeverity() {
	    // The byte is sign-extended, so values of 0x80 and above come out negative.
	    return guts[OFFSET_TO_SEVERITY];
	}

	public char getSeverityChar() {
		// One byte is read and treated as a character code from 0 to 255 after the cast.
		char severity = (char)guts[OFFSET_TO_SEVERITY];
		return severity;
	}

	public String getMessage() {
		String msg = LittleEndian.readString(guts, OFFSET_TO_MESSAGE, guts.length-OFFSET_TO_MESSAGE).trim();
		return msg;
	}
}
