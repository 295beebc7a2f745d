// Stand-in for the JBoss naming client (org.jnp.interfaces.NamingContextFactory, named in jndi.properties).
// Names bound in this JVM (the stand-in host binds its java:comp/env entries) are served from memory;
// any other name, such as "LostWaveformServiceBean/remote", is looked up in the RMI registry at
// java.naming.provider.url and handed back as a proxy of the interface the host exported under it.
package org.jnp.interfaces;

import java.rmi.Naming;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

import org.springframework.mock.jndi.SimpleNamingContext;
import org.springframework.remoting.rmi.RmiInvocationHandler;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;

public class NamingContextFactory implements InitialContextFactory {
    private static final Hashtable<String, Object> BOUND = new Hashtable<String, Object>();

    public Context getInitialContext(final Hashtable<?, ?> env) {
        return new SimpleNamingContext("", BOUND, env) {
            public Object lookup(String name) throws NameNotFoundException {
                try {
                    return super.lookup(name);
                } catch (NameNotFoundException ex) {
                    if (name.startsWith("java:"))
                        throw ex;
                    return remote(String.valueOf(env.get(Context.PROVIDER_URL)) + "/" + name);
                }
            }
        };
    }

    private static Object remote(String url) throws NameNotFoundException {
        try {
            // Unlike the JBoss client, only Spring RMI invokers are found here; other registry
            // objects fail this cast and read as not found.
            RmiInvocationHandler handler = (RmiInvocationHandler) Naming.lookup(url);
            RmiProxyFactoryBean proxy = new RmiProxyFactoryBean();
            proxy.setServiceUrl(url);
            proxy.setServiceInterface(Class.forName(handler.getTargetInterfaceName()));
            proxy.afterPropertiesSet();
            return proxy.getObject();
        } catch (Exception ex) {
            NameNotFoundException nf = new NameNotFoundException(url);
            nf.setRootCause(ex);
            throw nf;
        }
    }
}
