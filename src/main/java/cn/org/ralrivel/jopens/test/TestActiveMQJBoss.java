/*
 * Loads a Spring bean factory from JOPENS-service-test.xml and takes the testActiveMQJBoss bean
 * with its injected JmsTemplate and Topic. It then sends 10000 fixed-size text messages to the
 * topic and prints the send rate. send goes through JmsTemplate for each message, whereas send0
 * opens one connection, session and producer on first use and reuses them.
 */
package cn.org.ralrivel.jopens.test;

import java.util.Date;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;

public class TestActiveMQJBoss {

	static Logger logger = Logger.getLogger(TestActiveMQJBoss.class);

	private JmsTemplate jmsTemplate;
	private Topic topic;
	private int messageSize = 800;
	private Connection connection = null;
	private MessageProducer producer = null;
	private Session session = null;

	/**
	 * Pads with spaces or cuts to exactly messageSize characters, so "Message: 3 sent at: ..." of
	 * about 50 characters gains roughly 750 spaces to reach 800.
	 */
	private String createMessageText(int index) {
		StringBuffer buffer = new StringBuffer(messageSize);
		buffer.append("Message: " + index + " sent at: " + new Date());
		if (buffer.length() > messageSize) {
			return buffer.substring(0, messageSize);
		} else {
			for (int i = buffer.length(); i < messageSize; i++) {
				buffer.append(' ');
			}
			return buffer.toString();
		}
	}

	public void send0(int index) {
		if (connection == null) {
			try {
				connection = jmsTemplate.getConnectionFactory()
						.createConnection();
				connection.start();
				// The session is non-transacted and auto-acknowledged, and the producer below is
				// set to persistent delivery.
				session = connection.createSession(false,
						Session.AUTO_ACKNOWLEDGE);
				producer = session.createProducer(topic);
				producer.setDeliveryMode(DeliveryMode.PERSISTENT);
			} catch (JMSException e) {
				e.printStackTrace();
			}
		}
		try {
			TextMessage message = session.createTextMessage(createMessageText(index));
			producer.send(message);
		} catch (JMSException e) {
			e.printStackTrace();
		}
	}

	/**
	 * index is final so the anonymous MessageCreator can read it.
	 */
	public void send(final int index) {

		jmsTemplate.send(topic, new MessageCreator() {
			public Message createMessage(Session session) throws JMSException {

				TextMessage tm = session
						.createTextMessage(createMessageText(index));
				return tm;
			}
		});
	}

	public static void main(String[] args) throws Exception {

		Resource res = new FileSystemResource("JOPENS-service-test.xml");
		XmlBeanFactory factory = new XmlBeanFactory(res);
		TestActiveMQJBoss test = (TestActiveMQJBoss) factory
				.getBean("testActiveMQJBoss");
		long ct = System.currentTimeMillis();
		int count = 10000;
		for (int i = 0; i < count; i++) {
			test.send(i);
		}
		// Divides by whole seconds: 10000 messages sent in 4.7 s gives 10000 / 4 = 2500.
		System.out.println(count / ((System.currentTimeMillis() - ct) / 1000));
		// Only send0 sets session, so after the send loop here it is null and nothing is closed.
		if (test.session != null)
			test.session.close();
	}

	public JmsTemplate getJmsTemplate() {
		return jmsTemplate;
	}

	public void setJmsTemplate(JmsTemplate jmsTemplate) {
		this.jmsTemplate = jmsTemplate;
	}

	public Topic getTopic() {
		return topic;
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
	}
}
