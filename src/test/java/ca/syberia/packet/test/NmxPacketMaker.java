/*
 * Builds raw NMX packet bytes for tests and hands them to the byte-array constructors of
 * NmxPacket, DataPacket or LogPacket. An instance holds a type, an instrument key, four info
 * bytes, a payload and a start time. makePacketBytes serialises these into buffer, which getBuffer
 * and getBufferSize then expose. makeDataPackets cuts a sample series into 64-sample packets, and
 * generateBundles supplies their payloads as difference-encoded 17-byte bundles.
 */
package ca.syberia.packet.test;

import ca.syberia.packet.DataPacket;
import ca.syberia.packet.LogPacket;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.SampleRateTable;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Date;

/**
 * show how to make test packet bytes
 *
 */
public class NmxPacketMaker {
    /**
     * Bundle header bytes: 0x55 marks 16 one-byte differences and 0xaa marks 8 two-byte
     * differences. In both cases 1 header byte plus 16 payload bytes gives BUNDLE_SIZE 17.
     */
    static final int BYTE_PACKING = 0x55;
    static final int SHORT_PACKING = 0xaa;
    static final int BUNDLE_SIZE = 17;
    static final int NMX_PACKET_TYPE = 1;

    byte[] buffer = null;

    private int    type;
    private int    instrumentKey;
    private byte[] packetInfo;
    private byte[] data;
    private java.util.Date startTime;

    public NmxPacketMaker( int _type,
                            int _instrumentKey,
                            byte[] _packetInfo,
                            byte[] _data,
                            java.util.Date _startTime)
    {
        type            = _type;
        instrumentKey   = _instrumentKey;
        packetInfo      = _packetInfo;
        data            = _data;
        startTime       = _startTime;
    }

    /**
     * Uses the NMX type, key 0 and the current time, and leaves the info bytes and payload null.
     */
    public NmxPacketMaker() {
        this(NMX_PACKET_TYPE, 0, null, null, new Date() );
    }

    /**
     * Four zero info bytes and a one-byte zero payload give a 22-byte array: 21 header and info
     * bytes plus 1 payload byte.
     */
    public static NmxPacket makeNmxPacket(int instrumentKey)
    throws InvalidInputException
    {
        byte[] data = new byte[1];
        byte[] info = new byte[4];

        NmxPacketMaker maker = new NmxPacketMaker(
            NMX_PACKET_TYPE,
            instrumentKey,
            info,
            data,
            new java.util.Date() );
        maker.makePacketBytes();
        NmxPacket np = new NmxPacket( maker.getBuffer(), 0, maker.getBufferSize());
        return np;
    }

    public static DataPacket makeDataPacket(int     instrumentKey,
                                            byte[]  data,
                                            int     referenceSample,
                                            int     sampleRate,
                                            java.util.Date  startTime,
                                            int     channel)
    throws InvalidInputException
    {
        byte[] packetInfo = new byte[4];

        // Info byte 0 holds the sample-rate index in its top five bits and the channel in its low
        // three. For example, index 5 and channel 2 give (5 << 3) | 2 = 42. Bytes 1 to 3 hold the
        // low 24 bits of the reference sample, little-endian, so 0x123456 becomes 0x56, 0x34,
        // 0x12.
        packetInfo[0] = (byte) ( ((sampleRate & 31) << 3) | (channel & 7));
        packetInfo[1] = (byte) ((referenceSample >> 0) & 0xff);
        packetInfo[2] = (byte) ((referenceSample >> 8) & 0xff);
        packetInfo[3] = (byte) ((referenceSample >> 16) & 0xff);

        NmxPacketMaker maker = new NmxPacketMaker(
                NMX_PACKET_TYPE,
                instrumentKey,
                packetInfo,
                data,
                startTime);

        maker.makePacketBytes();
        DataPacket dp = new DataPacket( maker.getBuffer(), 0, maker.getBufferSize());
        return dp;
    }
    public static LogPacket makeLogPacket( int ikey, String msg, int severity )
    throws InvalidInputException
    {

        // The message text becomes the payload in the platform default charset, and the low byte
        // of severity goes in info byte 2.
        byte[] data = msg.getBytes();
        byte[] packetInfo = new byte[4];

        packetInfo[0] = 0;
        packetInfo[1] = 0;
        packetInfo[2] = (byte) (severity & 0xff );
        packetInfo[3] = 0;


        NmxPacketMaker maker = new NmxPacketMaker(LogPacket.PACKET_TYPE,
                ikey,
                packetInfo,
                data,
                new Date());

        maker.makePacketBytes();
        LogPacket lp = new LogPacket( maker.getBuffer(), 0, maker.getBufferSize());
        return lp;

    }

    /**
     * Both accessors read buffer, which stays null until makePacketBytes has run.
     */
    public int getBufferSize() {
        return buffer.length;
    }
    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * create a byte array representing an NMX packet
     * for use as input to NmxPacket constructor
     *
     * @throws InvalidInputException
     */
    public byte[] makePacketBytes()
    throws InvalidInputException
    {
        // create NMX generic header as a byte array
        // set bytes for input to NmxPacket constructor

        ByteArrayOutputStream testBaos = new ByteArrayOutputStream();

        // Order written below: four sync bytes, one type byte, four little-endian bytes of whole
        // seconds, two of hundredths, two of instrument key, four sequence bytes, four info bytes,
        // then the payload.
        byte[] syncBytes = new byte[4];
            syncBytes[0] = (byte)0x00;
            syncBytes[1] = (byte)0x01;
            syncBytes[2] = (byte)0x02;
            syncBytes[3] = (byte)0x03;

        testBaos.write( syncBytes, 0, 4 );

        testBaos.write(type);

        int seconds = (int)(startTime.getTime()/1000);
        byte[] packettime = new byte[4];
            packettime[0] = (byte)(seconds >> 0 & 0xff);
            packettime[1] = (byte)(seconds >> 8 & 0xff);
            packettime[2] = (byte)(seconds >> 16 & 0xff);
            packettime[3] = (byte)(seconds >> 24 & 0xff);

            testBaos.write( packettime, 0, 4 );

        // fraction of the second in hundredths
        short secondFraction = (short)((startTime.getTime() - (seconds*1000L))/10.0);
        // For example, a start time of 1234567 ms gives 1234 seconds with 567 ms left over. That
        // divides to 56.7 and truncates to 56 hundredths, written as 0x38, 0x00.
        byte[] timeFraction = new byte[2];

            timeFraction[0] = (byte)(secondFraction >> 0 & 0xff);
            timeFraction[1] = (byte)(secondFraction >> 8 & 0xff);

        testBaos.write( timeFraction, 0, 2 );

        byte[] key = new byte[2];
            key[0] = (byte)(instrumentKey >> 0 & 0xff);
            key[1] = (byte)(instrumentKey >> 8 & 0xff);

        testBaos.write( key, 0, 2 );

        byte[] sequenceBytes = new byte[4];
            sequenceBytes[0] = (byte)0x00;
            sequenceBytes[1] = (byte)0x01;
            sequenceBytes[2] = (byte)0x02;
            sequenceBytes[3] = (byte)0x03;

        testBaos.write( sequenceBytes, 0, 4 );

        testBaos.write(packetInfo, 0, 4);

        testBaos.write(data, 0, data.length);

        buffer = testBaos.toByteArray();

        return buffer;
    }

    /**
     * Uses ceil(numSamples / 64) packets, so 100 samples give 2. startOffset counts samples from
     * dataStartSec to startSec; startSec 12.0 and dataStartSec 10.0 at 100 samples per second give
     * 200. packetData is zero outside the copied samples up to a whole number of packets, so the
     * last packet's tail encodes zeros.
     */
    public static DataPacket[] makeDataPackets(int[] data, double dataStartSec, int sampleRate, double startSec, int numSamples, int instrumentKey, int channelKey)
    throws InvalidInputException
    {
        int samplesPerBundle = 16;
        int bundlesPerPacket = 4;

        int samplesPerPacket = samplesPerBundle * bundlesPerPacket;
        int numExpectedPackets = (int) Math.ceil((double)numSamples / (double) samplesPerPacket);

        DataPacket[] packets = new DataPacket[numExpectedPackets];

        int startOffset = (int) ((startSec - dataStartSec) * sampleRate);
        int[] packetData = new int[startOffset + numExpectedPackets * samplesPerPacket];

        Arrays.fill(packetData, 0);
        System.arraycopy(data, startOffset, packetData, startOffset, numSamples);

        if(startOffset < 0) return null;

        int refData = packetData[startOffset];

        for(int curPacket = 0; curPacket < numExpectedPackets; curPacket++) {
            byte[] bundleData = generateBundles(true, packetData, startOffset, refData);

            // The timestamp is dataStartSec plus (startOffset - 1) sample periods, converted to
            // milliseconds. The rate is passed as its SampleRateTable index, not in hertz.
            double second = dataStartSec + (double)(startOffset - 1) / (double)sampleRate;
            int sampleRateKey = SampleRateTable.getIndex(sampleRate);

            packets[curPacket] = makeDataPacket(instrumentKey, bundleData, refData, sampleRateKey, new Date((long)(second * 1000)), channelKey);

            // The next packet starts 64 samples later and takes the last sample of the packet just
            // encoded as its reference, so its first difference continues the series.
            startOffset += samplesPerPacket;
            refData = packetData[startOffset -1];
        }
        return packets;
    }

    /**
     * Always returns four bundles, 68 bytes in all. The first difference is taken against
     * referenceData and each later one between consecutive samples. Byte mode stores 16 raw
     * differences per bundle. The other mode stores 8 per bundle, each multiplied by 20 and
     * written as a little-endian short, so it covers 32 samples instead of 64.
     */
    public static byte[] generateBundles(boolean useByteDiffs, int[] data, int dataOffset, int referenceData) {

        int scaleFactor = 1;
        int samplesPerBundle = 16;
        int bundlesPerPacket = 4;

        if(!useByteDiffs) {
            scaleFactor = 20;
            samplesPerBundle = 8;
        }

        // Differences are cast to byte. For example, reference 10 with samples 10, 12, 15 encodes
        // 0, 2, 3.
        byte diff = (byte) (data[dataOffset] - referenceData);
        int numBytesPerPacket = BUNDLE_SIZE * bundlesPerPacket;
        byte[] buffer = new byte[numBytesPerPacket];
        int offset, ix, sampleOffset;

        for (int bundle = 0; bundle < bundlesPerPacket; bundle ++) {

            offset = bundle * BUNDLE_SIZE;
            // dataOffset advances by one bundle's worth of samples after the first bundle.
            if (bundle > 0) dataOffset += samplesPerBundle;

            if(useByteDiffs) {
                buffer[offset] = (byte) BYTE_PACKING;
                offset ++;

                // Each pass writes the pending difference, then computes the one for the next
                // sample. Once sampleOffset + 1 reaches the end of data, the previous difference
                // is repeated.
                for(ix = 0; ix < samplesPerBundle; ix++) {

                    buffer[offset + ix] = diff;
                    sampleOffset = dataOffset + ix;

                    if(sampleOffset + 1 < data.length) {
                        int difference = data[sampleOffset + 1] - data[sampleOffset];
                        if(difference > 127) {
                            diff = 127;
                        } else {
                            diff = (byte) difference;
                        }
                    }
                }

            } else {
                buffer[offset] = (byte) SHORT_PACKING;
                offset ++;

                for (ix = 0; ix < samplesPerBundle; ix++) {
                    // The difference is truncated to a byte before the scale of 20 is applied, so
                    // every stored value is a multiple of 20.
                    LittleEndian.writeShort (buffer, offset + 2 * ix, (short) (diff * scaleFactor));
                    sampleOffset = dataOffset + ix;

                    if(sampleOffset + 1 < data.length)
                        diff = (byte) (data[sampleOffset + 1] - data[sampleOffset]);

                }
            }
        }
         return buffer;
    }
}
