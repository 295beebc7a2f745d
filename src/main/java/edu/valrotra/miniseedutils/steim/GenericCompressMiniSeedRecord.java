/*
 * Splits a sample array into as many consecutive records as needed by calling
 * encodeOneMiniSeedRecord repeatedly. Each record's bytes are stored in vec, and the start time is
 * moved forward by the duration of the samples just packed. Callers drain vec with
 * getComressFrame, which returns the list of records, or with getTotalBytes, which returns one
 * joined array; both empty it. Station info, sample rate and start time must be set first.
 */
package edu.valrotra.miniseedutils.steim;

import edu.valrotra.timeutils.TimeStamp;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class GenericCompressMiniSeedRecord extends CompressMiniSeedRecord {
    /**
     * Holds each encoded record as its own byte array until a drain call.
     */
    Vector vec = new Vector();
    public GenericCompressMiniSeedRecord(short steimLevel, short dframes) {
        super(steimLevel, dframes);
    }
    
    public int encodeMiniSeedRecord(int[] darray){
        return encodeMiniSeedRecord(darray, 0, darray.length);
    }
    
    public int encodeMiniSeedRecord(int[] darray, int compSamps){
        return encodeMiniSeedRecord(darray, 0, compSamps);
    }
    
    public int encodeMiniSeedRecord(int[] darray, int startIdx, int compSamps){
        int nSamps = 0;
        int totalSamps = 0;
        // Runs at least once, so a compSamps of 0 still calls the encoder once.
        do {
            
            nSamps = encodeOneMiniSeedRecord(darray, startIdx + totalSamps, compSamps - totalSamps);
            totalSamps += nSamps;
            vec.add(super.getBytes());
            TimeStamp ots = getStartTime();
            // Keeps whole seconds from getTime, adds milliseconds from getNanos, then adds the
            // record's duration; 392 samples at 50 Hz advance 7840 ms. Anything finer than a
            // millisecond is dropped.
            TimeStamp ts = new TimeStamp((ots.getTime() / 1000L)*1000L + ((long) ots.getNanos() / 1000000) + Math.round(nSamps*1000/getSampleRate()));
            setStartTime(ts);
        }while (totalSamps < compSamps);
        // Reports when the summed counts do not match compSamps.
        if (totalSamps != compSamps) System.err.println("Intenal Error in GenericCompressMiniSeedRecord.encodeMiniSeedRecord");
        return totalSamps;
    }
    
    /**
     * Returns a shallow copy of the stored records and empties vec, so each record is handed out
     * once.
     */
    public Vector getComressFrame() {
        Vector oVec = (Vector)vec.clone();
        vec.removeAllElements();
        return oVec;
    }
    
    /**
     * Sums the record lengths first, then copies the records in order into one array, and empties
     * vec.
     */
    public byte[] getTotalBytes() {
        Enumeration Enum = vec.elements();
        int nTotal = 0;
        while (Enum.hasMoreElements()) {
           byte[] msBytes = (byte[]) Enum.nextElement();
           nTotal += msBytes.length;
        }
        byte[] totalBytes = new byte[nTotal];
        int count = 0;
        Enum = vec.elements();
        while (Enum.hasMoreElements()) {
           byte[] msBytes = (byte[]) Enum.nextElement();
           System.arraycopy(msBytes, 0, totalBytes, count, msBytes.length);
           count += msBytes.length;
        }
        vec.removeAllElements();
        return totalBytes;
    }
    
    /**
     * Demo that builds 1024 samples alternating between 64 and 128, encodes a single 512-byte
     * record with encodeOneMiniSeedRecord and writes it to a file.
     */
    public static void main(String[] args) {
		try {
			
			GenericCompressMiniSeedRecord cmsr =  new GenericCompressMiniSeedRecord((short)1,(short)7);
			cmsr.setSampleRate(50);
			cmsr.setStartTime(TimeStamp.buildTimestamp("2000-10-18 22:50:40"));
			
			cmsr.setStationInfo("IC", "SSE", "10", "BHZ");

			int[] test = new int[1024];
                        int A = (int)Math.pow(2,6);
                        int y0 = (int)Math.pow(2,6);
                        for (int i = 0; i < test.length; i++) {
				test[i] = (i%2) * A + y0;
			}
			int nEncode = cmsr.encodeOneMiniSeedRecord(test);
			System.out.println(("total samples: " + nEncode));
                        FileOutputStream fos = new FileOutputStream("/tmp/my.mseed");
			fos.write(cmsr.getBytes());
			fos.flush();
			fos.close();
	 }
    	 catch (IOException ioEx) {
      			ioEx.printStackTrace();
    	 }
	}
}
