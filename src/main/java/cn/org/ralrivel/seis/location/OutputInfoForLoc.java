/*
 * Serializable carrier of one location result, filled by a locator such as
 * OneStnLocation.getOutputInfoForLoc. It holds the source parameters, the counts of stations and
 * phases used, per-station ML, Ms, mb and distance arrays, and per-phase residuals. Setters store
 * the given arrays themselves, not copies, so later changes to an array passed in show through the
 * getters.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.SourceParam;

import java.io.Serializable;

public class OutputInfoForLoc implements Serializable
{
    
    /**
     * Fixed stream version; changing it makes previously serialized instances fail to deserialize.
     */
    static final long serialVersionUID = -7849579579786978363L;
    
    /**
     * Starts as an empty SourceParam, so getSource returns an object even before setSource is
     * called.
     */
    private SourceParam source = new SourceParam();
    private int locStnSum;
    private double[] detailML;
    private double[] detailMs;
    private double[] detailMb;
    private double[] detailDelta;
    private int locPhaSum;
    private double[] residual;
    
    public OutputInfoForLoc()
    {}
    
    public double[] getDetailDelta()
    {
        return detailDelta;
    }
    
    public void setDetailDelta(double[] newDetailDelta)
    {
        detailDelta = newDetailDelta;
    }
    
    public void setDetailML(double[] newDetailML)
    {
        detailML = newDetailML;
    }
    
    public double[] getDetailML()
    {
        return detailML;
    }
    
    public void setDetailMs(double[] newDetailMs)
    {
        detailMs = newDetailMs;
    }
    
    public double[] getDetailMs()
    {
        return detailMs;
    }
    
    public void setLocStnSum(int newLocStnSum)
    {
        locStnSum = newLocStnSum;
    }
    
    public int getLocStnSum()
    {
        return locStnSum;
    }
    
    public void setLocPhaSum(int newLocPhaSum)
    {
        locPhaSum = newLocPhaSum;
    }
    
    public int getLocPhaSum()
    {
        return locPhaSum;
    }
    
    public void setResidual(double[] newResidual)
    {
        residual = newResidual;
    }
    
    public double[] getResidual()
    {
        return residual;
    }
    
    public void setSource(SourceParam newSource)
    {
        source = newSource;
    }
    
    public SourceParam getSource()
    {
        return source;
    }
    
    public double[] getDetailMb()
    {
        return detailMb;
    }
    
    public void setDetailMb(double[] detailMb)
    {
        this.detailMb = detailMb;
    }
}
