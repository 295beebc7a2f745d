package ca.syberia.packet;

import ca.syberia.util.BigEndian;

 /**
  *   This class represents a Calibration Response Packet.
  *
  *
  *   <pre>
  *   Includes: Instrument, Channel, Calibration, Calib Period, Response Filename
  *   Length:   2*4 + |CHAN| + |INST| + |NAME| + |RECORD_ID| + 4
  *  </pre>
  */
public class CalibrationResponse extends Packet {
/**
 * The type of this Calibration Response packet.
 */
   public static final int MSG_TYPE = 0xc3;
   /**
    * calib and calper travel as two big-endian 4-byte floats. They are the fixed 8 bytes that
    * getDataLength counts before the strings.
    */
   private float calib;
   private float calper;
   private String channel;
   private String instrument;
   private String response;
   private String recordID;

/**
 * Construct a Calibration Response packet by values.
 *
 * @param   _calib        calibration of the digitizer
 * @param   _calper       calibration period
 * @param   _channel      channel name
 * @param   _instrument   instrument name
 * @param   _response     response file name corresponding to this packet
 * @param   _recordID     the ID of the record
 */
   public CalibrationResponse(float _calib, float _calper, String _channel,
                              String _instrument, String _response, String _recordID) {
      // The strings are stored as given. getDataLength and writeTo call length() on all four, so
      // none of them may be null.
      calib = _calib;
      calper = _calper;
      channel = _channel;
      instrument = _instrument;
      response = _response;
      recordID = _recordID;
   }

/**
 * Construct a Calibration Response packet by byte array.
 *
 * @param   buffer byte array
 * @param   offset position where to start reading the array.
 * @param   length the length
 */

   public CalibrationResponse(byte[] buffer, int offset, int length) {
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
      // Each string takes its length() plus one terminator byte. Example: "BHZ", "TRD", "r.rsp",
      // "7" gives 8 + 4 + 4 + 6 + 2 = 24.
      return 8 + channel.length() + 1 + instrument.length() + 1
         + response.length() + 1
         + recordID.length() + 1;
   }

/**
 * Implements a method of Packet.
 *
 * @param buffer  the byte array in which the packet is written.
 * @param offset  position in the buffer where to start writing.
 * @exception IllegalArgumentException if the buffer is too small for the
 * packet.
 * @see Packet#writeTo
 */
   public void writeTo(byte[] buffer, int offset)
   throws IllegalArgumentException {
      if (buffer.length < getDataLength()) {
         throw new IllegalArgumentException("writeTo: buffer too small");
      }
      // Fields go out in a fixed order: two floats, then channel, instrument, response and
      // recordID. readFrom consumes them in the same order.
      BigEndian.writeFloat(buffer, offset, calib);
      offset += 4;
      BigEndian.writeFloat(buffer, offset, calper);
      offset += 4;
      // The width passed is length() + 1, which leaves room for the terminator byte.
      BigEndian.writeString(buffer, offset, channel, channel.length()+1);
      offset += channel.length() + 1;
      BigEndian.writeString(buffer, offset, instrument, instrument.length()+1);
      offset += instrument.length() + 1;
      BigEndian.writeString(buffer, offset, response, response.length()+1);
      offset += response.length() + 1;
      BigEndian.writeString(buffer, offset, recordID, recordID.length()+1);
      offset += response.length() + 1;
   }

/**
 * Implements a method of Packet.
 *
 * @param buffer  the byte array from which the packet is read.
 * @param offset  position in the buffer where to start reading.
 * @param length  length of the buffer.
 * @exception IllegalArgumentException if the buffer is too small for the
 * packet.
 * @see Packet#readFrom
 */
   public void readFrom(byte[] buffer, int offset, int length)
   throws IllegalArgumentException {
      // Up front, only the 8 fixed bytes are checked. Each string read is bounded by length, and
      // the offset then moves past the string and its terminator.
      if ((buffer.length - offset) >= 8) {
         calib = BigEndian.readFloat(buffer, offset);
         offset += 4;
         calper = BigEndian.readFloat(buffer, offset);
         offset += 4;
         channel = BigEndian.readString(buffer, offset, length);
         // This skips the string plus one terminator byte, matching the width used in writeTo.
         offset += channel.length() + 1;
         instrument = BigEndian.readString(buffer, offset, length);
         offset += instrument.length() + 1;
         response = BigEndian.readString(buffer, offset, length);
         offset += response.length() + 1;
         recordID = BigEndian.readString(buffer, offset, length);
      } else {
         // Fewer than 8 bytes after offset cannot hold the two floats.
         throw new IllegalArgumentException("readFrom: insufficient data.");
      }
   }

/**
 * Return the calibration
 *
 * @return   float The calibration
 */
   public float getCalib() {
      return calib;
   }

/**
 * Return the calibration priod
 *
 * @return   float The calibration period
 */
   public float getCalper() {
      return calper;
   }

/**
 * Return the channel name
 *
 * @return   String The channel name
 */
   public String getChannel() {
      return channel;
   }

/**
 * Return the instrument name
 *
 * @return   String The instrument name
 */
   public String getInstrument() {
      return instrument;
   }

/**
 * Return the response file name
 *
 * @return   String The response file name
 */
   public String getResponse() {
      return response;
   }

/**
 * Return the recordID
 *
 * @return   String The recordID
 */
   public String getRecordID() {
      return recordID;
   }

/**
 * Implements a method of Packet.
 *
 * @return   String The contents of the packet
 * @see Packet#toString
 */
   public String toString() {
      String s = new StringBuffer()
         .append("CalResp: ")
         .append(instrument)
         .append(".")
         .append(channel)
         .append(" calib:")
         .append(calib)
         .append(" calper:")
         .append(calper)
         .append(" recordID ")
         .append(recordID)
         .toString();
      return s;
   }
} // CalibrationResponse
