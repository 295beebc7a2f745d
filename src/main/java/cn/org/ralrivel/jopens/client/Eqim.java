/*
 * Bridges UniEventId events between the database and a JMS destination, acting in one of two modes
 * chosen by the mode field. In send mode run shuts down the listener container, loads the
 * UniEventId with id "1" through EventManagerService and sends it as a Java-serialized, persistent
 * BytesMessage via the JmsTemplate. In receive mode run starts the container, which calls
 * onMessage for each incoming message. onMessage deserializes the object, resets its stored ids,
 * re-resolves magnitude types against the local service, writes it, then fires the "alarmEvent"
 * property change. The template, container and service are injected through setters, here from a
 * Spring XML bean factory in main, and must be set before run.
 */
package cn.org.ralrivel.jopens.client;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.Mag;
import cn.org.ralrivel.jopens.entity.Phase;
import cn.org.ralrivel.jopens.entity.UniEventId;
import cn.org.ralrivel.jopens.service.EventManagerService;
import cn.org.ralrivel.util.Log4jConfig;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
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
 * Sends a UniEventId read from the database over JMS, or receives serialized
 * UniEventId objects over JMS and writes them to the database.
 * */

public class Eqim implements MessageListener {
	static Logger logger = Logger.getLogger(Eqim.class);
	
	private JmsTemplate jmsTemplate;
	private EventManagerService eventManagerService;
	private DefaultMessageListenerContainer container;
	/**
	 * Only the exact strings "receive" and "send" make run act; any other value leaves run doing
	 * nothing.
	 */
	private String mode = "send";
	/**
	 * Listener registry; the add and remove methods below are synchronized on this Eqim, and
	 * onMessage fires "alarmEvent" on it after reading a bytes message, even when deserialization
	 * failed.
	 */
	transient PropertyChangeSupport alarmBrokenSupport = new PropertyChangeSupport(this);
	
	public synchronized void removePropertyChangeListener(
			PropertyChangeListener l) {
		alarmBrokenSupport.removePropertyChangeListener(l);
	}
	
	public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
		alarmBrokenSupport.addPropertyChangeListener(l);
	}

	public Eqim() {

	}

	/**
	 * The container must be set in both modes; send mode also needs the service and the template.
	 */
	public void run() {

		if (mode.equals("receive")) {
			container.start();
			logger.info("Receiving");
		} else if (mode.equals("send")) {
			container.shutdown();
			send(readUniEventId("1"));
		}
	}
	
	/**
	 * Only BytesMessage is handled; any other message type is ignored without logging.
	 */
	public void onMessage(Message message) {
		if (message instanceof BytesMessage) {
			BytesMessage bm = (BytesMessage) message;
			try {
				// The whole body is read into one array; getBodyLength returns a long, so the int
				// cast assumes bodies under 2 GB.
				int size = (int) bm.getBodyLength();
				byte[] buf = new byte[size];
				bm.readBytes(buf);

				try {
					// The body must be the serialized form written by send.
					ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(buf));
					UniEventId uniEventId = (UniEventId) ois.readObject();
					if (null == uniEventId)
						return;
					logger.info("Got UniEventId: " + uniEventId);
					
					// reset ids so the received event is stored as a new record
					uniEventId.setNationEventId("0");
					for(EventInfo info : uniEventId.getEventInfos()) {
						info.setEventId("0");
						
						for(Catalog cata : info.getCatalogs()) {
							for(Mag mag : cata.getMags()) {
								mag.setId(0L);
								// Each mag type is replaced by the entity loaded by id from the
								// local service, so the stored mag points to this database's
								// record rather than to the deserialized copy.
								String magTD = mag.getMagType().getId();
								mag.setMagType(eventManagerService.findMagTypeById(magTD));
							}
							
							for(Phase phase : cata.getPhases()) {
								phase.setId(0L);
								// Phases get the same treatment: their magnitude-type dictionary
								// entry is reloaded by id.
								String magTD = phase.getMagtypeDic().getId();
								phase.setMagtypeDic(eventManagerService.findMagTypeById(magTD));
							}
							
						}
					}
					
					if(bm.getJMSDestination().toString().equals("CB")) {
						writeUniEventId(uniEventId);
					} else {
						writeUniEventId(uniEventId);
					}
				} catch (ClassNotFoundException e) {
					// Deserialization errors are only printed, and control still falls through to
					// the property change below.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				alarmBrokenSupport.firePropertyChange("alarmEvent", "", "");
				
			} catch (JMSException ex) {
				// A JMS read error is logged and skips the property change.
				logger.warn(ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Serializes the whole UniEventId object graph inside the template's session callback;
	 * onMessage reverses this on the receiving side.
	 */
	public void send(final UniEventId uniEventId) {

		jmsTemplate.send(new MessageCreator() {
			public Message createMessage(Session session) throws JMSException {
				BytesMessage bmsg = session.createBytesMessage();

				ByteArrayOutputStream bai = new ByteArrayOutputStream();
				ObjectOutputStream oos;
				try {
					oos = new ObjectOutputStream(bai);
					oos.writeObject(uniEventId);
					// Closing flushes the object stream, so the byte array taken below holds the
					// complete serialized form.
					oos.close();
					bai.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				bmsg.writeBytes(bai.toByteArray());

				bmsg.setJMSDeliveryMode(DeliveryMode.PERSISTENT);

				return bmsg;
			}
		});

		logger.info("sent 1 UniEventId");
	}

	/**
	 * Send mode always passes the fixed id "1".
	 */
	public UniEventId readUniEventId(String id) {
		logger.info("read uniEventId from DB.");
		
		return eventManagerService.findUniEventIdById(id);
	}

	public void writeUniEventId(UniEventId uniEventId) {
		logger.info("write uniEventId to DB.");
		
		eventManagerService.addUniEventId(uniEventId);
	}

	public void setJmsTemplate(JmsTemplate jmsTemplate) {
		this.jmsTemplate = jmsTemplate;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public DefaultMessageListenerContainer getContainer() {
		return container;
	}

	public void setContainer(DefaultMessageListenerContainer container) {
		this.container = container;
	}

	public EventManagerService getEventManagerService() {
		return eventManagerService;
	}

	public void setEventManagerService(EventManagerService eventManagerService) {
		this.eventManagerService = eventManagerService;
	}

	/**
	 * Builds the beans from JOPENS-service.xml in the working directory and runs the "eqim" bean
	 * in the mode given by the first argument, which must be present.
	 */
	public static void main(String[] args) {

		Log4jConfig.loadForMain("log4j.properties");
		
		Resource res = new FileSystemResource("JOPENS-service.xml");
		XmlBeanFactory ac = new XmlBeanFactory(res);
		Eqim eqim = (Eqim) ac.getBean("eqim");
		eqim.setMode("receive");
		// The first argument replaces the value set just before.
		eqim.setMode(args[0]);
		eqim.run();
		if (eqim.getMode().equals("receive")) {
			try {
				// Receive mode keeps the process alive for one hour (3600 × 1000 ms) while the
				// container's threads consume messages.
				Thread.sleep(3600 * 1000);
			} catch (Exception e) {

			}
		} else {
			try {
				// Send mode waits one second before exiting.
				Thread.sleep(1000);
			} catch (Exception e) {

			}
		}
		// Exit status is -1 in both modes, and exiting also stops any listener threads still
		// running.
		System.exit(-1);
	}
}
