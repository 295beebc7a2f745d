/*
 * Refines an earthquake source by calling the subclass's findSourceLoc again and again while
 * changing the weight (1 counted, 0 left out) and the name of primary phases. It also derives
 * residuals, distances, azimuths, magnitudes and a printable report from the current sourceParam.
 * The per-station phase vectors in stnPhases and the sourceParam that findSourceLoc is called to
 * update are the shared state. loopFindBestSource edits weights and names, relocates, then checks
 * sourceParam.rms after each change. getDetailResidual and the getDetail magnitude methods write
 * their results back onto the Phase objects they read. A travel-time model must be set with
 * setComputedTravelTime before any residual or origin-time work.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.convert.DoubleFormat;
import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.convert.cs_printf;
import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.regions.RegionsFE;
import cn.org.ralrivel.seis.regions.geotools.GeoRegion;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Subclasses supply findSourceLoc. The other methods here read sourceParam, which they expect
 * findSourceLoc to have updated.
 */
abstract class IterateNearloc  extends LocData implements BaseLocationInf{

    /**
     * Travel-time model used by getDetailResidual and getDetailOriginTime. It starts null, so
     * those calls fail until setComputedTravelTime has run.
     */
    protected  ComputedTravelTime computedTravelTime;
    /**
     * Magnitude formulas for ML, Ms and mb. It defaults to CalMagnitude and can be replaced with
     * setMagnitudeInf.
     */
    private  MagnitudeInf magnitudeInf = new CalMagnitude();
    protected SourceParam trySource = new SourceParam();
    public IterateNearloc() {
        super();
    }

	public void setTrySource(SourceParam trySource)    {
        this.trySource=trySource;
    }

	 public void setEvtData(EvtData mainEvent){}

	/**
	 * Runs three stages and returns getSourceParam. Stage one drops stations or phases in a fixed
	 * four-step cycle, relocating after each drop, until rms lies strictly between 0.01 and
	 * minResidual or fewer than minStn stations remain. Stage two tries other phase names for each
	 * primary phase and relocates. Stage three re-enables dropped phases one at a time and keeps
	 * each only if the fit still meets the rms window.
	 */
	public SourceParam loopFindBestSource(String[] phns,int minStn,double minResidual )  {
        double cres=0;
        int bad_stn=0;
        String bad_phsnm=null;
        Vector[] phases = this.getStnPhases();
        // Primary phases (type 0) from all stations, sorted by Phase's natural order; the two ends
        // of vec feed the station drops in stage one.
        Vector<Phase>  vec = new Vector<>();
        for(int i=0;i<phases.length;i++){
          Enumeration<Phase> Enu = stnPhases[i].elements();
          while (Enu.hasMoreElements()) {
        	Phase phase = Enu.nextElement();
               if(phase.getPhaType()==0){
                    vec.add(phase);
               }
          }
        }
        Collections.sort(vec);
        for(Phase ph:vec){
            logger.info(ph);
        }

       // n drives the four-step cycle. nf and nl count how many entries have been taken from the
       // front and from the back of vec.
       int n=0;
       int size=vec.size();
       int nf=0;
       int nl=0;
       int stn;
       do{
          // n%4 gives 0, 1, 2, 3 in turn, so for n = 0..7 the steps run: isolate, back, front,
          // worst residual, then the same four again.
          if(n%4==0){
              // isolateStation returns a station index or -1; only a non-negative index is logged
              // here.
              int s=isolateStation();
              if (s!=-1){

              logger.info("remove isolate station: " + this.getStnLocations()[s].getSta());
              }
          }
          else if(n%4==1){
                        // nl advances after each use, so the back of vec is read as size-1, then
                        // size-2, and so on. Every phase of that station then gets weight 0
                        // through setWeightByStation.
                        final Phase phase=vec.get(size-1-(nl++));
                        setWeightByStation(phase.getStationCode(),0);
                        logger.info("remove first arrival station: " + phase.getStationCode());
          }
          else if(n%4==2){
                       // nf advances the same way, from index 0 upward.
                       final Phase phase=vec.get(nf++);
                        setWeightByStation(phase.getStationCode(),0);
                        logger.info("remove last arrival station: " + phase.getStationCode());
          }
          else {
                 // Finds the weighted primary phase with the largest absolute residual against the
                 // current source; cres is reset so each pass picks afresh. Example: residuals
                 // 0.4, -1.2 and 0.9 select the -1.2 phase.
                 cres=0;
                 for(int i=0;i<phases.length;i++){
                    Enumeration Enu = stnPhases[i].elements();
                    while (Enu.hasMoreElements()) {
                       final Phase phase = (Phase)Enu.nextElement();
                       if(phase.getPhaType()==0){
                           // getDetailResidual also stores the residual, distance and azimuth on
                           // the phase.
                           final double sres=Math.abs(getDetailResidual(i,phase.getPhaseName()));
                           if(phase.getWeight()==1){
                               if(cres<sres){
                                    cres=sres;
                                    bad_stn=i;
                                    bad_phsnm=phase.getPhaseName();
                               }
                           }
                       }
                    }
                 }
                // The phase is looked up again by station and name. Setting weight 0 keeps it in
                // stnPhases but marks it as left out.
                final  Phase phase=getPhase(bad_stn,bad_phsnm);
                if(phase!=null){
                   phase.setWeight(0);
                    logger.info("remove phase: " + phase);
                }
           }
           n++;
           // The station count is taken after the drop and before relocating, so the loop
           // condition sees how many stations the next fit uses.
           stn=getUsedStation();
           findSourceLoc();
           logger.info("residual: " + sourceParam.rms);
       }while(((Double.isNaN(sourceParam.rms))||!(sourceParam.rms<minResidual&&sourceParam.rms>0.01))&&stn>=minStn);
       logger.info("Step 1, After remove bad phase, Location Result: ");
       printSourceParam(sourceParam);

       // try alternative phase names
       String[] choosePhs={"Pn","Pg","P","Sn","Sg","S"};
       // For each primary phase, tries the names Pn, Pg, P, Sn, Sg and S in that order against the
       // current source. It keeps any name that lowers the absolute residual; origPh and origRsdl
       // track the best name so far.
       for(int i=0;i<phases.length;i++){
           Enumeration Enu = stnPhases[i].elements();
           while (Enu.hasMoreElements()) {
               Phase phase = (Phase)Enu.nextElement();
               if(phase.getPhaType()!=0) continue;

               String origPh=phase.getPhaseName();
               double origRsdl=Math.abs(getDetailResidual(i,phase.getPhaseName()));
               logger.info("origRsdl=" + origRsdl);
               for(int j = 0; j < choosePhs.length; ++j){
                   // The phase's own current name is not retried.
                   if(phase.getPhaseName().equals(choosePhs[j])) continue;
                   // tmp is another phase of the same station that already carries the candidate
                   // name, so a change here means swapping names with it.
                   Phase tmp=getPhase(i,choosePhs[j]);
                   if(tmp!=null){
                       String tmpPh=tmp.getPhaseName();
                       double tmpRsdl=Math.abs(getDetailResidual(i,tmp.getPhaseName()));
                       // tmp is given a placeholder name while phase takes the candidate name, so
                       // the residual lookup by that name reaches phase rather than tmp.
                       tmp.setPhaseName("XXX");
                       phase.setPhaseName(choosePhs[j]);
                       double newRsdl=Math.abs(getDetailResidual(i,phase.getPhaseName()));
                       logger.info("tmpRsdl=" + tmpRsdl + ",newRsdl=" + newRsdl);
                       // The swap stands only if phase fits better under the new name than both
                       // tmp did under it and phase did under its old name; tmp then takes phase's
                       // old name. Example: orig 2.0, tmp 1.5 and new 0.8 swap; a new value of 1.7
                       // restores both names.
                       if(newRsdl<tmpRsdl&&newRsdl<origRsdl){
                           tmp.setPhaseName(origPh);
                           logger.info(tmp + " change from " + tmpPh);
                           logger.info(phase + " change from " + origPh);
                           origPh=phase.getPhaseName();
                           origRsdl=Math.abs(getDetailResidual(i,phase.getPhaseName()));
                       }
                       else{
                           phase.setPhaseName(origPh);
                           tmp.setPhaseName(tmpPh);
                       }
                   }
                   else{
                       // No phase at this station holds the candidate name, so phase is simply
                       // renamed and kept only when its residual strictly drops.
                       phase.setPhaseName(choosePhs[j]);
                       double rsdl=Math.abs(getDetailResidual(i,phase.getPhaseName()));
                       if (rsdl>=origRsdl){
                           phase.setPhaseName(origPh);
                       }else{
            	   logger.info("rsdl=" + rsdl);
                           logger.info(phase + " change from " + origPh);
                           origPh=phase.getPhaseName();
                           origRsdl=Math.abs(getDetailResidual(i,phase.getPhaseName()));
                       }
                   }
               }
                // Relocates after each phase's name is settled, so later phases are judged against
                // the updated source.
                findSourceLoc();
                logger.info("residual: " + sourceParam.rms);
                if(Double.isNaN(sourceParam.rms)) continue;
                if(sourceParam.rms<minResidual && sourceParam.rms>0.01){
                    continue;
                }
           }
       }
       logger.info("Step 2, after switch phase name, Location Result: ");
       printSourceParam(sourceParam);
        // put back bad phases
        for(int i=0;i<phases.length;i++){
            Enumeration Enu = stnPhases[i].elements();
            while (Enu.hasMoreElements()) {
                Phase phase = (Phase)Enu.nextElement();
                if(phase.getPhaType()!=0) continue;
                // Stage three only touches primary phases that stage one left at weight 0.
                if (phase.getWeight()!=0) continue;

                // Each phase is tried alone: set weight 1, relocate, and keep it only when rms is
                // a number within (0.01, minResidual).
                phase.setWeight(1);
                stn=getUsedStation();
                findSourceLoc();
            	logger.info("residual: " + sourceParam.rms);
                if(Double.isNaN(sourceParam.rms)) {phase.setWeight(0); continue;}
                if(sourceParam.rms<minResidual && sourceParam.rms>0.01){
                        logger.info(phase + " set Weight 1");
                    continue;
                }else{
                    // A rejected phase goes back to weight 0 before the next one is tried.
                    phase.setWeight(0);
                }
            }
        }
        logger.info("Step 3, after put good phase back, Location Result: ");
        printSourceParam(sourceParam);


       return getSourceParam();
    }

    /**
     * Counts stations with at least one primary phase of weight 1; the break makes each station
     * count once. Example: one station with weighted Pg and Sg plus another with only weight-0
     * phases gives 1.
     */
    public int getUsedStation(){
        int stn=0;
        Vector[] phases = this.getStnPhases();
        for(int i=0;i<phases.length;i++){
           Enumeration Enu = stnPhases[i].elements();
           while (Enu.hasMoreElements()) {
               Phase phase = (Phase)Enu.nextElement();
               if(phase.getWeight()==1&&phase.getPhaType()==0){
                  stn++;
                  break;
               }
           }
        }
        return stn;
    }


    private void printSourceParam(SourceParam res){
        logger.info("The Residual is: " + res.getRms());
        logger.info("OTime = " + res.getOriginTime());
        logger.info("Lontidude = " + DoubleFormat.toString(res.getLon(),2));
        logger.info("Latidude = " + DoubleFormat.toString(res.getLat(),2));
        logger.info("ML = " + DoubleFormat.toString(res.getMl(),2));
        logger.info("Ms = " + DoubleFormat.toString(res.getMs(),2));
        logger.info("Depth = " + DoubleFormat.toString(res.getDepth(),2));
    }

    public abstract boolean findSourceLoc();

    /**
     * Completes sourceParam in place and returns it. It fills in averaged ML, Ms and mb from
     * getML, getMs and getMb, and the region name and number from latitude and longitude. It also
     * sets a combined magnitude M and a quality code Qloc. A NaN rms is replaced by -99999.
     */
    @Override
	public SourceParam getSourceParam() {
        sourceParam.ml = getML();
        sourceParam.ms = getMs();
        sourceParam.mb = getMb();
        sourceParam.setFeRegion(GeoRegion.getName(sourceParam.getLat(), sourceParam.getLon()));
        sourceParam.setFeNum(RegionsFE.getFeGeoRegionNum(sourceParam.getLat(), sourceParam.getLon()));
        sourceParam.setLocation(sourceParam.getFeRegion());
        if(Double.isNaN(sourceParam.getRms())) sourceParam.setRms(-99999);
        // Ms is used when positive. A NaN Ms compares false and so falls to the ML branch, where
        // ML is converted with CalMagnitude.Ml2Ms.
        if (sourceParam.ms>0.0){
           sourceParam.setM(sourceParam.getMs());
           sourceParam.setMSource("Ms");
       }
       else{
           sourceParam.setM(CalMagnitude.Ml2Ms(sourceParam.getMl()));
           sourceParam.setMSource("ML");
       }
       // Qloc grades erh: NaN gives "0", up to 5 gives "1", up to 15 gives "2", up to 30 gives
       // "3", and anything above gives "4". Example: erh 12 gives "2".
       if(Double.isNaN(sourceParam.getErh())){
            sourceParam.setQloc("0");
       }
       else if(sourceParam.getErh()<=5){
            sourceParam.setQloc("1");
       }
       else if(sourceParam.getErh()<=15){
            sourceParam.setQloc("2");
       }
       else if(sourceParam.getErh()<=30){
            sourceParam.setQloc("3");
       }
       else{
           sourceParam.setQloc("4");
       }
       return sourceParam;
   }


	/**
	 * Collects per-station ML, Ms, mb and distance, plus one residual per phase, into an
	 * OutputInfoForLoc. It ends with getSourceParam, so the source fields are refreshed too.
	 */
	public OutputInfoForLoc getOutputInfoForLoc()  {
        OutputInfoForLoc outputInfoForLoc = new OutputInfoForLoc();
        double ML[]=new double[getStnSum()];
        double Ms[]=new double[getStnSum()];
        double Mb[]=new double[getStnSum()];
        double delta[]=new double[getStnSum()];
        // r holds residuals for the phases of all stations in order. getLocPhaseSum must be at
        // least the total phase count in stnPhases, or the index runs past the array.
        double r[] = new double[getLocPhaSum()];
        int tmp=0;
        for(int i = 0; i < getStnSum(); i++) {
            ML[i]=getDetailMl(i);
            Ms[i]=getDetailMs(i);
            Mb[i]=getDetailMb(i);
            delta[i]=getDetailDelta(i);
           Enumeration<Phase> Enu = stnPhases[i].elements();
           while (Enu.hasMoreElements()) {
               final Phase phase = Enu.nextElement();
               // Every phase, not only primary ones, gets the station distance and a residual
               // computed for its name.
               phase.setDistance((float)delta[i]);
               r[tmp++] = getDetailResidual(i,phase.getPhaseName());
           }
        }
        outputInfoForLoc.setDetailDelta(delta);
        outputInfoForLoc.setDetailML(ML);
        outputInfoForLoc.setDetailMs(Ms);
        outputInfoForLoc.setDetailMb(Mb);
        outputInfoForLoc.setLocPhaSum(getLocPhaSum());
        outputInfoForLoc.setLocStnSum(getStnSum());
        outputInfoForLoc.setResidual(r);
        outputInfoForLoc.setSource(getSourceParam());

        return outputInfoForLoc;
    }

	/**
	 * Epicentral distance from the current source: the distOnSphere result times 111.19, the
	 * kilometres in one degree of arc. Callers that need degrees divide by 111.19 again.
	 */
	public double getDetailDelta(int stn) {
        final double stnLat=getStnLocations()[stn].getLat();
        final double stnLon=getStnLocations()[stn].getLon();
        double srcLat=sourceParam.lat;
        double srcLon=sourceParam.lon;
        final double delta=SphereUtil.distOnSphere(stnLat, stnLon, srcLat, srcLon)*111.19;
        return delta;
    }

    /**
     * Returns az1 from SphereUtil.deltai, called with the source as the first point and the
     * station as the second.
     */
    public  double getDetailAzimuth(int stn) {
        final double stnLat=getStnLocations()[stn].getLat();
        final double stnLon=getStnLocations()[stn].getLon();
        final double srcLat=sourceParam.lat;
        final double srcLon=sourceParam.lon;
        final SphereUtil.DELTAI deltai=SphereUtil.deltai(srcLat,srcLon,stnLat,stnLon);
        return deltai.az1;
    }

	/**
	 * Computes a station ML from its SMZ, SME and SMN phases, passing any of them as null when
	 * absent. It stamps each present phase with the name "ML", the value, the distance and the
	 * azimuth. The value is narrowed to float before being returned, so it carries float
	 * precision.
	 */
	public double getDetailMl(int stn) {
        final Phase phaseZ=getPhase(stn, "SMZ");
        final Phase phaseE=getPhase(stn, "SME");
        final Phase phaseN=getPhase(stn, "SMN");
        final double ml = (float)magnitudeInf.getML(phaseZ, phaseE, phaseN,getDetailDelta(stn));

        if (phaseN != null) {phaseN.setMagName("ML"); phaseN.setMagVal((float)ml);phaseN.setDistance((float)getDetailDelta(stn)); phaseN.setAzimuth((float)getDetailAzimuth(stn));}
        if (phaseE != null) {phaseE.setMagName("ML"); phaseE.setMagVal((float)ml);phaseE.setDistance((float)getDetailDelta(stn)); phaseE.setAzimuth((float)getDetailAzimuth(stn));}
        if (phaseZ != null) {phaseZ.setMagName("ML"); phaseZ.setMagVal((float)ml);phaseZ.setDistance((float)getDetailDelta(stn)); phaseZ.setAzimuth((float)getDetailAzimuth(stn));}

        return ml;
    }

	/**
	 * Same pattern for Ms from the LZ, LE and LN phases, without narrowing the returned value.
	 */
	public double getDetailMs(int stn) {
        final Phase phaseZ=getPhase(stn, "LZ");
        final Phase phaseE=getPhase(stn, "LE");
        final Phase phaseN=getPhase(stn, "LN");
        final double Ms = magnitudeInf.getMs(phaseZ, phaseE, phaseN,getDetailDelta(stn));

        if (phaseN != null) {phaseN.setMagName("Ms"); phaseN.setMagVal((float)Ms);phaseN.setDistance((float)getDetailDelta(stn)); phaseN.setAzimuth((float)getDetailAzimuth(stn));}
        if (phaseE != null) {phaseE.setMagName("Ms"); phaseE.setMagVal((float)Ms);phaseE.setDistance((float)getDetailDelta(stn)); phaseE.setAzimuth((float)getDetailAzimuth(stn));}
        if (phaseZ != null) {phaseZ.setMagName("Ms"); phaseZ.setMagVal((float)Ms);phaseZ.setDistance((float)getDetailDelta(stn)); phaseZ.setAzimuth((float)getDetailAzimuth(stn));}

        return Ms;
    }

	/**
	 * mb uses only the PMZ phase and returns NaN when a station has none. The magnitude formula
	 * receives the distance in degrees.
	 */
	public double getDetailMb(int stn) {
        final Phase phaseZ=getPhase(stn, "PMZ");
        if(phaseZ==null) return Double.NaN;
        final double mb = magnitudeInf.getMb(
            phaseZ.getAmp(), phaseZ.getPeriod(), getDetailDelta(stn) / 111.19,phaseZ.getRecType());
        phaseZ.setMagVal((float)mb);
        phaseZ.setMagName("mb");
        phaseZ.setDistance((float)getDetailDelta(stn));
        phaseZ.setAzimuth((float)getDetailAzimuth(stn));

        return mb;
    }

	/**
	 * Estimates origin time from one station. Its earliest and latest primary phases after sorting
	 * give a time difference in seconds. calDelta turns that difference and the pair name (such as
	 * "Pg,Sg") into a distance, and the first phase's travel time at that distance is subtracted
	 * from its arrival. Example: a first arrival at 10:00:20.000 with a 5.5 s travel time gives
	 * 10:00:14.500.
	 */
	public Date getDetailOriginTime(int stn){
        final Vector<Phase> stnPhases=getStnPhases(stn);
        final Vector<Phase> sv=new Vector<>();
        for(final Phase p:stnPhases){
            if(p.getPhaType()==0){
               sv.add(p);
            }
        }

        final int size=sv.size();
        // Fewer than two primary phases give no time difference, so null is returned; later NaN
        // results from the model also return null.
        if(size<2) return null;
        Collections.sort(sv);
        final Phase fp=sv.get(0);
        final Phase lp=sv.get(size-1);
        final double difTime=lp.getPhaseTime().getTime()/1000.0-fp.getPhaseTime().getTime()/1000.0;
        final String strPhaseType = fp.getPhaseName() + "," + lp.getPhaseName();
        final double delta=computedTravelTime.calDelta( sourceParam.depth, difTime,strPhaseType);
        if(Double.isNaN(delta))return null;
        final int type= getPhaseType( fp.getPhaseName() );
        final double trvlTime=computedTravelTime.calTravelTime( sourceParam.depth, delta,type);
        if(Double.isNaN(trvlTime))return null;
        return new Date(fp.getPhaseTime().getTime()-(long)(trvlTime * 1000));
    }

	/**
	 * Residual in seconds is the observed arrival minus origin time minus model travel time.
	 * Example: an arrival 12.30 s after origin with 12.00 s travel time gives 0.30. An
	 * IllegalArgumentException, such as getPhaseType may throw for a name it rejects, yields NaN.
	 */
	public double getDetailResidual(int stn, String phaseName){
        double residual = Double.NaN;
        try {
            Phase phase = getPhase(stn, phaseName);
            final int type = getPhaseType( phaseName );
            final double delta = getDetailDelta(stn) / 111.19;
            final double trvlTime = computedTravelTime.calTravelTime(
                sourceParam.depth, delta, type);
            // The travel time is truncated to whole milliseconds before it is subtracted.
            residual = phase.getPhaseTime().getTime()
                - (long) (trvlTime * 1000)
                - sourceParam.originTime.getTime();
            residual /= 1000;
            phase.setResi((float)residual);
            // The distance stored here is cut to whole kilometres by the int cast.
            phase.setDistance((int)getDetailDelta(stn));
            phase.setAzimuth((float)getDetailAzimuth(stn));
            return residual;
        } catch (final IllegalArgumentException ex) {
            return Double.NaN;
        }
    }


    /**
     * Formats the date as year-month-day in the default time zone; Calendar.MONTH counts from 0,
     * hence the +1.
     */
    private String getDate(Date d){
        final GregorianCalendar c=new GregorianCalendar();
        c.setTime(d);
        final StringBuffer strBuffer=new StringBuffer();
        final cs_printf cout=new cs_printf(strBuffer);
        final int month=c.get(Calendar.MONTH)+1;
        cout.printf("%4d-%02d-%02d",new Integer(c.get(Calendar.YEAR)),
        new Integer(month),new Integer(c.get(Calendar.DAY_OF_MONTH)));
        return strBuffer.substring(0);
    }

    /**
     * Formats hour, minute and seconds with two decimals; the fraction comes from the millisecond
     * remainder of the epoch time.
     */
    private String getTime(Date d){
        final GregorianCalendar c=new GregorianCalendar();
        c.setTime(d);
        final long t = d.getTime();
        final double sec = c.get(GregorianCalendar.SECOND)
            + (float)(t % 1000) / 1000.0;
        final StringBuffer strBuffer=new StringBuffer();
        final cs_printf cout=new cs_printf(strBuffer);
        cout.printf("%02d:%02d:%04.2f",new Integer(c.get(Calendar.HOUR_OF_DAY)),
        new Integer(c.get(Calendar.MINUTE)),
        new Double(sec));
        return strBuffer.substring(0);
    }

	 /**
	  * Builds a fixed-width text report: origin time, epicentre in degrees and minutes,
	  * magnitudes, depth and rms, then one block per station. Phases whose name getPhaseType
	  * rejects are skipped. The first accepted phase of a station gets a full row and the rest get
	  * a short one. Building the report calls getDetailResidual and the magnitude methods, so it
	  * also updates the phases.
	  */
	 public String getDetailLocationResult()
    {
        final StringBuffer textArea=new StringBuffer();
        textArea.append("                    Locating Result of Earthquake:\n");
        textArea.append(" ******************************************************************************\n");
        final String strTime=getTime(sourceParam.originTime);
        final String strDate=getDate(sourceParam.originTime);
        textArea.append(" Origin Time  :  "+strDate+"        "+strTime+"\n");
        // Minutes come from the absolute value, while the degrees printed below keep the sign
        // through an int cast. Example: latitude 30.5 prints 30° and 30.00′.
        long latIntPart = (long)Math.floor(Math.abs(sourceParam.lat));
        double latDotPart = Math.abs(sourceParam.lat) - latIntPart;
        latDotPart *= 60;
        long lonIntPart = (long)Math.floor(Math.abs(sourceParam.lon));
        double lonDotPart = Math.abs(sourceParam.lon) - lonIntPart;
        lonDotPart *= 60;
        final StringBuffer strBuffer=new StringBuffer();
        final cs_printf cout=new cs_printf(strBuffer);
        cout.printf(" Epicentre    :  %03d°%04.2f′         %04d°%04.2f′   \n",
        new Integer((int)sourceParam.lat),new Double(latDotPart),
        new Integer((int)sourceParam.lon),new Double(lonDotPart));
        cout.printf(" Magnitude    :  %02.1f(ML)\t%02.1f(Ms)\t%02.1f(mb)\n",
        new Double(sourceParam.ml),
        new Double(sourceParam.ms),
        new Double(sourceParam.mb));
        textArea.append(strBuffer.substring(0));
        textArea.append(String.format(" Focal Depth  : %03.1f          Residual : %.3f\n",
                        sourceParam.depth, sourceParam.rms));

        textArea.append("Epicentre Accuracy:   N/A(km)    Depth Accuracy:   N/A\n");
        textArea.append(String.format("%-5s %-8s %1s %-12s %-10s %-12s %-8s %7s %8s %3s %3s %3s\n",
                        "No.", "Stname", " ", "Phase", "Date", "Time", "OTime", "t-res",
                        "delta", "ML", "Ms", "mb" ));
        for (int i=0;i<getStnSum();i++)
        {
          boolean first=true;
          Enumeration Enu = stnPhases[i].elements();
          while (Enu.hasMoreElements()) {
              final Phase phase = (Phase)Enu.nextElement();
              try{
                 getPhaseType( phase.getPhaseName() );
          }catch(final IllegalArgumentException ex){
                   continue;
              }
              if( first ){ //输出站名、台站信息
                  //first
                  first = false;
                  // A trailing "-" after the phase name marks weight 0.
                  textArea.append(String.format( "%-5d %-8s %1s %-12s",
                                i,
                                phase.getNetCode() + "/" + phase.getStationCode(),
                                phase.getClarity(),
                                (phase.getWeight() == 0?phase.getPhaseName() + "-":phase.getPhaseName()) + " " + phase.getWsign()
                        ));
                  // When a station origin time exists, its minute and seconds follow the arrival
                  // time. Otherwise that column is padded with blanks to the same width.
                  final Date so = getDetailOriginTime(i);
                  if( so != null ){
                      final GregorianCalendar c=new GregorianCalendar();
                      c.setTime(so);
                      final float sec = (float) ( c.get(GregorianCalendar.SECOND)
                                                + so.getTime() % 1000 / 1000f);
                      textArea.append(String.format( " %1$tF %1$tT.%2$03d %3$02d-%4$05.2f %5$7.2f %6$8.2f",
                                	  phase.getPhaseTime(),
                                	  phase.getPhaseTime().getTime() % 1000,
                                	  c.get(GregorianCalendar.MINUTE),
                                	  sec,
                                	  getDetailResidual(i , phase.getPhaseName()),
                                            getDetailDelta(i)));
                  }
                  else{
                      textArea.append(String.format( " %1$tF %1$tT.%2$03d %3$-8s %4$7.2f %5$8.2f",
                                		phase.getPhaseTime(),
                                		phase.getPhaseTime().getTime() % 1000,
                                		"",
                                		getDetailResidual(i , phase.getPhaseName()),
                                		getDetailDelta(i)));
                  }
                  // A NaN magnitude prints as four spaces so the columns stay aligned.
                  final double ml = getDetailMl(i);
                  if(Double.isNaN(ml)) textArea.append("    ");
                  else textArea.append(String.format("% 2.1f",ml));
                  final double ms = getDetailMs(i);
                  if(Double.isNaN(ms)) textArea.append("    ");
                  else textArea.append(String.format("% 2.1f",ms));
                  final double mb = getDetailMb(i);
                  if(Double.isNaN(mb)) textArea.append("    ");
                  else textArea.append(String.format("% 2.1f",mb));
                  textArea.append("\n");
              }else{
                  //other
                  textArea.append(String.format( "%-5s %-8s %1s %-12s", " ", " ", " ",
                                (phase.getWeight() == 0?phase.getPhaseName() + "-":phase.getPhaseName()) + "  "
                        ));
                  // Later phases repeat only the arrival time and residual, with no distance or
                  // magnitude columns.
                  textArea.append(String.format( " %1$tF %1$tT.%2$03d %3$-8s %4$7.2f",
                                	phase.getPhaseTime(),
                                	phase.getPhaseTime().getTime() % 1000,
                                	"",
                                	getDetailResidual(i , phase.getPhaseName())));
                  textArea.append("\n");
              }
          }
        }
        textArea.append(" ******************************************************************************\n");
        return new String(textArea);
    }

    /**
     * Averages station ML over all stations, skipping a station when any of its present SMZ, SME
     * or SMN phases has weight 0, and ignoring NaN results. Example: 2.1, 2.5 and NaN average to
     * 2.3; with no valid station the result is NaN.
     */
    private double getML(){
        double MLSum=0;
        int MLCounts=0;
        double ml=0.0;
        for (int i=0;i<stnPhases.length;i++)
           {
               final Phase phaseZ=getPhase(i, "SMZ");
               final Phase phaseE=getPhase(i, "SME");
               final Phase phaseN=getPhase(i, "SMN");
               if((phaseZ!=null&&phaseZ.getWeight()==0)||(phaseE!=null&&phaseE.getWeight()==0)||(phaseN!=null&&phaseN.getWeight()==0)) continue;
               final double delta=getDetailDelta(i);
               ml=magnitudeInf.getML(phaseZ, phaseE, phaseN,delta);

               if (!Double.isNaN(ml))
               {
                   MLSum+=ml;
                   MLCounts++;
              }
           }
           if(MLCounts==0) return Double.NaN;
           else return MLSum/MLCounts;
    }

    /**
     * Same averaging for Ms, using the LZ, LE and LN phases.
     */
    private double getMs(){
       double MsSum=0;
       int MsCounts=0;
       double Ms=0.0;
       for (int i=0;i<stnPhases.length;i++)
          {
              final Phase phaseZ=getPhase(i, "LZ");
              final Phase phaseE=getPhase(i, "LE");
              final Phase phaseN=getPhase(i, "LN");
              if((phaseZ!=null&&phaseZ.getWeight()==0)||(phaseE!=null&&phaseE.getWeight()==0)||(phaseN!=null&&phaseN.getWeight()==0)) continue;
              final double delta=getDetailDelta(i);
              Ms=magnitudeInf.getMs(phaseZ, phaseE, phaseN,delta);
              if (!Double.isNaN(Ms))
              {
                  MsSum+=Ms;
                  MsCounts++;
             }
          }
          if(MsCounts==0) return Double.NaN;
          else return MsSum/MsCounts;
    }

   /**
    * Same averaging for mb, but a station counts only when its PMZ phase exists with a nonzero
    * weight; the distance is passed in degrees.
    */
   private double getMb(){
       double mbSum=0;
       int mbCounts=0;
       double mb=0.0;
       for (int i=0;i<stnPhases.length;i++)
          {
              final Phase phaseZ=getPhase(i, "PMZ");
              if(phaseZ==null||phaseZ.getWeight()==0) continue;
              final double delta=getDetailDelta(i)/111.19;
              mb=magnitudeInf.getMb(phaseZ.getAmp(), phaseZ.getPeriod(), delta,phaseZ.getRecType());
              if (!Double.isNaN(mb))
              {
                  mbSum+=mb;
                  mbCounts++;
             }
          }
          if(mbCounts==0) return Double.NaN;
          else return mbSum/mbCounts;
   }

	/**
	 * Must run before any residual or origin-time call; see the computedTravelTime field.
	 */
	public void setComputedTravelTime(ComputedTravelTime newCompTT){
        computedTravelTime=newCompTT;
    }

    public void setMagnitudeInf(MagnitudeInf magnitudeInf){
        this.magnitudeInf=magnitudeInf;
    }

	public ComputedTravelTime getComputedTravelTime() {
        return computedTravelTime;
    }

	public MagnitudeInf getMagnitudeInf() {
        return magnitudeInf;
    }
}
