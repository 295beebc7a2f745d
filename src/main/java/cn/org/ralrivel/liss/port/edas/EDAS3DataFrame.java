/*
 * Serializes an array of DataFrame samples into one binary frame: a fixed four-byte head, a
 * little-endian header taken from the first frame, a one-byte header checksum, every sample of
 * every frame as a 24-bit value, and a closing 16-bit checksum. Both checksums are
 * two's-complement negations, so adding each one to the bytes or words it covers gives zero in its
 * width. The main method relies on this to self-check a built frame.
 */
package cn.org.ralrivel.liss.port.edas;

import cn.org.ralrivel.io.LittleEndianInputStream;
import cn.org.ralrivel.io.LittleEndianOutputStream;
import cn.org.ralrivel.liss.port.DataFrame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Logger;

public class EDAS3DataFrame extends DataFrame {
    static transient Logger logger =
            Logger.getLogger(EDAS3DataFrame.class);

    /**
     * Command-flag values for the header; buildRawEDAS3DataFrame only ever writes
     * CMD_DATA_FLAG_24_3_SR_50.
     */
    public final static int CMD_DATA_FLAG_24_COMPRESS = 0x55CC;
    public final static int CMD_DATA_FLAG_24_3_SR_01 = 0x55BB;
    public final static int CMD_DATA_FLAG_24_3_SR_50 = 0x55AA;
    public final static int CMD_DATA_FLAG_16_3_SR_50 = 0x5555;


    /**
     * Sync bytes that start every frame; both checksums skip these four bytes.
     */
    public final static int[] frameHead = {0xbf, 0x13, 0x97, 0x74};


    /**
     * Needs at least one frame, since site ID, time and flag come from dfs[0] only and an empty
     * array fails there. The header is built and turned into bytes first, so it can be summed
     * before the checksum byte and the samples are written to a fresh stream.
     */
    public static byte[] buildRawEDAS3DataFrame(DataFrame[] dfs) throws
            IOException {

        ByteArrayOutputStream bos = new ByteArrayOutputStream(512);
        LittleEndianOutputStream los = new LittleEndianOutputStream(bos);
        // frame head
        for (int i = 0; i < frameHead.length; i++) {
            los.write(frameHead[i]);
        }

        // site ID
        los.writeShort(dfs[0].siteID);
        //cmd flag
        los.writeShort(CMD_DATA_FLAG_24_3_SR_50);
        //data length= numbers of byte.
        int length = 8;
        for (int i = 0; i < dfs.length; i++) {
            length += dfs[i].data.length * 3;
        }
        los.writeShort(length);

        //time
        los.writeInt( (int) dfs[0].time);

        los.write(dfs[0].flag);

        los.close();
        bos.close();

        byte[] header = bos.toByteArray();

        //calculate checksum for the head.
        ByteArrayInputStream bIn = new ByteArrayInputStream(header,
                frameHead.length, header.length - frameHead.length);
        int clen = bIn.available();
        int localSum = 0;
        try {
            for (int i = 0; i < clen; i++) {
                localSum += bIn.read();
            }
            bIn.close();
        }
        catch (IOException ex) {
            logger.warn(ex.getMessage(), ex);
        }

        // Negates the byte sum modulo 256: a sum of 0x1F3 gives 0x0D, and 0xF3 + 0x0D = 0x100,
        // whose low byte is zero.
        localSum = (~localSum + 1) & 0xff;

        //add checksum for the head.
        bos = new ByteArrayOutputStream(512);
        los = new LittleEndianOutputStream(bos);
        los.writeBytes(header, header.length);
        los.write(localSum);

        for (int i = 0; i < dfs.length; i++) {
            //data
            for (int j = 0; j < dfs[i].data.length; j++) {
                los.writeInt24(dfs[i].data[j]);
            }
        }
        los.close();

        bos.close();

        byte[] b_data = bos.toByteArray();

        //data check sum
        LittleEndianInputStream leIn = new LittleEndianInputStream(new
                ByteArrayInputStream(b_data, frameHead.length,
                                     b_data.length - frameHead.length));
        // Covers everything after the head, including the header checksum byte, read as
        // little-endian unsigned 16-bit words.
        int size = leIn.available() / 2;
        int sum = 0;
        for (int i = 0; i < size; i++) {
            sum += leIn.readUnsignedShort();
        }
        leIn.close();

        sum = (~sum + 1) & 0xffff;


        // Head 4 + 12 header bytes + 3 per sample + 2 checksum bytes; since length is 8 + 3 per
        // sample, 4 + 6 + length is exactly b_data.length + 2.
        byte[] b_df = new byte[frameHead.length + 6 + length];
        System.arraycopy(b_data, 0, b_df, 0, b_data.length);
        // The checksum word is stored low byte first, like the words it was summed from.
        b_df[b_data.length] = (byte) (sum & 0xff);
        b_df[b_data.length + 1] = (byte) (sum >> 8 & 0xff);

        return b_df;
    }


    /**
     * Builds three frames of 50 samples running from -25 to 24, re-sums the words after the head,
     * prints "check ok" when the sum is zero modulo 65536, and writes the bytes to /tmp/edas.tmp.
     */
    public static void main(String[] args) {
        EDAS3DataFrame[] edfs = new EDAS3DataFrame[3];
        for (int i = 0; i < 3; i++) {
            edfs[i] = new EDAS3DataFrame();
            edfs[i].siteID = 1;
            edfs[i].flag = 0;
            edfs[i].time = new Date().getTime() / 1000;
            edfs[i].data = new int[50];
            for (int j = 0; j < 50; j++) {
                edfs[i].data[j] = -25 + j;
            }
        }

        byte[] buf;
        try {
            buf = EDAS3DataFrame.buildRawEDAS3DataFrame(edfs);
            LittleEndianInputStream leIn = new LittleEndianInputStream(new
                ByteArrayInputStream(buf, 4, buf.length - 4));
            int size = leIn.available() / 2;
            int sum = 0;
            for (int i = 0; i < size; i++) {
                sum += leIn.readUnsignedShort();
            }
            leIn.close();
            if ( (sum & 0xffff) == 0) {
                System.err.println("check ok");
            }
            FileOutputStream fos = new FileOutputStream("/tmp/edas.tmp");
            fos.write(buf);
            fos.close();
        }
        catch (IOException ex) {
            logger.warn(ex.getMessage(), ex);
        }
    }


}
