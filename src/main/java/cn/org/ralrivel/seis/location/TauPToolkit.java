package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.linalg.Distance;

import edu.sc.seis.TauP.Arrival;
import edu.sc.seis.TauP.TauModelException;
import edu.sc.seis.TauP.TauP_Time;

import java.io.IOException;
import java.io.OptionalDataException;

import org.apache.log4j.Logger;

/**
 * The class is used for getting the travel times of the seismic phases. It
 * depends on the outside java software TauP_Toolkit. Some important methods
 * used in the class is provided by the toolkit.
 *
 */

public class TauPToolkit implements ComputedTravelTime {
    static Logger logger = Logger.getLogger(TauPToolkit.class);
    TauP_Time timeTools;

    private String phaseType = "";
    private String modelName = "";

    /**
     * Constructor
     *
     */
    public TauPToolkit() {
        setTauModel("iasp91");
    }

    /**
     * Constructor
     *
     * @param modelName The velocity model name.
     */
    public TauPToolkit(String modelName) {
        setTauModel(modelName);
        logger.info(timeTools.getTauModelName());
    }

    /**
     * Load the velocity model.
     *
     * @param modelName The velocity model name.
     */
    public void setTauModel(String modelName) {
        try {
            // The model is reloaded only when the name changes. If loading fails, modelName keeps
            // its old value, so the next call tries again.
            if (!this.modelName.equals(modelName)) {
                if (timeTools == null) timeTools = new TauP_Time(modelName); else timeTools.loadTauModel(modelName);
                this.modelName = modelName;
            }
        } catch (TauModelException ex) {
            logger.warn(ex.getMessage(), ex);
        } catch (OptionalDataException odEx) {
            logger.warn(odEx.getMessage(), odEx);
        } catch (IOException ioEx) {
            logger.warn(ioEx.getMessage(), ioEx);
        }

    }

    /**
     * Return the seismic phase information.
     *
     * @param phaseType The seismic phase type.
     * @param Depth Source depth.
     * @param Delta Epicenter distance.
     * @return The seismic phase information.
     */
    public Arrival[] getArrivals(String phaseType, double Depth, double Delta) {
        // Returns null if TauP throws.
        Arrival[] retVal = null;

        try {
            if (!this.phaseType.equals(phaseType)) {
                timeTools.clearPhaseNames();
                timeTools.parsePhaseList(phaseType);
                this.phaseType = phaseType;
            }
            timeTools.depthCorrect(Depth);
            timeTools.calculate(Delta);

            retVal = timeTools.getArrivals().toArray(new Arrival[0]);

        } catch (TauModelException tauMEx) {
            logger.warn(tauMEx.getMessage(), tauMEx);
        }

        return retVal;
    }

    /**
     * Return the travel time of the seismic phase.
     *
     * @param depth Source depth.
     * @param Delta Epicenter distance.
     * @param phaseType The seismic phase type.
     * @return The travel time of the seismic phase.
     */
    public double calTravelTime(double depth, double Delta, int phaseType) {
        return (calTravelTime(depth, Delta, getPhaseType(phaseType)));
    }

    public double calTravelTime(double[] Src, double[] Stn, int phaseType) {
        double Delta = Distance.norm(Src, Stn, 2);
        // Horizontal distance in km is converted to degrees at 111.19 km per degree; Src[2] is
        // taken as the depth.
        return (calTravelTime(Src[2], Delta / 111.19, phaseType));
    }

    public double calTravelTime(double[] Src, double[] Stn, String phaseType) {
        double Delta = Distance.norm(Src, Stn, 2);
        return (calTravelTime(Src[2], Delta / 111.19, phaseType));
    }

    /**
     * Return the travel time of the seismic phase.
     *
     * @param depth Source depth.
     * @param delta Epicenter distance.
     * @param phaseType The seismic phase type.
     * @return The travel time of the seismic phase.
     */
    public double calTravelTime(double depth, double delta,
                                String phaseType) {
        double retVal = Double.NaN;

        // Phase names containing Pg or Sg always give NaN, which also covers the pairs "Pg,Sg" and
        // "Pn,Sg".
        if(phaseType.indexOf("Pg")!=-1 ||phaseType.indexOf("Sg")!=-1) return retVal;
        try {
            // The phase list is reparsed only when the phase string changes, because TauP_Time
            // keeps the parsed list as state.
            if (!this.phaseType.equals(phaseType)) {
                timeTools.clearPhaseNames();
                timeTools.parsePhaseList(phaseType);
                this.phaseType = phaseType;
            }
            timeTools.depthCorrect(depth);
            timeTools.calculate(delta);

            Arrival[] arrivals = timeTools.getArrivals().toArray(new Arrival[0]);
            if (arrivals.length == 0) {
                return retVal;
            } else if (phaseType.indexOf(',') != -1) {
                retVal = getS_PTime(arrivals, phaseType);

            } else if (arrivals.length == 1) {
                retVal = arrivals[0].getTime();

            } else {
                retVal = arrivals[0].getTime();

            }
        } catch (TauModelException tauMEx) {
            logger.warn(tauMEx.getMessage(), tauMEx);
        }

        return retVal;
    }



    /**
     * Return the epicenter distance with the phase travel time. The function
     * is used for getting first arrival phase, such as P, Pg, Pn, S, Sg or Sn.
     *
     * @param depth Source depth
     * @param time The travel time of the seismic phase.
     * @param phaseType The seismic phase type.
     * @return Return the epicenter distance with the phase travel time.
     */
    public double calDelta(double depth, double time, int phaseType) {
        return calDelta(depth, time, getPhaseType(phaseType));
    }

    /**
     * Return the epicenter distance with the phase travel time. The function
     * is used for getting first arrival phase, such as P, Pg, Pn, S, Sg or Sn.
     *
     * @param depth Source depth
     * @param time The travel time of the seismic phase.
     * @param phaseType The seismic phase type.
     * @return Return the epicenter distance with the phase travel time.
     */
    public double calDelta(double depth, double time, String phaseType) {
        // Searches for the distance in degrees whose travel time matches time. A coarse 2-degree
        // step up to 180 brackets the value, then a fine step scans up through that bracket.
        // Returns NaN when there is no bracket.
        double retVal = Double.NaN;

        if(phaseType.indexOf("Pg")!=-1 ||phaseType.indexOf("Sg")!=-1) return retVal;

        try {
            if (!this.phaseType.equals(phaseType)) {
                timeTools.clearPhaseNames();
                timeTools.parsePhaseList(phaseType);
                this.phaseType = phaseType;
            }
            timeTools.depthCorrect(depth);
            if (phaseType.indexOf(',')==-1) {
                for (double delta = 0; delta < 182; delta += 2) {
                    timeTools.calculate(delta);
                    Arrival[] arrivals = timeTools.getArrivals().toArray(new Arrival[0]);
                    if (arrivals.length > 0) {
                        if (time < arrivals[0].getTime()) {
                        for (double minDel = delta - 2; minDel < delta+0.01;
                             minDel += 0.01) {
                            timeTools.calculate(minDel);
                            arrivals = timeTools.getArrivals().toArray(new Arrival[0]);
                            if (arrivals.length > 0) {
                                if (time > arrivals[0].getTime()) {
                                    continue;

                                } else {
                                    retVal = minDel;
                                    break;
                                }
                            } else {
                                retVal = Double.NaN;
                            }
                        }
                        break;
                    }
                    }
                }
                // A single-phase result is rejected when the model time at that distance differs
                // from the target by more than 1 s.
                if(!Double.isNaN(retVal)) {
                    timeTools.calculate(retVal);
                    Arrival[] arrivals = timeTools.getArrivals().toArray(new Arrival[0]);
                    if(arrivals.length==0) retVal=Double.NaN;
                    else if(Math.abs(time-arrivals[0].getTime())>1) retVal=Double.NaN;
                }
            }
else {
    double S_P = Double.NaN;
            for (double delta = 0; delta < 182; delta += 2) {
                timeTools.calculate(delta);
                Arrival[] arrivals = timeTools.getArrivals().toArray(new Arrival[0]);
                S_P = getS_PTime(arrivals, phaseType);
                if (arrivals.length > 1 && !Double.isNaN(S_P)) {
                    if (time < S_P) {
                        for (double minDel = delta - 2; minDel < delta + 0.1;
                             minDel += 0.1) {
                            timeTools.calculate(minDel);
                            arrivals = timeTools.getArrivals().toArray(new Arrival[0]);
                            S_P = getS_PTime(arrivals, phaseType);
                            if (arrivals.length > 1&&!Double.isNaN(S_P)) {
                                if (time >= S_P) {
                                    continue;

                                } else {
                                    if (Math.abs(time - S_P) > 10)
                                        logger.info(
                                                "Your picked phase may be wrong!");
                                    // A comma pair searches on S-P time with a 0.1-degree step and
                                    // returns the midpoint of the last step.
                                    retVal = minDel - 0.05;

                                    break;
                                }
                            }
                        }
                        break;
                    }
                }

            }
}
        } catch (TauModelException tauMEx) {
            logger.warn(tauMEx.getMessage(), tauMEx);
        }

        return retVal;
    }
    /**
     * Takes the earliest arrival of each named phase. A phase that is missing stays at MAX_VALUE
     * and is rejected by the 7200 s cap, so the result is NaN.
     */
    private double getS_PTime(Arrival[] arrivals,String phaseType) {
        int idx=phaseType.indexOf(',');
        String pName=phaseType.substring(0,idx);
        String sName=phaseType.substring(idx+1);

        double ptime=Double.MAX_VALUE;
        for(int i=0;i<arrivals.length;i++){
            if(pName.equals(arrivals[i].getName())&&
               ptime>arrivals[i].getTime()) ptime=arrivals[i].getTime();
        }
        if(ptime>7200)return Double.NaN;
        double stime=Double.MAX_VALUE;
        for(int i=0;i<arrivals.length;i++){
            if(sName.equals(arrivals[i].getName())&&
               stime>arrivals[i].getTime()) stime=arrivals[i].getTime();
        }
        if(stime>7200)return Double.NaN;
        double retVal=Math.abs(stime-ptime);
        return retVal;
    }



    /**
     * To get the seismic phase type. The value of the phase type is changed to
     * string type.
     *
     * @param phaseType Int type value which represent a seismic phase type.
     * @return The seismic phase type: Pn, Sn, Pg, Sg, P, S, LG1, LG2, Pg,Sg,
     * Pn,Sn, Pn,Sg, P,S, or an empty string for unknown types.
     */
    public String getPhaseType(int phaseType) {
        String pType = "";
        if (phaseType == PN)
            pType = "Pn";
        else if (phaseType == SN)
            pType = "Sn";
        else if (phaseType == PG)
            pType = "Pg";
        else if (phaseType == SG)
            pType = "Sg";
        else if (phaseType == P)
            pType = "P";
        else if (phaseType == S)
            pType = "S";
        else if (phaseType == LG1)
            pType = "LG1";
        else if (phaseType == LG2)
            pType = "LG2";
        else if (phaseType == SG_PG)
            pType = "Pg,Sg";
        else if (phaseType == SN_PN)
            pType = "Pn,Sn";
        else if (phaseType == SG_PN)
            pType = "Pn,Sg";
        else if (phaseType == S_P)
            pType = "P,S";
        return pType;
    }

    /**
     * Just for testing and Demo.
     * @param args String[]
     */
    public static void main(String[] args) {
        TauPToolkit tauKit=new TauPToolkit();
        for(double s=0;s<200;s+=0.2){
            double delta=tauKit.calDelta(20, s, "P");
            System.out.format("%.2f, %.3f\n", s,delta);
        }
    }
}
