/*
 * Receives miniSEED records as byte messages from a durable subscription to the waveform topic.
 * Each one is decoded into a WaveformCon, given its Channel and persisted at once. On the first
 * message, a lookup from network/station/location/channel to Channel is built from the stored
 * Dataless and kept for the life of the instance. The list and timestamp fields pace a periodic
 * flush and clear of the persistence context, and both are reset after each one.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.WaveformCon;
import cn.org.ralrivel.jopens.entity.seed.Channel;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.entity.seed.Station;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;
import javax.ejb.SessionContext;
import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.log4j.Logger;
import org.jboss.annotation.ejb.ResourceAdapter;

/**
 * Receiving miniSEED buffer stream from JMS server. This's the main inbound of
 * waveform data.
 * 
 */
@MessageDriven(activationConfig = {
		@ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Topic"),
		@ActivationConfigProperty(propertyName = "destination", propertyValue = "activemq/topic/waveform"),
		@ActivationConfigProperty(propertyName = "maxSessions", propertyValue = "1"),
		@ActivationConfigProperty(propertyName = "subscriptionName", propertyValue = ""),
		@ActivationConfigProperty(propertyName = "subscriptionDurability", propertyValue = "Durable"),
		})
@ResourceAdapter(value = "activemq-ra.rar")
public class WaveformActiveMQBean implements MessageListener {

	static Logger logger = Logger.getLogger(WaveformActiveMQBean.class);
	@Resource
	private SessionContext ctx;
	@PersistenceContext
	private EntityManager manager;
	@Resource(name = "WaveformBean/maxWaveformStoreTime", type = Integer.class)
	private int maxWaveformStoreTime = 720;
	// Holds one record body and is reused for every message; its 512-byte size is also the largest
	// body accepted.
	private byte[] buffer = new byte[512];
	// Records persisted since the last flush; the list paces the periodic flush and clear.
	private List<WaveformCon> waveformList = new LinkedList<WaveformCon>();
	// Stays null until the first message triggers initMaps, which fills it from the database.
	private HashMap<String, Channel> maps = null;
	// Time of the last flush, in milliseconds; it starts at instance creation.
	private long ct = System.currentTimeMillis();
	
	@Override
	public void onMessage(Message recvMsg) {

		if (maps == null)
			initMaps();
		if (recvMsg instanceof BytesMessage) {
			BytesMessage byteMsg = (BytesMessage) recvMsg;
			try {
				int nbyte = (int) byteMsg.getBodyLength();
				// A 600-byte body is logged and dropped with nothing persisted, while a 512-byte
				// body passes.
				if (nbyte < 0 || nbyte > buffer.length) {
					logger.warn("Got message length > " + buffer.length);
					return;
				}
				byteMsg.readBytes(buffer, nbyte);
				WaveformCon wc = new WaveformCon(GenericMiniSeedRecord.buildMiniSeedRecord(buffer));
				// When the locator matches no key, HashMap.get returns null and the record is
				// persisted with no channel.
				wc.setChannel(maps.get(wc.getChannelLocator().toString()));
				manager.persist(wc);
				waveformList.add(wc);
				// Each record is written when its message's transaction commits; every 1000 records
				// or 10 seconds the context is also flushed and cleared.
				if (waveformList.size() >= 1000 || (System.currentTimeMillis() - ct) > 10000) {

					if (logger.isDebugEnabled()) {
						logger.debug("size= " + waveformList.size()
								+ ", time=" + (System.currentTimeMillis() - ct));
					}

					manager.flush();
					// Clearing detaches the persisted records so the context does not grow across
					// messages.
					manager.clear();
					waveformList.clear();
					ct = System.currentTimeMillis();
				}
			} catch (JMSException jmsEx) {
				logger.warn(jmsEx.getMessage(), jmsEx);
			}
		}

	}
	
	/**
	 * Builds the lookup from "network/station/location/channel" to its channel.
	 */
	private void initMaps() {
		maps = new HashMap<String, Channel>(512);
		// Only the Dataless with id 1 is read; if it is absent the map stays empty and every
		// record gets a null channel.
		Dataless dataless = manager.find(Dataless.class, 1L);
		if (dataless != null) {
			logger.info("get dataless");
			for (Station sta : dataless.getSeedConfig().getStation()) {

				for (Channel chn : sta.getChannel()) {

					String cl = sta.getBlockette050().getNetworkCode() + "/"
							+ sta.getBlockette050().getStation();
					cl += "/" + chn.getBlockette052().getLocation() + "/"
							+ chn.getBlockette052().getChannel();

					// Keys look like "AB/STA1/00/BHZ"; when a key repeats, the channel put last is
					// kept.
					maps.put(cl, chn);
				}
			}
		}
		logger.info("inited Maps.");
	}

	@PostConstruct
	public void postConstruct() {
		logger.info("Receiving waveform stream.");
	}
}
