// Stand-in for com.haibo.config.ConfigManager from the maker's haiboutil.jar (not published): watches a config file and tells its observer.
package com.haibo.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class ConfigManager {
    /** Tells the observer once now, then each time the file's modification time changes (checked every 2 s). */
    public static void register(final String name, final ConfigObserver observer) {
        Thread t = new Thread("ConfigManager " + name) {
            public void run() {
                long last = -1;
                while (true) {
                    long now = new File(name).lastModified();
                    if (now != last) {
                        last = now;
                        Properties p = new Properties();
                        try (Reader r = new InputStreamReader(new FileInputStream(name), StandardCharsets.UTF_8)) {
                            p.load(r);
                            observer.onChanged(name, now, p);
                        } catch (Exception e) {
                            observer.onException(e);
                        }
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }
}
