/*
 * Parses and builds a fixed-layout location frame of 324 bytes carried in a Result payload. The
 * constructor copies the Result and checks one subtype bit. parseLocation_Frame then fills lframe
 * field by field in wire order, and buildLocationSMSData writes fields in the same order in
 * little-endian. Any change to field order or slot widths has to be made in both methods together.
 */
package cn.org.ralrivel.liss.message;

import cn.org.ralrivel.io.LittleEndianInputStream;
import cn.org.ralrivel.io.LittleEndianOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

public class LocationSMS extends Result{
	static org.apache.log4j.Logger logger=org.apache.log4j.Logger.getLogger(LocationSMS.class);

	public LocationSMS(Result res) throws MessageParseException
    {
    super(res);
	parse();
    }
	/**
	 * Although declared after the constructor, this field is initialized right after super(res)
	 * and before parse() runs, so parseLocation_Frame never sees null.
	 */
	Location_Frame lframe=new Location_Frame();

	/**
	 * Mutable holder for one frame. Only the fields that the two methods read or write travel on
	 * the wire; epic, netName and netNameBytes are not among them.
	 */
	public static class Location_Frame {
		public static final String magic = "LOCATION";
		public static final String VERSION = "Ver 1.0";
		public int epic_id=0;
		public String epic;
		public int src_id;
		public String netName;
		public byte[] netNameBytes = new byte[80];
		public int stn_sum=0;
		public float centlat=0.0f,centlon=0.0f,centalt=0.0f;
		public int year=0,month=0,day=0,hour=0,min=0;
		public float sec=0.0f;
		public double unused1=0.0,otime=0.0;
		public float lat=0.0f,lon=0.0f,depth=0.0f;
		public float delta=0.0f,azmuth=0.0f,ox=0.0f,oy=0.0f;
		public int x=0,y=0;
		public float ML=0.0f,MD=0.0f,MS=0.0f,Mb=0.0f,mB=0.0f,Mm=0.0f,res=0.0f;
		public float epic_act=0.0f,depth_act=0.0f;
		public int stn=0,loc_stn=0,nphase=0,n_loc_phase=0;
		/**
		 * Package-private, unlike the other fields, so only classes in this package can set the
		 * four trailing bytes; unused has no initializer and defaults to 0.
		 */
		byte C1=(byte)0x00,C2=(byte)0x00,C3=(byte)0x00,unused;
	}

	private void parse() throws MessageParseException
    {
		DataInput di = null;
		// Accepts any subtype with this bit set, whatever the other bits are: 0x10003 passes,
		// 0x20000 fails.
		if ((subType & 0x10000) != 0x10000) {
		    throw new MessageParseException("parse Error in LocationSMS");
		   }
		try {
		      // wordOrder 0 selects little-endian reads and any other value big-endian; the
		      // builder always writes little-endian.
		      if (wordOrder == 0) { // little endian
		    	  di = new LittleEndianInputStream(new ByteArrayInputStream(getData()));
		       } else
		    	   di = new DataInputStream(new ByteArrayInputStream(getData()));
		      parseLocation_Frame(di);

		     } catch (IOException ioEx) {
		       throw new MessageParseException("parse Error in LocationSMS, throw IOException");
		         }
    }

	public static byte[] buildLocationSMSData(Location_Frame lframe) {
		// The frame is 324 bytes, so this capacity is never exceeded.
		ByteArrayOutputStream bos =new ByteArrayOutputStream(1024);
	    LittleEndianOutputStream los = new LittleEndianOutputStream(bos);
	    try {
	    		// Header slots are magic 16, version 12, epic_id 4, 28 empty bytes, src_id 4 and
	    		// 32 empty bytes. With the 80-byte name slot, stn_sum begins at byte 176.
	    		los.writeBytes("LOCATION", 16);
	    		los.writeBytes("Ver 1.0", 12);
	    	    los.writeInt(lframe.epic_id);
	    	    los.writeBytes("",28);
	    	    los.writeInt(lframe.src_id);
	    	    los.writeBytes("",32);

	    	    // A fixed name is written into this slot, not lframe.netName or netNameBytes.
	    	    los.writeBytes("BJ-DSN", 80);
                los.writeInt(lframe.stn_sum);
                los.writeFloat(lframe.centlat);
                los.writeFloat(lframe.centlon);
                los.writeFloat(lframe.centalt);
                los.writeInt(lframe.year);
                los.writeInt(lframe.month);
                los.writeInt(lframe.day);
                los.writeInt(lframe.hour);
                los.writeInt(lframe.min);
                los.writeFloat(lframe.sec);
                // Offsets follow from the sizes: year sits at byte 192, sec at 212, unused1 at
                // 216, otime at 224 and lat at 232. Changing any field's type shifts everything
                // after it.
                los.writeDouble(lframe.unused1);
                los.writeDouble(lframe.otime);
                los.writeFloat(lframe.lat);
                los.writeFloat(lframe.lon);
                los.writeFloat(lframe.depth);
                los.writeFloat(lframe.delta);
                los.writeFloat(lframe.azmuth);
                los.writeFloat(lframe.ox);
                los.writeFloat(lframe.oy);
                los.writeInt(lframe.x);
                los.writeInt(lframe.y);
                los.writeFloat(lframe.ML);
                los.writeFloat(lframe.MD);
                los.writeFloat(lframe.MS);
                los.writeFloat(lframe.Mb);
                los.writeFloat(lframe.mB);
                los.writeFloat(lframe.Mm);
                los.writeFloat(lframe.res);
                los.writeFloat(lframe.epic_act);
                los.writeFloat(lframe.depth_act);
                los.writeInt(lframe.stn);
                los.writeInt(lframe.loc_stn);
                los.writeInt(lframe.nphase);
                los.writeInt(lframe.n_loc_phase);
                // Four single bytes close the frame at 320 to 323, for 324 bytes in all.
                los.writeByte(lframe.C1);
                los.writeByte(lframe.C2);
                los.writeByte(lframe.C3);
                los.writeByte(lframe.unused);
                los.close();
                bos.close();
				}

	     catch(IOException ioEx) {
			logger.warn(ioEx.getMessage(),ioEx);
	    }
		return bos.toByteArray();
		}

	void parseLocation_Frame(DataInput di) throws IOException {
		// Scratch space for skipped slots. Its contents are discarded, and the largest skip is 80
		// bytes.
		byte buf[] = new byte[1024];
		// skip magic and version
		di.readFully(buf,0,16);
		di.readFully(buf,0,12);
		// A payload that ends early makes a read throw IOException, which parse turns into
		// MessageParseException.
		lframe.epic_id=di.readInt();
		di.readFully(buf,0,28);
		lframe.src_id=di.readInt();
		// skip the two name fields
		di.readFully(buf,0,32);
        di.readFully(buf,0,80);
        lframe.stn_sum=di.readInt();
        lframe.centlat=di.readFloat();
        lframe.centlon=di.readFloat();
		lframe.centalt=di.readFloat();
		lframe.year=di.readInt();
        lframe.month=di.readInt();
        lframe.day=di.readInt();
        lframe.hour=di.readInt();
        lframe.min=di.readInt();
		lframe.sec=di.readFloat();
		lframe.unused1=di.readDouble();
		lframe.otime=di.readDouble();
        lframe.lat=di.readFloat();
        lframe.lon=di.readFloat();
        lframe.depth=di.readFloat();
        lframe.delta=di.readFloat();
        lframe.azmuth=di.readFloat();
        lframe.ox=di.readFloat();
        lframe.oy=di.readFloat();
        lframe.x=di.readInt();
        lframe.y=di.readInt();
        lframe.ML=di.readFloat();
        lframe.MD=di.readFloat();
        lframe.MS=di.readFloat();
        lframe.Mb=di.readFloat();
        lframe.mB=di.readFloat();
        lframe.Mm=di.readFloat();
        lframe.res=di.readFloat();
        lframe.epic_act=di.readFloat();
        lframe.depth_act=di.readFloat();
        lframe.stn=di.readInt();
        lframe.loc_stn=di.readInt();
        lframe.nphase=di.readInt();
        lframe.n_loc_phase=di.readInt();
        lframe.C1=di.readByte();
        lframe.C2=di.readByte();
        lframe.C3=di.readByte();
        lframe.unused=di.readByte();

		}



	public static void main(String[] args) {

	}

}
