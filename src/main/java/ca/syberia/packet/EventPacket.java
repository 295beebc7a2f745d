package ca.syberia.packet;

import ca.syberia.util.BigEndian;
import ca.syberia.util.NmxDateFormat;

 /**
  *   This class represents an Event Packet.
  *
  *
  *   <pre>
  *   Includes: Event-type, trigger-type(? network-id)
  *   Includes: Start-time, Duration
  *   includes: trigger count, trigger names
  * </pre>
  */
public class EventPacket extends Packet {
/**
 * The type of this Event packet.
 */
   public static final int MSG_TYPE = 6;
   private static final NmxDateFormat dateFormat = new NmxDateFormat();
   private static final int INT_SIZE = 4;
   private static final int DOUBLE_SIZE = 8;
   private static final int NAME_SIZE = 12;

   private int eventType;
   private int triggerType;
   private double start;
   private double duration;
   private String[] chnlNames;

/**
 * Constructor an event packet by values.
 *
 * @param   eventType     eventType of this event packet indicate which type
 your event packet has, it could be none-triggered, or STA/LTA triggered
 * @param   triggerType   triggerType of this event packet
 * @param   start         start time of this event packet
 * @param   duration      duration of this event packet
 * @param   chnlNames     channel names of triggered channel contains in this
 event packet
 */

   public EventPacket(int eventType, int triggerType, double start,
                      double duration, String[] chnlNames) {
      this.eventType = eventType;
      this.triggerType = triggerType;
      this.start = start;
      this.duration = duration;
      // The array reference is kept, and getNames returns that same array.
      this.chnlNames = chnlNames;
   }

/**
 * Constructor an event packet by byte array.
 *
 * @param   buffer byte array
 * @param   offset position where to start reading the array.
 * @param   length the length
 */

   public EventPacket(byte[] buffer, int offset, int length) {
      // readFrom's IllegalArgumentException for a bad trigger count propagates out of this
      // constructor.
      readFrom(buffer, offset, length);
   }

/**
 * Implements a method of Packet.
 *
 * @see Packet#getDataType
 */
   public int getDataType() {
      return MSG_TYPE;
   }

/**
 * Implements a method of Packet.
 *
 * @see Packet#getDataLength
 */
   public int getDataLength() {
      // There are three ints (event type, trigger type, count), two doubles and 12 bytes per name.
      // For example, 2 names give 12 + 16 + 24 = 52.
      return (3 * INT_SIZE + 2 * DOUBLE_SIZE + chnlNames.length * NAME_SIZE);
   }

/**
 * Implements a method of Packet.
 *
 * @param buffer  the byte array in which the packet is written.
 * @param offset  position in the buffer where to start writing.
 * @see Packet#writeTo
 */
   public void writeTo(byte[] buffer, int offset) {
      // The write order must match readFrom exactly.
      BigEndian.writeInt(buffer, offset, eventType);
      offset += INT_SIZE;
      BigEndian.writeInt(buffer, offset, triggerType);
      offset += INT_SIZE;
      BigEndian.writeDouble(buffer, offset, start);
      offset += DOUBLE_SIZE;
      BigEndian.writeDouble(buffer, offset, duration);
      offset += DOUBLE_SIZE;
      BigEndian.writeInt(buffer, offset, chnlNames.length);
      offset += INT_SIZE;
      for (int i = 0; i < chnlNames.length; i++) {
         // Each name takes a fixed NAME_SIZE slot regardless of its length.
         BigEndian.writeString(buffer, offset, chnlNames[i], NAME_SIZE);
         offset += NAME_SIZE;
      }
   }

/**
 * Implements a method of Packet.
 *
 * @param buffer  the byte array from which the packet is read.
 * @param offset  position in the buffer where to start reading.
 * @param length  length of the buffer.
 * @see Packet#readFrom
 */
   public void readFrom(byte[] buffer, int offset, int length) {
      eventType = BigEndian.readInt(buffer, offset);
      offset += INT_SIZE;
      triggerType = BigEndian.readInt(buffer, offset);
      offset += INT_SIZE;
      start = BigEndian.readDouble(buffer, offset);
      offset += DOUBLE_SIZE;
      duration = BigEndian.readDouble(buffer, offset);
      offset += DOUBLE_SIZE;
      int trigCount = BigEndian.readInt(buffer, offset);
      offset += INT_SIZE;
      // A negative count, or one exceeding the 12-byte slots left in buffer, is rejected before
      // the array is allocated.
      if (trigCount < 0 || trigCount > (buffer.length - offset) / NAME_SIZE) {
         throw new IllegalArgumentException("readFrom: invalid trigger count.");
      }
      chnlNames = new String[trigCount];
      for (int i = 0; i < trigCount; i++) {
         chnlNames[i] = BigEndian.readString(buffer, offset, NAME_SIZE);
         offset += NAME_SIZE;
      }
   }

/**
 * Implements a method of Packet.
 *
 * @return String the contents of this event packet.
 * @see Packet#toString
 */
   public String toString() {
      StringBuffer sb = new StringBuffer("Event-");
      sb.append(getTrigType());
      sb.append("/");
      sb.append(getEventType());
      sb.append(new StringBuffer(" " )
                  .append(dateFormat.format(getStart()))
                  .toString() );
      sb.append(new StringBuffer(" dur: ")
                  .append(getDuration() )
                  .toString() );
      sb.append(new StringBuffer(" trigs: ")
                  .append(getTrigCount() )
                  .toString() );
      return sb.toString();
   }

/**
 * Returns the event type of the event.
 *
 * @return int The event type of the event.
 */
   public int getEventType() {
      return eventType;
   }

/**
 * Returns the trigger type of the event.
 *
 * @return int The trigger type of the event.
 */
   public int getTrigType() {
      return triggerType;
   }

/**
 * Returns the start time of the event.
 *
 * @return double The start time of the event.
 */
   public double getStart() {
      return start;
   }

/**
 * Returns the duration time of the event.
 *
 * @return double The duration time of the event.
 */
   public double getDuration() {
      return duration;
   }

/**
 * Returns the trigger channel count of the event.
 *
 * @return int The trigger channel count of the event.
 */
   public int getTrigCount() {
      // getDataLength, writeTo and this method all need chnlNames to be non-null.
      return chnlNames.length;
   }

/**
 * Returns the names of the trigger channels of the event.
 *
 * @return string[] The trigger channel names of the event.
 */
   public String[] getNames() {
      return chnlNames;
   }
} // EventPacket
