/*
 * Forwards each miniSEED record delivered by a port event to a JMS topic. Each record becomes a
 * BytesMessage holding the raw bytes, with header fields set as message properties. main builds
 * beans from JOPENS-service.xml and registers the sender on the SSSPort bean, so records arriving
 * on that port are published. Either setConnectionFactory or setJmsTemplate must supply the
 * template before the first send.
 */
package cn.org.ralrivel.jopens.client;

import cn.org.ralrivel.liss.port.event.MiniSeedPortEvent;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;
import cn.org.ralrivel.liss.port.sss.SSSPort;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import javax.jms.BytesMessage;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.Topic;

import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;

/**
 * 波形Jms发送器，将接收到的miniseed波形打包发送给Topic。
 */
public class WaveformJmsSender implements MiniSeedPortEventListener {

	private JmsTemplate jmsTemplate;

	private Topic topic;

	/**
	 * Static, so the bean factory built in main stays referenced after main returns.
	 */
	static XmlBeanFactory factory = null;

	/**
	 * The message is built inside the template's callback. Serial_number is the trimmed sequence
	 * text parsed as an int, so a non-numeric value throws NumberFormatException from
	 * createMessage. Start_time is epoch milliseconds, and Event_id is always 0 here.
	 */
	public void send(final GenericMiniSeedRecord gmsr) {
		jmsTemplate.send(topic, new MessageCreator() {
			public Message createMessage(Session session) throws JMSException {
				BytesMessage bmsg = session.createBytesMessage();
				bmsg.writeBytes(gmsr.getBytes());
				bmsg.setJMSDeliveryMode(DeliveryMode.PERSISTENT);
				bmsg.setIntProperty("Serial_number", Integer.parseInt(gmsr
						.getSequenceNumber().trim()));
				bmsg.setStringProperty("Net_code", gmsr.getNetwork());
				bmsg.setStringProperty("Sta_code", gmsr.getStation());
				bmsg.setStringProperty("Loc_id", gmsr.getLocID());
				bmsg.setStringProperty("Chn_code", gmsr.getChannel());
				// 无震相信息，则该值为0
				bmsg.setLongProperty("Event_id", 0);
				bmsg.setDoubleProperty("sampRate", gmsr.getSampleRate());
				bmsg.setLongProperty("Start_time", gmsr.getStartTime().getTime());
				// 说明该数据是否参与地震事件的判断
				bmsg.setIntProperty("Active_flag", gmsr.getActiveFlag());
				return bmsg;
			}
		});
	}

	/**
	 * Replaces any template already set; whichever of this and setJmsTemplate runs last decides
	 * the template used.
	 */
	public void setConnectionFactory(ConnectionFactory cf) {
		this.jmsTemplate = new JmsTemplate(cf);
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	/**
	 * Every record from the port is sent at once on the listener's calling thread.
	 */
	public void miniSeedEvent(MiniSeedPortEvent event) {
		send(event.getGenericMiniSeedRecord());
	}

	public static void main(String[] args) {
		Resource res = new FileSystemResource("JOPENS-service.xml");
		factory = new XmlBeanFactory(res);
		WaveformJmsSender sender = (WaveformJmsSender) factory
				.getBean("waveformJmsSender");
		SSSPort sssPort = (SSSPort) factory.getBean("sssPort");
		sssPort.addMiniSeedPortEventListener(sender);
	}

	public JmsTemplate getJmsTemplate() {
		return jmsTemplate;
	}

	public void setJmsTemplate(JmsTemplate jmsTemplate) {
		this.jmsTemplate = jmsTemplate;
	}
}
