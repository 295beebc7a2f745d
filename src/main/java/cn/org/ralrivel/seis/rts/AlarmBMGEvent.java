/*
 * Exchanges byte messages over JMS and acknowledges each data message it receives. send publishes
 * a payload to the template's default destination. onMessage stores alarm payloads as files and
 * then replies through sendAck to ackDestination. Incoming messages that carry an ack property are
 * only logged, so acknowledgements are never acknowledged again. jmsTemplate, ackDestination and
 * clientId are injected by setters, as main does through a Spring XML bean file, and must be set
 * before sending.
 */
package cn.org.ralrivel.seis.rts;

import cn.org.ralrivel.util.Log4jConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;
import org.springframework.jms.listener.DefaultMessageListenerContainer;

/**
 * 通过JMS收发报文，收到报文后回复确认消息
 */
public class AlarmBMGEvent implements MessageListener {
  static Logger logger=Logger.getLogger(AlarmBMGEvent.class);
  private JmsTemplate jmsTemplate;
  private Destination ackDestination;
  /**
   * Sent as the sender property of each acknowledgement; it stays empty unless the setter runs.
   */
  private String clientId="";

  /**
   * 发送确认消息
   */
  public void sendAck(final String dataType, final String id)
  {
    // The body is the bytes of "ack", and the dataType and id properties echo the received
    // message's values. The ack property marks the message, so a receiving onMessage only logs it.
    jmsTemplate.send(ackDestination,
        new MessageCreator() {
          public Message createMessage(Session session) throws JMSException {
            BytesMessage tm=session.createBytesMessage();
            tm.writeBytes( "ack".getBytes());
            tm.setStringProperty("dataType",dataType);
            tm.setStringProperty("id",id);
            tm.setStringProperty("sender",clientId);
            tm.setStringProperty("ack","ack");

            // 设置回复地址，所有ack均发送给同一个地址
            tm.setJMSDestination(ackDestination);

            tm.setJMSDeliveryMode(javax.jms.DeliveryMode.PERSISTENT);
            return tm;
          }
        });
  }

  /**
   * Uses the template's default destination, so one must be configured. The id is sent as given,
   * and the Net_code, Type and Cata_id properties are fixed values on every message.
   */
  public void send(final String dataType, final String id,final byte[] eventMsg) {
    jmsTemplate.send(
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

  public void onMessage(Message message)
  {
	  if( message instanceof BytesMessage)
	  {
		  BytesMessage tm=(BytesMessage) message;
		  try {
			String ack = tm.getStringProperty("ack");
			String id = tm.getStringProperty("id");
			String sender = tm.getStringProperty("sender");
			String dataType = tm.getStringProperty("dataType");
			// Any non-null ack property marks an acknowledgement. It is logged, and the method
			// returns before reading the body or sending an ack.
			if (ack != null) {
				logger.info("Client: " + sender + " got the message: " + id);
				return;
			}

			// 下面就可以处理数据了
			byte[] buf = new byte[(int) tm.getBodyLength()];// 此处为要处理的数据
			tm.readBytes(buf);

			if (id == null) {
				logger.warn("Got null id");
			}

			logger.info("Got msg id: " + id);

			try {
				// Only alarm writes anything; sed and dummy do nothing.
				if (dataType.equals("alarm")) {
					// 生成文件，这里只作演示
					FileOutputStream fos = new FileOutputStream("alarm.txt");
					fos.write(buf);
					fos.close();

					// An id that resolves outside the working directory raises IOException, which
					// the catch below logs, and the acknowledgement is still sent.
					fos = new FileOutputStream(resolveInWorkingDir(id));
					fos.write(buf);
					fos.close();

				} else if (dataType.equals("sed")) {
					// 这里只作演示
				} else if (dataType.equals("dummy")) {
					// 这里只作演示
				}

			} catch (IOException ioEx) {
				logger.warn(ioEx.getMessage(), ioEx);
				// recently do nothing here;
			}

			// 发送确认消息
			sendAck(dataType, id);
			logger.info("send ack: " + id);

		} catch (JMSException ex) {
			logger.warn(ex.getMessage(), ex);
		}

	}
  }

  /**
   * Canonicalises both the working directory and the name resolved against it, then requires the
   * target path to start with the directory path plus a trailing separator. Example: with base
   * /srv, "a.txt" gives /srv/a.txt and passes, while "../x" gives /x and is rejected.
   */
  private static File resolveInWorkingDir(String name) throws IOException {
    File base = new File("").getCanonicalFile();
    File target = new File(base, name).getCanonicalFile();
    String prefix = base.getPath().endsWith(File.separator)
        ? base.getPath() : base.getPath() + File.separator;
    if (!target.getPath().startsWith(prefix)) {
      throw new IOException("Invalid file name: " + name);
    }
    return target;
  }

  public void setJmsTemplate(JmsTemplate jmsTemplate) {
    this.jmsTemplate = jmsTemplate;
  }

  public static void main(String[] args) throws Exception
  {
  
    Log4jConfig.loadForMain("log4j.properties");
    Resource res=new FileSystemResource("AlarmBMGEvent.xml");
    XmlBeanFactory ac=new XmlBeanFactory(res);
    AlarmBMGEvent ath=(AlarmBMGEvent)ac.getBean("alarmBMGEvent");

    // args[0] picks the role. receiver starts the listener container, and sender reads the file
    // args[2] and sends it with args[1] as both dataType and id.
    if(args[0].equals("receiver"))
    {
      DefaultMessageListenerContainer container=
        (DefaultMessageListenerContainer)ac.getBean("listenerContainer");
      container.start();
    }
    else if(args[0].equals("sender"))
    {
    	String dataType = args[1];
        String file = args[2];
        FileInputStream fr = new FileInputStream(file);
    	// available() sizes the buffer, and one read call fills it.
    	int size = fr.available();
    	byte[] buf = new byte[size];
    	fr.read(buf);
    	
    	ath.send(dataType,dataType,buf);        	
      
      System.out.println("sent message.");

      // Waits two seconds after sending, then exits with status -1.
      try{Thread.sleep(2000);}catch(Exception e){}
      System.exit( -1);
    }

  }
public Destination getAckDestination() {
	return ackDestination;
}
public void setAckDestination(Destination ackDestination) {
	this.ackDestination = ackDestination;
}
public String getClientId() {
	return clientId;
}
public void setClientId(String clientId) {
	this.clientId = clientId;
}
public JmsTemplate getJmsTemplate() {
	return jmsTemplate;
}


}
