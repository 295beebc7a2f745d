package ca.syberia.packet;

import ca.syberia.util.Log;

/** 
 * This class applies a FIR filter to a single channel of data and
 * will output transformed packets.
 * The filter coefficients are to be supplied by the caller.
 * The filter is caller-independant.
 * All data is required to be the same sampling rate.
 *
 */

public class FirFilter implements NmxPacketHandler, DecompDataHandler {
   private int key;
   private DecompDataHandler handler;
   private int packetSeconds;
   private int packetSamples;
   private int[] outputBuffer;
   private int bufferIndex;
   private int[] Samples;
   private double dbInPktTime;
   private double dbOutPktTime;
   private int InPktStartIndex;
   private int numSavedSamples;
   private int pendingSkip;
   private int filterOrder;
   private double[] filterCoeff;
   private int decimation;
   private double sampleRate;
   private int skips;
   private int TimeTears;


/**
 * Standard constructor for FIR filter.
 *
 * @param key     key of filter
 * @param handler DecompDataPacketHandler to handle output
 * @param filterCoeff filter coefficents
 * @param decimation the number of samples to skip when sampling data
 * @param packetSeconds length in seconds of each output packet
 * @param sampleRate sampling rate of data
 */
   public FirFilter(int key, DecompDataHandler handler,  double[] filterCoeff,
                     int decimation, int packetSeconds, double sampleRate) {
      this.key = key;
      this.handler = handler;
      this.filterOrder = filterCoeff.length;
      this.decimation = decimation;
      this.filterCoeff = filterCoeff;
      this.packetSeconds = packetSeconds;
      this.sampleRate = sampleRate;
      // sampleRate is truncated before multiplying. Example: 100 sps, 10 s and decimation 4 give
      // 250 output samples per packet.
      this.packetSamples = ((int)sampleRate * packetSeconds) / decimation;
      outputBuffer = new int[packetSamples];
      // Samples always holds the saved leftovers followed by the current packet.
      Samples = new int[0];
      numSavedSamples = 0;
      bufferIndex = 0;
      dbOutPktTime = 0;
   }


/**
 * Called when a new DataPacket comes in.
 * If key of packet matches then FirFilter will pass the samples to the
 * process() method for decimation and filtering. These detail then get passed on
 * to the handler.
 *
 * @param   dp   DecompDataPacket to process
 */
   public void put(DecompDataPacket dp) {
      if (key == (dp.getKey())) {
         process(dp.getStartTime(), dp.getSamples(), dp.getSampleRate() );
      }
   }


/**
 * Called when a new DataPacket comes in.
 * If key of packet matches then FirFilter will pass the samples to the
 * process() method for decimation and filtering. These detail then get passed on
 * to the handler.
 *
 * @param   p   NmxPacket to process
 */
   public void put(NmxPacket p) {
      // Packets that are not DataPackets are ignored.
      if (p instanceof DataPacket) {
         DataPacket dp = (DataPacket)p;
         if (key == (dp.getKey())) {
            process(dp.getStartTime(), dp.getSamples(), dp.getSampleRate() );
         }
      }
   }

/**
 * The core function of the fir filter
 *
 * @param pktStartTime double of when the row of samples start
 * @param pktSamples int[] of sample data to process
 * @param pktSampleRate int sampling rate of the incoming packet
 */
   private void process(double pktStartTime, int[] pktSamples, int pktSampleRate) {
      Log.report(this, 1, 0, new StringBuffer().append(key).append(": processing ").append(pktSamples.length).append(" samp at ").append(pktSampleRate).append(" sps, time = ").append(pktStartTime).toString());
      dbInPktTime = pktStartTime;
      // This is the index in Samples where this packet's first sample will land; alignToSecond
      // measures from it.
      InPktStartIndex = numSavedSamples;
      checkForTimeTear();

      // Samples still to be stepped over from the previous call's decimation.
      int sampleIndex = pendingSkip;
      pendingSkip = 0;
      // bufferIndex 0 means a new output packet is starting, so its start is realigned to a whole
      // second.
      if (bufferIndex == 0) {
          // first packet, intial packet in this time block
          sampleIndex = alignToSecond(getStartTime(pktSamples.length));
      }

      // create new array
      int numSamples = pktSamples.length + numSavedSamples;     // create output array
      int[] newSamples = new int[numSamples];
      // add leftovers to start of input array (saved samples from last time)
      System.arraycopy(Samples, (Samples.length - numSavedSamples), newSamples, 0, numSavedSamples);
      // add packet to array after leftovers
      System.arraycopy(pktSamples, 0, newSamples, numSavedSamples, pktSamples.length);
      Samples = newSamples;       // replace input array (old array available for garbage collect)
      // filter array
      while ( (numSamples - sampleIndex) >= filterOrder) {     // while there is enough data to do a filter
         // do filter
         if (filterOrder != 1) {       // do arithmatic if more than one filter coeff
            double sum = 0;
            for (int i = 0; i < filterOrder; i++) {
               sum = sum + Samples[sampleIndex + i] * filterCoeff[i];
            }
            // The cast truncates the weighted sum toward zero.
            outputBuffer[bufferIndex] = (int)sum;
         } else {
            outputBuffer[bufferIndex] = Samples[sampleIndex];   // with pass through sample is the same
         }
         bufferIndex++;
         sampleIndex = sampleIndex + decimation;

         if (bufferIndex == packetSamples) {
            // The output rate uses integer division: 250 / 10 = 25 sps.
            DecompDataPacket outputPacket = new DecompDataPacket(key, dbOutPktTime, outputBuffer, packetSamples, packetSamples/packetSeconds);
            Log.report(this, 2, 0, new StringBuffer().append(key).append(": 0ut time = ").append(dbOutPktTime).toString());
            handler.put(outputPacket);
            bufferIndex = 0;
            outputBuffer = new int[packetSamples];
            // The next packet time advances by exactly packetSeconds rather than being rederived
            // from the input.
            dbOutPktTime = dbOutPktTime + packetSeconds;
         }
      }     // while

      if (bufferIndex > 0) {
         // In the middle of an output packet, everything from the next window start onward is
         // kept.
         numSavedSamples = Math.max(0, numSamples - sampleIndex);    // can't copy more than packetsamples + last packet leftover
         pendingSkip = Math.max(0, sampleIndex - numSamples);
      } else {
         if (filterOrder == 1) {      // remember only samples that can't fit
            // At a packet boundary, only a tail is kept. It is at most packetSamples for
            // pass-through and filterOrder otherwise, and the next call realigns it.
            numSavedSamples = (packetSamples < numSamples) ? packetSamples : numSamples;
         } else {       // remember as many as filterOrder
            numSavedSamples = (filterOrder < numSamples) ? filterOrder : numSamples;
         }
      }

   }


/**
 * Define the start time of the output such that there are just enough
 * samples in the filter storage to make the first output.  Only do this
 * once for each packet.
 * Returns an int indicating start index of filter operation.
 *
 * @param dbAlignTime double time from which to search for the next whole second
 */
   private int alignToSecond(double dbAlignTime) {

      int startIndex = -1;      // index where filtering should begin
      int skippedSeconds = 0;
      long lgNearestSecond = Math.round(dbAlignTime);
      while (startIndex < 0) {        // step forward one second at a time until the start index is inside the data
         double dbTimeDiff = lgNearestSecond - dbInPktTime;
         // This centres the filter window on the whole second. Example: order 5, 100 sps, input
         // time 10.004 and second 10 give round(-0.4 - 2) = -2. The loop then tries 11, giving
         // round(99.6 - 2) = 98.
         startIndex = InPktStartIndex + (int)Math.round(dbTimeDiff * sampleRate - (((double)(filterOrder - 1) / (double)2 )));
         lgNearestSecond = lgNearestSecond + 1;
         skippedSeconds = skippedSeconds + 1;
      }
      // More than one iteration means at least one whole second was skipped.
      if (skippedSeconds > 1) {
         skips = skips + 1;
         Log.report(this, 3, 0, new StringBuffer().append(key).append(": number of skips = ").append(skips).toString());
      }
      // The output time is the centre of the first window from the rounded index: (98 + 2) / 100 =
      // 1.0, so 10.004 + 1.0 = 11.004.
      double dbTimeFromStart = ((double)startIndex + (double)(filterOrder - 1) / (double)2 - (double)InPktStartIndex) / sampleRate;
      dbOutPktTime = dbInPktTime + dbTimeFromStart;
      return startIndex;
   }


   /**
    * Check to see if a new packet has arrived that does not follow from the
    * last packet
    */
   private void checkForTimeTear() {

      // This is the time just past the last output sample: bufferIndex steps of packetSeconds /
      // packetSamples each.
      double dbTimeLastOutSample = dbOutPktTime + (double)(bufferIndex * packetSeconds) / (double) packetSamples;
      double timeInStorage = ((double)numSavedSamples - ((double)(filterOrder - 1) / (double)2)) / sampleRate;
      // A tear is a new input starting at least 0.1 s later than the stored samples cover. The
      // partial output is flushed and state cleared so old and new data never share a window.
      if ((dbInPktTime - dbTimeLastOutSample) >= (timeInStorage + 0.1f)) {
         TimeTears = TimeTears + 1;
         Log.report(this, 4, 0, new StringBuffer().append(key).append(": number of time tears = ").append(TimeTears).toString());
         if (bufferIndex != 0) {
            DecompDataPacket outputPacket = new DecompDataPacket(key, dbOutPktTime, outputBuffer, bufferIndex, packetSamples/packetSeconds);
            Log.report(this, 5, 0, new StringBuffer().append(key).append(": out time = ").append(dbOutPktTime).toString());
            handler.put(outputPacket);
            bufferIndex = 0;
            outputBuffer = new int[packetSamples];
         }
         // With bufferIndex back at 0, process realigns the start for the new data.
         Samples = new int[0];
         numSavedSamples = 0;
         InPktStartIndex = 0;
      }
   }

   /**
    * Calculates start time of input starting a filter operation into the first
    * output.  Need to know the size of the input packets.
    * Returns a double indicating the time where the first input sample starts
    *
    * @param inPktSize int size of the input packet
    */
   private double getStartTime(int inPktSize) {

      // This is integer division, so the result is 0 unless filterOrder is at least twice the
      // packet size. For example, order 100 with 20-sample packets gives 2.
      int pktsPerSum = filterOrder / (2 * inPktSize);
      double startTime = dbInPktTime - pktsPerSum;
      return startTime;
   }


    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append( "FirFilter " )
            .append( filterOrder ).append( " " )
            .append( decimation ).append( " " )
            .append( sampleRate ).append( " " )
            .append( packetSamples ).append( " " )
            .append( packetSeconds );
        return buffer.toString();
    }

} // FirFilter
