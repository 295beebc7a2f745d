/*
 * Writes one Catalog in HypoDD phase format. A header line starting with '#' holds the origin
 * date, the seconds, the location, magnitude, errors, rms and id. Then there is one line per phase
 * of type "time", with the station, the travel time, a weight and the phase name.
 */
package cn.org.ralrivel.seis.convert;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.Phase;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Catalog2HypoDDPhase {
	public void write(PrintWriter wr, Catalog c) throws IOException {
		SimpleDateFormat df=new SimpleDateFormat("#  yyyy MM dd HH  mm ");
		wr.print(df.format(c.getOriginTime()));
		GregorianCalendar gc=new GregorianCalendar();
		gc.setTime(new Date(c.getOriginTime().getTime()+c.getOriginTimeFrac()/10));
		// Whole seconds plus the millisecond remainder; for example, 12:34:56.700 gives 56.7.
		double sec=gc.get(Calendar.SECOND)+(gc.getTimeInMillis()%1000)/1000.0;
		wr.print(sec);

		Object[] location={c.getLat(),c.getLon(),c.getDepth(),c.getM(),c.getErh(),c.getErz(),c.getRms(),c.getId()};
		wr.printf(" %.4f %.4f %5.1f %3.1f %.2f %.2f %6.3f %s",  location);
		wr.println();
		for(Phase phase:c.getPhases()){
			if(!phase.getPhaseType().equals("time"))continue;
			wr.print(phase.getChannelLocator().getStationCode());
			// travel time in seconds relative to the origin time
			double tt=(phase.getPhaseTime().getTime()-c.getOriginTime().getTime()-c.getOriginTimeFrac()/10.0)/1000;
			// Every phase is written with weight 1.0.
			Object[] tmp={new Double(tt),new Double(1)};
			wr.printf(" %6.2f %4.2f",  tmp);
			wr.println(" "+phase.getPhaseName());
		}
	}
}
