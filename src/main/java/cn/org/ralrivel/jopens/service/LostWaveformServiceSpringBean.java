/*
 * Stateless EJB, local and remote, that implements LostWaveformService by handing calls to a
 * LostWaveformServiceDAO taken from a Spring bean factory. The SpringUtil is made in the
 * constructor, and the factory is loaded in the @PostConstruct callback. The DAO is therefore only
 * ready once the container has finished creating the bean. Most business methods log a line before
 * delegating.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.LostWaveform;

import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Remove;
import javax.ejb.Stateless;
import javax.interceptor.InvocationContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.persistence.PersistenceContext;

import org.apache.log4j.Logger;

@PersistenceContext(name="jopens/LostServiceBean")
@Stateless
@Local(LostWaveformService.class)
@Remote(LostWaveformService.class)
public class LostWaveformServiceSpringBean implements LostWaveformService {

    static Logger logger = Logger.getLogger(LostWaveformServiceSpringBean.class);

    private SpringUtil util;
    private LostWaveformServiceDAO lostWaveformServiceDAO;

    @Resource(name = "ejb/BeanFactoryPath")
    String beanFactoryLocator = "";

    public LostWaveformServiceSpringBean ()
    {
        util = new SpringUtil();

    }

    @PostConstruct
    void onEjbCreate() {
        logger.info("onEjbCreate: " + beanFactoryLocator);
        try {
            Context initCtx = new InitialContext();
            // The JNDI lookup only logs the configured bean-factory path; any failure is logged as
            // a warning, and setup carries on to load the factory.
            Context myEnv = (Context) initCtx.lookup("java:comp.ejb3/env");
            String compEnv = (String) myEnv.lookup("ejb/BeanFactoryPath");

            if (compEnv==null)
                logger.info("context==null");

            logger.info(compEnv);
        } catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
        }

        util.loadBeanFactory();
        // The cast requires the Spring bean named lostWaveformServiceDAO to be a
        // LostWaveformServiceDAO.
        lostWaveformServiceDAO = (LostWaveformServiceDAO) util.getBeanFactory().getBean("lostWaveformServiceDAO");
        logger.info(lostWaveformServiceDAO);

    }

    protected Object injectManager2DAO(InvocationContext context) throws Exception {
        logger.info("inject EM");

        return context.proceed();
    }

    public LostWaveform save(LostWaveform lostWaveform){
        logger.info("save");
        // Passes a new LostWaveform built from the argument; the DAO builds another one before
        // merging.
        return lostWaveformServiceDAO.save(new LostWaveform(lostWaveform));
    }

    public LostWaveform findById(long id) {
        logger.info("findById");

        return lostWaveformServiceDAO.findById(id);
    }

    public List findByInterval(Date start, Date end, Mode mode) {

        logger.info("checkout");

        return lostWaveformServiceDAO.findByInterval(start, end, mode);
    }

    @Remove
    public void checkout()
    {
        logger.info("checkout");

        lostWaveformServiceDAO.checkout();
     }

    public List findDelayByInterval(Date start, Date end, float minSecond) {
        return null;
    }
}
