/*
 * Wraps the 4-byte header of a data blockette. Bytes 0-1 hold the blockette type and bytes 2-3 the
 * offset to the next blockette, each read most significant byte first and byte-swapped when the
 * constructor's flag is set.
 */
package edu.valrotra.seedutils;

public class DataBlocketteHeader {
    public DataBlocketteHeader(byte[] data, boolean swapFlag)
        throws SeedFormatException
    {
        if (data.length != 4)
        {
            throw new SeedFormatException("DataBlocketteHeaders must be "+
                                          "4 bytes long");
        }
        blktBytes = data;
        byteSwap = swapFlag; 
        // The fields must be set before this call because getType reads them; any type outside the
        // listed values throws SeedFormatException.
        int blktType = getType();
        switch (blktType) {

            case 100 :
            case 200 :
	            case 201 :
	            case 202 :
            case 300 :
            case 310 :
            case 320 :
            case 390 :
            case 395 :
            case 400 :
            case 405 :
	            case 1000 :
	            case 1001 :
	            case 1002 :
                return;
            default : 
                throw new SeedFormatException("Unrecognized blockette "+
                                              "type found ("+blktType+")");
        }

    }

    public int getType() {
        // Bytes 0x03, 0xE8 give 1000 directly; with swapping on, bytes 0xE8, 0x03 give 0xE803,
        // which swapShort turns back into 1000.
        short type = converter.makeShort(blktBytes[0], blktBytes[1]);
        if (byteSwapNeeded()) {
            type = converter.swapShort(type);
        }
        return (int) type;
    }

    public int nextDataBlocketteOffset() {
        short offset = converter.makeShort(blktBytes[2], blktBytes[3]);
        if (byteSwapNeeded()) {
          offset = converter.swapShort(offset);
        }
        return (int) offset;
    }

    boolean byteSwapNeeded() {
        return byteSwap;
    }

    public byte[] getBytes()
    {
        return blktBytes;
    }

    public String toString()
    {
        String blktTypeStr = 
            "                      blockette type: "+getType();
        String nextOffsetString = 
            "            offset to next blockette: "+
                nextDataBlocketteOffset();

        return blktTypeStr+"\n"+nextOffsetString;
    }



 

    private static final int MSB_FIRST = 0x76543210;
   private static final int MSB_LAST = 0x10325476;

   byte blktBytes[];
   boolean byteSwap;

   Converter converter = new Converter();
}
