/*
 * Reads an older little-endian EDAS event file into the shared event arrays and then builds the
 * time series. getOldEvtData parses a network header, one fixed-size record per station, then
 * frames in time order, each frame holding for every station a loss flag and comp×samp integer
 * samples. Afterward it sets per-channel dates and record lengths and a placeholder response.
 * readEvtFile opens the stream, calls it, and converts only when readError stayed false.
 */
package cn.org.ralrivel.seis.evtformat;

import JSci.maths.Complex;

import cn.org.ralrivel.convert.CStringToJava;
import cn.org.ralrivel.io.LittleEndianInputStream;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.GregorianCalendar;

public class GeoDevOldEvent extends GeoDevEvtData
{
	//OldEvt头段信息
	private EVT_HEAD evt_head=new EVT_HEAD();
	private java.util.Date EventDate = null;
	private boolean readError = false;

	public GeoDevOldEvent() { evtFormat = FORMAT_EDAS_OLD; }
	/**
	 * @see cn.org.ralrivel.seis.evtformat.EvtData#readEvtFile(java.lang.String)
	 */
	@Override
	public boolean readEvtFile(String fileName)
	{
		try
		{
			File file = new File(fileName);
			if (!file.isDirectory())
			{
				FileInputStream FileIn = new FileInputStream(fileName);
				BufferedInputStream BufferedIn = new BufferedInputStream(
						FileIn, 4096);
				LittleEndianInputStream DatIn = new LittleEndianInputStream(
						BufferedIn);
				getOldEvtData(DatIn);
				DatIn.close();
				BufferedIn.close();
				FileIn.close();
				// getOldEvtData sets readError on any I/O failure other than end of file; then no
				// conversion is done.
				if (readError)
					return false;
			}
		}
		catch (IOException ioEx)
		{
			logger.warn(ioEx.getMessage(), ioEx);
			return false;
		}
		convertToTimeSeries();
		return true;
	}
	@Override
	public boolean writeEvtFile(String fileName)
	{
		return false;
	}
	/**
	 * @see cn.org.ralrivel.seis.evtformat.EvtData#readEvtFile(java.net.URL)
	 */
	@Override
	public boolean readEvtFile(URL urlFile)
	{
		return false;
	}
	@Override
	public boolean writeEvtFile(URL urlFile)
	{
		return false;
	}
	/**
	 * 解析速报文件的数据，转换为标准数据格式
	 * 
	 * @param DatIn
	 *            输入流
	 */
	private void getOldEvtData(LittleEndianInputStream DatIn)
	{
		int zeroTRL = 0;
		readError = false;
		try
		{
			int i, j, k, L;
			int dat;
			double[] ArraryTemp;

			//文件序号及保留字节数（20）
			byte[] bTemp = new byte[80];
			// Header layout: 20 bytes of file number and reserve, 80-byte network name, station
			// count, centre latitude, longitude and altitude floats, start as epoch seconds, six
			// date shorts and the frame count.
			DatIn.readFully(bTemp, 0, 20);

			//台网信息
			DatIn.readFully(evt_head.netpar.NetName, 0, 80);
			CStringToJava.tailToZero(evt_head.netpar.NetName, 80);
			//台网包含的台站数量
			TSN = checkedCount(DatIn.readInt(), "station count");
			evt_head.netpar.stn_sum = TSN;
			//台网中心的纬度和经度
			evt_head.netpar.centlat = DatIn.readFloat();
			evt_head.netpar.centlon = DatIn.readFloat();
			evt_head.netpar.centalt = DatIn.readFloat();

			//记录开始时间
			evt_head.data_begin = DatIn.readInt();
			//记录开始年、月、日、时、分、秒

			evt_head.data_start.year = DatIn.readShort();
			// Short years are raised, so 98 becomes 1998.
			if (evt_head.data_start.year < 1900)
				evt_head.data_start.year += 1900;
			evt_head.data_start.mon = DatIn.readShort();
			evt_head.data_start.day = DatIn.readShort();
			evt_head.data_start.hour = DatIn.readShort();
			evt_head.data_start.min = DatIn.readShort();
			evt_head.data_start.sec = DatIn.readShort();
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.set(evt_head.data_start.year, evt_head.data_start.mon,
					evt_head.data_start.day, evt_head.data_start.hour,
					evt_head.data_start.min, evt_head.data_start.sec);
			EventDate = calendar.getTime();
			// setTime replaces the calendar value, so EventDate rests on data_begin in seconds:
			// 1000 gives 1000000 ms after the epoch.
			long ms = evt_head.data_begin * 1000L;
			EventDate.setTime(ms);
			//每个台站的分帧记录长度（以秒为单位）
			evt_head.rec_length = DatIn.readInt();
			TRL = evt_head.rec_length;
			//读取每个台站的基本信息
			SI = new StationInfo[TSN];
			for (i = 0; i < TSN; i++)
			{
				// Each station record: number, 20-byte name, sampling rate, component count, 432
				// skipped bytes, latitude, longitude and altitude floats, weight and velocity
				// shorts, 12 skipped bytes; every channel is marked as velocity.
				SI[i] = new StationInfo();
				//接受sdt的台站编号SN和台站名name
				SI[i].stn_par.no = DatIn.readInt();
				DatIn.readFully(SI[i].stn_par.name, 0, 20);
				CStringToJava.tailToZero(SI[i].stn_par.name, 20);
				//台站的采样率
				SI[i].stn_par.samp = checkedCount(DatIn.readInt(), "sample rate");
				//台站所具备的通道数量
				SI[i].stn_par.comp = checkedCount(DatIn.readInt(), "component count");
				DatIn.skipBytes(432);
				//台站的纬度、经度和高程
				SI[i].stn_par.latitude = DatIn.readFloat();
				SI[i].stn_par.longitude = DatIn.readFloat();
				SI[i].stn_par.altitude = DatIn.readFloat();
				//台站的加权值
				SI[i].stn_par.weight = DatIn.readShort();
				//台站三分向初动信号的传播速度
				SI[i].stn_par.veloc = DatIn.readShort();
				SI[i].stn_par.oritype = VELOCITY;
				DatIn.skipBytes(12);
			}
			// A frame count below 10 is replaced by 600 frames.
			if (TRL < 10)
				TRL = 600;
			long channels = 0;
			for (i = 0; i < TSN; i++)
			{
				channels += SI[i].stn_par.comp;
				// Each channel holds samp*TRL samples in one int-indexed array, so this product
				// and the channel total must fit in an int before allocation.
				if ((long) SI[i].stn_par.samp * TRL > Integer.MAX_VALUE)
					throw new IOException("Invalid record length: " + TRL);
			}
			if (channels > Integer.MAX_VALUE)
				throw new IOException("Invalid channel count: " + channels);
			// getCN(TSN) sums comp over all stations, giving the channel total.
			TCN = getCN(TSN);
			
			//初始化丢数标志和采样数据数组
			Flag = new int[TSN][TRL];
			WDat = new double[TCN][];
			for(i=0; i<TCN; i++)
			{
				ArraryTemp = new double[SI[toStn(i)].stn_par.samp * TRL];
				WDat[i] = ArraryTemp;
			}
			//沿时间轴方向逐帧循环读数据:k台站数在通道内循环
			for (L = 0; L < TRL; L++)
			{
				// zeroTRL counts frames begun; on end of file the partial frame is dropped, so EOF
				// inside frame index 6 leaves TRL 6, while the arrays keep their allocated size.
				zeroTRL++;
				for (k = 0; k < TSN; k++)
				{
					Flag[k][L] = DatIn.readInt();
					//台站内通道数循环
					for (j = 0; j < SI[k].stn_par.comp; j++)
					{
						//每帧数据点数
						for (i = 0; i < SI[k].stn_par.samp; i++)
						{
							// A nonzero flag still consumes the frame's samples but stores zeros.
							// Frame L fills indices samp*L to samp*L+samp-1, so samp 100 and frame
							// 3 fill 300..399.
							dat = DatIn.readInt();
							//读取成功
							if (Flag[k][L] == 0)
							{
								WDat[getCN(k) + j][SI[k].stn_par.samp * L + i] = dat;
							}
							//读取失败,严重错误
							else
							{
								WDat[getCN(k) + j][SI[k].stn_par.samp * L + i] = 0;
							}
						}
					}
				}
			}
		}
		catch (EOFException eofE)
		{
			zeroTRL--;
			TRL = zeroTRL;
		}
		catch (IOException e)
		{
			logger.warn(e.getMessage(), e);
			readError = true;
			return;
		}
		//初始化日期列表
		{
			aEventDate = new java.util.Date[TCN];
			//初始化每个通道的总的事件记录长度
			aTRL = new int[TCN];
			for (int i = 0; i < TCN; i++)
			{
				aTRL[i] = TRL;
				// Each channel gets its own Date copy of the start time.
				aEventDate[i] = new java.util.Date(EventDate.getTime());
			}
		}
		//构造一个虚拟的仪器响应
		{
			// Placeholder response: poles -1±0.5i, two zeros at the origin, calibration factor
			// 1000, period and gain 1; all channels share the same pole and zero arrays.
			Complex[] pole = new Complex[2];
			pole[0] = new Complex(-1.0, 0.5);
			pole[1] = new Complex(-1.0, -0.5);

			Complex[] zero = new Complex[2];
			zero[0] = new Complex(0.0, 0.0);
			zero[1] = new Complex(0.0, 0.0);
			
			double calibFactor = 1000.0d;
			double calper = 1.0;
			double scaleFactor = 1.0d;
			Rspns = new Response[TCN];
			for (int i = 0; i < TCN; i++)
			{
				Rspns[i] = new Response();
				Rspns[i].tfGain = scaleFactor;
				Rspns[i].f0 = calper;
				Rspns[i].Factor = calibFactor;
				Rspns[i].zero = zero;
				Rspns[i].nz = zero.length;
				Rspns[i].pole = pole;
				Rspns[i].np = pole.length ;
			}
		}
	}

	private static int checkedCount(int value, String name) throws IOException
	{
		// Zero passes; only negative header values are rejected.
		if (value < 0)
			throw new IOException("Invalid " + name + ": " + value);
		return value;
	}

	public static void main(String[] args) 
	{
		GeoDevOldEvent geoDevOldEvent = new GeoDevOldEvent();
		// Takes the file path as the first argument.
		geoDevOldEvent.readEvtFile(args[0]);
		EvtData evtdata = geoDevOldEvent;
	}
}
