/*
 * Routes received SMS messages to query listeners and queues their replies for sending. A single
 * lazily built instance loads listeners named in configuration, keyed by an up-number extension.
 * receiveSms runs each matching listener for every message and counts successes and failures.
 * Listeners reply through the static returnToMobile, which splits text into 255-character messages
 * and stores them in SmDatabase; since that method locks the class while receiveSms locks the
 * instance, a reply sent from inside receiveSms holds both locks.
 */
package com.alteto.meip2.extent;

import com.alteto.meip2.Server;
import com.alteto.meip2.beans.SessionBean;
import com.alteto.meip2.beans.SmReceived;
import com.alteto.meip2.beans.SmToBeSent;
import com.alteto.meip2.db.SmDatabase;
import com.alteto.meip2.main.Main;
import com.haibo.log.TraceFactory;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * 上行短信扩展管理
 * 
 * 
 */
public class ExtentManager {
    private static ExtentManager instance = null;

    /**
     * Maps an up-number extension string, or "*" for all messages, to its QueryModeListener; a
     * later entry with the same key replaces the earlier one.
     */
    Hashtable listerMap = new Hashtable();

    /**
     * Counts listener calls that returned normally, while queryErrorCount counts those that threw;
     * both are only reported through the 00000000 status query.
     */
    long querySuccessCount = 0;

    long queryErrorCount = 0;

    private ExtentManager() {

    }

    private void init() {
        String queryModeUse = Main.getCfg().readString("QueryModeUse");
        if (queryModeUse == null || queryModeUse.trim().length() <= 0) {
            return;
        }
        // QueryModeUse is a comma-separated list of names; for a name N, N_UpNumberExt gives the
        // map key and N_Class the listener class, which needs a public no-argument constructor for
        // newInstance.
        String[] uses = queryModeUse.split(",");
        if (uses != null && uses.length > 0) {
            for (int i = 0; i < uses.length; i++) {
                String useName = uses[i];
                if (useName == null || useName.trim().length() <= 0) {
                    continue;
                }
                String upNumber = Main.getCfg().readString(
                        useName + "_UpNumberExt");
                String queryClass = Main.getCfg().readString(useName + "_Class");
                QueryModeListener listener;
                try {
                    listener = (QueryModeListener) (Class.forName(queryClass)
                            .newInstance());
                    // A null N_UpNumberExt makes addListener ignore the listener, yet the success
                    // trace below is still written.
                    addListener(upNumber, listener);
                    
                    TraceFactory.getTrace().trace(
                            "[ExtentManager] init :" + queryClass,
                            2);
                } catch (Exception e) {
                    // A bad or missing class name is only logged at level 8 before the loop moves
                    // on, so one broken entry does not stop the rest from loading.
                    TraceFactory.getTrace().trace(
                            "[ExtentManager] init Error! queryClass:"
                                    + queryClass, 8);
                    TraceFactory.getTrace().trace(e, 8);
                }
            }
        }
        TraceFactory.getTrace().trace(
                "[ExtentManager] init successful! Total:" + listerMap.size(),
                2);
    }

    /**
     * The instance is built and initialised under the class lock, so concurrent first calls create
     * and load it once.
     */
    public static synchronized ExtentManager getInstance() {
        if (instance == null) {
            instance = new ExtentManager();
            instance.init();
        }
        return instance;
    }

    public synchronized void addListener(String upNumberExtend,
            QueryModeListener listener) {
        if (upNumberExtend != null && listener != null) {
            listerMap.put(upNumberExtend, listener);
        }
    }

    /**
     * 接收到查询短信
     * 
     * @param vtsms
     */
    public synchronized void receiveSms(Vector vtsms) {
        if (vtsms == null || vtsms.size() <= 0) {
            return;
        }
        for (int i = 0; i < vtsms.size(); i++) {
            SmReceived smrd = (SmReceived) vtsms.get(i);
            // A message whose content is 00000000, in any letter case, is a status request: the
            // sender gets the counters and no listener runs.
            if (smrd.content != null
                    && smrd.content.equalsIgnoreCase("00000000")) { // 查询状态
                String retString = "查询成功数："
                        + querySuccessCount
                        + ",查询失败数："
                        + queryErrorCount
                        + ",查询总数："
                        + (querySuccessCount + queryErrorCount);
                returnToMobile(retString, "", smrd.mobile);
                continue;
            }
            // Each listener whose key is "*" or a prefix of unNumberExt handles the message, so
            // several listeners may answer one SMS, in the Hashtable's unspecified key order;
            // unNumberExt is the empty string here, which is also what the listener receives.
            Iterator iterator = listerMap.keySet().iterator();
            // 遍历匹配扩展
            String unNumber;

            String unNumberExt = "";
            while (iterator.hasNext()) {
                unNumber = (String) iterator.next();
                // 将上行短信扩展和配置的对比
                if (unNumber.equalsIgnoreCase("*")
                        || unNumberExt.startsWith(unNumber)) {

                    QueryModeListener listener = (QueryModeListener) listerMap
                            .get(unNumber);
                    if (listener != null) {
                        try {
                            TraceFactory.getTrace().trace(
                                    "[ExtentManager] 接收到查询。 moblie:" + smrd.mobile
                                            + ", content:" + smrd.content,
                                    2);
                            long currentTime = System.currentTimeMillis();
                            listener.doWhenRecieveSms(smrd.content,
                                    unNumberExt, smrd.mobile);
                            TraceFactory.getTrace().trace(
                                    "[ExtentManager] 查询完毕。 moblie:" + smrd.mobile
                                            + ", content:" + smrd.content
                                            + ",耗时:"
                                            + (System.currentTimeMillis() - currentTime),
                                    2);
                            // A listener counts as successful whenever doWhenRecieveSms returns
                            // without throwing, whatever it sent.
                            querySuccessCount++;
                        } catch (Exception e) {
                            queryErrorCount++;
                            TraceFactory.getTrace().trace(
                                    "[ExtentManager] doWhenRecieveSms Error! moblie:"
                                            + smrd.mobile + ", content:"
                                            + smrd.content, 8);
                            TraceFactory.getTrace().trace(e, 8);
                        }
                    }
                }
            }
        }
    }

    public static synchronized void returnToMobile(String content,
            String unNumberExt, String mobile) {
        Vector vec = new Vector();
        String retContent = content;
        // Each pass takes up to 255 characters off the front, and the loop ends when the remainder
        // is set to null; a 600-character reply becomes messages of 255, 255 and 90 characters,
        // and an empty reply becomes one empty message.
        while (retContent != null) { // 将内容按255字拆分成短信
            SmToBeSent sm = null;
            String sender = null;

            sm = new SmToBeSent();
            sm.mobile = mobile;
            if (retContent.length() <= 255) {
                sm.content = retContent;
                retContent = null;
            } else {
                sm.content = retContent.substring(0, 255);
                retContent = retContent.substring(255);
            }
            // Each part carries the current session's eid, user id and password when a session
            // bean exists; otherwise those fields stay unset.
            SessionBean sb = Server.getSessionBean();
            if (sb != null) {
                sm.eid = sb.getEid();
                sm.userid = sb.getUid();
                sm.password = sb.getPassword();
            }
            vec.addElement(sm);
            TraceFactory.getTrace().trace(
                    "[ExtentManager] 查询结果 moblie:" + mobile + ", content:"
                            + sm.content, 2);
        }

        // All parts are stored in one call; a failure is logged with the full text and not
        // rethrown, so callers never see it.
        try {
            SmDatabase.AddSmToBeSent(vec);
            TraceFactory.getTrace().trace(
                    "[ExtentManager] returnToMobile successful! moblie:" + mobile,
                    2);
        } catch (Exception e) {
            TraceFactory.getTrace().trace(
                    "[ExtentManager] returnToMobile Error! moblie:" + mobile
                            + ", content:" + content, 8);
            TraceFactory.getTrace().trace(e, 8);
        }
    }
}
