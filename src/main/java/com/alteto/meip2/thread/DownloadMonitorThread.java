/*
 * Periodically fetches two jar files through HttpDownloadConnection, writes each into the lib
 * directory and records its version in server.info. When at least one of them is written, the
 * current session is copied to temp.ses, Server is marked for rerun and AutoRerunMonitorThread is
 * told to exit the process. Between rounds the thread sleeps in one-second steps so a terminate
 * request is seen within about a second; the loop ends when bTerminal is set or DOWNLOAD_ENABLE
 * reads false.
 */
package com.alteto.meip2.thread;

import com.alteto.meip2.Server;
import com.alteto.meip2.beans.SessionBean;
import com.alteto.meip2.client.HttpDownloadConnection;
import com.alteto.meip2.client.MeipException;
import com.alteto.meip2.client.MeipInfoProxyHost;
import com.alteto.meip2.main.Main;
import com.haibo.file.FileDealUtil;
import com.haibo.log.TraceFactory;
import com.haibo.thread.ThreadBase;
import com.haibo.util.common.SessionDealUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;

public class DownloadMonitorThread extends ThreadBase
{

    public void run()
    {
        HttpDownloadConnection conn = null;
        do
        {
            // DOWNLOAD_ENABLE is read again every round, so switching it off stops the thread
            // after the current wait.
            if (bTerminal || !Main.getCfg().readBoolean("DOWNLOAD_ENABLE"))
                break;
            // A fresh connection per round; modifyVersion later reads getVersion from this same
            // object, so it has to be the one that performed the download.
            conn = new HttpDownloadConnection();
            byte b[] = null;
            boolean success[] = new boolean[2];
            // Index 0 is the application artifact (appclientServlet, version from getAPP_VERSION)
            // and index 1 the utility artifact (haiboutil, version from getUTIL_VERSION); they are
            // handled independently, so a failure on one does not skip the other.
            for(int i = 0; i < 2; i++)
            {
                success[i] = false;
                b = null;
                String version = null;
                String file = null;
                if(i == 0)
                {
                    version = MeipInfoProxyHost.getAPP_VERSION();
                    file = "appclientServlet";
                } else
                if(i == 1)
                {
                    version = MeipInfoProxyHost.getUTIL_VERSION();
                    file = "haiboutil";
                }
                try
                {
                    // On a remote or Meip failure the exception is logged and b stays null, so
                    // this artifact is skipped for the round.
                    b = conn.download(version, file);
                }
                catch(RemoteException e)
                {
                    TraceFactory.getTrace().trace((new StringBuffer("DownloadMonitorThread RemoteException ")).append(e.getMessage()).toString(), 8);
                    TraceFactory.getTrace().trace(e, 8);
                }
                catch(MeipException e)
                {
                    TraceFactory.getTrace().trace((new StringBuffer("DownloadMonitorThread MeipException ")).append(e.getMessage()).toString(), 8);
                    TraceFactory.getTrace().trace(e, 8);
                }
                if(b != null && b.length > 0)
                {
                    // The version entry is written only after the jar was written, under the key
                    // file plus .version, e.g. haiboutil.version.
                    success[i] = update(b, file);
                    if(success[i])
                    	modifyVersion(conn, (new StringBuffer(String.valueOf(file))).append(".version").toString());
                	
                }
            }

            // One successful artifact is enough to take the rerun path.
            if(success[0] || success[1])
            {
                TraceFactory.getTrace().trace("DownloadMonitorThread 下载成功", 2);
                SaveTempSession();
                Server.setRerun(true);
                // This lets AutoRerunMonitorThread call System.exit(0) within about 500 ms, which
                // is why the session is saved before this call.
                AutoRerunMonitorThread.setPassInsert(true);
            }
            b = null;
            // Minutes become milliseconds, then a count of one-second sleeps: the default 30 gives
            // 1,800,000 ms and 1800 iterations.
            int interval = Main.getCfg().readInt("DOWNLOAD_INTERVAL", 30) * 60000;
            int sleeptime = interval / 1000;
            int i = 0;
            do
            {
                if(i >= sleeptime || bTerminal)
                    break;
                try
                {
                    // An interrupt only cuts the current second short; the counter still advances.
                    Thread.sleep(1000L);
                }
                catch(InterruptedException e) { }
                i++;
            } while(true);
        } while(true);
        // Reached only when bTerminal is set or DOWNLOAD_ENABLE reads false.
        TraceFactory.getTrace().trace("DownloadMonitorThread abnormal exit ***************************", 2);
    }

    /**
     * Copies the session object returned by SessionDealUtil.read into temp.ses; if reading fails
     * the error is logged and nothing is written.
     */
    private void SaveTempSession()
    {
        com.alteto.meip2.beans.SessionBean sb = null;
        try
        {
            sb = (SessionBean)com.haibo.util.common.SessionDealUtil.read();
        }
        catch(FileNotFoundException e)
        {
            TraceFactory.getTrace().trace((new StringBuffer("DownloadMonitorThread[read] FileNotFoundException")).append(e.toString()).toString(), 8);
        }
        catch(ClassNotFoundException e)
        {
            TraceFactory.getTrace().trace((new StringBuffer("DownloadMonitorThread[read] ClassNotFoundException")).append(e.toString()).toString(), 8);
        }
        catch(IOException e)
        {
            TraceFactory.getTrace().trace((new StringBuffer("DownloadMonitorThread[read] IOException")).append(e.toString()).toString(), 8);
        }
        if(sb != null)
            try
            {
                com.haibo.util.common.SessionDealUtil.write("temp.ses", sb);
            }
            catch(FileNotFoundException e)
            {
                TraceFactory.getTrace().trace((new StringBuffer("DownloadMonitorThread[write] FileNotFoundException")).append(e.toString()).toString(), 8);
            }
            catch(IOException e)
            {
                TraceFactory.getTrace().trace((new StringBuffer("DownloadMonitorThread[write]  IOException")).append(e.toString()).toString(), 8);
            }
    }

    /**
     * Stores the connection's version under ver_name in server.info through FileDealUtil; close
     * runs in finally, and renameTo is then called whenever the utility was created, even if
     * modify threw.
     */
    private void modifyVersion(HttpDownloadConnection conn, String ver_name)
    {
        FileDealUtil fdu = null;
        try
        {
            fdu = new FileDealUtil("server.info", 2);
            fdu.modify(ver_name, conn.getVersion());
        }
        catch(IOException e)
        {
            TraceFactory.getTrace().trace((new StringBuffer("DownloadMonitorThread 写版本信息异常")).append(e).toString(), 8);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(fdu != null)
                fdu.close();
        }
        if(fdu != null)
            fdu.renameTo();
    }

    /**
     * Writes the bytes to ./lib/name.jar, where name is filename cut before its first dot, so
     * haiboutil becomes ./lib/haiboutil.jar; returns true only when the write finished without an
     * IOException.
     */
    private boolean update(byte b[], String filename)
    {
        File f = null;
        FileOutputStream fout = null;
        DataOutputStream dout = null;
        boolean success = false;
        if(filename == null)
            return false;
        int pos = filename.indexOf(".");
        // pos > 0 leaves a name that starts with a dot unchanged.
        if(pos > 0)
            filename = filename.substring(0, pos);
        try
        {
        	filename = (new StringBuffer(".")).append(File.separator).append("lib").append(File.separator).append(filename).append(".jar").toString();
            f = new File(filename);
            if(!f.exists())
                f.createNewFile();
            // FileOutputStream truncates an existing jar, so the new bytes replace the old content
            // entirely.
            fout = new FileOutputStream(f);
            dout = new DataOutputStream(fout);
            dout.write(b);
            success = true;
        }
        catch(FileNotFoundException e)
        {
            TraceFactory.getTrace().trace((new StringBuffer("DownloadMonitorThread FileNotFoundException")).append(e).toString(), 8);
            TraceFactory.getTrace().trace(e, 8);
        }
        catch(IOException e)
        {
            TraceFactory.getTrace().trace((new StringBuffer("DownloadMonitorThread IOException")).append(e).toString(), 8);
            TraceFactory.getTrace().trace(e, 8);
        }
        finally
        {
            try
            {
                if(dout != null)
                    dout.close();
            }
            catch(IOException e) { }
            dout = null;
            try
            {
                if(fout != null)
                    fout.close();
            }
            catch(IOException e) { }
            dout = null;
            fout = null;
            f = null;
        }
        return success;
    }
}
