/*
 * Reads and writes single-channel real-time waveform data, either as serialized object streams or
 * as miniSEED files. An object stream holds a station-info object, a response object, then a run
 * of RTDataType frames closed by an end frame. Writing goes through the shared os field in a fixed
 * order: openOutputStream, writeHeader, writeRTDataType any number of times, then
 * closeOutputStream; the bWriteDataFrame flag enforces that order. Both readTimeSeries overloads
 * turn their input into one continuous double array plus a start time, filling gaps with zeros.
 */
package cn.org.ralrivel.seis.evtformat;

import JSci.maths.Complex;

import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.seis.config.StationProfile;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;

/**
 * 实时数据管理类
 */
public final class RTStreamManager {
    
    /**
     * Used only by the miniSEED reader to warn about files or blocks it skips.
     */
    static Logger logger = Logger.getLogger(RTStreamManager.class);
	/**
	 * 是否输出数据帧
	 */
	private boolean bWriteDataFrame = false;

	/**
	 * 对象数据流
	 */
	ObjectOutputStream os;
	/**
	 * Input stream of the last object file read; the object reader closes it once the end frame is
	 * reached.
	 */
	ObjectInputStream oin;
	/**
	 * 输出数据流文件名
	 */
	String outPutFileName;
	
	/**
	 * Returns null when the file does not exist. Frames are first collected up to the END frame,
	 * then read in two passes: the first sums sample counts to size the array, the second fills
	 * it.
	 */
	public RTOneChannelData readTimeSeries(String fname)
			throws IOException, ClassNotFoundException {
		File file = new File(fname);
		if (!file.exists()) {
			return null;
		}
		InputStream in = new BufferedInputStream(new FileInputStream(fname),
				8192);
		// Compression is detected only by the ".gz" extension.
		if (fname.endsWith(".gz")) {
			in = new GZIPInputStream(in);
		}
		oin = JZipEvent.openEventStream(in);
		RTOneChannelData oneChannel = new RTOneChannelData();
		RTStationInfo rtSI = (RTStationInfo) oin.readObject();
		RTResponse rtRsp = (RTResponse) oin.readObject();
		LinkedList list = new LinkedList();

		// 类型 -1 为结束帧
		RTDataType rtType = (RTDataType) oin.readObject();
		// The loop stops only at an END frame, which closeOutputStream appends only after a header
		// has been written.
		while (rtType.getType() != RTDataType.END) {
			list.add(rtType);
			rtType = (RTDataType) oin.readObject();
		}
		oin.close();
		in.close();
		int samples = 0;
		ListIterator listIt = list.listIterator();
		Date arrivalTime;
		RTDataFrame rtData;
		RTLostFrame rtlost;
		// A stream with no frames yields an empty data array and a null start time.
		if (list.isEmpty()) {
			oneChannel.setData(rtSI, rtRsp, null, new double[0]);
			return oneChannel;
		}
		// The start time comes from the first frame, whether it holds data or records a loss.
		rtType = (RTDataType) list.getFirst();
		if (rtType.getType() == RTDataType.AVAILABLE) {
			rtData = (RTDataFrame) rtType;
			arrivalTime = rtData.getArrivalTime();
		} else {
			rtlost = (RTLostFrame) rtType;
			arrivalTime = rtlost.getFirstLostArrival();
		}
		// Example: a 100-sample data frame followed by a frame that lost 20 samples gives an array
		// of 120 doubles.
		while (listIt.hasNext()) {
			rtType = (RTDataType) listIt.next();
			if (rtType.getType() == RTDataType.AVAILABLE) {
				rtData = (RTDataFrame) rtType;
				samples += rtData.getSamples();
			} else {
				rtlost = (RTLostFrame) rtType;
				samples += rtlost.getSamples();
			}
		}
		double[] dat = new double[samples];
		listIt = list.listIterator();
		int idx = 0;
		int[] intDat = null;
		while (listIt.hasNext()) {
			rtType = (RTDataType) listIt.next();
			if (rtType.getType() == RTDataType.AVAILABLE) {
				rtData = (RTDataFrame) rtType;
				intDat = rtData.getDataFrame();
				for (int i = 0; i < intDat.length; i++) {
					dat[idx++] = intDat[i];
				}
			} else {
				// Lost frames are padded with zeros so later samples keep their time positions; in
				// the example above, indexes 100 to 119 stay 0.0.
				rtlost = (RTLostFrame) rtType;
				for (int i = 0; i < rtlost.getSamples(); i++) {
					dat[idx++] = 0.0;
				}
			}
		}
		oneChannel.setData(rtSI, rtRsp, arrivalTime, dat);
		return oneChannel;

	}

	/**
	 * Resets the flag so a header must be written before frames; a ".gz" name adds GZIP
	 * compression.
	 */
	public void openOutputStream(String fname) throws IOException {
		bWriteDataFrame = false;
		outPutFileName = fname;
		OutputStream out = new FileOutputStream(fname);

		if (fname.endsWith(".gz")) {
			out = new GZIPOutputStream(out);
		}
		os = new ObjectOutputStream(out);
	}

	/**
	 * Unlike the file overload, this does not reset bWriteDataFrame or record a file name.
	 */
	public void openOutputStream(OutputStream os) throws IOException {
		this.os = new ObjectOutputStream(os);
	}

	public void writeHeader(RTStationInfo rtSI, RTResponse rtRsp)
			throws IOException {
		// The header may be written only once per opened stream; after it the flag is set, and a
		// second call throws.
		if (bWriteDataFrame) {
			throw new RuntimeException(
					"you must first write head before write frame data");
		}
		os.writeObject(rtSI);
		os.writeObject(rtRsp);
		os.flush();
		bWriteDataFrame = true;
	}

	public void writeRTDataType(RTDataType rtData) throws IOException {
		// Frames are silently dropped when no stream is open.
		if (os == null)
			return;
		if (!bWriteDataFrame) {
			throw new RuntimeException(
					"you must first write head before write frame data");
		}
		os.writeObject(rtData);
		// reset clears the stream's table of already-written objects, so each frame is written in
		// full rather than as a back-reference to an earlier copy, and that table does not grow
		// with every frame.
		os.reset();
		os.flush();
	}

	public void closeOutputStream() throws IOException {
		// The end frame is added only when a header was written, which keeps such a file readable
		// by readTimeSeries(String).
		if (bWriteDataFrame)
			os.writeObject(new RTEndFrame());
		os.close();
		os = null;
		bWriteDataFrame = false;
	}

	// 把一个oneChannelData写入文件中
	public void writeOneChannelData(String fname, RTStationInfo rtSI,
			RTResponse rtRsp, RTDataType[] rtData) throws IOException {
		// Runs the full write sequence for one channel and closes the file at the end.
		openOutputStream(fname);
		writeHeader(rtSI, rtRsp);
		for (int i = 0; i < rtData.length; i++) {
			writeRTDataType(rtData[i]);
		}
		closeOutputStream();
	}

    /**
     * Builds station info and response from the profile, then decodes a miniSEED file made of
     * 512-byte records into samples placed by their timestamps. Returns null for a missing file, a
     * file shorter than two records, or a first or last record that fails to decompress.
     */
    public RTOneChannelData readTimeSeries(StationProfile profile, ChannelLocator cl, String fname) throws IOException {
        File file = new File(fname);
        if (!file.exists()) return null;
        RTOneChannelData oneChannel = new RTOneChannelData();
        RTStationInfo rtSI = new RTStationInfo();
        RTResponse rtRsp = new RTResponse();
        StationProfile.Station stn = profile.getStation(cl.getStationCode());
        StationProfile.Channel chn = profile.getChannel(cl.getStationCode(), cl.getLocID(), cl.getChanCode());
        rtSI.setAuxId(chn.getLocID());
        rtSI.setChannelCode(chn.getCha());
        // The component count is the number of channels the profile lists for this station and
        // location.
        rtSI.setChannelComp(profile.getAllChannel(cl.getStationCode(), cl.getLocID()).length);
        rtSI.setCoordSys(stn.getCoordsys());
        rtSI.setHAng(chn.getHang());
        rtSI.setInstrumentType(stn.getMtype());
        rtSI.setNetworkCode(stn.getNet());
        rtSI.setSampleRate(chn.getSampleRate());
        rtSI.setStationCode(cl.getStationCode());
        rtSI.setStationType(stn.getStaType());
        rtSI.setVAng(chn.getVang());
        rtSI.setStationLocation(new Location(stn.getLat(), stn.getLon()));

        rtRsp.setCalibFactor(chn.getTranFun().getSensitivity());
        rtRsp.setCalper(chn.getTranFun().getCalper());
        rtRsp.setScaleFactor(chn.getTranFun().getSfactor());
        int zeroNum = chn.getTranFun().getNzero();
        int poleNum = chn.getTranFun().getNpole();
        Complex[] zero = new Complex[zeroNum];
        Complex[] pole = new Complex[poleNum];
        // Zeros and poles are stored as whitespace-separated real and imaginary pairs, two tokens
        // each; for example, "0 0 -1 0" with a zero count of 2 gives 0+0i and -1+0i.
        StringTokenizer strt = new StringTokenizer(chn.getTranFun().getZero(),
                " \t\r\n");
        for (int k = 0; k < zeroNum; k++) {
            zero[k] = new Complex(Double.parseDouble(strt.nextToken()), Double
                    .parseDouble(strt.nextToken()));
        }
        strt = new StringTokenizer(chn.getTranFun().getPole(), " \t\r\n");
        for (int k = 0; k < poleNum; k++) {
            pole[k] = new Complex(Double.parseDouble(strt.nextToken()), Double
                    .parseDouble(strt.nextToken()));
        }
        rtRsp.setZero(zero);
        rtRsp.setPole(pole);
        // An input unit of "um/s" means velocity and "um" means displacement; any other unit is
        // taken as acceleration.
        if (chn.getTranFun().getIunits().equals("um/s"))
            rtRsp.setOriginalType(WaveFormType.VELOCITY);
        else {
            if (chn.getTranFun().getIunits().equals("um"))
                rtRsp.setOriginalType(WaveFormType.DISPLACEMENT);
            else
                rtRsp.setOriginalType(WaveFormType.ACCELERATION);
        }
        byte[] buf = new byte[512];
        double[] dat;
        int nTotal, nBlock;
        int[] intDat = null;
        File dataFile = new File(fname);
        // Any partial record at the end of the file is ignored.
        nBlock = (int) (dataFile.length() / 512);//该文件包含的块数
        if (nBlock < 2) {
            logger.warn(dataFile + ": length is too short, ignore.");
            return null;
        }
        RandomAccessFile raf = new RandomAccessFile(dataFile, "r");
        // The last record is read first to find the end time. Example: it starts at T and holds
        // 100 samples at 20 Hz, so it ends at T + 5000 ms.
        raf.seek((nBlock - 1) * 512);
        raf.read(buf);
        raf.close();
        GenericMiniSeedRecord gmsr = GenericMiniSeedRecord
                .buildMiniSeedRecord(buf);
        double srate = gmsr.getSampleRate();
        if (!gmsr.decompress()) {
            logger.warn(dataFile
                    + ": contain bad mini seed block, ignore this file.");
            return null;
        }
        long finMs = gmsr.getStartTime().toDate().getTime()
                + (int) (gmsr.getNumSamples() * 1000 / srate);
        InputStream in = new BufferedInputStream(
                new FileInputStream(dataFile), 8192);
        in.read(buf);
        gmsr = GenericMiniSeedRecord.buildMiniSeedRecord(buf);
        if (!gmsr.decompress()) {
            logger.warn(dataFile
                    + ": contain bad mini seed block, ignore this file.");
            return null;
        }
        Date arrivalTime = gmsr.getStartTime().toDate();
        // The array covers the first record's start to the last record's end; a 60000 ms span at
        // 100 Hz gives 6000 samples.
        nTotal = (int) ((finMs - arrivalTime.getTime()) * srate / 1e3);
        dat = new double[nTotal];
        intDat = gmsr.getUData();
        for (int i = 0; i < gmsr.getNumSamples(); i++)
            dat[i] = intDat[i];
        // cnt is the index where the next record's samples belong.
        int cnt = intDat.length;
        for (int i = 1; i < nBlock; i++) {
            // The expected start of the next record is derived from how many samples have been
            // placed so far.
            long ms = arrivalTime.getTime() + (int) (cnt * 1000 / srate);
            in.read(buf);
            gmsr = GenericMiniSeedRecord.buildMiniSeedRecord(buf);
            // Example: a record starting 500 ms after its expected time at 20 Hz gives ngaps = 10,
            // so 10 slots stay zero. A negative value means the record overlaps data already
            // placed, so it is skipped.
            int ngaps = (int) ((gmsr.getStartTime().toDate().getTime() - ms)
                    * srate / 1000);
            if (ngaps > 0) {
                cnt = cnt + ngaps;
                if (cnt > dat.length) {
                    logger
                            .warn(dataFile
                                    + ": contain big gaps ignore blocks after gaps.");
                    break;
                }
            }
            else if (ngaps < 0)
                continue;
            int nsamples = gmsr.getNumSamples();
            if (!gmsr.decompress()) {
                logger
                        .warn(dataFile
                                + ": contain bad mini seed block, ignore this block");
                continue;
            }
            intDat = gmsr.getUData();
            // A record that would run past the array is skipped rather than truncated.
            if (cnt + nsamples > dat.length) {
                logger
                        .warn(dataFile
                                + ": contain seed block more than expected, ignore blocks not read.");
                continue;
            }
            for (int j = 0; j < nsamples; j++)
                dat[cnt++] = intDat[j];
        }
        in.close();
        oneChannel.setData(rtSI, rtRsp, arrivalTime, dat);
        return oneChannel;
    }
}
