/*
 * Listens on the eqim topic and, for each message, takes a numeric id, reads the matching ReirInfo
 * through a service looked up at construction, and stores a copy of it with its catalog,
 * magnitudes and phases through the injected EntityManager. Text and bytes messages differ only in
 * where the id comes from and in how the missing-record case is written. Exceptions raised while
 * handling a message are logged rather than thrown, and other message types are ignored.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.Mag;
import cn.org.ralrivel.jopens.entity.NetworkInfo;
import cn.org.ralrivel.jopens.entity.Phase;
import cn.org.ralrivel.jopens.entity.ReirInfo;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;
import javax.jms.BytesMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;
import org.jboss.annotation.ejb.ResourceAdapter;

/**
 * A maxSessions of 1 keeps the adapter to a single session so messages are handled one at a time,
 * and the nondurable subscription means messages published while the bean is not connected are not
 * received.
 */
@MessageDriven(activationConfig = {
        @ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Topic"),
        @ActivationConfigProperty(propertyName = "maxSessions", propertyValue = "1"),
        @ActivationConfigProperty(propertyName = "destination", propertyValue = "activemq/topic/eqim"),
        @ActivationConfigProperty(propertyName = "subscriptionName", propertyValue = ""),
        @ActivationConfigProperty(propertyName = "subscriptionDurability", propertyValue = "NonDurable")
})
@ResourceAdapter("activemq-ra.rar")
public class EqimMessgeBean implements MessageListener {
    // Injected from the environment entry and written to the log at construction.
    @Resource(name = "ejb/BeanFactoryPath", type = String.class)
    private String beanFactoryPath;
    static Logger logger = Logger.getLogger(EqimMessgeBean.class);
    private SeedVolumeService eqimService;
    @PersistenceContext
    private EntityManager manager;

    // Runs before any onMessage call, so eqimService is set before the first message arrives; a
    // bean of another type makes the cast throw ClassCastException here.
    @PostConstruct
    public void postConstruct() {
        logger.info("beanFactoryPath = " + beanFactoryPath);
        SpringUtil util = new SpringUtil();
        util.loadBeanFactory();
        eqimService = (SeedVolumeService) util.getBeanFactory().getBean("eqimService");
    }

    public void onMessage(Message recvMsg) {
        if (recvMsg instanceof TextMessage) {
            final TextMessage tm = (TextMessage) recvMsg;
            try {
                // The text body must be a decimal id; anything else throws NumberFormatException,
                // which the outer catch logs.
                long id = Long.parseLong(tm.getText());
                logger.info("Eqim Id: " + id);
                String netCode = tm.getStringProperty("Net_code");
                NetworkInfo ni = eqimService.findNetworkInfoSelf();
                String myNetcode = ni.getId();
                if (myNetcode.equals(netCode)) {
                }
                ReirInfo from = null;
                // A failed read is logged and leaves from null, which the check below turns into a
                // warning and an early return.
                try {
                    from = eqimService.readReirInfo(id);
                } catch (Exception ex) {
                    logger.warn(ex.getMessage(), ex);
                }

                if (from == null) {
                    logger.warn("got NULL ReirInfo from CDSN, id=" + id + ", Net_code=" + netCode);
                    return;
                }
                logger.info("got ReirInfo from CDSN, id=" + id + ", Net_code=" + netCode);
                ReirInfo to = new ReirInfo();
                try {
                    // copyProperties copies references, so to shares the catalog object and its
                    // mags and phases with from; if the copy throws, the trace is printed and
                    // processing continues with whatever was copied.
                    BeanUtils.copyProperties(to, from);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Resetting each id to 0 and pointing each mag and phase back at the catalog means
                // persist receives no ids carried over from the source record.
                to.setId(0L);
                Catalog c = to.getCatalog();
                for (Mag m : c.getMags()) {
                    m.setId(0L);
                    m.setCatalog(c);
                }
                for (Phase p : c.getPhases()) {
                    p.setId(0L);
                    p.setCatalog(c);
                }
                manager.persist(to);
            } catch (Exception e) {
                logger.warn(e.getMessage(), e);
            }
        }

        if (recvMsg instanceof BytesMessage) {
            final BytesMessage bm = (BytesMessage) recvMsg;
            try {
                // Bytes messages carry the id in the "id" string property rather than the body; a
                // missing property makes parseLong throw NumberFormatException, which the outer
                // catch logs.
                long id = Long.parseLong(bm.getStringProperty("id"));
                logger.info("Eqim Id: " + id);
                String netCode = bm.getStringProperty("Net_code");
                NetworkInfo ni = eqimService.findNetworkInfoSelf();
                String myNetcode = ni.getId();
                if (myNetcode.equals(netCode)) {
                }
                ReirInfo from = null;
                try {
                    from = eqimService.readReirInfo(id);
                } catch (Exception ex) {
                    logger.warn(ex.getMessage(), ex);
                }

                // Same copy-and-persist steps as the text branch, with the null warning in the
                // else branch instead of an early return.
                if (from != null) {
                    logger.info("got ReirInfo from CDSN, id=" + id + ", Net_code=" + netCode);
                    ReirInfo to = new ReirInfo();
                    try {
                        BeanUtils.copyProperties(to, from);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    to.setId(0L);
                    Catalog c = to.getCatalog();
                    for (Mag m : c.getMags()) {
                        m.setId(0L);
                        m.setCatalog(c);
                    }
                    for (Phase p : c.getPhases()) {
                        p.setId(0L);
                        p.setCatalog(c);
                    }
                    manager.persist(to);
                } else
                    logger.warn("got NULL ReirInfo from CDSN, id=" + id + ", Net_code=" + netCode);
            } catch (Exception e) {
                logger.warn(e.getMessage(), e);
            }
        }
    }
}
