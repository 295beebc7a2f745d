/*
 * Exercises the remote LostWaveformService obtained through JNDI. It saves four records with UTC
 * timestamps and checks that findById returns the first one's id. It then prints the rows of a
 * monthly interval query and finally calls checkout.
 */
package cn.org.ralrivel.jopens.client;

import cn.org.ralrivel.jopens.entity.LostWaveform;
import cn.org.ralrivel.jopens.service.LostWaveformService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.naming.InitialContext;

@SuppressWarnings("unused")
public class LostWaveformClient {

	public static void main(String[] args) throws Exception {
		
		// The JNDI environment comes from the usual sources, such as jndi.properties or system
		// properties, since no settings are passed here.
		InitialContext ctx = new InitialContext();
		LostWaveformService ls = (LostWaveformService)ctx.lookup("LostWaveformServiceBean/remote");
		
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Parsing in UTC keeps the stored instants independent of the local time zone.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        
        LostWaveform LostWaveform1 = new LostWaveform(1L,"GD", "SHT", "00", "BHZ", 
        		sdf.parse("2006-01-01 00:00:00"), 0, 3.02f);
        
        LostWaveform LostWaveform2 = new LostWaveform(2L,"GD", "SHT", "00", "BHZ", 
        		sdf.parse("2006-01-01 10:00:00"), 0, 40.0f);
        
        LostWaveform LostWaveform3 = new LostWaveform(3L,"GD", "SHT", "00", "BHZ", 
        		sdf.parse("2006-01-02 09:10:10"), 0, 40.0f);
        
        LostWaveform LostWaveform4 = new LostWaveform(4L,"GD", "MEZ", "00", "SHZ", 
        		new Date(sdf.parse("2006-02-02 10:00:100").getTime()), 0, 40.5f);
        
        LostWaveform LostWaveform11 = ls.save(LostWaveform1);
        ls.save(LostWaveform2);
        ls.save(LostWaveform3);
        ls.save(LostWaveform4);

        LostWaveform LostWaveform5 = ls.findById(LostWaveform11.getId());
        if(LostWaveform5.getId() == LostWaveform11.getId()) {
        	System.out.println("OK!");
        }
		 
        Date from = new Date(sdf.parse("2006-01-01 00:00:00").getTime());
        Date to = new Date(sdf.parse("2006-05-01 00:00:00").getTime());
        // Each returned row is an Object array; the casts below expect a String at index 0, a
        // String station at index 2 and a Double at index 3.
        List list5 = ls.findByInterval(from, to, LostWaveformService.Mode.MONTH);
        Iterator itr = list5.iterator();
        while(itr.hasNext()) {
        	Object[] row = (Object[])itr.next();
        	String date = (String)row[0];
        	String sta = (String)row[2];
        	Double second = (Double)row[3];
        	System.out.println(date + "," + sta + "," + second);
        }
        
        ls.checkout();
	}

}
