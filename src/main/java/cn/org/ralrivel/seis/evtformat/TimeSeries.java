package cn.org.ralrivel.seis.evtformat;

import JSci.maths.Complex;

import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.seis.Phase;

import edu.valrotra.miniseedutils.steim.MiniSeedRecordDouble;

import java.util.Date;
import java.util.Vector;

/**
 * 波形数据类
 */
public interface TimeSeries extends Comparable {

	/**
	 * 获得台站顺序号
	 *
	 * @return int
	 */
    public int getStationSeqNumber();

    /**
     * 获取波形的起始时间(指第一个采样点的时间)
     * @return
     */
    public Date getArrivalTime();

    /**
     * 获取波形的采样点的个数
     * @return
     */
    public int getSamples();

    /**
     * 获取波形的采样数据
     * @return
     */
    public double[] getSampData();

    /** 设置波形起始时间
	 */
    public void setArrivalTime(Date arrivalTime);

    /** 设置波形的采样数据
	 */
    public void setSampData(double[] sampData);

	/** 获得包含的台站的网络标识
	 */
    public String getNetworkCode();

	/** 获得包含的台站的台站标识
	 */
    public String getStationCode();

	/** 获得辅助标识
	 */
    public String getAuxId();

	/** 返回通道号
	 */
    public String getChannelCode();
    
    /** 返回通道的编号标识
	 */
    public ChannelLocator getChannelLocator();

	/** 获得包含的台站的台站类型
	 */
    public String getStationType();

    /** 获得包含的台站的分量数
	 */
    public int getChannelComp();

	/** 获得包含的台站的台站经纬度
	 */
    public Location getStationLocation();

    /** 获得包含的台站的台站经纬度坐标系统
	 */
    public String getCoordSys();

	/** 获得包含的台站的地震仪类型
	 */
    public String getInstrumentType();

    /**
     * 获取波形的水平角度
     * @return
     */
    public double getHAng();

    /**
     * 获取波形的垂直角度
     * @return
     */
    public double getVAng();

    /** 设置辅助标识
	 */
    public void setAuxId(String auxId);

    /** 设置某一段地震波形的通道号
	 */
    public void setChannelCode(String channelCode);

	/** 设置台站的台站经纬度坐标系统
	 */
    public void setCoordSys(String coordSys);

    /**
     * 设置某一段地震波形对应的水平角度
     * @param hAng
     */
    public void setHAng(double hAng);

	/** 设置台站的地震仪类型
	 */
    public void setInstrumentType(String instrumentType);

	/** 设置台站的网络标识
	 */
    public void setNetworkCode(String networkCode);

	/** 设置台站的经纬度坐标系
	 */
    public void setStationLocation(Location stationLocation);

	/** 设置台站的台站标识
	 */
    public void setStationCode(String stationCode);

	/** 设置台站的台站型
	 */
    public void setStationType(String stationType);

	/** 设置台站的分量数
	 */
    public void setChannelComp(int channelComp);

    /**
     * 设置某一段地震波形对应的垂直轴的角度
     * @param vAng
     */
    public void setVAng(double vAng);

    /**
     * 设置波形采样频率
     * @param sampleRate
     */
    public void setSampleRate(double sampleRate);

    /**
     * 获取波形的采样率
     * @return
     */
    public double getSampleRate();

    /** 返回仪器标定因子(nm/counts).
	 *
	 * @return double
	 */
    public double getCalibFactor();

	/** 设置仪器标定因子(nm/counts).
	 *
	 * @param calibFactor double
	 */
    public void setCalibFactor(double calibFactor);

    /**
     * 设置仪器校正周期
     * @param calper
     */
    public void setCalper(double calper);

    /**
     * 获取仪器的校正周期
     * @return
     */
    public double getCalper();

    /**
     * 设置灵敏度因子(lg(nm/counts))
     * @param scaleFactor
     */
    public void setScaleFactor(double scaleFactor);

    /**
     * 获取仪器的灵敏度因子
     * @return
     */
    public double getScaleFactor();

    /**
     * 设置仪器的传递函数零点
     * @param zero
     */
    public void setZero(Complex[] zero);

    /**
     * 获取仪器的传递函数零点
     * @return
     */
    public Complex[] getZero();

	/** 设置仪器的传递函数极点
	 */
    public void setPole(Complex[] pole);

    /**
     * 获取仪器的传递函数极点
     * @return
     */
    public Complex[] getPole();

    /**
     * 获取传递函数零点的个数
     * @return
     */
    public int getZeroNum();

    /**
     * 获取传递函数极点的个数
     * @return
     */
    public int getPoleNum();

    /**
     * 设置仪器响应的原始类型
     * @param originalType
     */
    public void setOriginalType(int originalType);

    /**
     * 获取仪器响应的原始类型
     */
    public int getOriginalType();

    /**
     * 获取手工分析震相列表
     */
    public Vector<Phase> getPhases();

    /**
     * 设置手工分析震相列表
     * @param phases
     */
    public  void setPhases(Vector<Phase> phases);

    /**
     * 获取理论震相的列表
     * @return
     */
    public  Vector<Phase> getTheoreticPhases();

    /**
     * 设置理论震相的列表
     * @param theoreticPhases
     */
    public  void setTheoreticPhases(Vector<Phase> theoreticPhases);

    /**
     * 获取自动分析震相列表
     */
    public  Vector<Phase> getAutoPhases();

    /**
     * 设置自动分析的震相列表
     */
    public void setAutoPhases(Vector<Phase> autoPhases);
    
    /**
     * Takes a start time and a length and returns one array. getTreeCompTimeWindow takes the same
     * arguments and returns a two-dimensional array.
     */
    public double[] getTimeWindow(Date startTime, int length);
    
    public double[][] getTreeCompTimeWindow(Date startTime,int length);

    /**
     * Takes a decoded MiniSEED record with its arrival time and reports the outcome as a boolean.
     */
    public boolean add(Date arrivalTime, MiniSeedRecordDouble blk);
}
