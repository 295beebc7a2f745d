/*
 * Locates an event from one station's records. A P arrival's azimuth gives the direction, and the
 * time from that P to one later P or S phase gives the distance through the travel-time table.
 * Stepping that distance along the azimuth from the station gives the epicentre. findSourceLoc
 * runs oneStnLoc either for the chosen station or for every station, averaging the results in the
 * second case; oneStnLoc calls calcM, which reads the station's amplitude phases for ML, Ms and
 * mb. Each oneStnLoc call overwrites the azimuth, delta and the three magnitude fields, so
 * getOutputInfoForLoc and getDetailLocationResult report the last station processed.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.convert.DoubleFormat;
import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.convert.cs_printf;
import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.PhaseList;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.regions.RegionsFE;
import cn.org.ralrivel.seis.regions.geotools.GeoRegion;

import java.awt.geom.Point2D;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.apache.log4j.Logger;

public final class OneStnLocation extends LocData implements BaseLocationInf
{
    
    //日志记录器
    static Logger logger = Logger.getLogger(OneStnLocation.class);
    
    private PhaseList phaseList = new PhaseList();
    /**
     * -1 means no station is fixed, so findSourceLoc tries every station and averages the results.
     */
    int stnForLoc = -1; //用于定位的台站序号
    private double Azimuth; //方位角
    private double inc; //入射角
    /**
     * Epicentral distance in km from the last oneStnLoc call: the table's degree value times
     * 111.19 km per degree.
     */
    private double delta; //震中段距离
    private double ml;
    private double ms; //震级
    /**
     * Reset at the start of every calcM, so one station's value never carries over to the next.
     */
    double mb = Double.NaN;
    private double depth; //深度
    //走时表
    ComputedTravelTime TTT = new LocalPlusCountry();
    
    Vector ress = new Vector();
    
    private MagnitudeInf magnitudeInf = new CalMagnitude();
    
    public OneStnLocation(int astnForLoc)
    {
        stnForLoc = astnForLoc;
    }
    
    public OneStnLocation()
    {
    }
    
    public void setStnForLoc(int newStnForLoc)
    {
        stnForLoc = newStnForLoc;
    }
    
    public void setDepth(double newDepth)
    {
        depth = newDepth;
    }
    
    /**
     * The table set here is replaced by a LocalPlusCountry table whenever oneStnLoc sees Pg or Sg
     * in its phase pair, and that replacement remains for later calls.
     */
    public void setComputedTravelTime(ComputedTravelTime newTTT)
    {
        TTT = newTTT;
    }
    
    /**
     * Copies the per-station results into an array in the order they were added; it is empty when
     * a fixed station was used, since that path adds nothing to ress.
     */
    public SourceParam[] getDetailSource()
    {
        SourceParam[] sps = new SourceParam[ress.size()];
        for(int i = 0; i < sps.length; i++)
            sps[i] = (SourceParam) ress.elementAt(i);
        return sps;
    }
    
    public boolean findSourceLoc()
    {
        // With a fixed station the result is that station's solution alone, and ress is left
        // untouched.
        if(stnForLoc != -1) return oneStnLoc(stnForLoc);
        
        int n = 0;
        double lon = 0, lat = 0, Ms = 0, Ml = 0, _mb = 0;
        int nMs = 0, nMl = 0, nmb = 0;
        for(int i = 0; i < getStnSum(); i++)
            if(oneStnLoc(i))
            {
                // Cloned because sourceParam is reused and overwritten by the next oneStnLoc call.
                ress.addElement(sourceParam.clone());
                n++;
                lon += sourceParam.lon;
                lat += sourceParam.lat;
                if(!Double.isNaN(sourceParam.ms))
                {
                    Ms += sourceParam.ms;
                    nMs++;
                }
                if(!Double.isNaN(sourceParam.ml))
                {
                    Ml += sourceParam.ml;
                    nMl++;
                }
                if(!Double.isNaN(sourceParam.mb))
                {
                    _mb += sourceParam.mb;
                    nmb++;
                }
            }
        // Epicentre and magnitudes are plain means over the located stations; for example, two
        // stations at longitudes 100.0 and 102.0 give 101.0. A magnitude absent at every station
        // divides 0 by 0 and yields NaN. Other fields, such as origin time, depth and region,
        // remain those of the last station located.
        if(n != 0)
        {
            sourceParam.lon = lon / n;
            sourceParam.lat = lat / n;
            sourceParam.ms = Ms / nMs;
            sourceParam.ml = Ml / nMl;
            sourceParam.mb = _mb / nmb;
            // A NaN or non-positive Ms fails this test, so the preferred magnitude falls back to
            // ML converted by Ml2Ms.
            if(sourceParam.ms > 0)
            {
                sourceParam.setM(sourceParam.getMs());
                sourceParam.setMSource("Ms");
            } else
            {
                sourceParam.setM(CalMagnitude.Ml2Ms(sourceParam.getMl()));
                sourceParam.setMSource("ML");
            }
            return true;
        } else return false;
    }
    
    /**
     * Needs two phases of type 0 with weight 1 in the station's sorted list: the first one whose
     * name is in the P list, then exactly one later one with a different name in the P or S list.
     * Returns false for none, more than one, a NaN azimuth or a NaN distance.
     */
    public boolean oneStnLoc(int stn)
    {
        double timeP = 0.0;
        double timeS = 0.0;
        double difTime = 0.0;
        String strPhaseType = "";
        String firstPhaseName = "";
        Vector phases = phaseList.getPhaseP(); //已使用的P波Vector
        // Sorts the station's phase vector in place by Phase's natural order, so "first" below
        // means first in that order, and the vector stays sorted for later readers.
        Collections.sort(stnPhases[stn]);
        //得到P波初动的到时与Azimuth
        Enumeration Enu = stnPhases[stn].elements();
        Phase phaseF = null;
        Phase phaseN = null;
        // Stops at the first qualifying P and leaves the enumeration positioned just after it for
        // the second loop.
        while(Enu.hasMoreElements())
        {
            phaseF = (Phase) Enu.nextElement();
            if(phaseF.getPhaType() == 0 && phaseF.getWeight() == 1)
                if(phases.contains(phaseF.getPhaseName()))
                {
                    // The trailing comma marks that a P was found and separates the two names; for
                    // example, Pg then Sg builds "Pg,Sg" for calDelta.
                    strPhaseType = phaseF.getPhaseName() + ",";
                    timeP = ((phaseF.getPhaseTime().getTime()) - BaseDate
                            .getTime()) / 1000.0;
                    firstPhaseName = phaseF.getPhaseName();
                    Azimuth = phaseF.getAzimuth();
                    inc = phaseF.getIncident();
                    break;
                }
        }
        // With no qualifying P the string stays empty and has no comma, so the station is
        // rejected.
        if(! strPhaseType.endsWith(",")) return false;
        if(Double.isNaN(Azimuth)) return false;
        //如果Azimuth存在，指定到时与震相
        phases = phaseList.getATPhase();
        int count = 0;
        // Continues the same enumeration, so only phases after the chosen P are considered. The
        // type and weight tests are the same as for the first loop; the name must be a P or S
        // phase of the list.
        while(Enu.hasMoreElements())
        {
            phaseN = (Phase) Enu.nextElement();
            if(phaseN.getPhaType() == 0 && phaseN.getWeight() == 1)
                if(!phaseN.getPhaseName().equals(phaseF.getPhaseName()) && phases.contains(phaseN.getPhaseName()))
                {
                    strPhaseType += phaseN.getPhaseName();
                    timeS = ((phaseN.getPhaseTime().getTime()) - BaseDate
                            .getTime()) / 1000.0;
                    count++;
                }
        }
        // Only one secondary phase is accepted; with more than one, timeS would hold just the
        // last, so the pair is rejected.
        if(count > 1)
        {
            logger.info("Please Select only two phases to do SSDP");
            return false;
        } else if(count == 0) return false;
        // Seconds between the two arrivals, both measured from BaseDate; for example, P at 12.5 s
        // and S at 20.0 s give 7.5 s.
        difTime = timeS - timeP;
        sourceParam.cenLat = getStnLocations()[stn].getLat();
        sourceParam.cenLon = getStnLocations()[stn].getLon();
        if(strPhaseType.indexOf("Pg") != - 1 || strPhaseType.indexOf("Sg") != - 1)
            TTT = new LocalPlusCountry();
        // calDelta works in degrees; multiplying by 111.19 gives km, and dividing again below
        // passes degrees back to the table.
        delta = TTT.calDelta(depth, difTime, strPhaseType) * 111.19;
        if(Double.isNaN(delta)) return false;
        // Origin time is the P arrival minus its travel time at this distance: P at 12.5 s with a
        // 5.2 s travel time gives 7.3 s, stored as 7300 ms after BaseDate.
        sourceParam.originTime.setTime((long)((timeP - TTT.calTravelTime(
        		depth, delta / 111.19, firstPhaseName)) * 1000)
                + BaseDate.getTime());
        //取Delta,Azimuth
        Point2D p = new Point2D.Double();
        // filam steps delta along the azimuth from the station; its output point holds latitude in
        // x and longitude in y.
        SphereUtil.filam(sourceParam.cenLat, sourceParam.cenLon, delta,
        		Azimuth, p);
        logger.info("In OneStationLocation.findSource,S?_P? = " + difTime);
        logger.info("In OneStationLocation.findSource,Delta = " + delta);
        logger.info("In OneStationLocation.findSource,Azimuth = " + Azimuth);
        
        sourceParam.lat = p.getX();
        sourceParam.lon = p.getY();
        Point2D p2d = new Point2D.Double();
        SphereUtil.filam(sourceParam.cenLat, sourceParam.cenLon, delta,
        		Azimuth, p2d);
        sourceParam.lon = p2d.getY();
        sourceParam.lat = p2d.getX();
        logger.info("In OneStationLocation.findSource,Lon = " + sourceParam.lon);
        logger.info("In OneStationLocation.findSource,Lat = " + sourceParam.lat);
        //取震级
        calcM(stn);
        
        // calcM has just set ml, ms and mb for this station, and they are copied into the result
        // here.
        sourceParam.ml = ml;
        sourceParam.ms = ms;
        // mb is NaN if this station has no PMZ phase.
        sourceParam.mb = mb;
        logger.info("In OneStationLocation.findSource,Ml = "
        		+ ml);
        logger.info("In OneStationLocation.findSource,Ms = "
        		+ ms);
        logger
                .info("In OneStationLocation.findSource,mb = " + mb);
        // Same preference rule as for the averaged result in findSourceLoc.
        if(sourceParam.ms > 0)
        {
            sourceParam.setM(sourceParam.getMs());
            sourceParam.setMSource("Ms");
        } else
        {
            sourceParam.setM(CalMagnitude.Ml2Ms(sourceParam.getMl()));
            sourceParam.setMSource("ML");
        }
        // Depth is not solved for: the value from setDepth is reported here and was also used in
        // the travel-time lookups above.
        sourceParam.depth = depth;
        sourceParam.setAzimuth(Azimuth);
        sourceParam.delta = delta;
        // Region name and number are looked up from the computed epicentre, so they must follow
        // the lat/lon assignment.
        sourceParam.setFeRegion(
        		GeoRegion.getName(sourceParam.getLat(), sourceParam.getLon()));
        sourceParam.setFeNum(
        		RegionsFE.getFeGeoRegionNum(sourceParam.getLat(), sourceParam
        		.getLon()));
        sourceParam.setLocation(sourceParam.getFeRegion());
        sourceParam.setLocProgram("SingleStation");
        return true;
    }
    
    /**
     * Each magnitude uses the station's components found by phase name (SMZ/SME/SMN for ML,
     * LZ/LE/LN for Ms, PMZ for mb) together with the current delta, so oneStnLoc must set delta
     * first. Every phase found also gets the magnitude value and name written back.
     */
    void calcM(int stn)
    {
        Phase phaseZ, phaseE, phaseN;
        
        //local magnitude
        phaseZ = getPhase(stn, "SMZ");
        phaseE = getPhase(stn, "SME");
        phaseN = getPhase(stn, "SMN");
        ml = magnitudeInf.getML(phaseZ, phaseE, phaseN, delta);
        fillPhaseMag(phaseZ, ml, "ML");
        fillPhaseMag(phaseE, ml, "ML");
        fillPhaseMag(phaseN, ml, "ML");
        
        //surface magnitude
        phaseZ = getPhase(stn, "LZ");
        phaseE = getPhase(stn, "LE");
        phaseN = getPhase(stn, "LN");
        ms = magnitudeInf.getMs(phaseZ, phaseE, phaseN, delta);
        fillPhaseMag(phaseZ, ms, "Ms");
        fillPhaseMag(phaseE, ms, "Ms");
        fillPhaseMag(phaseN, ms, "Ms");
        
        //body magnitude
        mb = Double.NaN;
        phaseZ = getPhase(stn, "PMZ");
        if(phaseZ != null)
        {
            // getMb takes distance in degrees, hence delta divided by 111.19.
            mb = magnitudeInf.getMb(phaseZ.getAmp(), phaseZ.getPeriod(), delta
            		/ 111.19, phaseZ.getRecType());
            fillPhaseMag(phaseZ, mb, "mb");
        }
    }
    
    /**
     * Null phases, meaning components absent at the station, are skipped.
     */
    private void fillPhaseMag(Phase p, double m, String type)
    {
        if(p != null)
        {
            // Stored as float, so the phase keeps only single precision.
            p.setMagVal((float)m);
            p.setMagName(type);
        }
    }
    
    /**
     * Arrays are sized by station count, but only element 0 is filled, with the last located
     * station's values; the rest keep Java's default 0.0. Residuals are all zeros, one per located
     * phase.
     */
    public OutputInfoForLoc getOutputInfoForLoc()
    {
        OutputInfoForLoc outputInfoForLoc = new OutputInfoForLoc();
        double[] ML = new double[getStnSum()];
        double[] Ms = new double[getStnSum()];
        double[] mb = new double[getStnSum()];
        double[] deltas = new double[getStnSum()];
        double[] r = new double[getLocPhaSum()];
        ML[0] = sourceParam.ml;
        Ms[0] = sourceParam.ms;
        mb[0] = sourceParam.mb;
        deltas[0] = delta;
        outputInfoForLoc.setDetailDelta(deltas);
        outputInfoForLoc.setDetailML(ML);
        outputInfoForLoc.setDetailMs(Ms);
        outputInfoForLoc.setDetailMb(mb);
        outputInfoForLoc.setLocPhaSum(getLocPhaSum());
        outputInfoForLoc.setLocStnSum(getStnSum());
        outputInfoForLoc.setResidual(r);
        outputInfoForLoc.setSource(getSourceParam());
        //更新phaseList中的delta
        Vector vp = getStnPhases(0);
        for(Object aVp : vp)
        {
            Phase p = (Phase) aVp;
            p.setDistance((float)delta);
        }
        return outputInfoForLoc;
    }
    
    /**
     * Ignored: the single-station method needs no trial source.
     */
    public void setTrySource(SourceParam trySource)
    {}
    
    /**
     * Ignored here as well.
     */
    public void setEvtData(EvtData mainEvent)
    {}
    
    /**
     * Builds a fixed-layout text report. It has a header with origin time, epicentre in degrees
     * and minutes, magnitudes and depth, then a tab-separated table of phases per station.
     */
    public String getDetailLocationResult()
    {
        StringBuffer textArea = new StringBuffer();
        textArea.append("                    Locating Result of Regional Earthquake:\n");
        textArea.append(" ******************************************************************************\n");
        String strTime = getTime(sourceParam.originTime);
        String strDate = getDate(sourceParam.originTime);
        textArea.append(" Origin Time  :  " + strDate + "        " + strTime
        		+ "\n");
        
        // Degrees and decimal minutes come from the absolute value: 31.75 gives 31 and 0.75*60 =
        // 45.00, printed as 31°45.00′.
        long latIntPart = (long)Math
        		.floor(Math.abs(sourceParam.lat));
        double latDotPart = Math.abs(sourceParam.lat) - latIntPart;
        latDotPart *= 60;
        long lonIntPart = (long)Math
                .floor(Math.abs(sourceParam.lon));
        double lonDotPart = Math.abs(sourceParam.lon) - lonIntPart;
        lonDotPart *= 60;
        StringBuffer strBuffer = new StringBuffer();
        cs_printf P = new cs_printf(strBuffer);
        P.printf(" Epicentre    :  %02d°%04.2f′         %03d°%04.2f′   \n",
                new Integer((int)latIntPart), new Double(latDotPart),
                new Integer((int)lonIntPart), new Double(lonDotPart));
        P.printf(" Magnitude    :  %02.1f(ML)	%02.1f(Ms)	%02.1f(mb)\n",
                new Double(sourceParam.ml),
                new Double(sourceParam.ms), new Double(sourceParam.mb));
        textArea.append(strBuffer.toString());
        textArea.append(" Focal Depth  : "
                + DoubleFormat.toString(sourceParam.depth, 1));
        textArea.append("          Residual : "
                + DoubleFormat.toString(sourceParam.rms, 3) + "\n");
        textArea.append("Number of Used Phase :       Numberof stations : "
                + getStnSum() + "\n");
        textArea
                        .append("Quality of Locating:   0          Quality of station distribution:  0\n");
        textArea
                .append("Average Quality Level of Locating Earthquake:  0\n");
        textArea
                .append("Epicentre Accuracy:   N/A(km)    Depth Accuracy:   N/A\n");
        textArea.append("No.	Stname	Phase	Date		Time		t-res	delta	ML	Ms	Mb\n");
        // Each station's first phase with a recognized name gets the full row with station index,
        // distance and magnitudes; later phases get only name, date and time. Distance and
        // magnitudes come from the shared fields, so every station row shows the same values.
        for(int i = 0; i < getStnSum(); i++)
        {
            
            boolean first = true;
            Enumeration Enu = stnPhases[i].elements();
            while(Enu.hasMoreElements())
            {
                Phase phase = (Phase) Enu.nextElement();
                // getPhaseType throws IllegalArgumentException for names it does not know, and
                // such phases are left out of the table.
                try
                {
                    getPhaseType(phase.getPhaseName());
                } catch(IllegalArgumentException ex)
                {
                    continue;
                }
                if(first)
                {
                    first = false;
                    textArea.append(i + "");
                    textArea.append("	");
                    textArea.append(phase.getStationCode());
                    textArea.append("	");
                    textArea.append(phase.getPhaseName());
                    // A trailing minus marks a phase with weight 0.
                    if(phase.getWeight() == 0) textArea.append("-");
                    textArea.append("	");
                    textArea.append(getDate(phase.getPhaseTime()));
                    textArea.append("	");
                    textArea.append(getTime(phase.getPhaseTime()));
                    textArea.append("	");
                    textArea.append("	");
                    textArea
                            .append(DoubleFormat.toString(delta, 2));
                    textArea.append("	");
                    double ml = this.ml;
                    // NaN magnitudes print as a blank cell so the later columns keep their place.
                    if(Double.isNaN(ml)) textArea.append(" ");
                    else textArea.append(DoubleFormat.toString(ml, 2));
                    textArea.append("	");
                    double ms = this.ms;
                    if(Double.isNaN(ms)) textArea.append(" ");
                    else textArea.append(DoubleFormat.toString(ms, 2));
                    textArea.append("	");
                    double mb = this.mb;
                    if(Double.isNaN(mb)) textArea.append(" ");
                    else textArea.append(DoubleFormat.toString(mb, 2));
                    textArea.append("	");
                    textArea.append("\n");
                } else
                {
                    textArea.append(" ");
                    textArea.append("	");
                    textArea.append(" ");
                    textArea.append("	");
                    textArea.append(phase.getPhaseName());
                    if(phase.getWeight() == 0) textArea.append("-");
                    textArea.append("	");
                    textArea.append(getDate(phase.getPhaseTime()));
                    textArea.append("	");
                    textArea.append(getTime(phase.getPhaseTime()));
                    textArea.append("	");
                    textArea.append("	");
                    
                    textArea.append("\n");
                }
            }
        }
        textArea.append(" ******************************************************************************\n");
        return new String(textArea);
    }
    
    private String getDate(Date d)
    {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(d);
        StringBuffer strBuffer = new StringBuffer();
        cs_printf P = new cs_printf(strBuffer);
        
        // Calendar.MONTH counts from 0, so one is added; all fields follow GregorianCalendar's
        // default time zone.
        int month = (c.get(Calendar.MONTH) + 1);
        P.printf("%4d-%02d-%02d", new Integer(c.get(Calendar.YEAR)),
                new Integer(month), new Integer(c.get(Calendar.DAY_OF_MONTH)));
        return strBuffer.toString();
    }
    
    private String getTime(Date d)
    {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(d);
        long t = d.getTime();
        // Adds the millisecond part to the whole seconds: 37 s with t%1000 = 250 gives 37.25.
        double sec = c.get(Calendar.SECOND) + (float)(t % 1000) / 1000.0;
        StringBuffer strBuffer = new StringBuffer();
        cs_printf P = new cs_printf(strBuffer);
        P.printf("%02d:%02d:%04.2f", new Integer(c.get(Calendar.HOUR_OF_DAY)),
                new Integer(c.get(Calendar.MINUTE)), new Double(sec));
        return strBuffer.toString();
    }
    
    public void setMagnitudeInf(MagnitudeInf magnitudeInf)
    {
        this.magnitudeInf = magnitudeInf;
    }
    
    public MagnitudeInf getMagnitudeInf()
    {
        return magnitudeInf;
    }
}
