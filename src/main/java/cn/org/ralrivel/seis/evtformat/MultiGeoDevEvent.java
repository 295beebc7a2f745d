/*
 * Merges the single-station GeoDev event files of one directory into one multi-station event. Each
 * file is read as a GeoDevEvent, and its station info, flags, per-channel responses and waveforms
 * are appended in the order the directory lists them. The merged data then replaces the inherited
 * fields, and convertToTimeSeries runs last.
 */
package cn.org.ralrivel.seis.evtformat;

import java.io.File;
import java.net.URL;
import java.util.Date;

/**
 * 把一个目录下的多个GeoDev单台事件文件合并为多台站事件数据.
 */
public class MultiGeoDevEvent extends GeoDevEvtData 
{
    public MultiGeoDevEvent() {evtFormat = FORMAT_MULTI_EDAS;}
    /**
     * The name is treated as a directory. A non-directory (list() returns null) or an empty
     * directory (aTRL[0] out of range) throws, which is logged and gives false.
     */
    public boolean readEvtFile(String fileName)
    {
        try {
            getMuliEvtData(new File(fileName));
            return true;
        }catch(Exception ex){
            logger.warn(ex.getMessage(), ex);
            return false;
        }
    }
    public boolean writeEvtFile(String fileName)
    {
        return false;
    }
    public boolean readEvtFile(URL urlFile) { return false; }
    public boolean writeEvtFile(URL urlFile) { return false; }

    private void getMuliEvtData(File dirName)
    {
        int mTCN = 0,mTSN = 0;
        String[] fNames = dirName.list();
        Date[] maEventDate = new Date[fNames.length];
        int[] maTRL = new int[fNames.length];
        /** 这些信息保存的是多台站的信息。**/
        StationInfo[] mSI = new StationInfo[fNames.length];
        Response[] mRspns = new Response[(fNames.length+1)*3];
        int[][] mFlag = new int[fNames.length][];
        double[][] mWDat = new double[(fNames.length+1)*3][];

        for(int i=0;i<fNames.length;i++) {
            GeoDevEvtData ed = new GeoDevEvent();
            ed.readEvtFile(dirName.getPath()+File.separator+fNames[i]);

            mSI[i] = ed.SI[0];
            mFlag[i] = ed.Flag[0];
            // 对每个台站的各个道分别设置对应的波形数据.
            for(int j=0; j<ed.SI[0].stn_par.comp; j++) { mRspns[mTCN] = ed.Rspns[j]; mWDat[mTCN++] = ed.WDat[j]; }
            mTSN++;
            maTRL[i] = ed.TRL;
            maEventDate[i] = new Date(ed.aEventDate[0].getTime());
        }

        TCN = mTCN;
        TSN = mTSN;
        aEventDate = maEventDate;
        aTRL = maTRL;
        // TRL becomes the longest record length of all stations, e.g. lengths 1000 and 1200 give
        // 1200.
        TRL = aTRL[0];
        for(int i=1; i<TSN; i++) {
            if(TRL < aTRL[i]) TRL = aTRL[i];
        }
        SI = mSI;
        Rspns = mRspns;
        Flag = mFlag;
        /* * 在上述处理中，我们并没有建立WDat[TCN][]的整个缓冲，而是直接把缓冲给了WDat元素。
        * 所以对WDat进行重新分配。*/
        WDat = new double[TCN][];
        for(int i=0; i<TCN; i++) WDat[i] = mWDat[i];

        convertToTimeSeries();
    }
    public static void main(String[] args) {
        new MultiGeoDevEvent();
    }
}
