// Stand-in for com.haibo.config.ConfigHandler from the maker's haiboutil.jar (not published): key=value config file over java.util.Properties.
package com.haibo.config;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class ConfigHandler {
    private volatile Properties props = new Properties();

    /** Reads the file (UTF-8) and replaces the values held; on failure the old values stay. */
    public void load(String file, boolean first) throws Exception {
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        props = p;
    }

    Properties properties() {
        return props;
    }

    public String readString(String key) {
        String v = props.getProperty(key);
        return v == null ? null : v.trim();
    }

    public String readString(String key, String def) {
        String v = readString(key);
        return v == null ? def : v;
    }

    public int readInt(String key, int def) {
        try {
            return Integer.parseInt(readString(key));
        } catch (Exception e) {
            return def;
        }
    }

    public boolean readBoolean(String key) {
        String v = readString(key, "");
        return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equals("1");
    }
}
