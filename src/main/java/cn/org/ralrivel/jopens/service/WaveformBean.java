/*
 * Receives miniSEED records as byte messages from a durable subscription to the waveform topic and
 * decodes each into a WaveformCon, but holds them in memory instead of persisting each one. When
 * 1000 records are held, or more than 10 seconds have passed since the last flush, every held
 * record gets its Channel from the locator lookup and is persisted. The context is then flushed
 * and cleared, and the list and timer are reset. The lookup is built from the stored Dataless on
 * the first message.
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

/**
 * Receiving miniSEED buffer stream from JMS server. This's the main inbound of waveform data.
 * 
 */
@MessageDriven(activationConfig = {
		@ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Topic"),
		@ActivationConfigProperty(propertyName = "destination", propertyValue = "activemq/topic/waveform"),
		@ActivationConfigProperty(propertyName = "maxSession", propertyValue = "1"),
		@ActivationConfigProperty(propertyName = "subscriptionName", propertyValue = ""),
		@ActivationConfigProperty(propertyName = "subscriptionDurability", propertyValue = "Durable"),
		})
public class WaveformBean implements MessageListener {

	static Logger logger = Logger.getLogger(WaveformBean.class);
	@Resource
	private SessionContext ctx;
	@PersistenceContext
	private EntityManager manager;
	@Resource(name = "WaveformBean/maxWaveformStoreTime", type = Integer.class)
	private int maxWaveformStoreTime = 720;
	private byte[] buffer = new byte[512];
	// Decoded records not yet persisted; they stay here across messages until the next batch
	// write.
	private List<WaveformCon> waveformList = new LinkedList<WaveformCon>();
	private HashMap<String, Channel> maps = null;
	private long ct = System.currentTimeMillis();

	@Override
	public void onMessage(Message recvMsg) {

		// Built once, on the first message, using the injected entity manager.
		if (maps == null)
			initMaps();
		if (recvMsg instanceof BytesMessage) {
			BytesMessage byteMsg = (BytesMessage) recvMsg;
			try {
				int nbyte = (int) byteMsg.getBodyLength();
				// Bodies over 512 bytes are logged and dropped; a zero-length body passes this
				// check.
				if (nbyte < 0 || nbyte > buffer.length) {
					logger.warn("Got message length > " + buffer.length);
					return;
				}
				byteMsg.readBytes(buffer, nbyte);
				waveformList.add(new WaveformCon(GenericMiniSeedRecord.buildMiniSeedRecord(buffer)));
				// The check runs only when a message arrives. With 999 held after 3 seconds
				// nothing is written and the next message triggers the batch, and held records
				// wait for as long as no message comes.
				if (waveformList.size() >= 1000 || (System.currentTimeMillis() - ct) > 10000) {

					if (logger.isDebugEnabled()) {
						logger.debug("size1= " + waveformList.size()
								+ ", time=" + (System.currentTimeMillis() - ct));
					}

					for (WaveformCon w : waveformList) {
						// A locator with no matching key yields a null channel.
						w.setChannel(maps.get(w.getChannelLocator().toString()));
						manager.persist(w);
					}
					manager.flush();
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
		// If Dataless id 1 is missing the map stays empty, so every batched record gets a null
		// channel.
		Dataless dataless = manager.find(Dataless.class, 1L);
		if (dataless != null) {
			logger.info("get dataless");
			for (Station sta : dataless.getSeedConfig().getStation()) {

				for (Channel chn : sta.getChannel()) {

					String cl = sta.getBlockette050().getNetworkCode() + "/"
							+ sta.getBlockette050().getStation();
					cl += "/" + chn.getBlockette052().getLocation() + "/"
							+ chn.getBlockette052().getChannel();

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
