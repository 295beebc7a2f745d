/*
 * Reads one three-component event file in little-endian order into time series. Every channel gets
 * fixed station, instrument and response settings, and only the start time and samples come from
 * the file. Writing, and reading from a URL, are not implemented and return false.
 */
package cn.org.ralrivel.seis.evtformat;

import JSci.maths.Complex;

import cn.org.ralrivel.io.LittleEndianInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 东大格式读写类
 */

public class TdeEvent extends EvtData {

	public TdeEvent() {
	}

	/**
	 * 读取东大格式的地震数据
	 */
	public boolean readEvtFile(String fileName) {
		try {
			File file = new File(fileName);
			// A directory counts as success even though nothing is read.
			if (file.isDirectory()) {
				return true;
			}
			FileInputStream FileIn = new FileInputStream(fileName);
			BufferedInputStream BufferedIn = new BufferedInputStream(FileIn,
					4096);
			LittleEndianInputStream DatIn = new LittleEndianInputStream(
					BufferedIn);
			readTDE(DatIn);
			DatIn.close();
			BufferedIn.close();
			FileIn.close();
		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
			return false;
		}
		return true;
	}

	/**
	 * 写地震数据到东大格式文件
	 */
	public boolean writeEvtFile(String fileName) {
		return false;
	}

	public boolean readEvtFile(URL urlFile) {
		return false;
	}

	public boolean writeEvtFile(URL urlFile) {
		return false;
	}

	// 读取东大格式的地震数据内部函数
	private void readTDE(LittleEndianInputStream DatIn) throws IOException {
		// All three responses share these same pole and zero arrays.
		Complex[] pole = { new Complex(-1, 0.5), new Complex(-1, -0.5) };
		Complex[] zero = { new Complex(0, 0), new Complex(0, 0) };
		int TCN = 3;
		int TSN = 1;
		RTOneChannelData[] oneChannel = new RTOneChannelData[TCN];
		RTStationInfo[] rtSI = new RTStationInfo[TCN];
		RTResponse[] rtRsp = new RTResponse[TCN];
		Date[] arrivalTime = new Date[TCN];
		// 初始化本文件内数据
		for (int i = 0; i < TCN; i++) {
			oneChannel[i] = new RTOneChannelData();
			rtSI[i] = new RTStationInfo();
			rtRsp[i] = new RTResponse();
			arrivalTime[i] = new Date();
			rtSI[i].setNetworkCode("RALRIVEL");
			rtSI[i].setStationCode("MFS");
			rtSI[i].setAuxId("");
			rtSI[i].setChannelComp(3);
			rtSI[i].setCoordSys("WGS-84");
			rtSI[i].setInstrumentType("S-13");
			// 50 Hz matches the 50 samples each channel has in every data block read below.
			rtSI[i].setSampleRate(50);
			rtSI[i].setStationLocation(new Location(23.308, 113.445));
			rtSI[i].setStationType("3C");
			rtRsp[i].setCalibFactor(1000);
			rtRsp[i].setCalper(1.0);
			rtRsp[i].setScaleFactor(500);
			rtRsp[i].setZero(zero);
			rtRsp[i].setPole(pole);
			rtRsp[i].setOriginalType(VELOCITY);
			if (i == 0) {
				rtSI[0].setChannelCode("SHZ");
				rtSI[0].setHAng(-1);
				rtSI[0].setVAng(90);
			} else {
				if (i == 1) {
					rtSI[1].setChannelCode("SHE");
					rtSI[1].setHAng(90);
					rtSI[1].setVAng(90);
				} else {
					rtSI[2].setChannelCode("SHN");
					rtSI[2].setHAng(0);
					rtSI[2].setVAng(90);
				}
			}
		}
		// 略过6字节保留字
		DatIn.skipBytes(6);
		// 开始时间
		int year = DatIn.readShort();
		int mon = DatIn.readShort();
		int day = DatIn.readShort();
		int hour = DatIn.readShort();
		int min = DatIn.readShort();
		int sec = DatIn.readShort();
		// The file stores the month from 1, while GregorianCalendar counts it from 0, so a stored
		// 4 means April.
		GregorianCalendar calendar = new GregorianCalendar(year, mon - 1, day, hour, min, sec);
		Date EventDate = calendar.getTime();
		// 数据块个数
		int TRL = DatIn.readInt() - 1;
		// 跳过1086字节参数区
		DatIn.skipBytes(1086);

		// 分配内存存放波形数据
		double WDat[][] = new double[3][50 * TRL];
		// 基准
		int Base = 8388608;
		for (int i = 0; i < TRL; i++) {
			for (int j = 0; j < 3; j++) {
				for (int k = 0; k < 50; k++) {
					// The base is taken off every raw sample, so a raw 8388610 becomes 2.0.
					WDat[j][50 * i + k] = (double) DatIn.readInt() - Base;
				}
			}
		}
		for (int i = 0; i < TCN; i++) {
			// Each channel gets its own Date copy, so changing one channel's start time does not
			// change the others.
			arrivalTime[i] = new Date(EventDate.getTime());
			oneChannel[i].setData(rtSI[i], rtRsp[i], arrivalTime[i], WDat[i]);
		}
		setTimeSeries(oneChannel);

	}

	public static void main(String[] args) {
		TdeEvent tdeEvent = new TdeEvent();
		tdeEvent.readEvtFile(args[0]);
		EvtData evtdata = tdeEvent;
	}
}
