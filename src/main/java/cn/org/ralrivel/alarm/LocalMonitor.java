/*
 * Flags an event when the number of entries in a local directory grows between polls; setDir
 * records the starting count and each check replaces it with the new one.
 */
package cn.org.ralrivel.alarm;

import java.io.File;

class LocalMonitor extends EQMonitor{
    public LocalMonitor(String adir,int aperiod) {
        setDir(adir);
        setPeriod(aperiod);
    }
    public void setDir(String newDir){
        dir=new File(newDir);
        if ( ! dir.isDirectory() ) {
            throw new IllegalArgumentException("in LocalMoniter.setDir(),the argument muset be directory!");
        }
        fileCounts=dir.list().length;
    }
    public String getDir(){
        return dir.getAbsolutePath();
    }
    public boolean isEarthQuake(){
        boolean bVal=false;
        int Counts=dir.list().length;
        // Only growth alarms: 5 entries then 6 returns true, while 6 then 4 just lowers the
        // baseline.
        if ( Counts > fileCounts){
            bVal=true;
        }
        fileCounts=Counts;
        return bVal;
    }
    File dir=null;
    int fileCounts;
}
