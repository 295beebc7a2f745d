package edu.valrotra.miniseedutils.steim;

import edu.iris.dmc.seedcodec.Steim1;
import edu.iris.dmc.seedcodec.Steim2;
import edu.iris.dmc.seedcodec.SteimException;
import edu.iris.dmc.seedcodec.SteimFrameBlock;

/**
 * Generic Steim1/Steim2 record compressor. Samples go into the peek buffer of the stream's
 * CompressionContinuity until it holds as many as the record's frames could ever take (or the
 * input ends); compressGenericRecord then packs as many as fit into the record's frames (with the
 * seedCodec encoders), zero-pads the unused frames and reports the frames filled.
 */
public class Steim {

	public GenericDataRecordControl initGenericCompression(short nchannels, short adapt, short dframes,
			short level, short flip, GenericDataRecord gdr) {
		// Only Steim1 and Steim2 are supported; any other level returns null, which callers must
		// check.
		if (level != 1 && level != 2)
			return null;
		GenericDataRecordControl gdp = new GenericDataRecordControl();
		gdp.gdr = gdr;
		gdp.adp = new AdaptivityControl();
		gdp.adp.ccp = new CompressionContinuity();
		gdp.adp.framespertrial = adapt;
		gdp.adp.framesperpackage = dframes;
		gdp.adp.level = level;
		gdp.adp.flip = flip;
		// most differences one word can hold: 4 (Steim1) or 7 (Steim2), 15 words a frame
		gdp.adp.ccp.peek_threshold = (short) (dframes * 15 * (level == 1 ? 4 : 7));
		gdp.adp.ccp.peeks = new int[gdp.adp.ccp.peek_threshold];
		return gdp;
	}

	public void clearGenericCompression(GenericDataRecordControl gdp, short firstframe) {
		CompressionContinuity ccp = gdp.adp.ccp;
		ccp.peek_total = 0;
		ccp.next_in = 0;
		ccp.next_out = 0;
		ccp.frames = 0;
		gdp.adp.firstframe = firstframe;
		gdp.nsamples = 0;
		// Every frame of the record is zeroed, including those before firstframe.
		for (int i = 0; i < gdp.gdr.frames.length; i++)
			java.util.Arrays.fill(gdp.gdr.frames[i].cfp, 0);
	}

	/** Samples still missing before the peek buffer is full: below 0 while there is room. */
	public int peekThresholdAvail(CompressionContinuity ccp) {
		return ccp.peek_total - ccp.peek_threshold;
	}

	/**
	 * Takes samples until n are taken or the buffer is full, and returns how many it took. The
	 * caller must resubmit the rest.
	 */
	public int peekWrite(CompressionContinuity ccp, int[] samples, short n) {
		int k = 0;
		for (; k < n && ccp.peek_total < ccp.peeks.length; k++) {
			ccp.peeks[ccp.next_in++] = samples[k];
			ccp.peek_total++;
		}
		return k;
	}

	/**
	 * Packs the buffered samples into the frames of the record (after firstframe) and returns the
	 * frames filled: all of them, the unused ones zero, since the buffer holds either as many
	 * samples as the frames can take or the last of the input.
	 */
	public short compressGenericRecord(GenericDataRecordControl gdp, short firstframe) {
		CompressionContinuity ccp = gdp.adp.ccp;
		// Only the frames after firstframe are handed to the encoder.
		int nframes = gdp.adp.framesperpackage - firstframe;
		int[] samples = new int[ccp.peek_total];
		System.arraycopy(ccp.peeks, 0, samples, 0, samples.length);
		gdp.nsamples = 0;
		if (samples.length > 0) {
			try {
				SteimFrameBlock block = gdp.adp.level == 1 ? Steim1.encode(samples, nframes, 0)
						: Steim2.encode(samples, nframes, 0);
				byte[] enc = block.getEncodedData();
				for (int f = 0; f < nframes; f++) {
					int[] cfp = gdp.gdr.frames[firstframe + f].cfp;
					for (int w = 0; w < 16; w++) {
						// Each frame is 16 big-endian words, 64 bytes. Frame 1, word 2 starts at
						// byte (16 + 2) * 4 = 72. Words past the encoded data are set to 0.
						int i = (f * 16 + w) * 4;
						cfp[w] = i + 3 < enc.length ? ((enc[i] & 0xFF) << 24) | ((enc[i + 1] & 0xFF) << 16)
								| ((enc[i + 2] & 0xFF) << 8) | (enc[i + 3] & 0xFF) : 0;
					}
				}
				// If encoding throws, nsamples stays 0 and the frames keep what
				// clearGenericCompression left.
				gdp.nsamples = block.getNumSamples();
			} catch (SteimException e) {
				e.printStackTrace();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
		}
		// The buffer is emptied whatever was packed. Samples beyond gdp.nsamples are no longer
		// held here.
		ccp.peek_total = 0;
		ccp.next_in = 0;
		ccp.frames = gdp.adp.framesperpackage;
		return gdp.adp.framesperpackage;
	}

	/** Samples packed into the record by the last compressGenericRecord. */
	public int genericRecordSamples(GenericDataRecordControl gdp) {
		return gdp.nsamples;
	}
}
