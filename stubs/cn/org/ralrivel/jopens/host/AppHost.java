// Stand-in for the JBoss 4.2 application server (EJB3 container, activemq-ra, quartz-ra, JNP naming) that
// ran the beans of cn.org.ralrivel.jopens.service. It loads the Spring context META-INF/jopens-host.xml
// (EntityManagerFactory, transactions, ActiveMQ broker, the beans) and, like the EJB container, reads the
// beans' annotations: @Resource environment entries are injected from java:comp/env (bound from the host
// properties), each @Remote interface is exported over RMI as "<Bean>/remote" on localhost:<rmi.port>,
// each @MessageDriven MessageListener gets a DefaultMessageListenerContainer on the destination its
// activation config names (last path element), and each @MessageDriven Quartz Job runs on its cronTrigger
// (overridable by the environment entry "<Bean>/cronTrigger").
package cn.org.ralrivel.jopens.host;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Resource;
import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;
import javax.ejb.Remote;
import javax.jms.ConnectionFactory;
import javax.jms.MessageListener;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.SimpleTypeConverter;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.config.InstantiationAwareBeanPostProcessorAdapter;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jms.listener.DefaultMessageListenerContainer;
import org.springframework.remoting.rmi.RmiServiceExporter;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.util.ReflectionUtils;

public class AppHost extends InstantiationAwareBeanPostProcessorAdapter
        implements ApplicationContextAware, ApplicationListener, DisposableBean {
    static Logger logger = Logger.getLogger(AppHost.class);
    private ApplicationContext context;
    private int rmiPort = 1099;
    private final List<DisposableBean> deployed = new ArrayList<DisposableBean>();
    private Scheduler scheduler;

    public static void main(String[] args) throws Exception {
        Properties env = new Properties();
        FileInputStream in = new FileInputStream(args.length > 0 ? args[0] : "host.properties");
        env.load(in);
        in.close();
        start(env).registerShutdownHook();
        logger.info("JOPENS host started");
    }

    /** Binds the environment entries under java:comp/env and loads the host context. */
    public static ConfigurableApplicationContext start(Properties env) throws NamingException {
        Context jndi = new InitialContext();
        for (String key : env.stringPropertyNames())
            jndi.rebind("java:comp/env/" + key, env.getProperty(key));
        ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext(
                new String[] { "META-INF/jopens-host.xml" }, false);
        PropertyPlaceholderConfigurer placeholders = new PropertyPlaceholderConfigurer();
        placeholders.setProperties(env);
        ctx.addBeanFactoryPostProcessor(placeholders);
        ctx.refresh();
        return ctx;
    }

    public void setApplicationContext(ApplicationContext context) {
        this.context = context;
    }

    public void setRmiPort(int rmiPort) {
        this.rmiPort = rmiPort;
    }

    /** @Resource environment entries; a name not bound keeps the field's own value. */
    public boolean postProcessAfterInstantiation(final Object bean, String beanName) {
        ReflectionUtils.doWithFields(bean.getClass(), new ReflectionUtils.FieldCallback() {
            public void doWith(Field field) throws IllegalAccessException {
                Resource resource = field.getAnnotation(Resource.class);
                Object value = resource == null ? null : env(resource.name());
                if (value != null) {
                    ReflectionUtils.makeAccessible(field);
                    field.set(bean, new SimpleTypeConverter().convertIfNecessary(value, field.getType()));
                }
            }
        });
        return true;
    }

    private static Object env(String name) {
        try {
            return name.length() == 0 ? null : new InitialContext().lookup("java:comp/env/" + name);
        } catch (NamingException ex) {
            return null;
        }
    }

    public void onApplicationEvent(ApplicationEvent event) {
        if (!(event instanceof ContextRefreshedEvent) || scheduler != null)
            return;
        try {
            Properties quartz = new Properties();
            quartz.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, "jopens-host-" + rmiPort);
            quartz.setProperty(StdSchedulerFactory.PROP_THREAD_POOL_CLASS, "org.quartz.simpl.SimpleThreadPool");
            quartz.setProperty("org.quartz.threadPool.threadCount", "2");
            scheduler = new StdSchedulerFactory(quartz).getScheduler();
            scheduler.setJobFactory(new JobFactory() {
                public Job newJob(TriggerFiredBundle bundle) {
                    return (Job) context.getBean(bundle.getJobDetail().getName());
                }
            });
            for (String name : context.getBeanDefinitionNames())
                deploy(name, context.getBean(name));
            scheduler.start();
        } catch (Exception ex) {
            throw new IllegalStateException("deployment failed: " + ex.getMessage(), ex);
        }
    }

    private void deploy(String name, Object bean) throws Exception {
        Class<?> type = AopUtils.getTargetClass(bean);
        Remote remote = type.getAnnotation(Remote.class);
        if (remote != null) {
            for (Class<?> api : remote.value()) {
                RmiServiceExporter exporter = new RmiServiceExporter();
                exporter.setService(bean);
                exporter.setServiceInterface(api);
                exporter.setServiceName(type.getSimpleName() + "/remote");
                exporter.setRegistryPort(rmiPort);
                exporter.setClientSocketFactory(LOOPBACK);
                exporter.setServerSocketFactory(LOOPBACK);
                exporter.setRegistryClientSocketFactory(LOOPBACK);
                exporter.setRegistryServerSocketFactory(LOOPBACK);
                exporter.afterPropertiesSet();
                deployed.add(exporter);
            }
        }
        MessageDriven mdb = type.getAnnotation(MessageDriven.class);
        if (mdb == null)
            return;
        Map<String, String> config = new HashMap<String, String>();
        for (ActivationConfigProperty p : mdb.activationConfig())
            config.put(p.propertyName(), p.propertyValue());
        if (bean instanceof MessageListener) {
            DefaultMessageListenerContainer container = new DefaultMessageListenerContainer();
            container.setConnectionFactory((ConnectionFactory) context.getBean("jmsConnectionFactory"));
            container.setTransactionManager((PlatformTransactionManager) context.getBean("transactionManager"));
            container.setCacheLevel(DefaultMessageListenerContainer.CACHE_CONSUMER);
            container.setPubSubDomain("javax.jms.Topic".equals(config.get("destinationType")));
            String destination = config.get("destination");
            container.setDestinationName(destination.substring(destination.lastIndexOf('/') + 1));
            if ("Durable".equals(config.get("subscriptionDurability"))) {
                container.setSubscriptionDurable(true);
                container.setClientId("jopens-" + name);
                container.setDurableSubscriptionName(name);
            }
            container.setMessageListener(bean);
            container.setBeanName(name);
            container.afterPropertiesSet();
            container.start();
            deployed.add(container);
            logger.info(name + " listens on " + container.getDestinationName());
        } else if (bean instanceof Job) {
            Object cron = env(type.getSimpleName() + "/cronTrigger");
            String cronTrigger = cron != null ? cron.toString() : config.get("cronTrigger");
            scheduler.scheduleJob(new JobDetail(name, null, type), new CronTrigger(name, null, cronTrigger));
            logger.info(name + " runs on " + cronTrigger);
        }
    }

    public void destroy() throws Exception {
        for (DisposableBean d : deployed)
            d.destroy();
        if (scheduler != null)
            scheduler.shutdown(true);
    }

    private static final LoopbackSockets LOOPBACK = new LoopbackSockets();

    /** RMI sockets on the loopback interface only. */
    static class LoopbackSockets implements RMIClientSocketFactory, RMIServerSocketFactory, Serializable {
        public Socket createSocket(String host, int port) throws IOException {
            return new Socket(InetAddress.getLoopbackAddress(), port);
        }

        public ServerSocket createServerSocket(int port) throws IOException {
            return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        }

        public boolean equals(Object o) {
            return o instanceof LoopbackSockets;
        }

        public int hashCode() {
            return 1;
        }
    }
}
