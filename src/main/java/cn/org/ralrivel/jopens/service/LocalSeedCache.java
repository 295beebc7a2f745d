/*
 * Disk-backed SeedCache that keeps Dataless and SeedConfig objects as Java-serialized files named
 * by their id, under work/Dataless and work/SeedConfig relative to the process's working
 * directory. The constructor makes sure the work directory exists, so the writers only need to
 * create their one subdirectory. Every read or write swallows its exceptions: a missing or
 * unreadable file yields null, and a failed write is silent.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.SeedConfig;
import cn.org.ralrivel.jopens.entity.seed.Dataless;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.log4j.Logger;

public class LocalSeedCache implements SeedCache {
    static Logger logger = Logger.getLogger(LocalSeedCache.class);

    private static String workingPath = "work";

    public LocalSeedCache() {
        String cd = System.getProperty("user.dir");
        File f = new File(cd, workingPath);
        // mkdir creates a single level; it must run before the writers, whose mkdir on
        // work/Dataless or work/SeedConfig would fail without the parent.
        if (!f.exists())
            f.mkdir();
        logger.info("LocalSeedCache working path: " + new File(cd, workingPath));
    }

    public Dataless getDataless(long id) {
        ObjectInputStream ois;

        Dataless dl = null;
        try {
            File p = new File(workingPath, "Dataless");
            // The file name is the id in decimal, e.g. id 7 reads work/Dataless/7; the object is
            // read back with the same serialization the writer uses.
            ois = new ObjectInputStream(new BufferedInputStream(
                    new FileInputStream(new File(p, String.valueOf(id))), 8192));
            dl = (Dataless) ois.readObject();
            ois.close();
        } catch (Exception e) {
        }
        return dl;
    }

    public SeedConfig getSeedConfig(long id) {

        ObjectInputStream ois;

        SeedConfig sc = null;
        try {
            File p = new File(workingPath, "SeedConfig");
            ois = new ObjectInputStream(new BufferedInputStream(
                    new FileInputStream(new File(p, String.valueOf(id))), 8192));
            sc = (SeedConfig) ois.readObject();
            ois.close();
        } catch (Exception e) {
        }
        return sc;
    }

    public void updateDataless(Dataless dl) {
        ObjectOutputStream oos;

        try {
            File p = new File(workingPath, "Dataless");
            // Creates the subdirectory on first write; the file for an id is overwritten on each
            // update.
            if (!p.exists())
                p.mkdir();
            oos = new ObjectOutputStream(new BufferedOutputStream(
                    new FileOutputStream(new File(p, String.valueOf(dl.getId()))), 8192));
            oos.writeObject(dl);
            oos.close();
        } catch (Exception e) {
        }
    }

    public void updateSeedConfig(SeedConfig sc) {
        ObjectOutputStream oos;

        try {
            File p = new File(workingPath, "SeedConfig");
            if (!p.exists())
                p.mkdir();
            oos = new ObjectOutputStream(new BufferedOutputStream(
                    new FileOutputStream(new File(p, String.valueOf(sc.getId()))), 8192));
            oos.writeObject(sc);
            oos.close();
        } catch (Exception e) {
        }
    }

    @Override
    public void destroy() {
    }
}
