/*
 * Contract for a locator that is given a travel-time model, magnitude calculator, input, waveforms
 * and trial source, then runs findSourceLoc and exposes its results through the getters.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;

public interface BaseLocationInf {
    public void setComputedTravelTime(
        ComputedTravelTime computedTravelTime);

    public void setMagnitudeInf(MagnitudeInf magnitudeInf) ;

    public void setInputInfoForLoc(InputInfoForLoc inputInfoForLoc);

    public OutputInfoForLoc getOutputInfoForLoc();

    public String getDetailLocationResult();

    public void setTrySource(SourceParam trySource);

    public boolean findSourceLoc();

    public SourceParam getSourceParam() ;
    
    public void setEvtData(EvtData data);
    
}
