/*
 * Exports chosen channels of the event held by the EvtData superclass into one zip archive of
 * plain text. In a first pass each channel gets a ".par" entry with station, instrument, response
 * zeros and poles, the cut start time and the cut length; a second pass adds a ".txt" entry per
 * channel with one sample per line over that cut window. The shorter overloads and
 * writeEvtFile(String) fill in defaults and delegate to the five-array form. The arrays
 * begCutTime, cutLength and name are indexed by position in chanOrders, not by channel number.
 */
package cn.org.ralrivel.seis.evtformat;

import JSci.maths.Complex;

import cn.org.ralrivel.convert.DateToString;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

public class AsciiZipEvent extends EvtData {
	static org.apache.log4j.Logger logger = org.apache.log4j.Logger
			.getLogger(AsciiZipEvent.class);

	/**
	 * 将数据按Ascii码方式写入文件
	 * 
	 * @param FileName
	 *            String 要写入的文件名
	 * @param chanOrders
	 *            int [] 要写入的道序号
	 * @param cutLength
	 *            float 要写入的每道数据长度
	 * @return boolean 返回是否正确写入
	 */
	public boolean writeAsciiFile(String FileName, int[] chanOrders,
			float[] begCutTime, float[] cutLength) {
		// A fresh String array holds only nulls, so each data entry gets a plain ".txt" suffix
		// with no extra name.
		String[] name = new String[chanOrders.length];
		return writeAsciiFile(FileName, chanOrders, begCutTime, cutLength,
				name);
	}

	/**
	 * 将数据按Ascii码方式写入文件
	 * 
	 * @param FileName
	 *            String 要写入的文件名
	 * @param chanOrders
	 *            int [] 要写入的道序号
	 * @param cutLength
	 *            float 要写入的每道数据长度
	 * @param name
	 *            String[] 每道的附加名
	 * @return boolean 返回是否正确写入
	 */
	public boolean writeAsciiFile(String FileName, int[] chanOrders,
			float[] begCutTime, float[] cutLength, String[] name) {
		boolean retVal = true;
		try {
			FileOutputStream Out = new FileOutputStream(FileName);
			BufferedOutputStream BufferedOut = new BufferedOutputStream(Out,
					4096);
			// The PrintWriter wraps zipOut, so the text it writes goes into whichever zip entry is
			// currently open.
			ZipOutputStream zipOut = new ZipOutputStream(BufferedOut);
			// BEST_SPEED gives up some compression ratio in exchange for faster writing.
			zipOut.setLevel(Deflater.BEST_SPEED);
			PrintWriter printer = new PrintWriter(zipOut);
			// 写入头文件信息
			for (int i = 0; i < chanOrders.length; i++) {
				// The position i is part of the entry name, so selecting the same channel twice
				// still yields two distinct entry names.
				ZipEntry head = new ZipEntry(getNetworkCode(chanOrders[i]) + "_" + getStationCode(chanOrders[i]) + "_"
						+ getChannelCode(chanOrders[i]) + "_" + i + ".par");
				zipOut.putNextEntry(head);
				printer.println("Network Code: "
						+ this.getNetworkCode(chanOrders[i]));
				printer.println("Station Code: "
						+ this.getStationCode(chanOrders[i]));
				printer.println("AuxId: " + this.getAuxId(chanOrders[i]));
				printer.println("Station Type: "
						+ this.getStationType(chanOrders[i]));
				printer.println("Channel Comp: "
						+ this.getChannelComp(chanOrders[i]));
				printer.println("Channel Code: "
						+ this.getChannelCode(chanOrders[i]));
				printer.println("Station Lat : "
						+ this.getStationLocation(chanOrders[i]).getLatitude());
				printer
						.println("Station Lon : "
								+ this.getStationLocation(chanOrders[i])
										.getLongtitude());
				printer.println("Coordinate Sys: "
						+ this.getCoordSys(chanOrders[i]));
				printer.println("Instrument Type: "
						+ this.getInstrumentType(chanOrders[i]));
				printer.println("H Ang: " + this.getHAng(chanOrders[i]));
				printer.println("V Ang: " + this.getVAng(chanOrders[i]));
				printer.println("Sample Rate: "
						+ this.getSampleRate(chanOrders[i]));
				printer.println("Calib Factor: "
						+ this.getCalibFactor(chanOrders[i]));
				printer.println("Calper: " + this.getCalper(chanOrders[i]));
				printer.println("Scale Factor: "
						+ this.getScaleFactor(chanOrders[i]));
				printer.println("Zero : ");
				Complex[] zeros = this.getZero(chanOrders[i]);
				// Only the first getZeroNum entries of the zero array are printed; the pole loop
				// below follows the same rule with getPoleNum.
				for (int j = 0; j < this.getZeroNum(chanOrders[i]); j++) {
					printer.println(" " + zeros[j].real() + "+j"
							+ zeros[j].imag());
				}
				printer.println("Pole : ");
				Complex[] poles = this.getPole(chanOrders[i]);
				for (int j = 0; j < this.getPoleNum(chanOrders[i]); j++) {
					printer.println(" " + poles[j].real() + "+j"
							+ poles[j].imag());
				}
				printer.println("START_TIME :");
				GregorianCalendar c = new GregorianCalendar();
				// The start time is the arrival time plus begCutTime seconds rounded to
				// milliseconds; begCutTime 2.5 adds 2500 ms.
				c.setTime(new Date(this.getArrivalTime(chanOrders[i])
						.getTime()
						+ Math.round(begCutTime[i] * 1000)));
				printer.println(DateToString.getFullTime(c.getTime()));
				printer.print("Length of Event: ");
				printer.print(cutLength[i]);
				printer.println(" <sec>");
				// PrintWriter buffers its text, so it must be flushed before closeEntry or the
				// text would land in the next entry.
				printer.flush();
				zipOut.closeEntry();
			}
			// write data part;
			for (int k = 0; k < chanOrders.length; k++) {
				ZipEntry stnEntry = new ZipEntry(getNetworkCode(chanOrders[k])
						+ "_" + getStationCode(chanOrders[k]) + "_"
						+ getChannelCode(chanOrders[k]) + "_" + k
						+ (name[k] == null ? ".txt" : ("_" + name[k] + ".txt")));
				zipOut.putNextEntry(stnEntry);
				double rate = this.getSampleRate(chanOrders[k]);
				// With rate 100 Hz, begCutTime 2.5 s and cutLength 10 s, beginP is 250 and endP is
				// 1250, so samples 250 through 1249 are written.
				int beginP = (int) Math.round(begCutTime[k] * rate);
				int endP = (int) Math.round(cutLength[k] * rate) + beginP;
				for (int i = beginP; i < endP; i++) {
					printer.println(this.getSampData(chanOrders[k])[i]);
				}
				printer.flush();
				zipOut.closeEntry();
			}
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

	public boolean readEvtFile(String fileName) {
		return false;
	}

	public boolean writeEvtFile(String fileName) {
		int[] chanOrders = new int[this.getTCN()];
		float[] cutLength = new float[this.getTCN()];
		// begCutTime keeps its zero default, so every cut starts at the first sample.
		float[] begCutTime = new float[this.getTCN()];
		for (int i = 0; i < this.getTCN(); i++) {
			chanOrders[i] = i;
			// Length in seconds is samples divided by rate, e.g. 6000 samples at 100 Hz gives 60.0
			// s, which maps back to endP equal to the sample count.
			cutLength[i] = (float) (this.getSamples(chanOrders[i]) / this
					.getSampleRate(chanOrders[i]));
		}
		return this.writeAsciiFile(fileName, chanOrders, begCutTime, cutLength);
	}

	public boolean readEvtFile(URL urlFile) {
		return false;
	}

	public boolean writeEvtFile(URL urlFile) {
		return false;
	}

	/**
	 * One integer start offset and one integer length, in seconds, are copied to every selected
	 * channel.
	 */
	public boolean writeAsciiFile(String FileName, int[] chanOrders,
			int begCutTime, int cutLength) {
		float[] fBeg = new float[chanOrders.length];
		float[] fLength = new float[chanOrders.length];
		for (int i = 0; i < chanOrders.length; i++) {
			fBeg[i] = begCutTime;
			fLength[i] = cutLength;
		}
		return writeAsciiFile(FileName, chanOrders, fBeg, fLength);
	}

	public static void main(String[] args) {
		new AsciiZipEvent();
	}
}
