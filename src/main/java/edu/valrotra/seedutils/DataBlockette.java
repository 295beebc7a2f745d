/*
 * Pairs a parsed 4-byte header with the blockette's data bytes, passing type, next-offset and
 * byte-order queries straight to the header.
 */
package edu.valrotra.seedutils;

public class DataBlockette {
    public DataBlockette(DataBlocketteHeader header, byte[] data) {
        blktHeader = header;
        blktBytes = data;
    }

    public int getType() {
        return blktHeader.getType();
    }

    public int nextDataBlocketteOffset() {
        return blktHeader.nextDataBlocketteOffset();
    }

    public boolean byteSwapNeeded() {
        return blktHeader.byteSwapNeeded();
    }

    DataBlocketteHeader blktHeader;
    byte blktBytes[];
    Converter converter = new Converter();
}
