package edu.valrotra.seedutils;

public class Blockette100
    extends DataBlockette {

    /**
     * Constructor for class, that builds a new DataBlockette from 
     * the header and full blockette byte array.
     *
     * @param header The DataBlocketteHeader object to build from.
     * @param data The blockette byte[] to build from.
     */
    public Blockette100(DataBlocketteHeader header, byte[] data) {
	super(header, data);
    }

    /**
     * Returns the actual sample rate for the data record.
     */
    public float getSampleRate() {
	// The rate is read from bytes 4 to 7 of the blockette and swapped only when the record's byte
	// order calls for it.
	float srate= converter.makeFloat(blktBytes[4], 
					blktBytes[5], 
					blktBytes[6], 
					blktBytes[7]);
	if (byteSwapNeeded())
	    srate = converter.swapFloat(srate);
	return(srate);
    }

    /**
     * Returns the undefined flags for this blockette.
     */
    public byte getFlags() {
	return(blktBytes[8]);
    }

    /**
     * Returns the reserved bytes for this blockette as a byte array.
     */
    public byte[] getReserved() {
	// Every byte from offset 9 to the end counts as reserved, going through the platform's default
	// charset and back.
	return(new String(blktBytes).substring(9).getBytes());
    }

    /**
     * Return a detailed info String for this blockette. Gives details
     * for each field.
     */
    public String toString() {
	String srateString = "                  actual sample rate: " + getSampleRate();
	String flagString = "                               flags: to be defined - " + SeedDataRecord.buildFlagString(getFlags());
	String reservedString = "                       reserved[0-2]:";
	byte reservedBytes[] = getReserved();
	for (int i = 0; i < reservedBytes.length; i++) {
	    reservedString += " " + SeedDataRecord.buildFlagString(reservedBytes[i]);
	}
	return(blktHeader.toString() + "\n" +
	       srateString + "\n" +
	       flagString + "\n" +
	       reservedString);
    }
}
