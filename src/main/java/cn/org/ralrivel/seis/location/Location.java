package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>Title: 地震定位系统</p>
 *
 * <p>Description: 定位算法接口</p>
 */
public abstract class Location {
    protected Vector[] stnPhases;
    protected StnLocation[] stnLocations;
    protected SourceParam source =new SourceParam();
    protected boolean LocationSuccess=false;
    /**
     * @param stnPhases Vector[]
     * @param stnLocations StnLocation[]
     */
    public Location(Vector[] stnPhases, StnLocation[] stnLocations) {
        super();
        this.stnPhases = stnPhases;
        this.stnLocations = stnLocations;
    }
    /**
     * 设置输入数据阵列
     * @param stnPhases Vector[]
     */
    public void setPhases(Vector[] stnPhases) {
        this.stnPhases = stnPhases;
    }

    /**
     * 设置台站阵列
     * @param stnLocations StnLocation[]
     */
    public void setStnLocations(StnLocation[] stnLocations) {
        this.stnLocations = stnLocations;
    }
    /**
     * 获得定位结果
     * 
     * @return SourceParam
     */
    public SourceParam getSourceParam()
    {
            return source;
    }
    /**
     * 定位是否成功
     * @return boolean
     */
    public boolean IsSuccess()
    {
        return LocationSuccess;
    }
    /**
     * 返回一个震相
     * @param stn int
     * @param phaseName String
     * @return Phase
     */
    public Phase getPhase(int stn, String phaseName) {
        // Throws if stn is outside stnPhases.
        Enumeration Enu =stnPhases[stn].elements();
        while (Enu.hasMoreElements()) {
            Phase phase =(Phase)Enu.nextElement();
            if (phase.getPhaseName().equals(new String(phaseName))) {
                // Returns a clone, so changes to the result do not touch the stored phase; null if
                // no name matches.
                return (Phase)phase.clone();
            }
        }
        return null;
    }
    /**
     * 定位程序
     */
    public abstract void findSourceLoc();

}
