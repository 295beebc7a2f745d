// Stand-in for JBoss EJB3's org.jboss.ejb3.entity.HibernateSession, the interface JBoss's injected
// EntityManager implements to hand out its Hibernate session. The EntityManager Spring injects in the
// stand-in host does not implement it, so `em instanceof HibernateSession` is false there.
package org.jboss.ejb3.entity;

import org.hibernate.Session;

public interface HibernateSession {
    Session getHibernateSession();
}
