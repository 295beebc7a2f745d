/*
 * Reads a binary seismic phase file into little-endian javolution structs and turns each phase
 * record into a Phase object. readPha reads one NETPAR header, then as many STN_PAR records as its
 * stn_sum gives, then PHASE records until end of file, filing each phase under the station whose
 * name matches it exactly. Callers look up a station through PHA and call STN_PHASE.toPhases,
 * which maps every PHASE through toPhase. toPhase translates component numbers, record types and
 * phase names, and fills fields the format lacks with -99999 or fixed values. Struct fields are
 * read in declaration order, so moving or resizing one shifts every later field.
 */
package cn.org.ralrivel.seis.convert;

import cn.org.ralrivel.liss.util.StructUtil;
import cn.org.ralrivel.seis.Phase;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

import javolution.io.Struct;

import org.apache.log4j.Logger;

/**
 * Edas系统采用的震相格式，目前是二进制形式
 */
public class EdasPhase {
	
	/**
	 * Codes found in PHASE.phaType; toPhase tests only AT, so FM and MA records take the same
	 * path.
	 */
	public static final int FM=0,MA=1,AT=2;
	public static final float Vp=6.2f,Vs=3.57f;//P波和S波速度
	
	static Logger logger=  Logger.getLogger(EdasPhase.class);
	
	/**
	 * Header record at the start of a phase file; stn_sum decides how many STN_PAR records readPha
	 * reads after it.
	 */
	public static class NETPAR extends Struct{
		@Override
		public ByteOrder byteOrder() {
		        return ByteOrder.LITTLE_ENDIAN;
		}
		
		/**
		 * A UTF8String(80) always takes 80 bytes of the record, however short the text.
		 */
		public final UTF8String netName = new UTF8String(80); // 区域台网名称
		public final Signed32 stn_sum = new Signed32(); // 区域台网包含的台站数目
		public final Float32 centlat = new Float32(); // 区域台网中心纬度
		public final Float32 centlon = new Float32(); // 区域台网中心经度
		public final Float32 centalt = new Float32(); // 区域台网中心高度
	}
	
	public static class DTIME extends Struct{
		@Override
		public ByteOrder byteOrder() {
		    return ByteOrder.LITTLE_ENDIAN;
		}
		
		public final Signed32 year = new Signed32(); /*年*/
		public final Signed32 month = new Signed32(); /*月*/
		public final Signed32 day = new Signed32(); /*日*/
		public final Signed32 hour = new Signed32(); /*时*/
		public final Signed32 min = new Signed32(); /*分*/
		public final Float32 sec = new Float32(); /*秒*/
		public final Float64 fdt = new Float64(); /*距138 年7 月16 日0 时的天数*/
	}
	
	public static class EPIC extends Struct{
		@Override
		public ByteOrder byteOrder() {
		    return ByteOrder.LITTLE_ENDIAN;
		}
		public final Float32 lat = new Float32();; /*震中纬度*/ 
		public final Float32 lon = new Float32();; /*震中经度*/
		public final Float32 depth = new Float32();; /*震源深度*/
		public final Float32 delta = new Float32();; /*最小震中距(Km)*/
		public final Float32 azimuth = new Float32();; /*方位角(度)*/
		public final Float32 x = new Float32();; /*东西向误差(Km)*/
		public final Float32 y = new Float32();; /*南北向误差(Km)*/
		public final Signed32 wx = new Signed32();; /*震中线性化程度(%)*/
		public final Signed32 wy = new Signed32();; /*震源深度线性化程度(%)*/
	}
	
	public static class MAGI extends Struct{
		@Override
		public ByteOrder byteOrder() {
		        return ByteOrder.LITTLE_ENDIAN;
		}
		public final Float32 Ml = new Float32(); /*地方震级*/
		public final Float32 Md = new Float32(); /*尾波震级*/
		public final Float32 Ms = new Float32(); /*面波震级*/
		public final Float32 Mb = new Float32();; /*短周期体波震级*/
		public final Float32 mB = new Float32(); /*长周期体波震级*/
		public final Float32 Mm = new Float32(); /*瞬时震级*/
	}
	
	public static class EFFECT extends Struct{
		@Override
		public ByteOrder byteOrder() {
		        return ByteOrder.LITTLE_ENDIAN;
		}
		public final Float32 residual = new Float32();; 	/*平均残差*/
		public final Float32 epic_accu = new Float32();; 	/*水平精度*/
		public final Float32 depth_accu = new Float32();	 /*深度精度*/
		public final Signed32 sum_stn = new Signed32();; 	/*总台站数*/
		public final Signed32 loc_stn = new Signed32();; 	/*参与定位台数*/
		public final Signed32 sum_pha = new Signed32();; 	/*总数*/
		public final Signed32 loc_pha = new Signed32();; 	/*参与定位数*/
		public final Float32 mB = new Float32();; 		/*长周期体波震级*/
		
		/*  质量因子
			f  : 用费歇尔方法
			g  : 用广义逆方法
			rxx: 用山西台逆方法
		 */ 
		public final UTF8String qua_loc = new UTF8String(1); 
		public final UTF8String qua_dis = new UTF8String(1);; 
		public final UTF8String lev_loc = new UTF8String(1);; 
		public final UTF8String reserved = new UTF8String(1);; 
	}
	
	/**
	 * Event location record built from other structs through inner, so their bytes lie inline here
	 * in declaration order.
	 */
	public static class EQLOCRES extends Struct{
		@Override
		public ByteOrder byteOrder() {
		        return ByteOrder.LITTLE_ENDIAN;
		}
		public final Signed32 locnum = new Signed32();/*编号*/
		public final UTF8String name = new UTF8String(28);/*标识*/
		public final Signed32 srcnum = new Signed32();/*原始编号*/
		public final UTF8String datasrc = new UTF8String(32);/*数据来源*/
		public final NETPAR netpar = inner(new NETPAR());
		public final DTIME otime = inner(new DTIME());
		public final EPIC epic = inner(new EPIC());
		public final MAGI mag = inner(new MAGI());
		public final EFFECT eff = inner(new EFFECT());
		public final UTF8String username = new UTF8String(16);/*用户*/
		public final Signed32 EqType = new Signed32();/*事件版本*/
		public final UTF8String LocPrg = new UTF8String(16);/*定位算法程序*/
		public final UTF8String remark = new UTF8String(1024);/*备注*/
	}
	
	/**
	 * One record per station, read right after NETPAR; its name is the key that PHASE records are
	 * matched against.
	 */
	public static class STN_PAR extends Struct{
		@Override
		public ByteOrder byteOrder() {
		        return ByteOrder.LITTLE_ENDIAN;
		}
		
		public final Signed32 no = new Signed32(); // 台站标志号
		public final UTF8String name = new UTF8String(20); // 台站名称
		public final UTF8String DASType = new UTF8String(10); // 数据仪器
		public final Signed16  wlen = new Signed16(); // 存档波震长度
		public final Float32   VLtd = new Float32(); // 降噪阈值
		public final Signed32  samp = new Signed32(); // 采样率
		public final Signed32 comp = new Signed32(); // 地震动分量
		public final Signed16 TranMode = new Signed16(); // 传输方式
		public final UTF8String TranIns = new UTF8String(12);; // 传输仪器
		public final Signed16 TimerMode = new Signed16(); // 授时方式
		public final UTF8String ClkType = new UTF8String(12); // 时钟类型
		public final Float32 ClkErr = new Float32(); // 时钟误差
		public final Float32 lat = new Float32(); // 台站纬度
		public final Float32 lon = new Float32(); // 台站经度
		public final Float32 alt = new Float32(); // 台站海拔
		public final Float32 azimuth = new Float32(); // 方位角
		public final Float32 incident = new Float32(); // 入射角
		public final Signed16 weight = new Signed16(); // 走时表P波权重
		public final UTF8String  vmode = new UTF8String(1);; // 通道模式
		public final UTF8String ttable = new UTF8String(1);; // 使用台站走时表：0,不使用；1,使用。
		public final Signed32 OriType = new Signed32(); // 台站来源(与网络文件中对应)
		public final UTF8String seismometer = new UTF8String(8); // 传感器
		public final Signed32 smode = new Signed32(); // 工作模式
	}
	
	public static class SDY_PAR extends Struct{
		@Override
		public ByteOrder byteOrder() {
		        return ByteOrder.LITTLE_ENDIAN;
		}
		
		public final Signed32  no = new Signed32(); // 震中距变异标志
		public final Signed32  state = new Signed32(); // 地震状态
		public final Signed32  omin = new Signed32(); // 为实用目的地震参考时间
		public final Float32 osec = new Float32();  // 单位秒,加上OMIN.OSEC为地震实际发生时间
		public final Float32 ts_p = new Float32();  // 震中距变异的台站中,最大的实测值与走时表差值的平均值
		public final Float32 oref = new Float32();  // 由地震到该台站的实际P波到时
		public final Float32 x = new Float32();  // []的规定站到震中的经向距离
		public final Float32 y = new Float32();  // []站到震中的纬向距离
		public final Float32 odis = new Float32();  // []站到震中的实际距离
		public final Float32 tdis = new Float32();  // []站到震中的理论距离
		public final Float32 azi = new Float32();  // 方位角
		public final Float32 inc = new Float32();  // 入射角
		public final MAGI mag = inner(new MAGI());  // 三分向磁里地方震震级之综合
	}
	
	/**
	 * One phase reading; readPha reads these back to back until the stream ends.
	 */
	public static class PHASE extends Struct{
		@Override
		public ByteOrder byteOrder() {
		        return ByteOrder.LITTLE_ENDIAN;
		}
		/* 震相公用数据信息 */
		public final UTF8String stnName = new UTF8String(20); // 台站名称
		public final Signed32 stnNum = new Signed32(); // 台站编号
		public final Signed32 origin = new Signed32(); // 震相的事件来源
		public final Signed16 phaType = new Signed16(); // 震相类型
		public final Signed16 recType = new Signed16(); // 记录类型
		/* 震相专有数据信息 */
		public final Signed32 flag = new Signed32(); // 信息标志
		/**
		 * toPhase maps 0 to BHZ, 1 to BHE, and every other value, negatives included, to BHN.
		 */
		public final Signed32 CompNo = new Signed32(); // 分向号 0BHZ 1BHE 2BHN
		public final UTF8String CompName = new UTF8String(8); // 分向名称
		public final UTF8String name = new UTF8String(8); // 震相名称
		public final Signed32 year = new Signed32(); // 年
		public final Signed32 month = new Signed32(); // 月
		public final Signed32 day = new Signed32(); // 日
		public final Signed32 hour = new Signed32(); // 时
		public final Signed32 min = new Signed32(); // 分
		public final Float32 sec = new Float32(); // 秒
		public final Float32 amp = new Float32(); // 振幅 um
		public final Float32 prd = new Float32(); // 周期 s
		public final Signed32 ampType = new Signed32(); // 幅度(对数幅度或棱锥系数)
		public final Signed16 iwht = new Signed16(); // 资料质量
		public final UTF8String msign = new UTF8String(1); // 测量符号，定位上为'M',没有用处
		public final UTF8String clar = new UTF8String(1); // 震相质量 R-reflection; T-transition; D-distance
		public final Float32 rwht = new Float32(); // 质量衰减率 0~1
		public final Float32 otra = new Float32(); // 方位角 deg
		public final Float32 residual = new Float32(); // 震相残差 s
		public final Float32 ttra = new Float32(); // 视速度 km/s
		public final Float32 rsec = new Float32(); // 震相走时 s
		
		/**
		 * Builds a Phase from this record's current field values; netCode is supplied by the
		 * caller because the record does not hold one.
		 */
		public Phase toPhase(String netCode){
			Phase p=new Phase();
			int pt=this.phaType.get();
			// EDAS arrival phases (AT) become Phase.AT; every other EDAS type, FM included, becomes Phase.MA.
			if(pt==EdasPhase.AT){
				p.setPhaType(Phase.AT);
			}else{
				p.setPhaType(Phase.MA);
			}
			p.setAmp(this.amp.get());
			p.setAmpType(this.ampType.get());
			// -99999 marks a value the format does not carry; the same marker is used for incident
			// angle, magnitude, SNR and a NaN residual.
			p.setAzimuth(-99999.0F);
			p.setBelongedChannelID(0);
			if(this.CompNo.get()==0){
				p.setChanCode("BHZ");
			}else if(this.CompNo.get()==1){
				p.setChanCode("BHE");
			}else{
				p.setChanCode("BHN");
			}
			p.setClarity(this.clar.get());
			p.setIncident(-99999.0);
			// Instrument, location code, magnitude name and weight are set to the same values for
			// every record.
			p.setInstrumentName("DD-1");
			p.setLocId("00");
			p.setMagVal(-99999.0F);
			p.setMagName("Ml");
			p.setNetCode(netCode);
			p.setPeriod(this.prd.get());
			// Upper-case names are mapped to mixed case, e.g. PN becomes Pn; names not in the
			// table pass through unchanged.
			p.setPhaseName(EdasPhase.getGoodName(this.name.get()));
			// recType 0 gives D, 1 gives V, any other value gives A; the raw number is still kept
			// through setRecType below.
			if(this.recType.get()==0){
				p.setProcessType('D');
			}else if(this.recType.get()==1){
				p.setProcessType('V');
			}else{
				p.setProcessType('A');
			}
			// The calendar uses the JVM default time zone, so the stored fields are read as local
			// time of the running machine.
			GregorianCalendar g=new GregorianCalendar();
			// The file's month is 1-based while Calendar months start at 0, so month 7 becomes
			// index 6; seconds are set to 0 here because the full seconds are added below.
			g.set(this.year.get(), this.month.get()-1    , this.day.get(), this.hour.get(), this.min.get(),0);
			// Seconds keep their fraction, rounded to milliseconds: sec 12.87 at 08:06
			// gives 08:06:12.870. The calendar's own milliseconds are cleared by the
			// divide-then-multiply by 1000.
			long ms=g.getTime().getTime()/1000*1000+Math.round(this.sec.get()*1000.0);
			p.setPhaseTime(new Date(ms));
			p.setRecType(this.recType.get());
			// A NaN residual is replaced by the -99999 marker; any other value, negative included,
			// is copied as is.
			if(Double.isNaN(this.residual.get())){
				p.setResi(-99999.0F);
			}else{
				p.setResi(this.residual.get());
			}
			p.setSnr(-99999.0);
			p.setStationCode(this.stnName.get());//站码就是这个名字，不过要trim
			p.setWaveType(this.origin.get());//震相波形来源
			p.setWeight(1);
			p.setWsign(this.msign.get());//正负
			return p;
		}
	}
	
	/**
	 * Pairs one station's parameters with the phases readPha attached to it, kept in file order.
	 */
	public static class STN_PHASE{
		public STN_PAR stn_par;
		public List<PHASE> phaList=new LinkedList<PHASE>();
		
		private List<Phase> list=null;
		/**
		 * The converted list is built once and cached: later calls return the same list even with
		 * a different netCode, and phases added to phaList afterwards do not appear in it.
		 */
		public List<Phase> toPhases(String netCode){
			if(list!=null) return list;
			list=new LinkedList<Phase>();
			for(PHASE p:phaList){
				list.add(p.toPhase(netCode));
			}
			return list;
		}
	}
	
	/**
	 * Whole content of one phase file: its header and one entry per station record, in file order.
	 */
	public static class PHA{
		public String phaFile=null;
		public final NETPAR netpar=new NETPAR();
		public List<STN_PHASE> stn_phase_list=new LinkedList<STN_PHASE>();
		
		/**
		 * Linear scan; the first station whose name equals sta exactly wins when names repeat, and
		 * null is returned when none matches.
		 */
		public STN_PHASE get_stn_phase(String sta){
			STN_PHASE sp=null;
			for(STN_PHASE s:stn_phase_list){
				if(s.stn_par.name.get().equals(sta)){
					sp=s;
					break;
				}
			}
			return sp;
		}
		
		/**
		 * Same search as get_stn_phase but returns only the station parameters, or null.
		 */
		public STN_PAR getStaPar(String sta){
			STN_PAR sp=null;
			for(STN_PHASE s:stn_phase_list){
				if(s.stn_par.name.get().equals(sta)){
					sp=s.stn_par;
					break;
				}
			}
			return sp;
		}
	}
	
	/**
	 * Reads the file in three stages that must run in order: header, station records, then phase
	 * records until end of file.
	 */
	public static PHA readPha(File phaFile) throws IOException {
		logger.info("process "+phaFile);
		PHA pha=new PHA();
		pha.phaFile=phaFile.getAbsolutePath();
		
		DataInputStream dis=new DataInputStream(new FileInputStream(phaFile));
		StructUtil.readFully(pha.netpar, dis);
		// A zero or negative count reads no station records, so no phase finds a station and the
		// result holds no phases.
		int nsta=pha.netpar.stn_sum.get();
		
		for(int i=0;i<nsta;i++){
			STN_PHASE stn_phase=new STN_PHASE();
			stn_phase.stn_par=new STN_PAR();
			StructUtil.readFully(stn_phase.stn_par, dis);
			pha.stn_phase_list.add(stn_phase);
		}
		// The loop ends only when StructUtil.readFully throws EOFException; other IOExceptions
		// leave readPha through its throws clause.
		while(true){
			PHASE p=new PHASE();
			try {
				StructUtil.readFully(p, dis);//把这个bytesbuffer里面的内容读进去，而p对象本身并没有buffer之类的变量
			} catch (EOFException eof) {
				break;
			}
			// Each phase is attached by exact station-name match; a phase of a station with no
			// STN_PAR is skipped.
			STN_PHASE sp=pha.get_stn_phase(p.stnName.get());
			if(sp!=null)
				sp.phaList.add(p);
		}
		dis.close();
		return pha;
	}
	
	/**
	 * pns and _pns are parallel arrays: the name at index i in pns is replaced by the one at the
	 * same index in _pns, e.g. P11 becomes PmP.
	 */
	private static String[] pns={"PG","PN","P11","SG","SN","S11","P","S","LG1","LG2"};
	private static String[] _pns={"Pg","Pn","PmP","Sg","Sn","SmS","P","S","Lg1","Lg2"};
	
	/**
	 * Matching is exact and case-sensitive, so Pg is returned as given while PG is changed to Pg.
	 */
	private static String getGoodName(String name){
		for(int i=0;i<pns.length;i++){
			if(name.equals(pns[i]))
				return _pns[i];
		}
		return name;
	}
	
	/**
	 * Reads one fixed file and prints an empty line; the parsed result is not kept.
	 */
	public static void main(String[] args) throws Exception {
		readPha(new File("/tmp/pha/BMPHA_BAK/570808062332.57.0.pha"));
		System.out.println();
	}
}
