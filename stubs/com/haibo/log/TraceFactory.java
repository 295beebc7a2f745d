// Stand-in for com.haibo.log.TraceFactory from the maker's haiboutil.jar (not published): a tracer over log4j.
package com.haibo.log;

import com.haibo.config.ConfigHandler;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TraceFactory {
    private static final TraceFactory TRACE = new TraceFactory();
    private static final Logger LOG = Logger.getLogger("meip2");

    protected TraceFactory() {
    }

    public static TraceFactory getTrace() {
        return TRACE;
    }

    /** TRACE_LEVEL in the config (1 debug, 2 info, 4 warn, 8 error) sets the lowest level logged. */
    public static void setCommCfg(ConfigHandler cfg) {
        if (cfg != null && cfg.readString("TRACE_LEVEL") != null)
            LOG.setLevel(level(cfg.readInt("TRACE_LEVEL", 2)));
    }

    private static Level level(int n) {
        return n >= 8 ? Level.ERROR : n >= 4 ? Level.WARN : n >= 2 ? Level.INFO : Level.DEBUG;
    }

    public void trace(String msg, int n) {
        LOG.log(level(n), msg);
    }

    public void trace(String msg) {
        trace(msg, 2);
    }

    public void trace(Throwable t, int n) {
        LOG.log(level(n), t.toString(), t);
    }
}
