/*
 * Adapts a Seedlink client to the miniSEED port. Each readMiniSeedFrame call first makes sure a
 * connection exists through loopConnect, which retries connectServer every 30 seconds. It then
 * takes one packet and returns its miniSEED record bytes, or null when no packet or no record is
 * available. connectServer both connects and sends the global selector with the stream list, so
 * the client, the streams and the selector must all be set before the first read. main sets up a
 * sample client with two streams and runs the inherited sending loop.
 */
package cn.org.ralrivel.liss.port.seedlink;

import cn.org.ralrivel.liss.port.AbstractMiniSeedPort;
import cn.org.ralrivel.util.Log4jConfig;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class SeedlinkPort extends AbstractMiniSeedPort {
	static Logger logger = Logger.getLogger(SeedlinkPort.class);

	private SeedlinkClient seedlinkClient = null;

	private SeedlinkClient.Stream[] streams = null;
	private String selector = null;

	/**
	 * connect seedlinkClient to remote seedlink server
	 * 
	 * @return if connected and select reqeust was successful, then return
	 *         <code>true</code>
	 */
	public boolean connectServer() {
		// Host and port are read before connecting so that every log line, including the failure
		// ones, can name the server.
		String host = seedlinkClient.getHost();
		int port = seedlinkClient.getPort();
		logger.info(new StringBuffer("Connecting ").append(host).append(":")
				.append(port).append(" Seedlink Server").toString());
		// UnknownHostException and InterruptedIOException are subclasses of IOException, so they
		// must be caught before the general IOException clause or the code will not compile.
		try {
			seedlinkClient.connect();
			// A failure while sending the stream request is handled the same way as a failed
			// connect.
			seedlinkClient.requestData(selector, streams);
		} catch (UnknownHostException uhEx) {
			// Each failure closes the client before returning false, so a half-opened connection
			// is not kept.
			closeSeedLinkClient();
			logger.warn(new StringBuffer("Unknown host ").append(host)
					.append(" : ").append(uhEx).toString());
			return false;
		} catch (InterruptedIOException iEx) {
			closeSeedLinkClient();
			logger.warn(new StringBuffer(String.valueOf(host)).append(":").append(port)
					.append(": Socket Timeout").toString());
			return false;
		} catch (IOException ioEx) {
			closeSeedLinkClient();
			logger.warn(new StringBuffer("Failed I/O to ").append(host)
					.append(":").append(port).append(" : ").append(ioEx)
					.toString());
			return false;
		}
		logger.info(new StringBuffer("Connected ").append(host).append(":")
				.append(port).toString());
		return true;
	}

	public boolean connectOK() {
		return seedlinkClient.isConnectionOK();
	}

	public byte[] readMiniSeedFrame() throws IOException {

		// This blocks until a connection is available; null here means fetching the packet threw.
		SeedlinkClient.SLPacket packet = getCurrentPacket();
		if (packet == null)
			return null;
		GenericMiniSeedRecord gmsRec = null;
		// A packet that fails to decode is logged and reported as null rather than thrown.
		try {
			gmsRec = packet.getMiniSeedRecord();
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
		}
		if (gmsRec == null)
			return null;
		if (logger.isDebugEnabled())
			logger.debug(gmsRec);
		return gmsRec.getBytes();
	}

	/**
	 * 循环测试连接服务器是否可以, 如果连接不可用再循环连接服务器
	 */
	private void loopConnect() {
		while (true) { // 如果连接失败,等待30秒再连接
			// Checking first means a live connection returns at once, without waiting.
			if (connectOK())
				break;
			logger.info("connecting ...");
			try {
				// The wait comes before every attempt, including the first, so attempts are at
				// least 30 seconds apart; an interrupt only shortens the wait, and the loop goes
				// on.
				Thread.sleep(30000);
			} catch (InterruptedException e) {
			}
			if (connectServer()) {
				logger.info("connected..");
				break;
			}
		}
	}

	private SeedlinkClient.SLPacket getCurrentPacket() {
		loopConnect();
		SeedlinkClient.SLPacket packet = null;
		try {
			packet = seedlinkClient.getSLpacket();
		} catch (Exception ex) {
			closeSeedLinkClient();
			logger.warn(ex.getMessage(), ex);
			packet = null;
		}
		return packet;
	}

	private void closeSeedLinkClient() {
		try {
			// The null check lets close run before any client has been set.
			if (seedlinkClient != null)
				seedlinkClient.close();
		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
		}
	}

	public void setStreams(String streamStr) {
		// Entries are separated by commas, each written as NET_STA with an optional ":selector".
		// For example, "IA_WSI:BHZ,IA_YOGI" gives net IA, station WSI, selector BHZ, and net IA,
		// station YOGI with no selector. An empty string gives zero streams.
		StringTokenizer streamTokens = new StringTokenizer(streamStr, ",");
		streams = new SeedlinkClient.Stream[streamTokens.countTokens()];
		StringTokenizer channelTokens = null;
		for (int i = 0; i < streams.length; i++) {
			channelTokens = new StringTokenizer(streamTokens.nextToken(), ":");
			streams[i] = new SeedlinkClient.Stream();
			String net_sta = channelTokens.nextToken();
			// Each entry must contain '_'. Without it idx is -1 and substring(0, -1) throws
			// StringIndexOutOfBoundsException.
			int idx = net_sta.indexOf('_');
			streams[i].net = net_sta.substring(0, idx);
			streams[i].station = net_sta.substring(idx + 1);
			if (channelTokens.hasMoreTokens())
				streams[i].selector = channelTokens.nextToken();
		}
	}

	/**
	 * @param streams
	 *            The streams to set.
	 */
	public void setStreams(SeedlinkClient.Stream[] streams) {
		this.streams = streams;
	}

	/**
	 * @param selector
	 *            The selector to set.
	 */
	public void setSelector(String selector) {
		this.selector = selector;
	}

	/**
	 * @param seedlinkClient
	 *            The seedlinkClient to set.
	 */
	public void setSeedlinkClient(SeedlinkClient seedlinkClient) {
		this.seedlinkClient = seedlinkClient;
	}

	/**
	 * @return Returns the selector.
	 */
	public String getSelector() {
		return selector;
	}

	public static void main(String[] args) {
		Log4jConfig.loadForMain("SeedlinkPort.properties");
		// The host comes from the first argument if one is given; the port is fixed at 18000.
		SeedlinkClient client = new SeedlinkClient(args.length > 0 ? args[0] : "172.19.1.81", 18000);
		SeedlinkPort seedlinkPort = new SeedlinkPort();
		seedlinkPort.setSeedlinkClient(client);
		SeedlinkClient.Stream[] streams = new SeedlinkClient.Stream[2];
		streams[0] = new SeedlinkClient.Stream();
		streams[0].net = "IA";
		streams[0].station = "WSI";
		streams[0].selector = null;
		streams[1] = new SeedlinkClient.Stream();
		streams[1].net = "IA";
		streams[1].station = "YOGI";
		streams[1].selector = null;
		// Both streams have null per-stream selectors, so only this global selector names the
		// channels.
		seedlinkPort.setSelector("BHZ BHE BHN");
		seedlinkPort.setStreams(streams);
		seedlinkPort.sendMiniSeedData();
	}

	/**
	 * @return Returns the seedlinkClient.
	 */
	public SeedlinkClient getSeedlinkClient() {
		return seedlinkClient;
	}
}
