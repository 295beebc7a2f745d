/*
 * Holds one seismic phase of an event, either an arrival-time pick (phaType AT) or an amplitude
 * reading used for magnitude, identified by network, station, location and channel codes. Fields
 * start at defaults, with -99999f as the unset value for azimuth, magnitude, distance and
 * residual, and are filled through setters; only setAzimuth alters its input. Phases sort by
 * phaseTime through compareTo, count as equal when their phaseName matches, and print in one of
 * two layouts chosen by phaType. clone makes a field-by-field copy that shares the same Date
 * object.
 */
package cn.org.ralrivel.seis;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * 用于描述地震事件每一个震相。包括P、S、Pg、Sg、Pn、Sn等震相。<br>
 * 也用于描述计算震级所用的振幅震相<br>
 * </p>
 *
 */

public class Phase implements Cloneable, Serializable,
        Comparable<Phase> {


    private static final long serialVersionUID = -8015476126096939028L;

    /* 震相振幅类型 */
    public final static int SINGLE_AMP = 0;

    public final static int DOUBLE_AMP = 1;

    /* 震相清晰度 */
    public final static String ARTI_NONE = "";

    public final static String I = "I"; // 清晰

    public final static String E = "E"; // 模糊

    public final static String BRACKET = "("; // 括号

    //震相初动符号
    public final static String SIGN_NONE = "";

    public final static String C = "C";  //Compression 压缩，上升，正

    public final static String D = "D";  //Dilatation 膨胀，下降，负

    public final static String U = "U";

    public final static String R = "R";

    /*---- 静态常量 ---*/

    /* 震相类型，与phaType配合 */
    public final static int AT = 0;

    public final static int MA = 1;

    public final static int FM = 2;


    private String netCode = "";

    private String stationCode = "";

    /**
     * locId is the only code that starts at "00" rather than empty.
     */
    private String locId = "00";

    private String chanCode = "";

    private String phaseName = ""; // 震相名字


    /**
     * No default, so phaseTime is null until set, and compareTo rejects a null time on either
     * side.
     */
    private Date phaseTime; // 震相时间


    private double amp = 0.0d; // 震相振幅

    private double period = 0.0d; // 振幅周期


    /**
     * -99999f marks no azimuth; setAzimuth stores the same value when it is given NaN.
     */
    private float azimuth = -99999f; // 方位角

    private int weight = 1; //权重

    private int phaType = AT; //震相类型，默认为AT

    private int belongedChannelID; // 震相所属的通道Id

    private int ampType = Integer.MAX_VALUE; //震相的振幅类型

    private String clarity = ""; //清晰度制，拾取震相起动的清晰程度:I清晰，E模糊

    private String wsign = ""; //震相初动符号

    private int recType; // 记录类型

    private double incident; // 震相的入射角

    private String instrumentName = ""; // 仪器名

    private String cataId = ""; // 用于存储震相所属事件的编号

    private int waveType = 1; //震相波形类型

    private double snr; // 信噪比

    /**
     * offset and iPeriod are public and have no setter, so callers assign them directly.
     */
    public int offset = 0;

    public int iPeriod = 0;

    /**
     * magVal, distance and resi share the -99999f default; their setters store any value
     * unchanged, NaN included.
     */
    private float magVal = -99999f; //震级值

    private String magName; //震级名字

    private float distance = -99999f; //震中距

    private float resi = -99999f; //残差

    public static final char PROCESS_THEORETIC = 'T'; //根据速度模型计算生成的理论震相

    public static final char PROCESS_INTERACTIVE = 'I'; //人机交互生成的震相

    public static final char PROCESS_CATALOG = 'C'; //编目震相

    public static final char PROCESS_EQIM = 'R';

    public static final char PROCESS_AUTO = 'A'; //只经过震相自动识别生成而未经人为修正的震相

    /**
     * processType takes one of the PROCESS_ characters above and starts as PROCESS_INTERACTIVE.
     */
    private char processType = PROCESS_INTERACTIVE; //处理类型

    public int getOffset() {
        return offset;
    }

    /**
     * Object.clone copies each field, so the clone points at the same phaseTime Date, and changing
     * that Date through either copy changes both.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null; // won't happen
        }
    }

    /**
     * Only phaseName is compared: two phases with the same name at different stations or times are
     * equal, and a null or non-Phase argument gives false.
     */
    public boolean equals(Object other) {

        if (other instanceof Phase) {
            if (((Phase)other).phaseName.equals(this.phaseName)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public int getWeight() {
        return weight;
    }


    public void setWeight(int newWeight) {
        weight = newWeight;
    }


    /**
     * AT phases print station, clarity, name and sign joined, time, raw azimuth, weight and SNR
     * formatted with argument 1; other types drop clarity and sign and print amp and period with
     * argument 2, then weight, azimuth and SNR with argument 1.
     */
    public String toString() {
        if (phaType == AT) {
            return new StringBuilder().append(stationCode).append(" --- ").append(
                    clarity).append(phaseName).append(wsign).append(
                    " : ").append(cn.org.ralrivel.convert.DateToString.getTime(
                            phaseTime)).append(",  Azimuth = ").append(azimuth).append(
                                    " / W = ").append(weight).append(" / SNR = ").append(
                                            cn.org.ralrivel.convert.DoubleFormat.toString(
                                                    snr, 1)).toString();
        } else {
            return new StringBuilder().append(stationCode).append(" --- ").append(phaseName).append(
                    " : ").append(cn.org.ralrivel.convert.DateToString.getTime(
                            phaseTime)).append(",  amp = ").append(
                                    cn.org.ralrivel.convert.DoubleFormat.toString(amp, 2)).append(
                                            ",  period = ").append(
                                                    cn.org.ralrivel.convert.DoubleFormat.toString(
                                                            period, 2)).append(" / W = ").append(
                                                                    weight).append(",  Azimuth = ").append(
                                                                            cn.org.ralrivel.convert.DoubleFormat.toString(
                                                                                    azimuth,
                            1)).append(" / SNR = ").append(
                                    cn.org.ralrivel.convert.DoubleFormat.toString(
                                            snr,
                                            1)).toString();
        }
    }

    public int getPhaType() {
        return phaType;
    }

    public void setPhaType(int newPhaType) {
        phaType = newPhaType;
    }

    public int getBelongedChannelID() {
        return belongedChannelID;
    }

    public void setBelongedChannelID(int newBelongedChannelID) {
        this.belongedChannelID = newBelongedChannelID;
    }

    public String getChanCode() {
        return chanCode;
    }

    public void setChanCode(String newBelongedChannelName) {
        chanCode = newBelongedChannelName;
    }

    public int getAmpType() {
        return ampType;
    }

    public void setAmpType(int newAmpType) {
        this.ampType = newAmpType;
    }

    public String getClarity() {
        return clarity;
    }

    public void setClarity(String newArticulation) {
        this.clarity = newArticulation;
    }

    public String getWsign() {
        return wsign;
    }

    public void setWsign(String newFirstMotionSign) {
        this.wsign = newFirstMotionSign;
    }

    public int getRecType() {
        return recType;
    }

    public double getSnr() {
        return snr;
    }

    public void setRecType(int newOriType) {
        this.recType = newOriType;
    }

    public void setSnr(double snr) {
        this.snr = snr;
    }


    /**
     * Orders by phaseTime alone, so sorting puts the earliest arrival first; every phase being
     * sorted needs a time, otherwise IllegalArgumentException is thrown.
     */
    public int compareTo(Phase o) {
        if (this.phaseTime == null || o.phaseTime == null) {
            throw new IllegalArgumentException(
            "Phase.phaseTime should not be null!");
        } else {
            return this.phaseTime.compareTo(o.phaseTime);
        }
    }

    public String getPhaseName() {
        return phaseName;
    }

    public void setPhaseName(String phaseName) {
        this.phaseName = phaseName;
    }

    public Date getPhaseTime() {
        return phaseTime;
    }

    public void setPhaseTime(Date phaseTime) {
        this.phaseTime = phaseTime;
    }

    public int getWaveType() {
        return waveType;
    }

    public void setWaveType(int waveType) {
        this.waveType = waveType;
    }

    public double getAmp() {
        return amp;
    }

    public void setAmp(double amp) {
        this.amp = amp;
    }

    public float getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(float azimuth) {
        // NaN is turned into the -99999f default, so the field holds either a number or that
        // marker; infinities pass through unchanged.
        if (Float.isNaN(azimuth)) {
            this.azimuth = -99999f;
        } else {
            this.azimuth = azimuth;
        }
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String belongedStationName) {
        this.stationCode = belongedStationName;
    }

    public double getIncident() {
        return incident;
    }

    public void setIncident(double incident) {
        this.incident = incident;
    }


    public String getInstrumentName() {
        return instrumentName;
    }

    public void setInstrumentName(String instrumentName) {
        this.instrumentName = instrumentName;
    }

    public String getNetCode() {
        return netCode;
    }

    public void setNetCode(String net) {
        this.netCode = net;
    }

    public double getPeriod() {
        return period;
    }

    public void setPeriod(double period) {
        this.period = period;
    }

    public String getCataId() {
        return cataId;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public String getLocId() {
        return locId;
    }

    public void setLocId(String locId) {
        this.locId = locId;
    }

    public String getMagName() {
        return magName;
    }

    public void setMagName(String magName) {
        this.magName = magName;
    }

    public float getMagVal() {
        return magVal;
    }

    public void setMagVal(float magVal) {
        this.magVal = magVal;
    }


    public float getDistance() {
        return distance;
    }


    public void setDistance(float distance) {
        this.distance = distance;
    }


    public float getResi() {
        return resi;
    }


    public void setResi(float resi) {
        this.resi = resi;
    }

    public char getProcessType() {
        return processType;
    }

    public void setProcessType(char processType) {
        this.processType = processType;
    }

}
