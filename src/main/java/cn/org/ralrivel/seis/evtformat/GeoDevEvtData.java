/*
 * Holds one seismic event as per-station headers, per-channel instrument responses, per-second
 * loss flags and per-channel samples, and turns them into per-channel time series. Channels are
 * numbered in one flat list: station n's channels begin at getCN(n), the sum of comp over the
 * earlier stations, and toStn maps a channel back to its station. Subclasses fill TSN, TCN, SI,
 * Rspns, Flag, WDat and the date arrays while reading a file, then call convertToTimeSeries, which
 * hands the result to setTimeSeries. The header part (counts, stations, responses) can also be
 * saved to and restored from a one-entry zip of serialized objects.
 */
package cn.org.ralrivel.seis.evtformat;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public abstract class GeoDevEvtData extends EvtData implements GeoDevConstant,
		Serializable {
	/**
	 * Handles logging
	 */
	static Logger logger = Logger.getLogger(GeoDevEvtData.class);

	static final long serialVersionUID = 9003863699413221824L;

	/**每个台站的总的记录长度*/
	protected int TRL;
	/**每个台站的地震开始事件*/
	protected java.util.Date [] aEventDate;
	/**每个通道的总的记录长度*/
	protected int [] aTRL;
	/**台站参数*/
	protected StationInfo [] SI;
	/**每个通道的仪器响应数据*/
	protected Response [] Rspns;
	/**采样数据丢数情况，0表示没丢数，即最正常的情况；
	 * -1表示可以插值修复的丢数，1表示不能插值修复错误*/
	protected int [][] Flag;
	/**采样数据*/
	protected double [][] WDat;
	
	/**
	 * Converts event record data into the OneChannelData form
	 */
	protected void convertToTimeSeries() {
		// One channel object, station descriptor and response per flat channel index; the
		// station/component loop below fills each of them before setTimeSeries.
		RTOneChannelData[] chanData = new RTOneChannelData[TCN];
		RTStationInfo[] rtSI = new RTStationInfo[TCN];
		RTResponse[] rtRsp = new RTResponse[TCN];

		for (int i = 0; i < TCN; i++) {
			chanData[i] = new RTOneChannelData();
			rtSI[i] = new RTStationInfo();
			rtRsp[i] = new RTResponse();
		}
		int chanOrder = 0, comp = 0;
		String chan2 = null;
		StringTokenizer st = null;
		for (int stn = 0; stn < TSN; stn++) {
			for (comp = 0; comp < SI[stn].stn_par.comp; comp++) {
				// Flat index of this component: with comp counts 3 and 3, station 1 component 2
				// gives 3 + 2 = 5.
				chanOrder = getCN(stn) + comp;
				String key = new String(SI[stn].stn_par.name).trim();
				st = new StringTokenizer(key, "/");

				chan2 = null;

				{
					// A name such as NET/STA/LOC/CH splits into network, station, auxiliary id and
					// a channel prefix; any other token count keeps the whole trimmed name as
					// station code with network XX and aux id 00, and leaves chan2 null.
					if (st.countTokens() == 4) { // typical SEED style SCNL id
						// code
						rtSI[chanOrder].setNetworkCode(st.nextToken());
						rtSI[chanOrder].setStationCode(st.nextToken());
						rtSI[chanOrder].setAuxId(st.nextToken());
						chan2 = st.nextToken();

					} else { // try to handle a free form station code

						rtSI[chanOrder].setNetworkCode("XX");
						rtSI[chanOrder].setStationCode(key);
						rtSI[chanOrder].setAuxId("00");
					}
				}

				rtSI[chanOrder].setChannelComp(SI[stn].stn_par.comp);
				// Station type is the component count followed by C, so 3 gives 3C.
				rtSI[chanOrder].setStationType(rtSI[chanOrder]
						.getChannelComp()
						+ "C");
				rtSI[chanOrder].setInstrumentType(new String(SI[stn].stn_par.seismometer).trim());
				rtSI[chanOrder].setSampleRate(SI[stn].stn_par.samp);
				rtSI[chanOrder].setCoordSys("WGS-84");
				
					rtSI[chanOrder].setStationLocation(new Location(SI[stn].stn_par.latitude,
							SI[stn].stn_par.longitude)); 
				
				// SMMode 0 picks SH?, any other value BH?; a prefix from a four-part name
				// overrides both, so prefix HH on the vertical gives HHZ. Any comp value other
				// than UD or EW is treated as north.
				if (comp == UD) {
					if (SI[stn].stn_par.SMMode == 0)
						rtSI[chanOrder].setChannelCode("SHZ");
					else
						rtSI[chanOrder].setChannelCode("BHZ");
					if (chan2 != null)
						rtSI[chanOrder].setChannelCode(chan2 + "Z");
					// Orientation per component: vertical uses horizontal angle -1 and vertical
					// angle 0, east 90/90, north 0/90.
					rtSI[chanOrder].setHAng(-1d);
					rtSI[chanOrder].setVAng(0d);
				} else if (comp == EW) {
					if (SI[stn].stn_par.SMMode == 0)
						rtSI[chanOrder].setChannelCode("SHE");
					else
						rtSI[chanOrder].setChannelCode("BHE");
					if (chan2 != null)
						rtSI[chanOrder].setChannelCode(chan2 + "E");
					rtSI[chanOrder].setHAng(90d);
					rtSI[chanOrder].setVAng(90d);
				} else {
					if (SI[stn].stn_par.SMMode == 0)
						rtSI[chanOrder].setChannelCode("SHN");
					else
						rtSI[chanOrder].setChannelCode("BHN");
					if (chan2 != null)
						rtSI[chanOrder].setChannelCode(chan2 + "N");
					rtSI[chanOrder].setHAng(0d);
					rtSI[chanOrder].setVAng(90d);
				}
				rtRsp[chanOrder].setCalibFactor(Rspns[chanOrder].getFactor());
				rtRsp[chanOrder].setCalper(Rspns[chanOrder].getF0());
				rtRsp[chanOrder].setScaleFactor(Rspns[chanOrder].getTfGain());
				rtRsp[chanOrder].setZero(Rspns[chanOrder].getZero());
				rtRsp[chanOrder].setPole(Rspns[chanOrder].getPole());
				rtRsp[chanOrder].setOriginalType(SI[stn].stn_par.oritype);
				// Without samples the channel gets null data; the start date is cloned so the
				// series does not share a Date object with aEventDate, which is indexed here by
				// station.
				if (WDat == null)
					chanData[chanOrder].setData(rtSI[chanOrder], rtRsp[chanOrder],
							(Date)aEventDate[stn].clone(), null);
				else
					chanData[chanOrder].setData(rtSI[chanOrder], rtRsp[chanOrder],
							(Date)aEventDate[stn].clone(), WDat[chanOrder]);
			}
		}
		setTimeSeries(chanData);
	}
	
	/**
	 * Copies the counts and the array references of another event, so both objects then share the
	 * same arrays.
	 */
	public void setEvtData(GeoDevEvtData evtData) {
		
		this.TCN = evtData.TCN;
		this.TSN = evtData.TSN;
		this.TRL = evtData.TRL;
		this.aEventDate = evtData.aEventDate;
		this.aTRL = evtData.aTRL;
		this.SI = evtData.SI;
		this.Rspns = evtData.Rspns;
		this.Flag = evtData.Flag;
		this.WDat = evtData.WDat;
	}
	
	/**
	 * Linear search over the first TSN stations by number; returns StationInfo.clone of the first
	 * match, or null when none matches.
	 */
	public StationInfo getStationInfo(int stnCode) {
		int i = 0;
		while (i < TSN && SI[i].stn_par.no != stnCode) {
			i++;
		}
		if (i >= TSN)
			return null;
		return (StationInfo) SI[i].clone();
	}
	/**
	 * Same search by name, comparing case-insensitively against the full name buffer turned into a
	 * String; the first match is cloned, null if none.
	 */
	public StationInfo getStationInfo(String stnName) {
		int i = 0;
		while (i < TSN && !stnName.equalsIgnoreCase(new String(SI[i].stn_par.name))) {
			i++;
		}
		if (i >= TSN)
			return null;
		return (StationInfo) SI[i].clone();
	}
	
	/**从通道的总序号，定位其所在台站序号*/
	protected int toStn(int Chn) {
		int i, ret = 0;
		// Shifting to a 1-based count lets the loop stop at the first station whose running comp
		// total reaches it: comps 3,3 and Chn 3 give 4, then 1, then -2, so station 1.
		Chn++;
		for (i = 0; i < TSN; i++) {
			Chn -= SI[i].stn_par.comp;
			if (Chn <= 0) {
				ret = i;
				break;
			}
		}
		// A channel index at or beyond the total channel count ends the whole process instead of
		// throwing.
		if (Chn > 0) {
			logger.fatal("Error in toStn: the param Chn is too BIG!");
			System.exit(-1);
		}
		return ret;
	}
	/**从台站的序号获得该台站的第一个通道在总的通道列表中的序号*/
	protected int getCN(int Stn) {
		int sum, i;
		// Stn equal to TSN is allowed and returns the total channel count; larger values end the
		// process.
		if (Stn > TSN) {
			logger.fatal("Error in getCN: the param Stn is too BIG!");
			System.exit(-1);
		}
		for (sum = 0, i = 0; i < Stn; i++)
			sum += SI[i].stn_par.comp;
		return sum;

	}
	
	/**
	 * 寻找某通道freq处的完整幅频响应
	 * 
	 * @param chn
	 *            表示所计算的通道号在总的通道列表中的序号
	 * @param freq
	 *            表示所计算的频率
	 */
	public double getResponse(int chn, double freq) {
		// Freq must be ascending with ntrip entries; frequencies outside the table take the
		// amplitude of the nearest end.
		int min = 0, max = Rspns[chn].ntrip;
		// 检验freq是不是数组列表中某项与某两项之间的结果
		// 首先检验是否小于首项
		if (freq <= Rspns[chn].Freq[0])
			return Rspns[chn].Amp[0] * Rspns[chn].Factor;
		// 再检验是否大于最后一项
		if (freq >= Rspns[chn].Freq[max - 1])
			return Rspns[chn].Amp[max - 1] * Rspns[chn].Factor;

		// 采用折半法检索频率所在位置
		do {
			// 检查中点
			if (freq < Rspns[chn].Freq[min + (max - min) / 2])
				// 应该检索左半部分
				max = min + (max - min) / 2;
			else
				// 应该检索右半部分
				min = min + (max - min) / 2;
		} while ((min + 1) < max);
		// 采用线性插值法(比率法)
		double rate = Math.abs(Rspns[chn].Freq[min] - freq)
				/ Math.abs(Rspns[chn].Freq[max] - Rspns[chn].Freq[min]);
		// The search keeps Freq[min] <= freq < Freq[max] until the two are adjacent, then
		// interpolates linearly. With Freq 1,2,4, Amp 10,20,40 and freq 3: min becomes 1, max 2,
		// rate 0.5, result 30 times Factor.
		return (Rspns[chn].Amp[min] + rate
				* (Rspns[chn].Amp[max] - Rspns[chn].Amp[min]))
				* Rspns[chn].Factor;
	}

	/**
	 * 得到完整的仪器响应的双精度实数序列，一般在脉冲响应反褶积中会用到此函数
	 */
	public Response[] getResponse() {
		return Rspns;
	}
	
	/**
	 * @param begCutTime
	 *            标识从何时开始计起的帧序号位置 *
	 * @param cutLength
	 *            表示需要截多长的数据,表达形式为帧数
	 */
	@Override
	public void clipEvtData(int begCutTime, int cutLength) {
		// Cut units are one-second frames: the start moves by begCutTime*1000 ms and sample
		// offsets are frames times sampling rate. Data are shifted toward index 0 in place and the
		// arrays keep their length; copying upward works because each source index is at or past
		// its target when begCutTime is not negative.
		int i, k, beg;
		for (i = 0; i < TSN; i++) {
			aEventDate[i] = new Date(aEventDate[i].getTime()
					+ (begCutTime * 1000));
			aTRL[i] = cutLength;
			TRL = cutLength;
			for (k = 0; k < cutLength; k++)
				Flag[i][k] = Flag[i][begCutTime + k];
		}

		for (i = 0; i < TCN; i++) {
			// With samp 100, begCutTime 5 and cutLength 10, samples 500..1499 move to 0..999.
			int counts = cutLength * SI[toStn(i)].stn_par.samp;
			beg = begCutTime * SI[toStn(i)].stn_par.samp;
			for (k = 0; k < counts; k++) {
				WDat[i][k] = WDat[i][beg + k];
			}
		}
	}
	
	/**
	 * 由此函数将事件数据文件中的头段信息以ZIP的格式输出到指定的属性配置文件中，这样可以在以后快速地读出。该输出过程为固定写入的过程
	 * 
	 * 注意：写配置文件时，通常具有写入权限问题，磁盘为只读磁盘时同样不能写入文件，因此写配置文件不一定能够写入成功
	 * 
	 * @param fname
	 *            要创建的数据文件的绝对路径及命名
	 */
	public boolean writeEventHeadInfoConfigurationFile(String fname) {
		try {
			// Entry Head holds TSN, TCN, SI and Rspns in that order, written with Java
			// serialization at the fastest deflate level; readEventHeadInfoConfigurationFile must
			// read them back in the same order.
			ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(fname), 4096));
			zipOut.setLevel(Deflater.BEST_SPEED);
			ZipEntry head = new ZipEntry("Head"); //$NON-NLS-1$
			zipOut.putNextEntry(head);
			ObjectOutputStream oos = new ObjectOutputStream(zipOut);
			oos.writeInt(TSN);
			oos.writeInt(TCN);
			oos.writeObject(SI);
			oos.writeObject(Rspns);
			oos.flush();
			zipOut.closeEntry();
			zipOut.close();
			return true;
		} catch (IOException ioEx) {
			// Any I/O failure, such as a read-only disk, is logged and reported as false.
			logger.warn(ioEx.getMessage(), ioEx);
			return false;
		}
	}

	/**
	 * 由此函数从指定的属性配置文件中读出以ZIP格式保存的事件数据头段信息
	 * 
	 * @param fname
	 *            要读的数据文件的绝对路径及命名
	 */
	public boolean readEventHeadInfoConfigurationFile(String fname) {
		try {
			ZipFile zf = new ZipFile(fname);
			ZipEntry head = zf.getEntry("Head");
			// Restores only counts, stations and responses; flags, samples and dates are left as
			// they were. Any failure, including a missing Head entry or a class mismatch on
			// deserialization, ends in the catch and returns false.
			ObjectInputStream ois = new ObjectInputStream(zf.getInputStream(head));
			TSN = ois.readInt();
			TCN = ois.readInt();
			SI = (StationInfo[]) ois.readObject();
			Rspns = (Response[]) ois.readObject();
			ois.close();
			zf.close();
			return true;
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
			return false;
		}
	}
}
