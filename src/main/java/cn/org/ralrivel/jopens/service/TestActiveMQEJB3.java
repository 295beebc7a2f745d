/*
 * Logs the text of each message delivered on an ActiveMQ topic through the activemq-ra.rar
 * resource adapter. With maxSessions set to 1, messages are handled on a single session.
 */
package cn.org.ralrivel.jopens.service;

import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.apache.log4j.Logger;
import org.jboss.annotation.ejb.ResourceAdapter;

/**
 * 订阅 ActiveMQ 主题 activemq/topic/inbound（非持久订阅），将收到的文本消息写入日志
 */
@MessageDriven(activationConfig = {
		@ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Topic")
		, @ActivationConfigProperty(propertyName = "maxSessions", propertyValue = "1")
		, @ActivationConfigProperty(propertyName = "destination", propertyValue = "activemq/topic/inbound")
		, @ActivationConfigProperty(propertyName = "subscriptionName", propertyValue = "")
		, @ActivationConfigProperty(propertyName = "subscriptionDurability", propertyValue = "NonDurable")
})
@ResourceAdapter("activemq-ra.rar")
public class TestActiveMQEJB3 implements MessageListener {
	static Logger logger = Logger.getLogger(TestActiveMQEJB3.class);

	public void onMessage(Message recvMsg) {
		// Messages of any other type are dropped without a log line.
		if (recvMsg instanceof TextMessage) {
			TextMessage textMsg = (TextMessage) recvMsg;
			// A JMSException is printed and not rethrown, so onMessage still returns normally.
			try {
				logger.info(textMsg.getText());
			} catch (JMSException e) {
				e.printStackTrace();
			}
		}
	}
}
