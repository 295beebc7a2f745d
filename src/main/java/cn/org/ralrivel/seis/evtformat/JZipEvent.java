/*
 * Stores an event as a zip archive of Java-serialized objects: a "head" entry with a JZipEvtHead
 * giving the station, channel and record-length counts, then one entry per station named by its
 * index ("0", "1", ...) holding a JZipOneStnEvtData. Reading sizes the arrays from the head and
 * scatters each station's responses and waveforms into channel slots starting at getCN(i), then
 * calls convertToTimeSeries. Writing gathers the same slots back. Every read goes through
 * openEventStream, which limits the classes that can be deserialized.
 */
package cn.org.ralrivel.seis.evtformat;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Date;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public class JZipEvent extends GeoDevEvtData {
	
	static Logger logger = Logger.getLogger(JZipEvent.class);
	
	public JZipEvent(){
		evtFormat=FORMAT_JZIP_EVENT;
	}

	@Override
	public boolean readEvtFile(String fileName) {
		ZipFile zf;
		
		try {
			zf = new ZipFile(fileName);
			ZipEntry head=zf.getEntry("head");
			ObjectInputStream ois=openEventStream(zf.getInputStream(head));
			// The head must be read first, because its TSN and TCN size every array below.
			JZipEvtHead evtHead=(JZipEvtHead) ois.readObject();
			TSN=evtHead.TSN;
			TCN=evtHead.TCN;
			TRL=evtHead.TRL;
			aEventDate=new Date[TSN];
			aTRL=new int[TSN];
			SI=new StationInfo[TSN];
			Rspns=new Response[TCN];
			Flag=new int[TSN][];
			WDat=new double[TCN][];
			
			for(int i=0;i<TSN;i++){
				// A missing station entry ends in the catch, so the read returns false.
				ZipEntry stnEntry=zf.getEntry(i+"");
				ois=openEventStream(zf.getInputStream(stnEntry));
				JZipOneStnEvtData stnData=(JZipOneStnEvtData)ois.readObject();
				aEventDate[i]=stnData.EventDate;aTRL[i]=stnData.TRL;
				SI[i]=stnData.SI;
				// The station's comp count decides how many consecutive channel slots it fills.
				for(int k=0;k<stnData.SI.stn_par.comp;k++){
					Rspns[getCN(i)+k]=stnData.Rspns[k];
				}
				Flag[i]=stnData.Flag;
				for(int j=0;j<stnData.SI.stn_par.comp;j++){
					WDat[getCN(i)+j]=stnData.WDat[j];
				}
			}
			ois.close();
			zf.close();
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
			logger.warn("Trouble writing " + fileName);
			return false;
		}

		convertToTimeSeries();
		return true;
	}

	static ObjectInputStream openEventStream(InputStream in) throws IOException {
		// Rejects any serialized class outside java.lang, java.util, cn.org.ralrivel.* or JSci.*;
		// arrays are checked by their element type, and primitives always pass.
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				Class<?> cls = super.resolveClass(desc);
				Class<?> base = cls;
				while (base.isArray()) {
					base = base.getComponentType();
				}
				if (!base.isPrimitive() && !isEventDataClass(base.getName())) {
					throw new InvalidClassException(desc.getName(), "unexpected class in event file");
				}
				return cls;
			}
		};
	}

	private static boolean isEventDataClass(String name) {
		int dot = name.lastIndexOf('.');
		// The package is the text before the last dot and must match exactly, so "java.util.Date"
		// passes but "java.util.concurrent.ConcurrentHashMap" does not. The two prefixes accept
		// any subpackage, and a name with no dot is rejected.
		String pkg = dot < 0 ? "" : name.substring(0, dot);
		return pkg.equals("java.lang") || pkg.equals("java.util")
				|| name.startsWith("cn.org.ralrivel.") || name.startsWith("JSci.");
	}
	
	public boolean writeEvtFile(String fileName){
		FileOutputStream Out=null;
		BufferedOutputStream BufferedOut=null;
		ZipOutputStream zipOut=null;
		ObjectOutputStream oos=null;
		
		try{
			 Out = new FileOutputStream(fileName);
			 BufferedOut = new BufferedOutputStream(Out,4096);
			 zipOut=new ZipOutputStream(BufferedOut);
			// BEST_SPEED favors speed over archive size.
			zipOut.setLevel(Deflater.BEST_SPEED);
			ZipEntry head=new ZipEntry("head");
			zipOut.putNextEntry(head);
			JZipEvtHead evtHead=new JZipEvtHead();
			evtHead.TSN=TSN;evtHead.TCN=TCN;evtHead.TRL=TRL;
			// A fresh ObjectOutputStream per entry, so each entry starts with its own stream
			// header and can be read on its own by openEventStream.
			oos=new ObjectOutputStream(zipOut);
			oos.writeObject(evtHead);
			oos.flush();
			zipOut.closeEntry();
			for(int i=0;i<evtHead.TSN;i++){
				ZipEntry stnEntry=new ZipEntry(i+"");
				zipOut.putNextEntry(stnEntry);
				JZipOneStnEvtData stnData=new JZipOneStnEvtData();
				stnData.EventDate=aEventDate[i];stnData.TRL=aTRL[i];
				stnData.SI=SI[i]; 
				// Each station's slice of the channel-indexed arrays is copied into arrays of comp
				// length.
				stnData.Rspns=new Response[stnData.SI.stn_par.comp];
				for(int k=0;k<stnData.SI.stn_par.comp;k++){
					stnData.Rspns[k]=Rspns[getCN(i)+k];
				}
				stnData.Flag=Flag[i];
				stnData.WDat=new double[stnData.SI.stn_par.comp][];
				for(int j=0;j<stnData.SI.stn_par.comp;j++){
					stnData.WDat[j]=WDat[getCN(i)+j];
				}
				oos=new ObjectOutputStream(zipOut);
				oos.writeObject(stnData);
				oos.flush();
				zipOut.closeEntry();
				stnData=null;
			}
			// Closing zipOut writes the zip central directory that ZipFile needs to read the
			// archive.
			zipOut.close();
			BufferedOut.close();
			Out.close();
		}
		catch(ZipException zEx){
			logger.warn(zEx.getMessage(), zEx);
			return false;
		}
		catch(IOException ex) {
			logger.warn(ex.getMessage(), ex);
			return false;
		}
		return true;
	}

	@Override
	public boolean readEvtFile(URL urlFile) {
		return false;
	}

	@Override
	public boolean writeEvtFile(URL urlFile) {
		return false;
	}
	
	public static void main(String[] args) {
		// Reads the file named by the first argument; the result is not used.
		JZipEvent jzipEvent=new JZipEvent();
		jzipEvent.readEvtFile(args[0]);
		EvtData evtdata=jzipEvent;
	}
}
