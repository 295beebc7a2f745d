// Stand-in for com.haibo.app.server.AppServerManager from the maker's haiboutil.jar (not published):
// runs the customer's application class named in DEFAULT_CUSTOM_SERVER_HANDLER (a Runnable runs in its own thread).
package com.haibo.app.server;

public class AppServerManager implements IAppServer {
    private static final AppServerManager HANDLE = new AppServerManager();
    private String className;
    private Thread app;

    public static IAppServer getHandle() {
        return HANDLE;
    }

    public void setAppClassName(String name) {
        className = name;
    }

    public synchronized void startup() throws Exception {
        if (className == null || className.trim().length() == 0 || app != null)
            return;
        Object o = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
        if (o instanceof Runnable) {
            app = new Thread((Runnable) o, className);
            app.setDaemon(true);
            app.start();
        }
    }

    public void started() {
        org.apache.log4j.Logger.getLogger("meip2").info("app server started" + (className == null ? "" : ": " + className));
    }

    public synchronized void stop() {
        if (app != null)
            app.interrupt();
        app = null;
    }
}
