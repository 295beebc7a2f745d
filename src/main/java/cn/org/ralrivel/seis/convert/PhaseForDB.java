package cn.org.ralrivel.seis.convert;

public class PhaseForDB implements Cloneable {
	public byte[] StnName = new byte[20]; // 台站名称
	public int StnNum; // 台站序号
	public int origin; // 震相所属的地震事件序号
	public short phaType; // 震相类别
	public short rec_type; // 震相记录类别

	/**
	 * Possible values of phaType.
	 */
	public static final short FM = 0; // 表示第一动波，只有初动方向信息
	public static final short MA = 1; // 表示最大振幅方向，只有振幅信息
	public static final short AT = 2; // 表示震相到时数据，只有质量，到时等信息

	public int flag; // 标识震相要素可用性的标志
	public int CompNo; // 分量的顺序编号
	public byte[] CompName = new byte[8]; // 用于记录分量的方向或该分量所有记录振幅的方向
	/**
	 * Fixed-size byte arrays hold the text fields; their lengths of 20 and 8 bytes set the largest
	 * name that can be stored.
	 */
	public byte[] name = new byte[8]; // 震相名 用ASCII码表示
	public int year; // 震相到达时的年
	public int mon; // 震相到达时的月
	public int day; // 震相到达时的日
	public int hour; // 震相到达时的时
	public int min; // 震相到达时的分
	/**
	 * The arrival time is split into separate fields, with only the seconds field carrying a
	 * fraction.
	 */
	public float sec; // 震相到达时的秒
	public float Amp; // 震相对应的振幅记录值
	public float Prd; // 震相对应的周期记录值
	public int AmpType; // 单振幅或双振幅标志

	public short iwht; // 自动处理应用
	public byte msign; // 自动处理应用，震相初动上、下、不清
	public byte clar; // 自动处理应用，震相评估清楚和不清楚
	public float rwht; // 自动处理应用，震相评估的权重
	public float otra; // 台站震相组成的震源到各台站的走时
	public float residual; // 台站震相残差(该台站到台阵中心)
	public float ttra; // 台阵中心记录到的走时(中心地震到达时间)
	public float rsec; // 残差时间精确到秒的值
}
