/*
 * Auto-replies to incoming SMS. It looks up a reply template for the message text in the command
 * file of its eid. On a match it queues the reply back to the sender through SmDatabase.SendMsg
 * and returns 1. With no file, no match or null content it returns 0 so the next handler runs. Any
 * exception returns -1.
 */
package com.alteto.meip2.sms;

import com.alteto.meip2.Server;
import com.alteto.meip2.beans.SessionBean;
import com.alteto.meip2.beans.SmReceived;
import com.alteto.meip2.beans.SmToBeSent;
import com.alteto.meip2.db.SmDatabase;
import com.haibo.log.TraceFactory;
import com.haibo.util.common.JString;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Properties;

/**
 * <pre>
 * 
 * 短信指令处理器
 * 
 * 命令数据文件的名字为： response/[接入代码(EID)].cmds，按 Properties 格式存储命令和短信应答模板，
 * 数据格式：[命令或MessageFormat模式]=[短信内容模板]，键 * 为缺省应答。
 * 
 * 先按收到的短信内容精确匹配键，否则逐个用键作为MessageFormat模式尝试解析短信内容。
 * 
 * ATTENTION: 
 * MessageFormat会把单引号作为转义字符处理。
 * </pre>
 */

public class SmResponseHandler extends Exception implements ISmsHandle
{
    /**
     * Relative to the working directory and shared by every instance.
     */
    private static String _dir = "response";

    /**
     * Creates the directory up front; any failure is ignored.
     */
    public SmResponseHandler()
    {
        File f = null;
        try
        {
            f = new File(_dir);
            if (!f.exists())
            {
                f.mkdirs();
            }
        }
        catch (Exception e)
        {

        }
        finally
        {
            f = null;
        }
    }

    private static boolean isUnderDirectory(File base, File file) throws IOException
    {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator))
        {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * @see ISmsHandle#handle(SmReceived)
     */
    public int handle(SmReceived sm) throws HandleException
    {
        if (sm == null || sm.content == null)
            return 0;

        int nResult = 0;
        String cmd_file = (new StringBuffer(_dir)).append(File.separator).append(
                sm.eid).append(".cmds").toString();
        File cf = null;
        FileInputStream fis = null;
        Properties props = null;
        String strResponse = null;
        try
        {
            cf = new File(cmd_file);
            // The canonical-path check refuses an eid such as "../x" that escapes the directory;
            // such messages get 0.
            if (cf.exists() && isUnderDirectory(new File(_dir), cf))
            {
                fis = new FileInputStream(cf);
                props = new Properties();
                props.load(fis);

                strResponse = (String) props.get(sm.content.trim());
                if (strResponse == null)
                {
                    Enumeration en = props.keys();
                    String s;
                    MessageFormat mf;
                    Object[] obj;
                    // There is no break, so every key is tried and the last parsing key wins.
                    // Hashtable order, not file order, decides which. Example: key "cx{0}" and
                    // content "cx123" parse to {"123"}; that key's template is sent as is, without
                    // the parsed values.
                    while (en.hasMoreElements())
                    {
                        s = (String) en.nextElement();
                        mf = new MessageFormat(s);
                        try
                        {
                            obj = mf.parse(sm.content.trim());
                            // A key is rejected when its first parsed value is null and its length
                            // differs from the content's; any exception also skips the key.
                            if (obj[0] == null && s.length() != sm.content.trim().length())
                                continue;
                        }
                        catch (Exception e)
                        {
                            // 匹配解析失败，略过继续下次匹配
                            continue;
                        }

                        strResponse = (String) props.get(s);
                    }

                    if (strResponse == null)
                    {
                        strResponse = (String) props.get("*");
                    }
                }
                if (strResponse != null)
                {
                    SmToBeSent msg = new SmToBeSent();
                    msg.content = JString.GetString(strResponse, 0);
                    msg.mobile = sm.mobile;
                    msg.eid = sm.eid;
                    // Sender credentials come from the current session bean when there is one;
                    // otherwise they stay unset.
                    SessionBean sb = Server.getSessionBean();
                    if (sb != null)
                    {
                        msg.userid = sb.getUid();
                        msg.password = sb.getPassword();
                    }
                    SmDatabase.SendMsg(msg);
                    // 1 ends the chain once a reply is queued.
                    nResult = 1;
                }
            }
        }
        catch (Exception e)
        {
            TraceFactory.getTrace().trace(
                new StringBuffer(": SmResponseHandler: ").append(e).toString(),
                8);
            TraceFactory.getTrace().trace(e, 8);
            // -1 is non-zero as well, so a failure also ends the chain.
            nResult = -1;
        }
        finally
        {
            try
            {
                fis.close();
            }
            catch (Exception e)
            {
            }
            fis = null;

            props = null;
            cf = null;
        }

        return nResult;
    }
}
