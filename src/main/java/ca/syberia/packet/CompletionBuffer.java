package ca.syberia.packet;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A buffer that keeps out-of-order packets and sends them on when they can
 * be fitted into the data flow. It does this in two ways. If a packet fits 
 * into the normal sequence, send it. If the buffer is maxDelay milliseconds
 * full, send older packet regardless of continuity.
 *
 */
public class CompletionBuffer implements NmxPacketHandler {
   /**
    * -1 means no sequence is established yet. put then takes the first non-resent packet's number
    * as the start.
    */
   private static final int INIT_SEQUENCE_NUM = -1;
   private static final int MAX_TIME_DIFF = 600;  // allowed lag of packet times behind the current time
   static final int RX_DISCARD_LIMIT = 20;   // number of non-resent packets that must come between a gap being filled
   // and it being discarded

   private int key;   // packet key
   private int maxDelay;   // max milliseconds between new packet and basement
   private NmxPacketHandler handler;   // handler to send packets to once complete
   private LinkedList buffer;   // buffer holding waiting packets
   private int expectedSeq;    // sequence number of next packet to arrive
   private double lastPacketTime;  // time of previously sent packet
   private int rxSinceAccept = 0;  // number of received packets since accepting incomplete buffer

   /**
    * Constructor
    * @param key int that identifies packet stream being processed
    * @param maxDelay int time in milliseconds between a packet and the basement
    * when the oldest packet in the buffer should be sent
    * @param handler NmxPacketHandler buffer should foward packets too
    */
   public CompletionBuffer(int key, int maxDelay, NmxPacketHandler handler) {
      this.key = key;
      this.maxDelay = maxDelay;
      this.handler = handler;
      buffer = new LinkedList(); // create buffer once and use it forever
      expectedSeq = INIT_SEQUENCE_NUM; // default, used to accept all arriving packets initially
      lastPacketTime = 0;
   }


   /**
    * Forward a packet. It exists purely to make updating state more convienient
    * @param pkt NmxPacket to forward
    */
   private void forward(NmxPacket pkt) {
      handler.put(pkt);
      // The next expected number is always one past the packet just sent, even when a timed-out
      // packet jumps a gap. Resetting rxSinceAccept restarts the count of late packets.
      expectedSeq = pkt.getSequenceNumber() + 1;
      lastPacketTime = pkt.getPacketTime();
      rxSinceAccept = 0;
   }

   /**
    * Store a packet in the buffer. Searches the buffer for the correct place
    * to put the packet.
    * @param newPacket NmxPacket to store
    */
   private void store(NmxPacket newPacket) {
      NmxPacket nextPacket;
      int seqNum = newPacket.getSequenceNumber();

      // The buffer is kept sorted by ascending sequence number with no duplicates. Both send
      // passes rely on the head being the lowest.
      ListIterator iter = buffer.listIterator();
      // iterate until we find a packet that is greater than the new packet
      while (iter.hasNext()) {
         nextPacket = (NmxPacket)iter.next();
         int nextSeqNum = nextPacket.getSequenceNumber();
         if (seqNum == nextSeqNum)
            return;       // duplicate packet - ignore
         if (seqNum < nextSeqNum) {
            // Stepping back makes add() insert before the larger packet. If no break occurs,
            // including on an empty buffer, add() appends at the end.
            iter.previous();  // make sure iterator points to preceding packet
            break;
         }
      }
      // insert new packet before current packet
      iter.add(newPacket);
   }


   /**
    * Send out any packets that directly follow the last packet sent.
    */
   private void sendBufferedPackets() {
      NmxPacket nextPacket;
      int seqNum;


      // This drains a contiguous run. Each forward raises expectedSeq, so the new head is compared
      // against the updated value.
      while (buffer.size() > 0) {
         nextPacket = (NmxPacket)buffer.getFirst();
         seqNum = nextPacket.getSequenceNumber();
         if (seqNum == expectedSeq) {
            forward(nextPacket);
            buffer.removeFirst();
         } else {
            // next packet in the buffer has a sequence number higher than the
            // expected one.
            break;
         }
      }
   }


   /**
    * If a packet is in the buffer that is maxDelay milliseconds 'older'
    * than the newest packet that has arrived, send the packet. Called by
    * checkBuffer after checking to see if arriving packets can be sent.
    */
   private void sendTimedOutPackets() {
      NmxPacket nextPacket;
      double packetTime;

      if (buffer.size() > 0) {
         NmxPacket lastPacket = (NmxPacket)buffer.getLast();
         packetTime = lastPacket.getPacketTime();
         // Example with maxDelay 2000: newest packet time 10000 and now minus 600 equal to 9500
         // give a threshold of 10000 - 2000 = 8000. Head packets older than 8000 go out even
         // across gaps.
         double minPktTime = (double)(System.currentTimeMillis() - MAX_TIME_DIFF);
         double sendThreshold = Math.max(packetTime, minPktTime) - maxDelay;
         while (buffer.size() > 0) {
            nextPacket = (NmxPacket)buffer.getFirst();
            packetTime = nextPacket.getPacketTime();
            // This stops at the first head packet that is not old enough. The order is by
            // sequence, so an older packet further back waits.
            if (packetTime < sendThreshold) {
               forward(nextPacket);
               buffer.removeFirst();
            } else {
               break;
            }
         }
      }
   }


   /**
    * Check the buffer by first sending any in sequence packets and then
    * checking for packets that have timed out.
    * Purposefully ignore any exceptions - don't want it to stop receiving
    * packets - not a big problem to let some packets out of order.
    */
   private void checkBuffer() {
      if (buffer.size() > 0) {
         // Contiguous packets are released before time-outs. Any exception is swallowed, and a
         // packet whose forward threw stays in the buffer.
         try {
            sendBufferedPackets();
            sendTimedOutPackets();
         } catch (Exception e) {}
      }
   }


   /**
    * Return true if this packet would pass through the buffer
    */
   public boolean willForward(NmxPacket pkt) {
      if (key == pkt.getKey()) {
         // This mirrors put's acceptance tests, except for the late-packet count used by
         // RX_DISCARD_LIMIT.
         if ((pkt.getSequenceNumber() >= expectedSeq) || (pkt.getPacketTime() > lastPacketTime))
            return true;
      }
      return false;
   }


   public void put(NmxPacket newPacket) {
      if (key == newPacket.getKey()) {
         int seqNum = newPacket.getSequenceNumber();

         // if this is the first packet in the buffer (since creation or last reset),
         // just send it and set expectedSeq. If first packet is a resent packet,
         // then discard it
         if (expectedSeq == INIT_SEQUENCE_NUM) {
            // Before a sequence exists, resent packets are dropped, so the sequence starts only
            // from live traffic.
            if (newPacket.isReTx()) {
               // throw packet away
               return;
            } else {
               // first packet, just accept it
               expectedSeq = seqNum;
            }
         }

         if (seqNum == expectedSeq) {
            // sequence number of latest packet = expected sequence number, pass on packet
            forward(newPacket);
            // empty out buffer
            checkBuffer();
         } else if (seqNum > expectedSeq) {
            // sequence number beyond expected one, store packet in buffer
            store(newPacket);
            // send packet if stored too long
            checkBuffer();
         } else if (seqNum < expectedSeq) {
            // this packet is old, send if its time is later than the time
            // of last packet sent or if gap hasn't appeared in a while
            double packetTime = newPacket.getPacketTime();
            // A late packet passes if it is newer in time than the last sent packet. A late
            // non-resent packet also passes once more than 20 have arrived since the last forward.
            // The time test runs first, so a passing packet is not counted.
            if ((packetTime > lastPacketTime) || ( (!newPacket.isReTx()) && (++rxSinceAccept > RX_DISCARD_LIMIT)) ) {
               // if newer than last one, or a gap hasn't appeared in a while, pass it on
               buffer.clear();
               forward(newPacket);
            }
         }
      }
   }


    /**
     * Periodically check the buffer for packets that can be sent.
     */
   public void tick() {
      // The threshold includes the current time, so tick releases timed-out packets even when
      // nothing new arrives.
      checkBuffer();
   }

}
