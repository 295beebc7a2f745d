/*
 * Watches a remote FTP directory and reports an event when the number of names it lists grows
 * between polls. Every setter refreshes the baseline count by connecting with whatever settings
 * are present, so the count is 0 until all four are set and then holds the listing taken at the
 * last setter call.
 */
package cn.org.ralrivel.alarm;

import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.log4j.Logger;

class remoteFtpMonitor extends EQMonitor{
    public remoteFtpMonitor() {
    }
    public void setHostName(String newHostName){
        hostName=newHostName;
        // Each setter opens a fresh connection once all four settings are non-null, so configuring
        // costs one round trip per setter from that point on.
        count=this.getListLinesCount();
    }
    public String getHostName(){
        return hostName;
    }
    public void setUserName(String newUserName){
        userName=newUserName;
        count=this.getListLinesCount();
    }
    public String getUserName(){
        return userName;
    }
    public void setPassword(String newPassword){
        password=newPassword;
        count=this.getListLinesCount();
    }
    public String getPassword(){
        return password;
    }
    public void setDirectory(String newDirectory){
        directory=newDirectory;
        count=this.getListLinesCount();
    }
    public String getDirectory(){
        return directory;
    }
    public boolean isEarthQuake(){
        boolean bVal=false;
        int tmpCount=this.getListLinesCount();
        // With a baseline of 3, a listing of 4 returns true; a failed connection yields the old
        // count and so no alarm.
        if ( tmpCount > count ){
            bVal=true;
        }
        count=tmpCount;
        return bVal;
    }
    /**
     * Returns 0 if any setting is null; if the connection fails, the previous count is returned
     * so that a failure followed by success does not look like growth.
     */
    int getListLinesCount(){
        int incCount=0;
        if ( hostName!=null&&userName!=null&&password!=null&&directory!=null ){
            try{
                fc=null;
                // A new client is made for every count, so no connection is held between polls.
                fc = new FTPClient();
                fc.connect(hostName);
                fc.login(userName, password);
                fc.setFileType(FTP.BINARY_FILE_TYPE);
                fc.changeWorkingDirectory(directory);
                String[] theList = fc.listNames();
                // Only the names are counted; their contents are ignored.
                if (theList != null) {
                    incCount = theList.length;
                }    
                fc.disconnect();
            }catch(IOException ex){
                logger.warn(ex);
                incCount=count;
            }
        }
        return incCount;
    }
    FTPClient fc=null;
    static Logger logger =Logger.getLogger(remoteFtpMonitor.class);
    private String hostName=null;
    private String userName=null;
    private String password=null;
    private String directory=null;
    int count;
}
