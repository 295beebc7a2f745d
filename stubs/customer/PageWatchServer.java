// Stand-in for a customer's application class, the kind that service.conf names in DEFAULT_CUSTOM_SERVER_HANDLER and
// that builds on com.alteto.meip2.CustomServer: it registers a web page with HttpMonitorManager (conf/pagewatch.properties:
// url, start_tag, end_tag, mobile) and, when URLCheckingThread finds the page changed, queues the new text as an SMS.
package customer;

import com.alteto.meip2.CustomServer;
import com.alteto.meip2.Server;
import com.alteto.meip2.beans.SessionBean;
import com.alteto.meip2.beans.SmToBeSent;
import com.alteto.meip2.db.SmDatabase;
import com.alteto.meip2.http.DataSourceObject;
import com.alteto.meip2.http.HttpMonitorManager;
import com.alteto.meip2.http.IHTMLChecker;
import com.haibo.log.TraceFactory;

import java.io.FileInputStream;
import java.util.Properties;

public class PageWatchServer extends CustomServer implements Runnable, IHTMLChecker {

    public PageWatchServer() {
        super("pagewatch.properties");
    }

    public void run() {
        _props = new Properties();
        try (FileInputStream in = new FileInputStream(getConfigFilename())) {
            _props.load(in);
        } catch (Exception e) {
            TraceFactory.getTrace().trace("[PageWatch] " + e, 8);
            return;
        }
        HttpMonitorManager.installHandler(
            new DataSourceObject(getProperty("url"), getProperty("start_tag"), getProperty("end_tag")), this);
        TraceFactory.getTrace().trace("[PageWatch] watching " + getProperty("url"), 2);
    }

    public void changed(DataSourceObject dso, String content) {
        TraceFactory.getTrace().trace("[PageWatch] " + dso.url + " changed: " + content.trim(), 2);
        dso.content = content;
        SmToBeSent sm = new SmToBeSent();
        sm.mobile = getProperty("mobile");
        sm.content = content.trim();
        SessionBean sb = Server.getSessionBean();
        if (sb != null) {
            sm.eid = sb.getEid();
            sm.userid = sb.getUid();
            sm.password = sb.getPassword();
        }
        try {
            SmDatabase.SendMsg(sm);
        } catch (Exception e) {
            TraceFactory.getTrace().trace(e, 8);
        }
    }

    public void onException(DataSourceObject dso, Exception excp) {
        TraceFactory.getTrace().trace("[PageWatch] " + dso.url + ": " + excp, 4);
    }
}
