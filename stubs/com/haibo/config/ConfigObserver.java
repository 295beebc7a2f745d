// Stand-in for com.haibo.config.ConfigObserver from the maker's haiboutil.jar (not published).
package com.haibo.config;

import java.util.Properties;

public interface ConfigObserver {
    void onChanged(String configName, long lTimestamp, Properties props);

    void onException(Exception excp);
}
