package ca.syberia.packet;

import ca.syberia.util.LittleEndian;

/**
* Buffers NmxPackets in a ring buffer.
**/

public class PacketRingBuffer implements NmxPacketHandler, HrdCommandHandler {
    static final int DEFAULT_SEND_LIMIT = 10;
    
    private int key;
    private int capacity;
    NmxPacketHandler handler;
    private PacketHolder[] ringBuffer;
    private int packetCount;
    private int oldestIndex;
    /**
     * Sequence numbers held in the buffer run from oldestSequence to newestSequence, and there are
     * packetCount of them.
     */
    private int newestSequence;
    private int oldestSequence;
    private int sendLimit;
    private boolean retxPending;


    class PacketHolder {
        private NmxPacket packet;
        private boolean requested;

        PacketHolder() {
            packet = null;
            requested = false;
        }

        void setPacket(NmxPacket pkt) {
            packet = pkt;
            requested = false;
        }

        void setRequested(boolean req) {
            requested = req;
        }

        NmxPacket getPacket() {
            return packet;
        }

        boolean isRequested() {
            return requested;
        }
    }



    public PacketRingBuffer(int channelKey, int rbfCapacity,
                            NmxPacketHandler pktHandler)
    {
        key = channelKey;
        capacity = rbfCapacity;
        // The capacity is at least 1, so capacity > 0 always holds and indexOf never divides by
        // zero.
        if (capacity < 1) capacity = 1;

        handler = pktHandler;

        ringBuffer = new PacketHolder[capacity];
        for (int ix = 0; ix < capacity; ix++)
        {
            ringBuffer[ix] = new PacketHolder();
        }

        packetCount = 0;
        oldestIndex = 0;
        newestSequence = 0;
        oldestSequence = 0;
        retxPending = false;
        sendLimit = DEFAULT_SEND_LIMIT;
    }


    public void setHandler(NmxPacketHandler pktHandler) {
        handler = pktHandler;
    }


    /**
     * Sets maximum number of packets sent for each call to put(...).
     * Normally will send all pending retx requests, but setting
     * sendLimit will only send a portion of them.
     * If set to 0, then retx requests will be ignored.
     * Default value is 10.
     **/
    public void setSendLimit(int limit) {
        if (limit >= 0) sendLimit = limit;
    }


    /**
     * Converts a packet index in the packet buffer
     * to an array index.
     **/
    private int indexOf(int ix) {
        // Logical index 0 is the oldest packet. For example, with capacity 6 and oldestIndex 4,
        // index 3 maps to slot (4+3)%6 = 1.
        return ( (oldestIndex + ix) % capacity );
    }

 
    /**
     * Clears the packet buffer.  
     **/
    public synchronized void clear() {   
        // Only the count is reset; the old holders and oldestIndex stay as they are and are
        // overwritten by later puts.
        packetCount = 0;
    }


    /**
     * Adds the given packet to the buffer and sends new packet
     * and possible retx packets.
     **/
    public synchronized void put(NmxPacket packet) {
        if (packet == null) return;

        if (packet.getKey() == key) {
            int packetSequence = packet.getSequenceNumber();

            // if sequence is out of sequence, then assume time jumped back
            // and we should delete current packet buffer
            if(packetSequence <= newestSequence)
                this.clear();

            // save newest packet sequence we've received
            newestSequence = packetSequence;

            if (capacity > 0) {
                // The packet is written to the slot after the newest one; when the buffer is full
                // this is the oldest slot.
                ringBuffer[indexOf(packetCount)].setPacket(packet);
                if (packetCount < capacity) {
                    packetCount++;
                }
                else {
                    // When full, the oldest slot was just overwritten, so the start moves forward
                    // by one.
                    oldestIndex = indexOf(1);
                }
            }

            // For example, if newest is 120 with 6 packets held, the oldest is 115.
            oldestSequence = newestSequence + 1 - packetCount;

            // A new packet is always forwarded before any pending retransmissions.
            send(packet);
            forwardPendingRetx(sendLimit);
        }
    }



    /**
     * Processes retransmission requests by setting flags corresponding
     * to those packets requested.
     * Retransmission requests which are for this HRD channel's key
     * are handled here.
     * To make the reTx request more robust, we treat it as valid
     * if even part of the requested packets are in the buffer.
     * This seems better than rejecting it if some packets are too old:
     * at least we'll return what we can and maybe the others will
     * come around again later.
     **/
    public synchronized void put(HrdCommandPacket command) {
        if (command == null) return;

        if ((command instanceof ReTxRequestPacket)) {
            ReTxRequestPacket request = (ReTxRequestPacket)command;

// This goes to stdout for every retransmission request.
System.out.println("retx "+request+" key "+request.getKey()+" want "+key);

            if (request.getRequestedKey() == key) {
                // get range of requested packets
                int firstRequested = request.getFirstSequence();
                int lastRequested = request.getLastSequence();

                // only send the one's that are in buffer
                if (firstRequested < oldestSequence)
                    firstRequested = oldestSequence;

                // The requested range is clipped to what is held. An empty range after clipping
                // sets no flags, but retxPending is still set.
                if (lastRequested > newestSequence)
                    lastRequested = newestSequence;

                // set pending retx flag
                retxPending = true;

                // set flag on each packet in requested range
                for (int ix = firstRequested; ix <= lastRequested; ix++)
                    ringBuffer[indexOf(ix-oldestSequence)].setRequested(true);

                forwardPendingRetx(sendLimit);
            }
        }
    }


    /**
     * Forwards new packets, re-sending any retx pending that haven't
     * been sent yet, with a limit to the number of packets sent.
     * If limit = 0, then none are sent.
     **/
    public synchronized void forwardPendingRetx(int limit) {
        if (! retxPending) return;

        int count = 0;
        for (int ix = 0; ix < packetCount; ix++) {
            // If the limit is reached, this returns with retxPending still true, so the remaining
            // flagged packets go out on later puts.
            if (count >= limit) return;

            int index = indexOf(ix);
            if (ringBuffer[index].isRequested()) {
                ringBuffer[index].setRequested(false);

                NmxPacket packet = ringBuffer[index].getPacket();
                // Every resent packet carries the retransmission flag, and the flag stays set on
                // the stored object.
                packet.setReTx(true);

                send(packet);
                count++;
            }
        }

        // This is cleared only after a full pass that stays within the limit.
        retxPending = false;
    }


    /**
     * Returns true if there are still retransmission requests that
     * still haven't been serviced due to the send limit.
     **/
    public boolean isRetxPending() {
        return retxPending;
    }


    public int getCapacity() {
        return capacity;
    }


    private void send(NmxPacket packet) {
        if (handler != null) {
            // Every packet sent, new or resent, is stamped with the current oldest sequence held.
            packet.setOldestSequence(oldestSequence);
            handler.put(packet);
        }
    }



    public static void main(String[] args) throws Exception {
        int ID 		       = 101;
        int type     	   = 1;
        int channel 	     = 0;
        int sampleRate 	 = 100;
        int sampleIndex	 = SampleRateTable.getIndex(sampleRate);
        // The sample-rate index goes in the upper bits and the channel in the low 3 bits.
        byte channelByte = (byte)((sampleIndex << 3) | channel);

        int key = ChannelKey.getKeyOf(type, channel, ID);
        PacketPrinter pp = new PacketPrinter();
        PacketRingBuffer prbf = new PacketRingBuffer(key, 6, pp);

        int seq;
        int time;
        int frac;
        int fval;

        for (int ix = 0; ix < 30; ix++) {
            // Clearing midway checks that the buffer refills correctly.
            if (ix == 9) prbf.clear();

            byte[] buffer = new byte[34];
            seq = 100 + ix;
            time = seq + 1000;
            frac = 1000 - seq;
            fval = 0;

            buffer[0] = 0x01;
            LittleEndian.writeInt(buffer, 1, time);
            LittleEndian.writeShort(buffer,5,(short)frac);
            LittleEndian.writeShort(buffer,7,(short)ID);
            LittleEndian.writeInt(buffer,9,seq);
            buffer[13] = channelByte;
                       
            LittleEndian.writeInt24(buffer,14,fval);
            buffer[17]=9;
			// no aux byte
            DataPacket ndp = new DataPacket(buffer, 0);

            prbf.put(ndp);

            if (ix % 6 == 0) {
                // Every sixth packet asks for two sequences that came 5 and 4 places earlier; the
                // first ones ask for sequences before any were held.
                ReTxRequestPacket retx = new ReTxRequestPacket(1000, ID, type, channel, seq-5, seq-4);
                prbf.put(retx);
            }
        }
    }
}
