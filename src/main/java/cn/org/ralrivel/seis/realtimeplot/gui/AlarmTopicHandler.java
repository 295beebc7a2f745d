/*
 * Receives JMS text messages and, on the text "Alarm/Start", starts a new thread running an
 * RtsAlarm built from the audio URL held by the alarm field. The send method publishes "Alarm/"
 * plus its argument through the injected JmsTemplate, so send("Start") produces the text that
 * onMessage reacts to. The audio URL comes from the working directory plus audio/alarm.au. main
 * loads log4j settings, reads IPPlot.xml and starts its listenerContainer bean. setJmsTemplate
 * must be called before send.
 */
package cn.org.ralrivel.seis.realtimeplot.gui;

import cn.org.ralrivel.util.Log4jConfig;

import java.net.MalformedURLException;
import java.net.URL;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;
import org.springframework.jms.listener.DefaultMessageListenerContainer;

/**
 * auto alarm when recived alarm message
 */
public class AlarmTopicHandler implements MessageListener {
    static Logger logger = Logger.getLogger(AlarmTopicHandler.class);
    private JmsTemplate jmsTemplate;
    /**
     * Built when the handler is constructed, so its URL may be null if getEventAlarmAudio failed.
     */
    private RtsAlarm  alarm=new RtsAlarm(getEventAlarmAudio(),true);

    public void send(final String startOrStop){
        jmsTemplate.send(new MessageCreator() {
            public Message createMessage(Session session) throws JMSException {

                return session.createTextMessage("Alarm/"+startOrStop);
            }
        });
    }

    public void onMessage(Message message) {
        // Messages that are not text are ignored without logging.
        if (message instanceof TextMessage) {
            TextMessage tm = (TextMessage) message;
                try {
                    String msg=tm.getText();
                    logger.info("Got msg: "+msg);
                    if(msg.equals("Alarm/Start") && alarm!=null){
                        // Each Start message creates a fresh RtsAlarm on its own thread, so
                        // repeated Start messages can run several at once, and the listener thread
                        // returns without waiting.
                        Thread thr=new Thread(new RtsAlarm(alarm.completeURL,true));
                        thr.start();
                    }
                    if(msg.equals("Alarm/Stop") && alarm!=null){
                    }
                } catch (JMSException ex) {
                   // A failure to read the text is only logged, and the message is otherwise
                   // dropped.
                   logger.warn(ex.getMessage(),ex);
                }

        }
    }

    public void setJmsTemplate(JmsTemplate jmsTemplate) {
        this.jmsTemplate = jmsTemplate;
    }

    /**
     * Returns the Current Directory
     * @return String
     */
    public static String getCrntDir() {
        // If user.dir is unset, the empty string is returned, giving the URL
        // "file:/audio/alarm.au".
        String CrntDir = System.getProperty("user.dir");
        if (CrntDir == null) {
            return "";
        }
        return CrntDir;
    }

    /**
     * get alarm audio file.
     *
     * @return URL audio file
     */
    public static URL getEventAlarmAudio() {
        URL codeBase = null;
        try {
            // For example, with user.dir set to /opt/plot this gives
            // file:/opt/plot/audio/alarm.au, and it returns null if the URL is malformed.
            codeBase = new URL("file:" + getCrntDir() + "/" +
                               "audio/alarm.au");
        }
        catch (MalformedURLException e) {
            logger.warn(e.getMessage());
        }
        return codeBase;
    }

     public static void main(String[] args) {
        Log4jConfig.loadForMain("log4j.properties");
        Resource res = new FileSystemResource("IPPlot.xml");
        XmlBeanFactory ac = new XmlBeanFactory(res);


        // The bean must be defined in IPPlot.xml as a DefaultMessageListenerContainer, or the cast
        // throws.
        DefaultMessageListenerContainer container = (DefaultMessageListenerContainer) ac.getBean("listenerContainer");
        container.start();
    }

}
