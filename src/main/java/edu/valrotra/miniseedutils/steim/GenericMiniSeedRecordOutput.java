package edu.valrotra.miniseedutils.steim;

import edu.valrotra.seedutils.SeedBlocketteReader;
import edu.valrotra.timeutils.TimeStamp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Two threads share this object: run() reads records from bis into recordList, and one of the
 * parse, print or window methods consumes them. Only one of those methods may run at a time on an
 * instance, since they share bis, recordList and numBytesToRead.
 */
public class GenericMiniSeedRecordOutput implements Runnable {

	/**
	 * Producer/consumer queue guarded by its own monitor. A null entry marks the end of the data
	 * and is always the last element added by run().
	 */
	protected ArrayList recordList = new ArrayList();
	/**
	 * A negative value means no limit. Only windowPodData sets it, and it restores no limit once
	 * its records have been consumed.
	 */
	private int numBytesToRead = -1;
	private BufferedInputStream bis;

	/**
	 * Parses a file containing miniSEED blocks for all of the contiguous waveforms, including float and
	 * double type records in an efficient manner. Only "header" information (i.e. miniSEED header blockettes
	 * 1000, 2000, 3000, etc. are parsed. Only the first record in a waveform is checked to determine the
	 * format of all of the data in the waveform. The samples in the waveform are assumed to be sampled at the
	 * rate given in the miniSEED records and the start and end times are constructed with no leap seconds.
	 *
	 * @param mseedFileName
	 *            String containing the name of the file containing the miniSEED blocks
	 * @return ArrayList of ArrayLists containing metadata on all of the waveforms read from the file
	 */
	public ArrayList parseMiniSeedWaveforms(String mseedFileName) {
		String currWfNet = "";						// current waveform network
		String currWfSta = "";						// current waveform station
		String currWfLocID = "";					// current waveform locID
		String currWfChan = "";						// current waveform channel
		boolean firstRecord = true;					// first record in the waveform
		short currWfFormatCode = 0;					// format code for current waveform
		short currWfWordOrder = 0;					// word order for current waveform
		int recLen = 0;								// length of a miniSEED record in bytes
        long numSamplesInWf = 0;					// number of samples in a waveform
        long offsetToWf = 0;						// offset to waveform in file
        long numBytesInWf = 0;						// number of bytes in waveform
        long numRecsInWf = 0;						// number of records in waveform
		// The allowed gap grows with the waveform length: after 10000 samples, up to 1.0 s of
		// mismatch between the predicted and actual start still counts as contiguous.
		float clockTolerance = 0.0001f;           	// clock tolerance factor
        double avgWfSampleRate = 0;              	// computed sampling rate for waveform
        TimeStamp currWfStartTime = null;           // current waveform start time
		boolean lastSummarySaved = false;			// true if last summary is already saved
		ArrayList wfSummary = new ArrayList();		// ArrayList of waveform summary info
        String dir;
        String dfile;

        File fileRef = new File(mseedFileName);
        dir = fileRef.getParent();
        dfile = fileRef.getName();

		// Set up BufferedInputStream from the miniSEED file
		try {
			bis = new BufferedInputStream(new FileInputStream(mseedFileName));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// An unreadable file yields an empty summary list rather than an exception.
			return wfSummary;
		}

		// Start the summarize waveform thread to actually read the miniSEED data and synchronize
		// the reading of the miniSEED blocks
		Thread thread = new Thread(this);
		// The reader thread must start only after bis is set, because run() reads the field
		// directly.
		thread.start();

		while (true) {
			GenericMiniSeedRecord gmsRec = null;
			double time_diff = 0;
			double allowedDrift = 0;
			double sampleRate = 0;
			long numSamples = 0;

			// Retrieve the next miniSEED record from the buffer list
			synchronized (recordList) {
				try {
					// Looping guards against spurious wakeups. Waiting releases the monitor so
					// run() can add records.
					while (recordList.isEmpty()) {
						recordList.wait();
					}

					// The record is only peeked here and is removed only once it is accepted into
					// the current waveform. A record that starts a new waveform stays at the head
					// and is processed again on the next pass.
					gmsRec = (GenericMiniSeedRecord) recordList.get(0);
					if (gmsRec == null) {
						// At the end of the miniSEED data. There is no more data to process, so remove
						// the last null entry and quit
						recordList.remove(0);
						break;
					}

					// Determine all of the pertinent info from the current miniSEED record
					String net = gmsRec.getNetwork();
					String sta = gmsRec.getStation();
					String locid = gmsRec.getLocID();
					String chan = gmsRec.getChannel();
					TimeStamp start = TimeStamp.buildTimestamp(gmsRec.getStartTimeStr());
					numSamples = gmsRec.getNumSamples();
					sampleRate = gmsRec.getSampleRate();

					// Timing offset calculations; allowedDrift is the amount of drift from an exact
					// integer number of sample periods that must elapse between the time of the next
					// record and the predicted end time of the waveform before the record is considered
					// to start a new waveform. allowedDrift should NOT be reset for individual
					// waveforms!!
					if (!firstRecord) {
						// Derived from the waveform's current sample count, so it widens as the
						// waveform grows and is recomputed for each record.
						allowedDrift = clockTolerance * (double)numSamplesInWf;
						// This is the expected offset of the next record from the waveform start.
						// For example, 200 samples at 20 Hz predict a 10.0 s lag.
						double pred_start_lag = (double)numSamplesInWf / avgWfSampleRate;
                        double currWfStartEpoch = currWfStartTime.toEpochTime();
                        double startEpoch = start.toEpochTime();
						double start_lag = startEpoch - currWfStartEpoch;
						time_diff = Math.abs(start_lag - pred_start_lag);
					}

					if (firstRecord) {
						// If firstRecord is true then initialize for the start of a new contiguous
						// waveform and save the info from the current miniSEED block
						firstRecord = false;
						currWfNet = net;
						currWfSta = sta;
						currWfLocID = locid;
						currWfChan = chan;
						currWfStartTime = start;
						currWfFormatCode = gmsRec.getDataFormat();
						currWfWordOrder = gmsRec.getWordOrder();
						avgWfSampleRate = sampleRate;
				        numSamplesInWf = 0;
				        // recLen stays 0 in this method, so the byte count starts at zero and
				        // grows only through getRecordLength() below.
				        numBytesInWf = recLen;
				        numRecsInWf = 0;
						lastSummarySaved = false;
					} else if (((currWfNet.compareTo(net) != 0) || (currWfSta.compareTo(sta) != 0) ||
							(currWfLocID.compareTo(locid) != 0) || (currWfChan.compareTo(chan) != 0) ||
								(time_diff > allowedDrift))) {
						// If firstRecord is FALSE *and* the network, station, locID, or channel has
						// changed or the timing drift exceeds the allowedDrift then the current miniSEED
						// record is the start of a *NEW* waveform. Assign the current waveform an ending
						// time to correspond to the computed number of sampling periods.
						double wfStartEpoch = currWfStartTime.toEpochTime();
						// The end time is the start plus the sample count divided by the rate.
						// This is the time of the next expected sample, not the last sample.
						double wfEndEpoch = wfStartEpoch + ((double)numSamplesInWf / avgWfSampleRate);
						TimeStamp currWfEndTime = TimeStamp.buildTimestamp(wfEndEpoch, 4);

						// Save the wavefform info in an ArrayList and add it to the summary list
						ArrayList wfRec = new ArrayList();
						wfRec.add(currWfNet);			// network
						wfRec.add(currWfSta);			// station
						wfRec.add(currWfLocID);			// locID
						wfRec.add(currWfChan);			// channel
						wfRec.add(new Double(avgWfSampleRate));		// sample rate
						wfRec.add(new Long(numSamplesInWf));			// number of samples
						wfRec.add(currWfStartTime);		// start time
						wfRec.add(currWfEndTime);		// end time
						wfRec.add(dir);					// pathname
						wfRec.add(dfile);				// filename
						wfRec.add(new Long(offsetToWf));// offset to wavefrom
                		wfRec.add(new Long(numBytesInWf));		// number of bytes in the waveform
                		wfRec.add(new Short(currWfFormatCode));	// format code
						wfRec.add(new Short(currWfWordOrder));	// word order
						wfSummary.add(wfRec);

						lastSummarySaved = true;

						// Reset the processing variables in preparation for a new waveform
						firstRecord = true;
						// The next waveform begins right after this one in the file. This is only
						// correct while the records of one waveform are adjacent and read from
						// offset 0.
						offsetToWf = offsetToWf + numBytesInWf;

						// The record is not removed: with firstRecord reset, the next iteration
						// peeks it again and opens a new waveform from it.
						continue;
					}

					// Remove the processed record from the list
					recordList.remove(0);

				} catch (InterruptedException e) {
				}
			}

			// Update the cumulative waveform metadata, i.e. number of bytes, number of samples, etc.
			if (avgWfSampleRate != sampleRate) {
				// Update the sampling rate for the waveform; this is needed since each contiguous
				// "waveform" can consist of miniSEED blocks sampled at different rates. A weighted
				// mean is used.
				avgWfSampleRate = (double)(numSamplesInWf + numSamples)/
					(((double)(numSamplesInWf - 1) / avgWfSampleRate) + ((double)(numSamples - 1) / sampleRate));
			}
			// Reached for accepted records, including the first of a waveform whose counters were
			// just zeroed.
			numSamplesInWf += numSamples;
			numBytesInWf += gmsRec.getRecordLength();			// number of bytes in the waveform
			numRecsInWf++;

		}

		try {
			bis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A null start time means no record was ever read, so no summary is produced for an empty
		// file.
		if (!lastSummarySaved && currWfStartTime != null) {
			// Compute the endTime and save the metadata of the last waveform, which hasn't been
			// saved yet
			double wfStartEpoch = currWfStartTime.toEpochTime();
			// 4 is passed through as given to buildTimestamp, as at the other end-time
			// computations.
			double wfEndEpoch = wfStartEpoch + ((double)numSamplesInWf / avgWfSampleRate);
			TimeStamp currWfEndTime = TimeStamp.buildTimestamp(wfEndEpoch, 4);

			// Save the wavefform info in an ArrayList and add it to the summary list
			ArrayList wfRec = new ArrayList();
			wfRec.add(currWfNet);						// network
			wfRec.add(currWfSta);						// station
			wfRec.add(currWfLocID);						// locID
			wfRec.add(currWfChan);						// channel
			wfRec.add(new Double(avgWfSampleRate));		// sample rate
			wfRec.add(new Long(numSamplesInWf));		// number of samples
			wfRec.add(currWfStartTime);					// start time
			wfRec.add(currWfEndTime);					// end time
			wfRec.add(dir);								// pathname
			wfRec.add(dfile);							// filename
			wfRec.add(new Long(offsetToWf));			// offset to waveform blocks
			wfRec.add(new Long(numBytesInWf));			// number of bytes in the waveform
			wfRec.add(new Short(currWfFormatCode));		// format code
			wfRec.add(new Short(currWfWordOrder));		// word order
			wfSummary.add(wfRec);						// add waveform summary to the ArrayList
		}

		return wfSummary;
	}

	// Simple method to print waveform summary information
	public static void printWaveformSummary(PrintStream os, TimeStamp start,
			TimeStamp end, long numSamp, double avgSrate, long numBytes, long numRecs) {
		os.println("<<< END OF DATA TRACE >>>");
		os.println(new StringBuffer("              start time:  ")
				.append(start.toSeedString()).toString());
		os.println(new StringBuffer("                end time:  ")
				.append(end.toSeedString()).toString());
		os.println(new StringBuffer("         total # samples:  ").append(numSamp).toString());
		os.println(new StringBuffer("        avg. sample rate:  ").append(avgSrate).toString());
		os.println(new StringBuffer("           total # bytes:  ").append(numBytes).toString());
		os.println(new StringBuffer("         total # records:  ").append(numRecs).toString());
	}

	/**
	 * Reads a file containing miniSEED blocks for all of the contiguous waveforms including float and
	 * double type records and prints the contents of each of the records, followed by a summary of each
	 * continuous waveform.
	 *
	 * @param bis
	 *            BufferedInputStream of the miniSEED file
	 * @param os
	 *            output PrintStream object
	 */
	public void printMiniSeedRecordContents(BufferedInputStream bis, PrintStream os) {
		String currWfNet = "";						// current waveform network
		String currWfSta = "";						// current waveform station
		String currWfLocID = "";					// current waveform locID
		String currWfChan = "";						// current waveform channel
		boolean firstRecord = true;					// first record in the waveform
		int recLen = 0;								// length of a miniSEED record in bytes
        long numSamplesInWf = 0;					// number of samples in a waveform
        long numBytesInWf = 0;						// number of bytes in waveform
        long numRecsInWf = 0;						// number of records in waveform
		float clockTolerance = 0.0001f;           	// clock tolerance factor
        double avgWfSampleRate = 0;              	// computed sampling rate for waveform
        TimeStamp currWfStartTime = null;           // current waveform start time
		boolean lastSummaryPrinted = false;			// true if last summary is already printed

		// Stored in the shared field so the reader thread started below consumes the caller's
		// stream.
		this.bis = bis;

		// Start the summarize waveform thread to actually read the miniSEED data and synchronize
		// the reading of the miniSEED blocks
		Thread thread = new Thread(this);
		thread.start();

		while (true) {
			GenericMiniSeedRecord gmsRec = null;
			double time_diff = 0;
			double allowedDrift = 0;
			double sampleRate = 0;
			long numSamples = 0;

			// Retrieve the next miniSEED record from the buffer list
			synchronized (recordList) {
				try {
					while (recordList.isEmpty()) {
						recordList.wait();
					}

					gmsRec = (GenericMiniSeedRecord) recordList.get(0);
					if (gmsRec == null) {
						// At the end of the miniSEED data. There is no more data to process, so remove
						// the last null entry and quit
						recordList.remove(0);
						break;
					}

					// Determine all of the pertinent info from the current miniSEED record
					String net = gmsRec.getNetwork();
					String sta = gmsRec.getStation();
					String locid = gmsRec.getLocID();
					String chan = gmsRec.getChannel();
					TimeStamp start = TimeStamp.buildTimestamp(gmsRec.getStartTimeStr());
					numSamples = gmsRec.getNumSamples();
					sampleRate = gmsRec.getSampleRate();

					// Timing offset calculations; allowedDrift is the amount of drift from an exact
					// integer number of sample periods that must elapse between the time of the next
					// record and the predicted end time of the waveform before the record is considered
					// to start a new waveform. allowedDrift should NOT be reset for individual
					// waveforms!!
					if (!firstRecord) {
						allowedDrift = clockTolerance * (double)numSamplesInWf;
						double pred_start_lag = (double)numSamplesInWf / avgWfSampleRate;
                        double currWfStartEpoch = currWfStartTime.toEpochTime();
                        double startEpoch = start.toEpochTime();
						double start_lag = startEpoch - currWfStartEpoch;
						time_diff = Math.abs(start_lag - pred_start_lag);
					}

					if (firstRecord) {
						// If firstRecord is true then initialize for the start of a new contiguous
						// waveform and save the info from the current miniSEED block
						firstRecord = false;
						currWfNet = net;
						currWfSta = sta;
						currWfLocID = locid;
						currWfChan = chan;
						currWfStartTime = start;
						avgWfSampleRate = sampleRate;
				        numSamplesInWf = 0;
				        // recLen is always 0 here, so the byte total starts from zero.
				        numBytesInWf = recLen;
				        numRecsInWf = 0;
						lastSummaryPrinted = false;
					} else if (((currWfNet.compareTo(net) != 0) || (currWfSta.compareTo(sta) != 0) ||
							(currWfLocID.compareTo(locid) != 0) || (currWfChan.compareTo(chan) != 0) ||
								(time_diff > allowedDrift))) {
						// If firstRecord is FALSE *and* the network, station, locID, or channel has
						// changed or the timing drift exceeds the allowedDrift then the current miniSEED
						// record is the start of a *NEW* waveform. Assign the current waveform an ending
						// time to correspond to the computed number of sampling periods.
						double wfStartEpoch = currWfStartTime.toEpochTime();
						double wfEndEpoch = wfStartEpoch + ((double)numSamplesInWf / avgWfSampleRate);
						TimeStamp currWfEndTime = TimeStamp.buildTimestamp(wfEndEpoch, 4);

						// Print the wavefform info
						printWaveformSummary(os, currWfStartTime, currWfEndTime, numSamplesInWf,
								avgWfSampleRate, numBytesInWf, numRecsInWf);

						lastSummaryPrinted = true;

						// Reset the processing variables in preparation for a new waveform
						firstRecord = true;

						// The record stays queued and is reprocessed as the first record of the
						// next waveform, after its summary has been printed.
						continue;
					}

					// Remove the processed record from the list
					recordList.remove(0);

				} catch (InterruptedException e) {
				}
			}

			// Print the current record's data blockettes
			gmsRec.printDataBlockettes(os);

			// Update the cumulative waveform metadata, i.e. number of bytes, number of samples, etc.
			if (avgWfSampleRate != sampleRate) {
				// Update the sampling rate for the waveform; this is needed since each contiguous
				// "waveform" can consist of miniSEED blocks sampled at different rates. A weighted
				// mean is used.
				avgWfSampleRate = (double)(numSamplesInWf + numSamples)/
					(((double)(numSamplesInWf - 1) / avgWfSampleRate) + ((double)(numSamples - 1) / sampleRate));
			}
			numSamplesInWf += numSamples;
			numBytesInWf += gmsRec.getRecordLength();			// number of bytes in the waveform
			numRecsInWf++;

		}

		if (!lastSummaryPrinted && currWfStartTime != null) {
			// Compute the endTime and print the metadata of the last waveform, which hasn't been
			// printed yet
			double wfStartEpoch = currWfStartTime.toEpochTime();
			double wfEndEpoch = wfStartEpoch + ((double)numSamplesInWf / avgWfSampleRate);
			TimeStamp currWfEndTime = TimeStamp.buildTimestamp(wfEndEpoch, 4);

			// Print the wavefform info
			printWaveformSummary(os, currWfStartTime, currWfEndTime, numSamplesInWf,
					avgWfSampleRate, numBytesInWf, numRecsInWf);
		}
	}

	/**
	 * Reads miniSEED records from a file, starting at offsetToData and reading at most numBytes bytes of
	 * records, and passes each record whose time span overlaps the span between startTime and endTime to
	 * the reader as a POD data block.
	 *
	 * @param mseedFileName
	 *            string - pathname to miniSEED file
	 * @param startTime
	 *            TimeStamp object marking the start of the POD data
	 * @param endTime
	 *            TimeStamp object marking the end of the POD data
	 * @param offsetToData
	 *            offset in bytes to the start of the POD data
	 * @param numBytes
	 *            Number of bytes of POD data to extract
	 * @param reader
	 *            SeedBlocketteReader object to receive POD data
	 * @return integer value of the number of POD data records returned
	 */
	public int windowPodData(String mseedFileName, TimeStamp startTime, TimeStamp endTime,
			long offsetToData, int numBytes, SeedBlocketteReader reader) {
		byte[] buff = null;							// used to build miniSEED record by record
		int numRecordsOuput = 0;					// number of POD records output
		int recLen = 0;								// length of a miniSEED record

		try {
			bis = new BufferedInputStream(new FileInputStream(mseedFileName));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return numRecordsOuput;
		}

		try {
			if (offsetToData > 0) {
				// skip() may skip fewer bytes than asked. Its return value is not checked, so a
				// short skip shifts the window.
				bis.skip(offsetToData);
			}
		} catch (IOException e) {
			e.printStackTrace();
			try {
				bis.close();
			} catch (IOException ce) {
				ce.printStackTrace();
			}
			return numRecordsOuput;
		}

		// Must be set before the thread starts, since run() reads it for every record.
		numBytesToRead = numBytes;

		// Start the summarize waveform thread to actually read the miniSEED data and
		// synchronize the reading of the miniSEED blocks. The run() method will read
		// miniSEED blocks and stop when the next record would exceed "numBytesToRead"
		// bytes read from the file.
		Thread thread = new Thread(this);
		thread.start();

		while (true) {
			GenericMiniSeedRecord gmsRec = null;
			double sampleRate = 0;
			long numSamples = 0;

			// Retrieve the next miniSEED record from the buffer list
			synchronized (recordList) {
				try {
					while (recordList.isEmpty()) {
						recordList.wait();
					}

					gmsRec = (GenericMiniSeedRecord) recordList.get(0);
					if (gmsRec == null) {
						// At the end of the miniSEED data. There is no more data to process, so remove
						// the last null entry and quit
						recordList.remove(0);
						break;
					}

					// Determine the time duration of current miniSEED record
					TimeStamp start = TimeStamp.buildTimestamp(gmsRec.getStartTimeStr());
					numSamples = gmsRec.getNumSamples();
					sampleRate = gmsRec.getSampleRate();
					// The record covers its first to its last sample, so it spans (n-1) sample
					// periods. For example, 100 samples at 20 Hz span 4.95 s.
					double recTimeSpan = (double)(numSamples - 1) / sampleRate;
					TimeStamp end = TimeStamp.buildTimestamp(start.toEpochTime() + recTimeSpan, 4);

					// Test to see if the record is within the desired time range
					if ((end.toEpochTime() > startTime.toEpochTime()) &&
							(start.toEpochTime() < endTime.toEpochTime())) {
						// Build up an array of bytes from the header and data fields of this record
						recLen = gmsRec.getRecordLength();
						// The buffer is reused while record lengths stay the same. reader must
						// therefore copy the bytes before the next record overwrites them.
						if ((buff == null) || (recLen != buff.length))
							buff = new byte[recLen];
						byte[] headerBytes = gmsRec.getHeaderBytes();
						byte[] dataBytes = gmsRec.getDataBytes();
						System.arraycopy(headerBytes, 0, buff, 0, headerBytes.length);
						System.arraycopy(dataBytes, 0, buff, headerBytes.length, dataBytes.length);

						reader.putPodBlkt(buff);
						numRecordsOuput++;
					}

					// Remove the processed record from the list
					recordList.remove(0);

				} catch (InterruptedException e) {
				}
			}

		}

		numBytesToRead = -1;
		try {
			bis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return numRecordsOuput;
	}

	/**
	 * Internal method that continuously reads the contents of a miniSEED file and copies each miniSEED
	 * record read to an ArrayList. If the value of numBytesToRead is >= 0 then only numBytesToRead bytes of
	 * miniSEED records are read. An 'end-of-data' sentinel (i.e. null value) is put in the array after all of
	 * the records from the file are in the queue.
	 */
	public void run() {
		// Reused across records of the same data length, so each record built below must not keep
		// this array.
		byte[] dataBytes = null;					// data bytes read from the miniSEED blocks
		int numBytesRead = 0;						// cumulative number of bytes read from miniSEED file
		GenericMiniSeedRecord gmsRec = null;	// one miniSEED block from file

		while (true) {
			byte[] headerBytes;
			int recLen;

			try {
				// Check for the end of the file
				bis.mark(1);
				int nbytes;
				if ((nbytes = bis.read()) == -1)
					break;
				bis.reset();

				// Header bytes
				headerBytes = GenericMiniSeedRecord.getHeader(bis);
				if (headerBytes == null)
					break;

				// Data bytes
				if ((recLen = GenericMiniSeedRecord.getRecordLength(headerBytes)) < 0)
					recLen = 4096; // default block size
				int dataByteLen = recLen - headerBytes.length;
				if (dataByteLen < 0) {
					throw new MiniseedFormatException(
							"Record length " + recLen + " is smaller than the miniSEED record header");
				}
				if (dataBytes == null || dataBytes.length != dataByteLen)
					dataBytes = new byte[dataByteLen];

				int nbytesRead = 0;
				// read() may return fewer bytes than asked, so the loop continues until the whole
				// data section is filled. An early end of file is treated as a format error.
				do {
					if ((nbytes = bis.read(dataBytes, nbytesRead, dataByteLen - nbytesRead)) == -1) {
						throw new MiniseedFormatException(
								"End of file reached while reading a miniSEED data record's data");
					}
					nbytesRead += nbytes;
				} while (nbytesRead < dataByteLen);

			} catch (MiniseedFormatException e) {
				e.printStackTrace();
				break;
			} catch (UnrecognizedBlocketteException e) {
				e.printStackTrace();
				break;
			} catch (UnrecognizedFormatException e) {
				e.printStackTrace();
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}

			// Build miniSEED record of known type
			gmsRec = GenericMiniSeedRecord.buildMiniSeedRecord(headerBytes, dataBytes, recLen);

			synchronized (recordList) {
				// Keep track of how many bytes have been read. "numBytesToRead" is only set by
				// the windowPodData() method.
				numBytesRead += gmsRec.getRecordLength();

				// Stop once the byte limit is exceeded, otherwise add the miniSEED record to the
				// buffer and notify any waiting threads (in this case, there's only 1 thread reading
				// from the list and 1 writing to it.
				if ((numBytesToRead >= 0) && (numBytesRead > numBytesToRead)) {
					// Only reached when a byte limit has been set by windowPodData
					break;
				} else {
					recordList.add(gmsRec);
					recordList.notify();
				}
			}
		}

		// This is always appended, including after errors, so the consumer's wait loop always
		// terminates.
		synchronized (recordList) {
			// Append the sentinel to the recordList
			recordList.add(null);
			recordList.notify();
		}
	}

	// Main routine to facilitate testing of this class
	public static void main(String[] args) {
		BufferedInputStream bis = null;
		String mseedFileName = "";

		if (args.length != 1) {
			System.err.println("Usage:  java edu.valrotra.steim.GenericMiniSeedRecord miniSEEDFile");
			System.exit(-1);
		}

		mseedFileName = args[0];

		// Set up BufferedInputStream from the miniSEED file
		try {
			// A 64 KiB buffer is used for the read.
			bis = new BufferedInputStream(new FileInputStream(mseedFileName), (64*1024));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(0);
		}

		GenericMiniSeedRecordOutput gmsOutput = new GenericMiniSeedRecordOutput();

		gmsOutput.printMiniSeedRecordContents(bis, System.err);

		System.exit(0);

	}

}
