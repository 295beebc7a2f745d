/*
 * Holds the raw bytes of miniSEED records in a fixed-capacity buffer, so that records of one
 * stream can be appended into one chunk. A chunk is made by either build method, which sizes the
 * buffer, and then grows through merge while length stays within data.length.
 */
package edu.valrotra.miniseedutils.steim;

import java.util.Date;

/**
 * A MiniSeed chunk holds the raw bytes of one or more merged records in a buffer of size chunkSize.
 */
public class MiniSeedChunk extends MiniSeedRecordHeader {

	private int dataFormat;
	private int wordOrder;
	/**
	 * Number of bytes of data in use; data.length is the capacity fixed at build time.
	 */
	private int length;
	private byte[] data;
	/**
	 * Set to the current time on each successful merge; it stays null until then and is not copied
	 * by build.
	 */
	private java.util.Date mergeTime;

	public MiniSeedChunk() {
		super();
	}

	/**
	 * Appends msc's used bytes after this chunk's bytes and takes msc's end time and sample count;
	 * start time and stream fields stay unchanged. Returns false if the bytes would overflow the
	 * buffer or msc starts more than 600 after this end. An msc starting before this end gives a
	 * negative gap and is accepted. Example: capacity 8192, length 4096, msc.length 4096 fits
	 * exactly.
	 */
	public boolean merge(MiniSeedChunk msc) {
		if ((data.length - length) < msc.length) {
			return false;
		}
		if ( ( msc.getStartTime() - getEndTime() ) > 600f ) {
			return false;
		}
		System.arraycopy(msc.getData(), 0, data, length, msc.length);
		length += msc.length;
		endTime = msc.getEndTime();
		numSamples += msc.getNumSamples();
		mergeTime = new java.util.Date();
		return true;
	}

	/**
	 * clone a new instance of MiniSeedChunk from the MiniSeedChunk g expecting to merge to this
	 * MiniSeedChunk
	 *
	 * @param g  MiniSeedChunk
	 * @param chunckSize int
	 * @return MiniSeedChunk
	 */
	public static MiniSeedChunk build(MiniSeedChunk g, int chunckSize) {
		// g.length must not exceed chunckSize, or arraycopy throws.
		MiniSeedChunk msc = new MiniSeedChunk();
		msc.setNetwork(g.getNetwork());
		msc.setStation(g.getStation());
		msc.setLocID(g.getLocID());
		msc.setChannel(g.getChannel());
		msc.setStartTime(g.getStartTime());
		msc.setSampleRate(g.getSampleRate());
		msc.setNumSamples(g.getNumSamples());
		msc.setEndTime(g.getEndTime());
		msc.sequenceNumber = g.getSequenceNumber();
		msc.activeFlag = g.getActiveFlag();
		msc.caliFlag = g.getCaliFlag();
		msc.recordLength = g.getRecordLength();

        msc.dataFormat = g.getDataFormat();
        msc.wordOrder = g.getWordOrder();

        msc.data = new byte[chunckSize];
		System.arraycopy(g.data, 0, msc.data, 0, g.length);
		msc.length = g.length;
		return msc;
	}

	public static MiniSeedChunk build(GenericMiniSeedRecord g, int chunckSize) {
		MiniSeedChunk msc = new MiniSeedChunk();
		MiniSeedRecordHeader.build(g, msc);
		msc.dataFormat = g.getDataFormat();
		msc.wordOrder = g.getWordOrder();
		msc.data = new byte[chunckSize];
		// The whole getBytes() array becomes the used length, so it must fit within chunckSize.
		byte[] b = g.getBytes();
		System.arraycopy(b, 0, msc.data, 0, b.length);
		msc.length = b.length;
		return msc;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public java.util.Date getMergeTime() {
		return mergeTime;
	}

	public void setMergeTime(java.util.Date mergeTime) {
		this.mergeTime = mergeTime;
	}

	public int getDataFormat() {
		return dataFormat;
	}

	public int getWordOrder() {
		return wordOrder;
	}

}
