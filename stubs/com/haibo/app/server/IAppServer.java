// Stand-in for com.haibo.app.server.IAppServer from the maker's haiboutil.jar (not published).
package com.haibo.app.server;

public interface IAppServer {
    void setAppClassName(String name);

    void startup() throws Exception;

    void started();

    void stop() throws ClassNotFoundException, InstantiationException, IllegalAccessException;
}
