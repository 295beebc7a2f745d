/*
 * Provides helpers for the meip2 tests, all built on run/conf/service.conf. writeConf copies that
 * file with overrides into a working folder, and db() reads the JDBC settings from it. query,
 * update and clearTables each open their own connection, which try-with-resources closes. await
 * polls query until a row appears or time runs out.
 */
package com.alteto.meip2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

/** Shared by the meip2 tests: a working folder laid out like run/, and the daemon's database. */
class MeipSupport {
    static final File RUN = new File("run");

    /** A copy of run/conf/service.conf with the given key=value overrides, written to dir/conf/service.conf. */
    static Properties writeConf(File dir, String... overrides) throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(new File(RUN, "conf/service.conf"))) {
            p.load(in);
        }
        for (String o : overrides) {
            // Splitting at the first '=' lets a value contain '=', as the QueryMode URL and the
            // policy settings do. An override without '=' makes substring throw.
            int eq = o.indexOf('=');
            p.setProperty(o.substring(0, eq), o.substring(eq + 1));
        }
        new File(dir, "conf").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "conf/service.conf"))) {
            p.store(out, null);
        }
        return p;
    }

    static Connection db() throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(new File(RUN, "conf/service.conf"))) {
            p.load(in);
        }
        // Each call reloads the file and opens a new connection.
        return DriverManager.getConnection(p.getProperty("JDBC_URL"), p.getProperty("JDBC_USERNAME"), p.getProperty("JDBC_PASSWORD"));
    }

    static void clearTables() throws Exception {
        try (Connection c = db(); Statement st = c.createStatement()) {
            for (String t : new String[] {"dfsdl", "yfsdl", "jsdl", "jsdl2", "receivefailed"})
                st.executeUpdate("DELETE FROM " + t);
        }
    }

    /** First column of the first row, or null. */
    static String query(String sql) throws Exception {
        try (Connection c = db(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    static void update(String sql) throws Exception {
        try (Connection c = db(); Statement st = c.createStatement()) {
            st.executeUpdate(sql);
        }
    }

    /** Waits up to seconds for sql to give a row; returns its first column or null. */
    static String await(String sql, int seconds) throws Exception {
        // Runs seconds × 2 tries 500 ms apart: 30 seconds gives 60 queries. On timeout it returns
        // null, which the callers' assertions then fail on.
        for (int i = 0; i < seconds * 2; i++) {
            String v = query(sql);
            if (v != null)
                return v;
            Thread.sleep(500);
        }
        return null;
    }

    static File tempDir(String name) throws Exception {
        File d = Files.createTempDirectory("meip2-" + name).toFile();
        // Copies the policy file into the folder because the child JVM is started there with the
        // relative -Djava.security.policy=meip2.policy.
        Files.copy(new File(RUN, "conf/meip2.policy").toPath(), new File(d, "meip2.policy").toPath());
        return d;
    }
}
