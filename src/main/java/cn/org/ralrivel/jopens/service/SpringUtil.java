package cn.org.ralrivel.jopens.service;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.access.BeanFactoryReference;
import org.springframework.context.access.ContextJndiBeanFactoryLocator;

/**
 * Loads the Spring bean factory whose XML path(s) the bean is given in its
 * environment entry "ejb/BeanFactoryPath" (java:comp/env/ejb/BeanFactoryPath).
 */
public class SpringUtil {
    private BeanFactoryReference reference;

    /**
     * The factory is looked up through JNDI; a missing environment entry fails here, not in
     * getBeanFactory.
     */
    public void loadBeanFactory() {
        reference = new ContextJndiBeanFactoryLocator()
                .useBeanFactory("java:comp/env/ejb/BeanFactoryPath");
    }

    /**
     * Call loadBeanFactory first; until then reference is null and this throws
     * NullPointerException.
     */
    public BeanFactory getBeanFactory() {
        return reference.getFactory();
    }
}
