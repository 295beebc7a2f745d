/*
 * Sends hand-built data packets for one channel through PacketRingBuffer and CompletionBuffer.
 * Each buffer passes what it releases to a shared handler that appends to got. The ring buffer
 * test checks which packets are resent in answer to a retransmission request. The completion
 * buffer test checks ordering by sequence number and that a duplicate is dropped.
 */
package ca.syberia.packet;

import static org.junit.Assert.*;

import ca.syberia.util.LittleEndian;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PacketBuffersTest {
    static final int ID = 101;
    static final int KEY = ChannelKey.getKeyOf(1, 0, ID);
    final List<NmxPacket> got = new ArrayList<NmxPacket>();
    final NmxPacketHandler collect = new NmxPacketHandler() {
        public void put(NmxPacket p) { got.add(p); }
    };

    /**
     * Builds a 34-byte little-endian packet: type byte 1, whole seconds at offset 1, the
     * sub-second part at offset 5 in tenths of milliseconds, the id at 7, the sequence at 9, and
     * the sample-rate index shifted left by 3 at 13.
     */
    static DataPacket packet(int seq, long millis) throws Exception {
        byte[] b = new byte[34];
        b[0] = 1;
        LittleEndian.writeInt(b, 1, (int) (millis / 1000));
        LittleEndian.writeShort(b, 5, (short) (millis % 1000 * 10));
        LittleEndian.writeShort(b, 7, (short) ID);
        LittleEndian.writeInt(b, 9, seq);
        b[13] = (byte) (SampleRateTable.getIndex(100) << 3);
        b[17] = 9;
        return new DataPacket(b, 0);
    }

    @Test
    public void ringBufferResendsRequestedPacketsStillHeld() throws Exception {
        PacketRingBuffer rb = new PacketRingBuffer(KEY, 4, collect);
        // Every packet is passed on as it arrives, so got holds 6; a capacity of 4 leaves only
        // sequences 3 to 6 held.
        for (int seq = 1; seq <= 6; seq++) rb.put(packet(seq, 1000L * seq));
        // As the assertions show, only packets 3 and 4 are resent, as got[6] and got[7], flagged
        // as retransmissions.
        rb.put(new ReTxRequestPacket(0, ID, 1, 0, 1, 4));
        assertEquals(8, got.size());
        assertEquals(3, got.get(6).getSequenceNumber());
        assertEquals(4, got.get(7).getSequenceNumber());
        assertTrue(got.get(7).isReTx());
        assertEquals(3, LittleEndian.readInt(got.get(7).toBytes(), 0));
    }

    @Test
    public void completionBufferForwardsInSequenceAndDropsLateCopy() throws Exception {
        long now = System.currentTimeMillis();
        CompletionBuffer cb = new CompletionBuffer(KEY, 10000, collect);
        cb.put(packet(1, now));
        // Sequence 3 is held back while 2 is missing, so only packet 1 has been passed on.
        cb.put(packet(3, now + 20));
        assertEquals(1, got.size());
        cb.put(packet(2, now + 10));
        // The second copy of 2 arrives after 2 and 3 were released and adds nothing, so the count
        // stays at 3.
        cb.put(packet(2, now + 10));
        assertEquals(3, got.size());
        assertEquals(2, got.get(1).getSequenceNumber());
        assertEquals(3, got.get(2).getSequenceNumber());
    }
}
