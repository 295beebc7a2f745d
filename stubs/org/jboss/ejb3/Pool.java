// Stand-in for JBoss EJB3's org.jboss.ejb3.Pool (the bean instance pool type named by @PoolClass).
// Outside JBoss the stand-in host (cn.org.ralrivel.jopens.host.AppHost) keeps one instance per bean.
package org.jboss.ejb3;

public interface Pool {
}
