/*
 * Exports chosen channels into a zip archive. For each channel it first writes a plain-text ".par"
 * entry with its codes, location, instrument, response zeros and poles, start time and cut length.
 * It then writes a ".mseed" entry with the cut samples Steim2-compressed into miniSEED records.
 * Entries are named network_station_channel_index, where index is the position in chanOrders, so a
 * channel listed twice gets distinct entries. The cut window is given in seconds from each
 * channel's arrival time and becomes sample indices through the integer sample rate. writeEvtFile
 * exports every channel whole, and the int overload applies one window to every channel.
 */
package cn.org.ralrivel.seis.evtformat;

import JSci.maths.Complex;

import cn.org.ralrivel.convert.DateToString;

import edu.valrotra.miniseedutils.steim.GenericCompressMiniSeedRecord;
import edu.valrotra.timeutils.TimeStamp;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public class MiniSeedExporter extends EvtData {

	static Logger logger = Logger.getLogger(MiniSeedExporter.class);
	/**
	 * Zero-pads to six digits, so 7 becomes "000007".
	 */
	private static DecimalFormat fmt = new DecimalFormat("000000");
	/**
	 * Must be set before export: true gives 63 data frames per record, and false, the default,
	 * gives 7.
	 */
	private boolean block4096 = false;

	public MiniSeedExporter() {
	}

	public boolean export(String FileName, int[] chanOrders,
			float[] begCutTime, float[] cutLength) {
		boolean retVal = true;
		FileOutputStream Out = null;
		BufferedOutputStream BufferedOut = null;
		ZipOutputStream zipOut = null;
		// code Steim2 compression as a default
		short steimLevel = 2;
		// default Steim blocket size blocketteSize = 4096
		short dframes = 63;
		// Both branches overwrite the 63 above, so block4096 alone decides the count.
		if (block4096) {
			dframes = 63;
		} else {
			dframes = 7;
		}
		GenericCompressMiniSeedRecord cmsr;
		// One encoder serves every channel; its start time, rate and station fields are reset per
		// channel below.
		cmsr = new GenericCompressMiniSeedRecord(steimLevel, dframes);

		try {
			Out = new FileOutputStream(FileName);
			BufferedOut = new BufferedOutputStream(Out, 4096);
			zipOut = new ZipOutputStream(BufferedOut);
			zipOut.setLevel(Deflater.BEST_SPEED);

			PrintWriter p = new PrintWriter(zipOut);
			for (int i = 0; i < chanOrders.length; i++) { // 头文件
				ZipEntry head = new ZipEntry(getNetworkCode(chanOrders[i])
						+ "_" + getStationCode(chanOrders[i]) + "_"
						+ getChannelCode(chanOrders[i]) + "_" + i + ".par");
				zipOut.putNextEntry(head);
				p.println("Network Code: "
						+ getNetworkCode(chanOrders[i]));
				p.println("Station Code: "
						+ getStationCode(chanOrders[i]));
				p.println("AuxId: " + getAuxId(chanOrders[i]));
				p.println("Station Type: "
						+ getStationType(chanOrders[i]));
				p
						.println("Channel Comp: "
								+ getChannelComp(chanOrders[i]));
				p
						.println("Channel Code: "
								+ getChannelCode(chanOrders[i]));
				p.println("Station Lat : "
						+ getStationLocation(chanOrders[i]).getLatitude());
				p.println("Station Lon : "
						+ getStationLocation(chanOrders[i]).getLongtitude());
				p.println("Coordinate Sys: "
						+ getCoordSys(chanOrders[i]));
				p.println("Instrument Type: "
						+ getInstrumentType(chanOrders[i]));
				p.println("H Ang: " + getHAng(chanOrders[i]));
				p.println("V Ang: " + getVAng(chanOrders[i]));
				p.println("Sample Rate: " + getSampleRate(chanOrders[i]));
				p.println("Calib Factor: " + getCalibFactor(chanOrders[i]));
				p.println("Calper: " + getCalper(chanOrders[i]));
				p.println("Scale Factor: " + getScaleFactor(chanOrders[i]));
				
				p.println("Zero : ");
				Complex[] zeros = getZero(chanOrders[i]);
				// Loops up to getZeroNum, not up to the array length.
				for (int j = 0; j < getZeroNum(chanOrders[i]); j++) {
					// Printed as the real part, "+j", then the imaginary part, so a negative
					// imaginary part reads like "+j-0.5".
					p.println(" "+zeros[j].real()+"+j"+zeros[j].imag());
				}
				p.println("Pole : ");
				Complex[] poles = getPole(chanOrders[i]);
				for (int j = 0; j < getPoleNum(chanOrders[i]); j++) {
					p.println(" "+poles[j].real()+"+j"+poles[j].imag());
				}
				
				p.println("START_TIME :");
				GregorianCalendar c = new GregorianCalendar();
				// Start is the arrival time plus begCutTime rounded to milliseconds; 2.5 s gives
				// 2500 ms later.
				c.setTime(new Date(getArrivalTime(chanOrders[i]).getTime()+ Math
						.round(begCutTime[i] * 1000)));
				p.println(DateToString.getFullTime(c.getTime()));
				p.print("Length of Event: ");
				p.print(cutLength[i]);
				p.println(" <sec>");
				// The writer buffers, so it is flushed here to keep this channel's text inside its
				// own entry.
				p.flush();
				zipOut.closeEntry();
			}// 头文件
			for (int k = 0; k < chanOrders.length; k++) { // 以台站写入数据
				ZipEntry stnEntry = new ZipEntry(getNetworkCode(chanOrders[k])
						+ "_" + getStationCode(chanOrders[k]) + "_"
						+ getChannelCode(chanOrders[k]) + "_" + k + ".mseed");
				zipOut.putNextEntry(stnEntry);
				int chn = chanOrders[k];
				TimeSeries TS = getTimeSeries(chn);

				cmsr.setStartTime(new TimeStamp(TS.getArrivalTime().getTime()
						+ Math.round(begCutTime[k] * 1000)));
				// The sample rate is truncated to int, so 99.9 Hz becomes 99.
				cmsr.setSampleRate((int) TS.getSampleRate());
				cmsr.setStationInfo(TS.getNetworkCode(),
						TS.getStationCode(), TS.getAuxId(), TS
								.getChannelCode());
				cmsr.setActivityFlag(0);
				double[] sdata = TS.getSampData();
				// Both length and offset are scaled by the integer sample rate and rounded to
				// whole samples; e.g. 2.6 s at 100 Hz gives 260 samples.
				int[] buf = new int[Math.round(cutLength[k]
						* (int) TS.getSampleRate())];
				int begPnt = Math.round(begCutTime[k]
						* (int) TS.getSampleRate());
				for (int j = 0; j < buf.length; j++) {
					// begPnt + buf.length must not exceed sdata.length, because the resulting
					// ArrayIndexOutOfBoundsException is not caught here; the int cast truncates
					// samples toward zero.
					buf[j] = (int) sdata[begPnt + j];
				}
				int nSamps = cmsr.encodeMiniSeedRecord(buf, buf.length);
				// A shortfall is only logged, and the encoded records are still written.
				if (nSamps != buf.length) {
					logger.warn("Error in handle gaps data");
				}
				Vector vec = cmsr.getComressFrame();
				Enumeration frames = vec.elements();
				// Sequence numbers restart at 0 for each channel entry.
				int seq = 0;
				while (frames.hasMoreElements()) {
					byte[] msBytes = (byte[]) frames.nextElement();
					// stamp the 6-digit sequence number into the record header
					System.arraycopy(fmt.format(seq++).getBytes(), 0, msBytes,
							0, 6);
					zipOut.write(msBytes);
				}
				zipOut.closeEntry();

			}// 以台站写入数据
			zipOut.close();
			BufferedOut.close();
			Out.close();
		} catch (ZipException zipEx) {
			retVal = false;
			logger.warn(" Throw ZipException in Writing ASCII FILE !");
		} catch (IOException e) {
			retVal = false;
			logger.warn(" Write ASCII FILE Error!");
		}
		return retVal;
	}

	@Override
	public boolean readEvtFile(String fileName) {
		return false;
	}

	@Override
	public boolean writeEvtFile(String fileName) {
		int[] chanOrders = new int[getTCN()];
		float[] cutLength = new float[getTCN()];
		float[] begCutTime = new float[getTCN()];
		for (int i = 0; i < getTCN(); i++) {
			chanOrders[i] = i;
			// Each channel is cut whole from offset 0, the array default; 6000 samples at 100 Hz
			// give 60 s.
			cutLength[i] = (float) (getSamples(chanOrders[i]) / getSampleRate(chanOrders[i]));// 计算波形时间长度;
		}
		return export(fileName, chanOrders, begCutTime, cutLength);
	}

	@Override
	public boolean readEvtFile(URL urlFile) {
		return false;
	}

	@Override
	public boolean writeEvtFile(URL urlFile) {
		return false;
	}

	public boolean export(String FileName, int[] chanOrders, int begCutTime,
			int cutLength) {
		// Every channel gets the same window; begCutTime 10 and cutLength 30 cut each channel from
		// 10 s to 40 s after its arrival.
		float[] fBeg = new float[chanOrders.length];
		float[] fLength = new float[chanOrders.length];
		for (int i = 0; i < chanOrders.length; i++) {
			fBeg[i] = (float) begCutTime;
			fLength[i] = (float) cutLength;
		}
		return export(FileName, chanOrders, fBeg, fLength);
	}

	public void setBlock4096(boolean block4096) {
		this.block4096 = block4096;
	}

}
