// Stand-in for the LISS real-time server (NetSeisIP, port 5000) that cn.org.ralrivel.liss.client.LissClient
// talks to: users, stations, record buffers and the sbox-config kept in memory, the command and data
// connections as the client speaks them. Stored records are numbered per station with the project's
// MiniSeedHeaderFilter, served to real-time readers and GETM; results sent with SNDR go to RCVR readers.
// Listens on localhost only.
package cn.org.ralrivel.liss.server;

import cn.org.ralrivel.liss.message.Result;
import cn.org.ralrivel.liss.message.SystemLog;
import cn.org.ralrivel.liss.port.MiniSeedHeaderFilter;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Usage: LissServer port user password [station ...]. The user may log in from anywhere; further
 * users, stations and settings come from the admin commands (manager.CLI).
 */
public class LissServer implements Runnable {
	private final ServerSocket listener;
	private Document config;
	/** Station code → its records, oldest first. */
	private final Map<String, Station> stations = new LinkedHashMap<String, Station>();
	private final MiniSeedHeaderFilter numbering = new MiniSeedHeaderFilter();
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	private final List<Reader> readers = new CopyOnWriteArrayList<Reader>();
	private final LinkedList<String> log = new LinkedList<String>();
	int monitorSeconds = 30;

	static class Station {
		LinkedList<GenericMiniSeedRecord> records = new LinkedList<GenericMiniSeedRecord>();
		Map<String, Integer> lastIncoming = new HashMap<String, Integer>();
		LinkedList<String> lost = new LinkedList<String>();
		int received;
	}

	/** A real-time (RTRV) or result (RCVR) reader: what it wants and its queue. */
	static class Reader {
		final String[] codes;
		final Element user;
		final String topic;
		final LinkedList<Object> queue = new LinkedList<Object>();

		Reader(String[] codes, Element user, String topic) {
			this.codes = codes;
			this.user = user;
			this.topic = topic;
		}

		synchronized void put(Object o) {
			queue.add(o);
			notifyAll();
		}

		synchronized Object take() throws InterruptedException {
			while (queue.isEmpty())
				wait();
			return queue.removeFirst();
		}
	}

	public LissServer(int port, String user, String password) throws IOException {
		listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		numbering.setOrderBy(MiniSeedHeaderFilter.ORDER_BY_STATION);
		config = DocumentHelper.createDocument();
		Element root = config.addElement("sbox-config");
		root.addElement("server").addElement("buffer").addAttribute("size", "1000").addAttribute("enable", "YES");
		root.addElement("users").addElement("user").addAttribute("name", user).addAttribute("password", password)
				.addAttribute("host", "*");
		for (String sec : new String[] { "stations", "serial2server", "comserv2server", "server2server" })
			root.addElement(sec);
	}

	public int getPort() {
		return listener.getLocalPort();
	}

	public void start() {
		Thread t = new Thread(this, "LissServer");
		t.setDaemon(true);
		t.start();
	}

	public void close() throws IOException {
		listener.close();
		for (Session s : sessions)
			s.close();
	}

	public void run() {
		log("listening on " + listener.getInetAddress().getHostAddress() + ":" + getPort());
		while (!listener.isClosed()) {
			try {
				Session s = new Session(this, listener.accept());
				sessions.add(s);
				Thread t = new Thread(s, "LissSession");
				t.setDaemon(true);
				t.start();
			} catch (IOException ex) {
				if (!listener.isClosed())
					log("accept: " + ex.getMessage());
			}
		}
	}

	void log(String line) {
		String entry = new Date() + " " + line;
		System.out.println(entry);
		synchronized (log) {
			log.add(entry);
			if (log.size() > 100)
				log.removeFirst();
		}
		publish("MONITOR", Result.buildResult(false, 0x05, 0x20100, "LISS", "127.0.0.1", getPort(),
				new Date(), SystemLog.buildSystemLogInfo(line)));
	}

	List<String> logLines() {
		synchronized (log) {
			return new ArrayList<String>(log);
		}
	}

	List<Session> getSessions() {
		return sessions;
	}

	Element config() {
		return config.getRootElement();
	}

	synchronized String configXml() {
		return config.asXML();
	}

	/** Replaces the config; stations it names get a buffer, the others lose theirs. */
	synchronized void setConfig(InputStream in) throws Exception {
		Document doc = new SAXReader().read(in);
		if (!doc.getRootElement().getName().equals("sbox-config"))
			throw new Exception("root element is not sbox-config");
		config = doc;
		Map<String, Station> old = new HashMap<String, Station>(stations);
		stations.clear();
		for (Iterator it = stationList().elementIterator("station"); it.hasNext();) {
			String code = ((Element) it.next()).attributeValue("code");
			stations.put(code, old.containsKey(code) ? old.get(code) : new Station());
		}
	}

	Element stationList() {
		Element e = config().element("stations");
		return e != null ? e : config().addElement("stations");
	}

	public synchronized boolean addStation(String code) {
		if (stations.containsKey(code))
			return false;
		stations.put(code, new Station());
		stationList().addElement("station").addAttribute("code", code);
		return true;
	}

	synchronized boolean deleteStation(String code) {
		if (stations.remove(code) == null)
			return false;
		for (Iterator it = stationList().elementIterator("station"); it.hasNext();) {
			Element e = (Element) it.next();
			if (code.equals(e.attributeValue("code")))
				stationList().remove(e);
		}
		return true;
	}

	synchronized List<String> stationCodes() {
		return new ArrayList<String>(stations.keySet());
	}

	synchronized Station station(String code) {
		return stations.get(code);
	}

	/** "NET/STA" matches that network and station, "STA" the station in any network. */
	static boolean matches(String code, GenericMiniSeedRecord r) {
		int slash = code.indexOf('/');
		if (slash < 0)
			return code.equals(r.getStation().trim());
		return code.substring(0, slash).equals(r.getNetwork().trim())
				&& code.substring(slash + 1).equals(r.getStation().trim());
	}

	synchronized String stationOf(GenericMiniSeedRecord r, List<String> codes) {
		for (String code : codes)
			if (stations.containsKey(code) && matches(code, r))
				return code;
		return null;
	}

	/**
	 * Keeps the record in its station's buffer under the next sequence number, notes the numbers
	 * its sender's sequence skipped, and hands it to the real-time readers.
	 */
	void store(String code, GenericMiniSeedRecord r) {
		synchronized (this) {
			Station st = stations.get(code);
			String chan = r.getNetwork().trim() + "/" + r.getStation().trim() + "/" + r.getLocID().trim() + "/"
					+ r.getChannel().trim();
			try {
				int seq = Integer.parseInt(r.getSequenceNumber().trim());
				Integer last = st.lastIncoming.put(chan, seq);
				for (int i = last == null ? seq : (last + 1) % 1000000; i != seq && st.lost.size() < 1000; i = (i + 1) % 1000000)
					st.lost.add(chan + " " + String.format("%06d", i));
			} catch (NumberFormatException ex) {
			}
			numbering.filter(r);
			st.records.add(r);
			st.received++;
			Element sv = config().element("server"), b = sv == null ? null : sv.element("buffer");
			int size = b == null ? 1000 : Integer.parseInt(b.attributeValue("size", "1000"));
			while (st.records.size() > size)
				st.records.removeFirst();
		}
		for (Reader rd : readers)
			if (rd.topic == null && wants(rd, code, r))
				rd.put(r.getBytes().clone());
	}

	boolean wants(Reader rd, String code, GenericMiniSeedRecord r) {
		for (String c : rd.codes)
			if (c.equals(code) || matches(c, r))
				return Session.mayRead(rd.user, code, r.getChannel().trim());
		return false;
	}

	synchronized GenericMiniSeedRecord record(String code, String id) {
		Station st = stations.get(code);
		if (st != null)
			for (GenericMiniSeedRecord r : st.records)
				if (r.getSequenceNumber().equals(id))
					return r;
		return null;
	}

	void publish(String topic, Result res) {
		for (Reader rd : readers)
			if (topic.equals(rd.topic))
				rd.put(res);
	}

	void addReader(Reader rd) {
		readers.add(rd);
	}

	void removeReader(Reader rd) {
		readers.remove(rd);
	}

	/** Records each station received in the next monitorSeconds. */
	Map<String, Integer> monitor() throws InterruptedException {
		Map<String, Integer> before = new LinkedHashMap<String, Integer>();
		synchronized (this) {
			for (Map.Entry<String, Station> e : stations.entrySet())
				before.put(e.getKey(), e.getValue().received);
		}
		Thread.sleep(monitorSeconds * 1000L);
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		synchronized (this) {
			for (Map.Entry<String, Integer> e : before.entrySet()) {
				Station st = stations.get(e.getKey());
				counts.put(e.getKey(), st == null ? 0 : st.received - e.getValue());
			}
		}
		return counts;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	/** One 512-byte record; null when the sender has closed. */
	static byte[] readRecord(DataInputStream in) throws IOException {
		byte[] buf = new byte[512];
		try {
			in.readFully(buf);
		} catch (EOFException ex) {
			return null;
		}
		return buf;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.out.println("Usage: LissServer port user password [station ...]");
			System.exit(1);
		}
		LissServer server = new LissServer(Integer.parseInt(args[0]), args[1], args[2]);
		for (int i = 3; i < args.length; i++)
			server.addStation(args[i]);
		server.run();
	}
}
