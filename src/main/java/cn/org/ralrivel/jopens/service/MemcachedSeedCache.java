/*
 * SeedCache kept in memcached, with Dataless and SeedConfig objects stored under keys made of the
 * type name, a dot and the id. Until setMemcachedClient has built a client, every method is a
 * no-op or returns null. Get or set failures are swallowed the same way.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.SeedConfig;
import cn.org.ralrivel.jopens.entity.seed.Dataless;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.MemcachedClient;

import org.apache.log4j.Logger;

public class MemcachedSeedCache implements SeedCache {
    static Logger logger = Logger.getLogger(MemcachedSeedCache.class);

    private MemcachedClient memcachedClient;

    public MemcachedSeedCache() {

    }

    public void setMemcachedClient(String memcachedServer) {

        try {
            // If the client cannot be built, the IOException is logged and the field keeps its
            // previous value.
            memcachedClient = new MemcachedClient(AddrUtil.getAddresses(memcachedServer));
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        }
    }

    public Dataless getDataless(long id) {
        if (memcachedClient == null)
            return null;

        Dataless dl = null;
        try {
            dl = (Dataless) memcachedClient.get("Dataless." + id);
        } catch (Exception e) {
        }

        return dl;
    }

    public SeedConfig getSeedConfig(long id) {
        if (memcachedClient == null)
            return null;

        SeedConfig sc = null;
        try {
            sc = (SeedConfig) memcachedClient.get("SeedConfig." + id);
        } catch (Exception e) {
        }

        return sc;
    }

    public void updateDataless(Dataless dl) {
        if (memcachedClient == null)
            return;

        try {
            // The key for id 42 is "Dataless.42"; expiry 0 keeps the entry until memcached evicts
            // it or it is replaced. The info log below runs even when set threw.
            memcachedClient.set("Dataless." + dl.getId(), 0, dl);
        } catch (Exception e) {

        }

        logger.info("update dataless: " + dl.getId());
    }

    public void updateSeedConfig(SeedConfig sc) {
        if (memcachedClient == null)
            return;

        try {
            memcachedClient.set("SeedConfig." + sc.getId(), 0, sc);
        } catch (Exception e) {

        }

        logger.info("update seedconfig: " + sc.getId());
    }

    @Override
    public void destroy() {

        if (memcachedClient != null) {
            // Waits up to 10 seconds for queued operations before closing.
            memcachedClient.shutdown(10, TimeUnit.SECONDS);
            logger.info("shutdown memcachedClient.");
        }

    }

}
