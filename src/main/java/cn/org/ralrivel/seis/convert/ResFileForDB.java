/*
 * Converts one earthquake location result into a fixed-layout little-endian binary record, and
 * reads and writes that record. The record has a catalogue header, then loc_stn station records,
 * then loc_pha phase records. setResData fills the three parts from a ResFile in memory, and
 * readResFile fills them from disk. writeResFile emits the same parts in the same field order as
 * readResFile, so it needs one of the fill methods to run first to size stnparForDB and
 * phaseForDB. Both file methods catch IOException, log it and return normally.
 */
package cn.org.ralrivel.seis.convert;

import cn.org.ralrivel.io.LittleEndianInputStream;
import cn.org.ralrivel.io.LittleEndianOutputStream;
import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.location.StnLocation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ResFileForDB {
	/**
	 * Both readResFile and writeResFile report an IOException only through this logger, so their
	 * callers see no exception when a read or write fails.
	 */
	static Logger logger = Logger.getLogger(ResFileForDB.class);
	
	/**
	 * The header record; it is created in the constructor, so it is never null, and its loc_stn
	 * and loc_pha counts drive every loop over the two arrays below.
	 */
	CatalogueForDB catalogueForDB;
	/**
	 * One entry per located station; each fill method sizes it to catalogueForDB.loc_stn.
	 */
	StnParForDB[] stnparForDB;
	/**
	 * One entry per phase; each fill method sizes it to catalogueForDB.loc_pha.
	 */
	PhaseForDB[] phaseForDB;
	
	
	public ResFileForDB(){
		catalogueForDB=new CatalogueForDB();
	}
	
	public CatalogueForDB getCatalogueForDB(){
		return catalogueForDB;
	}
	
	/**
	 * Builds all three parts from a location result. Fields the locator does not supply are set to
	 * -99999 or to fixed constants, and the station and phase arrays are rebuilt from scratch on
	 * each call.
	 */
	public void setResData(ResFile resFile){
		SourceParam source=resFile.getOutputInfoForLoc().getSource();
		long t=source.originTime.getTime();
		
		// A default GregorianCalendar uses the JVM's default time zone, so year through sec are
		// local wall-clock fields, while otime below does not depend on the zone.
		GregorianCalendar c = new GregorianCalendar();
		Date d = new Date(t);
		c.setTime(d);
		catalogueForDB.year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so the +1 stores months as 1 to 12.
		catalogueForDB.mon = c.get(Calendar.MONTH) + 1;
		catalogueForDB.day = c.get(Calendar.DAY_OF_MONTH);
		catalogueForDB.hour = c.get(Calendar.HOUR_OF_DAY);
		catalogueForDB.min = c.get(Calendar.MINUTE);
		// Whole seconds plus the millisecond remainder; for example, 12 s with t ending in 250 ms
		// gives 12.25.
		catalogueForDB.sec = (float) c.get(Calendar.SECOND) + (float) (t % 1000) / 1000.0f;
		// Integer division keeps whole epoch seconds only; 1500 ms becomes 1, and the fraction
		// survives only in sec.
		catalogueForDB.otime=source.originTime.getTime()/1000;
		
		catalogueForDB.lat=(float)source.lat;
		catalogueForDB.lon=(float)source.lon;
		// -99999 is the sentinel for an unknown value across all three record types, and it
		// replaces NaN here.
		if(Double.isNaN(source.depth)) catalogueForDB.depth=-99999f;//定位不出深度
		else catalogueForDB.depth=(float)source.depth;
		catalogueForDB.delta=-99999;
		catalogueForDB.azimuth=-99999;
		catalogueForDB.Ml = (float) source.ml;
		catalogueForDB.Md = -99999f;
		catalogueForDB.Ms = (float)source.ms;
		catalogueForDB.Mb = -99999f;
		catalogueForDB.mB = -99999f;
		catalogueForDB.Mm = -99999f;
		catalogueForDB.residual=(float) source.rms;
		
		// loc_stn sizes the station array and bounds its loop, and loc_pha sizes the phase array,
		// so both counts must match the input arrays read below.
		catalogueForDB.loc_stn=resFile.getInputInfoForLoc().getLocStnSum();
		catalogueForDB.loc_pha=resFile.getInputInfoForLoc().getLocPhaSum();
		
		// Copies 7 bytes into LocPrg; the rest of that array keeps whatever bytes it already held.
		System.arraycopy("Genetic".getBytes(), 0,catalogueForDB.LocPrg, 0, "Genetic".length());
		
		// 台站记录信息
		StnLocation[] stnLocations = resFile.getInputInfoForLoc().getStnLocations();
		// The stnLocations array and the detail arrays from the output info are all read at the
		// same index i, so each needs at least loc_stn entries in the same station order.
		stnparForDB = new StnParForDB[catalogueForDB.loc_stn];	
		for (int i = 0; i < catalogueForDB.loc_stn; i++) {
			stnparForDB[i] = new StnParForDB();
			// The length passed is the string's char count, so a station code longer than the
			// 20-byte name array makes arraycopy throw.
			System.arraycopy(stnLocations[i].getSta().getBytes(), 0,stnparForDB[i].name, 0, stnLocations[i].getSta().length());
			stnparForDB[i].latitude = (float) stnLocations[i].getLat(); //台站纬度
			stnparForDB[i].longitude = (float) stnLocations[i].getLon(); //台站经度
			stnparForDB[i].altitude = (float)stnLocations[i].getAlt(); //台站高程
			// The fields from no1 to odis get fixed values rather than values derived from the
			// result.
			stnparForDB[i].no1 = -99999; //台站序号
			stnparForDB[i].state = 2;
			stnparForDB[i].omin = 25;
			stnparForDB[i].osec = 1.0f;
			stnparForDB[i].ts_p = -99999f;
			stnparForDB[i].oref = 105.0f;
			stnparForDB[i].x = 302;
			stnparForDB[i].y = 200;
			stnparForDB[i].odis = 0.0f;
			// The per-station distance, magnitudes and station position come from the same index i
			// as the station itself.
			stnparForDB[i].tdis = (float) resFile.getOutputInfoForLoc().getDetailDelta()[i]; //震中距
			stnparForDB[i].azimuth1 = -99999; //方向
			stnparForDB[i].incident1 = -99999f;
			stnparForDB[i].Ml = (float) resFile.getOutputInfoForLoc().getDetailML()[i]; //近震震级
			stnparForDB[i].Md = -99999f; //持续时间震级
			stnparForDB[i].Ms = (float) resFile.getOutputInfoForLoc().getDetailMs()[i]; //面波震级
			stnparForDB[i].Mb = -99999f; //体波震级
			stnparForDB[i].mB = -99999f; //宽频带体波震级
			stnparForDB[i].Mm = -99999f; //矩震级		
		}
		
		// Each Vector holds one station's Phase objects, and they are flattened in order into
		// phaseForDB through the running index order.
		Vector[] stnPhases = resFile.getInputInfoForLoc().getStnPhases();
		// Every slot is created first. If the vectors hold more than loc_pha phases in total,
		// phaseForDB[order] throws; if they hold fewer, the trailing entries keep their freshly
		// constructed values.
		phaseForDB = new PhaseForDB[catalogueForDB.loc_pha];
		for(int i=0; i< catalogueForDB.loc_pha; i++) 
			phaseForDB[i] = new PhaseForDB();
		int order=0;
		for(int i=0; i< stnPhases.length; i++) {
			Enumeration vectEnum = stnPhases[i].elements();
			while(vectEnum.hasMoreElements()) {
				Phase next = (Phase) vectEnum.nextElement();
				System.arraycopy(next.getStationCode().getBytes(),0,phaseForDB[order].StnName,0,next.getStationCode().length());
				phaseForDB[order].StnNum =0;
				phaseForDB[order].origin = 0;
				phaseForDB[order].rec_type =1;
				phaseForDB[order].flag = 0;
				System.arraycopy(next.getPhaseName().getBytes(), 0,phaseForDB[order].name, 0, next.getPhaseName().length());
				// The channel ID is narrowed to short.
				phaseForDB[order].CompNo =(short)next.getBelongedChannelID();
				System.arraycopy(next.getChanCode().getBytes(),0,phaseForDB[order].CompName,0,next.getChanCode().length());			
				phaseForDB[order].phaType =(short)next.getPhaType();
				
				//类型为0的震相记为2且不带振幅，其余记为1并带振幅、周期
				if(next.getPhaType() == Phase.AT) {
					phaseForDB[order].phaType =PhaseForDB.AT;
					phaseForDB[order].Amp = 0;
					phaseForDB[order].Prd = -0;
					phaseForDB[order].AmpType = -99999;
				}else{
					phaseForDB[order].phaType =PhaseForDB.MA;
					phaseForDB[order].Amp = (float)next.getAmp();
					phaseForDB[order].Prd = (float)next.getPeriod();
					phaseForDB[order].AmpType = next.getAmpType();
				}
				
				// The phase time is split into date fields the same way as the origin time, with
				// milliseconds folded into sec.
				long tt=next.getPhaseTime().getTime();
				GregorianCalendar cc = new GregorianCalendar();
				Date dd = new Date(tt);
				cc.setTime(dd);
				phaseForDB[order].year = cc.get(Calendar.YEAR);
				phaseForDB[order].mon = cc.get(Calendar.MONTH) + 1;
				phaseForDB[order].day = cc.get(Calendar.DAY_OF_MONTH);
				phaseForDB[order].hour = cc.get(Calendar.HOUR_OF_DAY);
				phaseForDB[order].min = cc.get(Calendar.MINUTE);
				phaseForDB[order].sec = (float) cc.get(Calendar.SECOND) + (float) (tt % 1000) / 1000.0f;
				//初动：C、U 记为 1，D、R 记为 -1，未给出记为 0
				if(next.getWsign()==null || next.getWsign().compareTo("")==0){
					phaseForDB[order].msign = 0;
				}else{
					if(next.getWsign().compareTo("C")==0){
						phaseForDB[order].msign = 1;
					}else if(next.getWsign().compareTo("U")==0){
						phaseForDB[order].msign = 1;
					}else if(next.getWsign().compareTo("D")==0){
						phaseForDB[order].msign = -1;
					}else if(next.getWsign().compareTo("R")==0){
						phaseForDB[order].msign = -1;
					}
				}

				// A null or empty clarity gives 2; an unrecognised value leaves clar unchanged.
				if(next.getClarity()==null || next.getClarity().compareTo("")==0){
					phaseForDB[order].clar =2;
				}else{
					//清晰度：I 记为 0，E 记为 1，( 记为 3
					if(next.getClarity().compareTo("I")==0){
						phaseForDB[order].clar =0;
					}else if(next.getClarity().compareTo("E")==0){
						phaseForDB[order].clar =1;
					}else if(next.getClarity().compareTo("(")==0){
						phaseForDB[order].clar =3;
					}
				}

				// order advances once per phase, so the final order equals the total number of
				// phases copied.
				order++;				
			}
		}
	}
	/**
	 * Reads the header, stations and phases in exactly the byte order that writeResFile uses, so a
	 * change to one method must be mirrored in the other. On an IOException the fields read so far
	 * stay set and the rest keep their old values.
	 */
	public void readResFile( String fname) 
	{	
		try{
			FileInputStream FileIn = new FileInputStream(fname);
			BufferedInputStream BufferedIn = new BufferedInputStream(FileIn,4096);
			// All multi-byte values are little-endian.
			LittleEndianInputStream DatIn = new LittleEndianInputStream(BufferedIn);		
			
			//公共纪录卡
			catalogueForDB.locnum = DatIn.readInt();
			// readFully reads exactly the given number of bytes, so each byte array must be at
			// least that long.
			DatIn.readFully(catalogueForDB.name,0,28);
			catalogueForDB.srcnum = DatIn.readInt();
			DatIn.readFully(catalogueForDB.datasrc,0,32);
			
			DatIn.readFully(catalogueForDB.NetName,0,80);
			catalogueForDB.stn_sum = DatIn.readInt();
			catalogueForDB.centlat = DatIn.readFloat();
			catalogueForDB.centlon = DatIn.readFloat();
			catalogueForDB.centalt = DatIn.readFloat();
	
			catalogueForDB.year = DatIn.readInt();
			catalogueForDB.mon = DatIn.readInt();
			catalogueForDB.day = DatIn.readInt();
			catalogueForDB.hour = DatIn.readInt();
			catalogueForDB.min = DatIn.readInt();
			catalogueForDB.sec = DatIn.readFloat();
			catalogueForDB.otime=DatIn.readLong();
			catalogueForDB.lat = DatIn.readFloat();
			catalogueForDB.lon = DatIn.readFloat();
			catalogueForDB.depth = DatIn.readFloat();
			catalogueForDB.delta = DatIn.readFloat();
			catalogueForDB.azimuth = DatIn.readFloat();
			catalogueForDB.x = DatIn.readFloat();
			catalogueForDB.y = DatIn.readFloat();
			catalogueForDB.wx = DatIn.readInt();
			catalogueForDB.wy = DatIn.readInt();
			catalogueForDB.Ml = DatIn.readFloat();
			catalogueForDB.Md = DatIn.readFloat();
			catalogueForDB.Ms = DatIn.readFloat();
			catalogueForDB.Mb = DatIn.readFloat();
			catalogueForDB.mB = DatIn.readFloat();
			catalogueForDB.Mm = DatIn.readFloat();
			catalogueForDB.residual = DatIn.readFloat();
			catalogueForDB.epic_accu = DatIn.readFloat();
			catalogueForDB.depth_accu = DatIn.readFloat();
			catalogueForDB.sum_stn = DatIn.readInt();
			catalogueForDB.loc_stn = DatIn.readInt();
			catalogueForDB.sum_pha = DatIn.readInt();
			catalogueForDB.loc_pha = DatIn.readInt();
			catalogueForDB.qua_loc = DatIn.readByte();
			catalogueForDB.qua_dis = DatIn.readByte();
			catalogueForDB.lev_loc = DatIn.readByte();
			catalogueForDB.reserved = DatIn.readByte();
			
			DatIn.readFully(catalogueForDB.Operator,0,16);
			catalogueForDB.EqType = DatIn.readInt();
			DatIn.readFully(catalogueForDB.LocPrg,0,16);
			DatIn.readFully(catalogueForDB.remark,0,1024);
			
			//台站参数卡
			stnparForDB=new StnParForDB[checkCount(catalogueForDB.loc_stn, BufferedIn)];
			
			for(int j=0;j<catalogueForDB.loc_stn;j++)
			{
				stnparForDB[j]=new StnParForDB();
				stnparForDB[j].no = DatIn.readInt();
				DatIn.readFully(stnparForDB[j].name,0,20);
				DatIn.readFully(stnparForDB[j].DASType,0,10);
				stnparForDB[j].wlen = DatIn.readShort();
				stnparForDB[j].VLtd = DatIn.readFloat();
				stnparForDB[j].samp = DatIn.readInt();
				stnparForDB[j].comp = DatIn.readInt();
				stnparForDB[j].TranMode = DatIn.readShort();
				DatIn.readFully(stnparForDB[j].TranIns,0,12);
				stnparForDB[j].TimerMode = DatIn.readShort();
				DatIn.readFully(stnparForDB[j].ClkType,0,12);
				stnparForDB[j].ClkErr = DatIn.readFloat();
				stnparForDB[j].latitude = DatIn.readFloat();
				stnparForDB[j].longitude = DatIn.readFloat();
				stnparForDB[j].altitude = DatIn.readFloat();
				stnparForDB[j].azimuth = DatIn.readFloat();
				stnparForDB[j].incident = DatIn.readFloat();
				stnparForDB[j].weight = DatIn.readShort();
				stnparForDB[j].vmode = DatIn.readByte();
				stnparForDB[j].ttable = DatIn.readByte();
				stnparForDB[j].oritype = DatIn.readInt();
				DatIn.readFully(stnparForDB[j].seismometer,0,8);
				stnparForDB[j].SMMode = DatIn.readInt();
				
				// From no1 onward are the fields that setResData also fills.
				stnparForDB[j].no1 = DatIn.readInt();
				stnparForDB[j].state = DatIn.readInt();
				stnparForDB[j].omin = DatIn.readInt();
				stnparForDB[j].osec = DatIn.readFloat();
				stnparForDB[j].ts_p = DatIn.readFloat();
				stnparForDB[j].oref = DatIn.readFloat();
				stnparForDB[j].x = DatIn.readFloat();
				stnparForDB[j].y = DatIn.readFloat();
				stnparForDB[j].odis = DatIn.readFloat();
				stnparForDB[j].tdis = DatIn.readFloat();
				stnparForDB[j].azimuth1 = DatIn.readFloat();
				stnparForDB[j].incident1 = DatIn.readFloat();
				stnparForDB[j].Ml = DatIn.readFloat();
				stnparForDB[j].Md = DatIn.readFloat();
				stnparForDB[j].Ms = DatIn.readFloat();
				stnparForDB[j].Mb = DatIn.readFloat();
				stnparForDB[j].mB = DatIn.readFloat();
				stnparForDB[j].Mm = DatIn.readFloat();
			}
			//震相标识卡
			phaseForDB =new PhaseForDB[checkCount(catalogueForDB.loc_pha, BufferedIn)];
			
			for(int j=0;j<catalogueForDB.loc_pha;j++)
			{
				phaseForDB[j]=new PhaseForDB();
				DatIn.readFully(phaseForDB[j].StnName,0,20);
				phaseForDB[j].StnNum = DatIn.readInt();
				
				phaseForDB[j].origin = DatIn.readInt();
				phaseForDB[j].phaType = DatIn.readShort();
				phaseForDB[j].rec_type = DatIn.readShort();
				phaseForDB[j].flag = DatIn.readInt();
				phaseForDB[j].CompNo = DatIn.readInt();
				DatIn.readFully(phaseForDB[j].CompName,0,8);
				
				DatIn.readFully(phaseForDB[j].name,0,8);
				phaseForDB[j].year = DatIn.readInt();
				phaseForDB[j].mon = DatIn.readInt(); 
				phaseForDB[j].day = DatIn.readInt();
				phaseForDB[j].hour = DatIn.readInt();
				phaseForDB[j].min = DatIn.readInt();
				phaseForDB[j].sec = DatIn.readFloat();
				phaseForDB[j].Amp = DatIn.readFloat();
				phaseForDB[j].Prd = DatIn.readFloat();
				phaseForDB[j].AmpType = DatIn.readInt();
				phaseForDB[j].iwht = DatIn.readShort();
				phaseForDB[j].msign = DatIn.readByte();
				phaseForDB[j].clar = DatIn.readByte();
				phaseForDB[j].rwht= DatIn.readFloat();
				phaseForDB[j].otra= DatIn.readFloat();
				phaseForDB[j].residual= DatIn.readFloat();
				phaseForDB[j].ttra= DatIn.readFloat();
				phaseForDB[j].rsec= DatIn.readFloat();
			}
			
			DatIn.close();
			BufferedIn.close();
			FileIn.close();
		}
		catch (IOException ex) {  
			logger.warn(ex.getMessage(), ex);  
		} 
	}
	
	/**
	 * Because each record is many bytes, this is a loose upper bound. For example, a count of 5
	 * with 3 bytes available throws, and a count of 0 always passes.
	 */
	private static int checkCount(int count, BufferedInputStream in) throws IOException {
		if (count < 0 || count > in.available()) {
			throw new IOException("invalid record count: " + count);
		}
		return count;
	}
	
	/**
	 * Writes the record in readResFile's order and overwrites any existing file. Each fixed-width
	 * byte array is written in full, and the arrays must hold at least loc_stn and loc_pha
	 * entries.
	 */
	public void writeResFile(String fname) 
	{	
		try{
			FileOutputStream FileOut = new FileOutputStream(fname);
			BufferedOutputStream BufferedOut = new BufferedOutputStream(FileOut,4096);
			LittleEndianOutputStream DatOut = new LittleEndianOutputStream(BufferedOut);		
			
			//公共纪录卡
			DatOut.writeInt(catalogueForDB.locnum);
			DatOut.write(catalogueForDB.name,0,28);
			DatOut.writeInt(catalogueForDB.srcnum);
			DatOut.write(catalogueForDB.datasrc,0,32);
			
			DatOut.write(catalogueForDB.NetName, 0, 80);
			DatOut.writeInt(catalogueForDB.stn_sum);
			DatOut.writeFloat(catalogueForDB.centlat);
			DatOut.writeFloat(catalogueForDB.centlon);
			DatOut.writeFloat(catalogueForDB.centalt);
			
			DatOut.writeInt(catalogueForDB.year);
			DatOut.writeInt(catalogueForDB.mon);
			DatOut.writeInt(catalogueForDB.day);
			DatOut.writeInt(catalogueForDB.hour);
			DatOut.writeInt(catalogueForDB.min);
			DatOut.writeFloat(catalogueForDB.sec);
			DatOut.writeLong(catalogueForDB.otime);
			DatOut.writeFloat(catalogueForDB.lat);
			DatOut.writeFloat(catalogueForDB.lon);
			DatOut.writeFloat(catalogueForDB.depth);
			DatOut.writeFloat(catalogueForDB.delta);
			DatOut.writeFloat(catalogueForDB.azimuth);
			DatOut.writeFloat(catalogueForDB.x);
			DatOut.writeFloat(catalogueForDB.y);
			DatOut.writeInt(catalogueForDB.wx);
			DatOut.writeInt(catalogueForDB.wy);
			DatOut.writeFloat(catalogueForDB.Ml);
			DatOut.writeFloat(catalogueForDB.Md);
			DatOut.writeFloat(catalogueForDB.Ms);
			DatOut.writeFloat(catalogueForDB.Mb);
			DatOut.writeFloat(catalogueForDB.mB);
			DatOut.writeFloat(catalogueForDB.Mm);
			DatOut.writeFloat(catalogueForDB.residual);
			DatOut.writeFloat(catalogueForDB.epic_accu);
			DatOut.writeFloat(catalogueForDB.depth_accu);
			DatOut.writeInt(catalogueForDB.sum_stn);
			DatOut.writeInt(catalogueForDB.loc_stn);
			DatOut.writeInt(catalogueForDB.sum_pha);
			DatOut.writeInt(catalogueForDB.loc_pha);
			DatOut.writeByte(catalogueForDB.qua_loc);
			DatOut.writeByte(catalogueForDB.qua_dis);
			DatOut.writeByte(catalogueForDB.lev_loc);
			DatOut.writeByte(catalogueForDB.reserved);
			
			DatOut.write(catalogueForDB.Operator, 0, 16);
			DatOut.writeInt(catalogueForDB.EqType);
			DatOut.write(catalogueForDB.LocPrg, 0, 16);
			DatOut.write(catalogueForDB.remark,0,1024);  
			
			//台站参数卡
			for(int j=0;j<catalogueForDB.loc_stn;j++)
			{
				DatOut.writeInt(stnparForDB[j].no);
				DatOut.write(stnparForDB[j].name,0,20);
				DatOut.write(stnparForDB[j].DASType,0,10);
				DatOut.writeShort(stnparForDB[j].wlen);
				DatOut.writeFloat(stnparForDB[j].VLtd);
				DatOut.writeInt(stnparForDB[j].samp);
				DatOut.writeInt(stnparForDB[j].comp);
				DatOut.writeShort(stnparForDB[j].TranMode);
				DatOut.write(stnparForDB[j].TranIns,0,12);
				DatOut.writeShort(stnparForDB[j].TimerMode);
				DatOut.write(stnparForDB[j].ClkType,0,12);
				DatOut.writeFloat(stnparForDB[j].ClkErr);
				DatOut.writeFloat(stnparForDB[j].latitude);
				DatOut.writeFloat(stnparForDB[j].longitude);
				DatOut.writeFloat(stnparForDB[j].altitude);
				DatOut.writeFloat(stnparForDB[j].azimuth);
				DatOut.writeFloat(stnparForDB[j].incident);
				DatOut.writeShort(stnparForDB[j].weight);
				DatOut.writeByte(stnparForDB[j].vmode);
				DatOut.writeByte(stnparForDB[j].ttable);
				DatOut.writeInt(stnparForDB[j].oritype);
				DatOut.write(stnparForDB[j].seismometer,0,8);
				DatOut.writeInt(stnparForDB[j].SMMode);
				
				DatOut.writeInt(stnparForDB[j].no1);
				DatOut.writeInt(stnparForDB[j].state);
				DatOut.writeInt(stnparForDB[j].omin);
				DatOut.writeFloat(stnparForDB[j].osec);
				DatOut.writeFloat(stnparForDB[j].ts_p);
				DatOut.writeFloat(stnparForDB[j].oref);
				DatOut.writeFloat(stnparForDB[j].x);
				DatOut.writeFloat(stnparForDB[j].y);
				DatOut.writeFloat(stnparForDB[j].odis);
				DatOut.writeFloat(stnparForDB[j].tdis);
				DatOut.writeFloat(stnparForDB[j].azimuth1);
				DatOut.writeFloat(stnparForDB[j].incident1);
				DatOut.writeFloat(stnparForDB[j].Ml);
				DatOut.writeFloat(stnparForDB[j].Md);
				DatOut.writeFloat(stnparForDB[j].Ms);
				DatOut.writeFloat(stnparForDB[j].Mb);
				DatOut.writeFloat(stnparForDB[j].mB);
				DatOut.writeFloat(stnparForDB[j].Mm);
			}
			//震相标识卡
			for(int j=0;j<catalogueForDB.loc_pha;j++)
			{
				DatOut.write(phaseForDB[j].StnName,0,20);
				DatOut.writeInt(phaseForDB[j].StnNum);
				
				DatOut.writeInt(phaseForDB[j].origin);
				DatOut.writeShort(phaseForDB[j].phaType);
				DatOut.writeShort(phaseForDB[j].rec_type);
				DatOut.writeInt(phaseForDB[j].flag);
				DatOut.writeInt(phaseForDB[j].CompNo);
				DatOut.write(phaseForDB[j].CompName,0,8);
				
				DatOut.write(phaseForDB[j].name,0,8);
				
				DatOut.writeInt(phaseForDB[j].year);
				DatOut.writeInt(phaseForDB[j].mon); 
				DatOut.writeInt(phaseForDB[j].day);
				DatOut.writeInt(phaseForDB[j].hour);
				DatOut.writeInt(phaseForDB[j].min);
				DatOut.writeFloat(phaseForDB[j].sec);
				DatOut.writeFloat(phaseForDB[j].Amp);
				DatOut.writeFloat(phaseForDB[j].Prd);
				DatOut.writeInt(phaseForDB[j].AmpType);
				DatOut.writeShort(phaseForDB[j].iwht);
				DatOut.writeByte(phaseForDB[j].msign);
				DatOut.writeByte(phaseForDB[j].clar);
				DatOut.writeFloat(phaseForDB[j].rwht);
				DatOut.writeFloat(phaseForDB[j].otra);  
				DatOut.writeFloat(phaseForDB[j].residual);
				DatOut.writeFloat(phaseForDB[j].ttra); 
				DatOut.writeFloat(phaseForDB[j].rsec);
			}
			
			// Flushing from the outermost stream inward pushes the buffered bytes to the file
			// before the streams are closed.
			DatOut.flush();
			BufferedOut.flush();
			FileOut.flush();
			DatOut.close();
			BufferedOut.close();
			FileOut.close();	
		}
		catch (IOException ex) {  
			logger.warn(ex.getMessage(), ex);  
		} 
	}
	
	//暂用于测试
	public static void main(String args[]){
		// The read result is not inspected, so "ok" is printed even when the read was only logged
		// as failed.
		ResFileForDB resFileDB=new ResFileForDB();
		resFileDB.readResFile("/tmp/pha/BMPHA_BAK/830808061337.0.0.pha");
		System.out.println("ok");
	}
}
