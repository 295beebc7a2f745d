// Stand-in for JBoss EJB3's org.jboss.ejb3.StrictMaxPool (a pool bounded by @PoolClass maxSize).
// Named by @PoolClass only; the stand-in host keeps one instance per bean.
package org.jboss.ejb3;

public class StrictMaxPool implements Pool {
}
