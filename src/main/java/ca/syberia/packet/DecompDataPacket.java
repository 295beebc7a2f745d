package ca.syberia.packet;

import ca.syberia.util.BigEndian;
import ca.syberia.util.Format;
import ca.syberia.util.InvalidInputException;

/**
 * Data packets (type 4) are used to send blocks of sequential decompressed
 * samples.
 *
 */
public class DecompDataPacket extends Packet {
/** Message type of a Data packet. */
   public static final int MSG_TYPE = 4;

/** Location of the key. */
   static final int KEY_POSITION = 0;
/** Location of the time stamp. */
   static final int TIME_POSITION = 4;
/** Location of the sample count. */
   static final int COUNT_POSITION = 12;
/** Location of the sample rate. */
   static final int RATE_POSITION = 16;
/** Location of the data. */
   static final int DATA_POSITION = 20;
/** 
 * The key of this packet, which is an integer identifying what instrument
 * and channel this data is from.
 */
   int key;
/** Start time of this packet. */
   double startTime;
/** The samples of this packet. */
   int[] samples;
/** Number of samples of this packet. */
   int numSamples;
/** The sampling rate of this packet. */
   int sampleRate;


   /**
    * Construct a Data packet.
    *
    * @param key     key of the data packet.
    * @param startTime  start at this timestamp
    * @param theSamples the samples of the packet
    * @param numSamples  out of this number
    * @param sampleRate at this sampling rate
    */
   public DecompDataPacket(int key, double startTime, int[] theSamples, int numSamples, int sampleRate) {
      this.key = key;
      this.startTime = startTime;
      this.numSamples = numSamples;
      this.sampleRate = sampleRate;
      // Only the first numSamples values are copied. theSamples must hold at least that many, or
      // arraycopy throws.
      samples = new int[numSamples];
      System.arraycopy(theSamples, 0, samples, 0, numSamples);
   }

   public DecompDataPacket(DataPacket p) {
      this.key = p.getKey();
      this.startTime = p.getStartTime();
      // This keeps the array returned by getSamples, and numSamples is taken from its length.
      this.samples = p.getSamples();
      this.numSamples = samples.length;
      this.sampleRate = p.getSampleRate();
   }

   /**
    * Construct a Data packet out of a byte array.
    *
    * @param buffer    byte array
    * @param offset    position where to start reading the array.
    * @param length    the length
    */
   public DecompDataPacket(byte[] buffer, int offset, int length)
      throws InvalidInputException {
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
      // There is a 20-byte header (key 4, time 8, count 4, rate 4) plus 4 bytes per sample. For
      // example, 100 samples make 420 bytes.
      return (DATA_POSITION + 4 * numSamples);
   }

/**
 * Implements a method of Packet.
 *
 * @param buffer  the byte array in which the packet is written.
 * @param offset  position in the buffer where to start writing.
 * @see Packet#writeTo
 */
   public void writeTo(byte[] buffer, int offset) {
      // No bounds check is made here. buffer must hold getDataLength() bytes from offset.
      BigEndian.writeInt(buffer, offset + KEY_POSITION, key);
      BigEndian.writeDouble(buffer, offset + TIME_POSITION, startTime);
      BigEndian.writeInt(buffer, offset + COUNT_POSITION, numSamples);
      BigEndian.writeInt(buffer, offset + RATE_POSITION, sampleRate);
      offset += DATA_POSITION;
      for (int ix = 0; ix < numSamples; ix++) {
         BigEndian.writeInt(buffer, offset, samples[ix]);
         offset += 4;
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
   public void readFrom(byte[] buffer, int offset, int length)
   throws InvalidInputException {
      // The header fields are overwritten before validation, so a rejected read still changes
      // them.
      key = BigEndian.readInt(buffer, offset + KEY_POSITION);
      startTime = BigEndian.readDouble(buffer, offset + TIME_POSITION);
      numSamples = BigEndian.readInt(buffer, offset + COUNT_POSITION);
      sampleRate = BigEndian.readInt(buffer, offset + RATE_POSITION);
      // The range tests run before getDataLength, so 4 * numSamples cannot overflow. length must
      // then equal 20 + 4 * count exactly; for example, length 28 accepts only a count of 2.
      if (numSamples < 0 || numSamples > (length - DATA_POSITION) / 4
            || length != getDataLength()) {
         throw new InvalidInputException("DecompDataPacket");
      }
      samples = new int[numSamples];
      offset += DATA_POSITION;
      for (int ix = 0; ix < numSamples; ix++) {
         samples[ix] = BigEndian.readInt(buffer, offset);
         offset += 4;
      }
   }

/** 
 * Return the key of this packet, which is an integer identifying what 
 * instrument and channel this data is from.
 *
 * @return int Key of this packet
 */
   public int getKey() {
      return key;
   }

/**
 * Return the start time of this packet, expressed in seconds.
 *
 * @return double The start time.
 */
   public double getStartTime() {
      return startTime;
   }

/** 
 * Return the number of samples of this data packet.
 *
 * @return int The number of samples of this packet.
 */
   public int getNumSamples() {
      return numSamples;
   }

/**
 * Return the sampling rate of this data packet.
 *
 * @return int The sampling rate of this data packet.
 */
   public int getSampleRate() {
      return sampleRate;
   }

/**
 * Return the samples of this data packet.
 *
 * @return int[] the samples of this data packet.
 */
   public int[] getSamples() {
      // The caller gets a copy, so changes to the result leave this packet unchanged.
      int[] cloned_samples = new int[numSamples];
      System.arraycopy(samples, 0, cloned_samples, 0, numSamples);
      return cloned_samples;
   }

/**
 * Return the contents of this data packet to a string of human readable
 * characters.
 *
 * @return String The contents of this packet.
 */
   public String toString() {

      Format ufmt = new Format("%03d");
      Format mfmt = new Format("%02d");
      Format sfmt = new Format("%06.3f");

      // The upper 16 bits are the ID passed to Instrument. The low byte is the zero-based channel,
      // printed one-based: key 0x00020003 gives ID 2 and channel 4.
      int ID = getKey() >> 16;
      int model = Instrument.getModelOf(ID);
      int unit = Instrument.getUnitOf(ID);
      int chan = 1 + (getKey() & 0x000000ff);
      int sec = (int)(getStartTime());

      // Only minutes within the hour and seconds within the minute are shown. Start time 3725.5
      // prints as 02:05.500.
      String str = new StringBuffer()
          .append(Instrument.getModelNameOf(model))
          .append(ufmt.form(unit))
          .append("-")
          .append(chan)
          .append(" @ ")
          .append(mfmt.form((sec % 3600) / 60))
          .append(":")
          .append(sfmt.form(getStartTime() % 60))
          .append("  ")
          .append( getNumSamples() )
          .append(" samples at ")
          .append( getSampleRate() )
          .append(" sps")
          .toString();
      return str;
   }

} // DecompDataPacket
