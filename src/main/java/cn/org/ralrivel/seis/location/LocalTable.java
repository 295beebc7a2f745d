/*
 * Travel-time table loaded from "LocalTable" when constructed. It renames generic phase names to
 * head-wave names before the depth and distance lookups, so "P" becomes "Pn", "S" becomes "Sn" and
 * "P,S" becomes "Pn,Sn". Any other name is passed through unchanged.
 */
package cn.org.ralrivel.seis.location;

/**
 * <p>Title: 地震定位系统</p>
 *
 * <p>Description: 地方台走时表的读取与转换</p>
 */
public final class LocalTable extends TravelTimeTable{
    public LocalTable() {
        super();
        super.readTableIN("LocalTable");
    }
    private String convert(String phaseType) {
        String nPhaseType = "";
        if (phaseType.equals("P,S")) nPhaseType = "Pn,Sn";
        else if (phaseType.equals("P"))
            nPhaseType = "Pn";
        else if (phaseType.equals("S"))
            nPhaseType = "Sn";
        else nPhaseType = new String(phaseType);
        return nPhaseType;
    }
    public double calTravelTime(double depth, double Delta, String phaseType) {
        return super.calTravelTime(depth, Delta, convert(phaseType));
    }
    public double calDelta(double depth, double time, String phaseType) {
        return super.calDelta(depth,time, convert(phaseType));
    }

}
