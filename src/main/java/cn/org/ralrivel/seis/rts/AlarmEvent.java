/*
 * Publishes alarm events to the JMS destination named topic/alarm/event and turns received text
 * messages into property-change events. Both send methods resolve that name through the template:
 * one sends a text message, and the other sends a byte payload with fixed extra properties.
 * onMessage passes each text body to listeners registered through addPropertyChangeListener.
 */
package cn.org.ralrivel.seis.rts;

import cn.org.ralrivel.util.Log4jConfig;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.jms.BytesMessage;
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
 * 预警产品事件
 */
public class AlarmEvent implements MessageListener {
  static Logger logger=Logger.getLogger(AlarmEvent.class);
  private JmsTemplate jmsTemplate;
  /**
   * Resolved by the template at send time, and every send uses this name.
   */
  private String destinationName="topic/alarm/event";

  // 收到预警消息时通知监听者
  transient PropertyChangeSupport alarmBrokenSupport = new
      PropertyChangeSupport(this);

  public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
      alarmBrokenSupport.removePropertyChangeListener(l);
    }
    public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
      alarmBrokenSupport.addPropertyChangeListener(l);
    }

  public void send(final String event) {
    jmsTemplate.send(destinationName,
        new MessageCreator() {
          public Message createMessage(Session session) throws JMSException {
            return session.createTextMessage(event);
          }
        });
  }
  /**
   * The id is sent as given, with persistent delivery and the Net_code, Type and Cata_id
   * properties fixed on every message.
   */
  public void send(final String dataType, final String id,final byte[] eventMsg) {
	    jmsTemplate.send(destinationName,
	        new MessageCreator() {
	          public Message createMessage(Session session) throws JMSException {
	        	  BytesMessage tm=session.createBytesMessage();
	            tm.writeBytes(eventMsg);
	            tm.setStringProperty("dataType",dataType);
	            tm.setStringProperty("id",id);
	            tm.setStringProperty("Operator","MSDP");
	            tm.setJMSDeliveryMode(javax.jms.DeliveryMode.PERSISTENT);
	            /*
	             * 中心与速报的测试消息
	             */
	            tm.setStringProperty("Net_code","HE");
	            tm.setStringProperty("Type","P");
	            tm.setStringProperty("Cata_id","2003090600243");
	            return tm;
	          }
	        });
	  }

  public void onMessage(Message message) {
    // Messages that are not TextMessage are ignored without logging.
    if (message instanceof TextMessage) {
      TextMessage tm = (TextMessage) message;
      try {
        String msg = tm.getText();

        // The old value is always the empty string, and PropertyChangeSupport skips firing when
        // the old and new values are equal, so an empty message body reaches no listener.
        alarmBrokenSupport.firePropertyChange("alarmEvent", "", msg);
        logger.info("Got msg: " + msg);
      }
      catch (JMSException ex) {
        logger.warn(ex.getMessage(), ex);
      }
    }
  }

  public void setJmsTemplate(JmsTemplate jmsTemplate) {
    this.jmsTemplate = jmsTemplate;
  }

  public static void main(String[] args) {
  
    Log4jConfig.loadForMain("log4j.properties");
    Resource res=new FileSystemResource("AlarmEvent.xml");
    XmlBeanFactory ac=new XmlBeanFactory(res);
    // The sending instance is built here and given only the jmsTemplate bean.
    AlarmEvent ath=new AlarmEvent();
    ath.setJmsTemplate((JmsTemplate)ac.getBean("jmsTemplate"));

    // receiver starts the listener container; any other first argument sends the text Alarm/Start.
    if(args[0].equals("receiver"))
    {
      DefaultMessageListenerContainer container=
        (DefaultMessageListenerContainer)ac.getBean("listenerContainer");
      container.start();
    }
    else {
      ath.send("Alarm/Start"); //send a test starter.
      System.out.println("sent");
    }

    // Keeps the process alive for one hour, then exits with status -1.
    try{Thread.sleep(3600*1000);}catch(Exception e){}
    System.exit( -1);

  }

}
