// Stand-in for the LISS real-time server: one client connection of the LissServer stand-in, reading
// the commands of cn.org.ralrivel.liss.client.LissClient and answering them from the server's state.
package cn.org.ralrivel.liss.server;

import cn.org.ralrivel.liss.message.Result;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

class Session implements Runnable {
	private final LissServer server;
	private final Socket control;
	private final String peer;
	private final Date since = new Date();
	private BufferedReader in;
	private Writer out;
	private String userName;
	private Element user;
	private boolean binary;
	private ServerSocket passive;
	private InetSocketAddress active;
	private volatile Socket stream;
	private volatile LissServer.Reader reader;
	private volatile String doing = "idle";

	Session(LissServer server, Socket control) {
		this.server = server;
		this.control = control;
		this.peer = control.getInetAddress().getHostAddress();
	}

	public void run() {
		try {
			in = new BufferedReader(new InputStreamReader(control.getInputStream(), "US-ASCII"));
			out = new OutputStreamWriter(control.getOutputStream(), "US-ASCII");
			reply("220 LISS server stand-in ready");
			String line;
			while ((line = in.readLine()) != null) {
				String[] w = line.trim().split("\\s+");
				if (w[0].equalsIgnoreCase("QUIT")) {
					reply("221 Goodbye");
					break;
				}
				try {
					command(w[0].toUpperCase(), Arrays.copyOfRange(w, 1, w.length), line);
				} catch (IOException ex) {
					reply("426 Transfer failed: " + ex.getMessage());
				} catch (RuntimeException ex) {
					reply("501 Syntax error: " + line);
				}
			}
		} catch (IOException ex) {
		} finally {
			close();
			server.getSessions().remove(this);
		}
	}

	void close() {
		try {
			control.close();
			if (stream != null)
				stream.close();
			if (reader != null)
				reader.put(this);
		} catch (IOException ex) {
		}
	}

	private synchronized void reply(String line) throws IOException {
		out.write(line + "\r\n");
		out.flush();
	}

	private synchronized void reply(String code, String head, List<String> lines) throws IOException {
		StringBuffer buf = new StringBuffer(code).append('-').append(head).append("\r\n");
		for (String l : lines)
			buf.append(' ').append(l).append("\r\n");
		out.write(buf.append(code).append(" End\r\n").toString());
		out.flush();
	}

	private void command(String cmd, String[] a, String line) throws IOException {
		if (cmd.equals("VERS")) {
			reply("200 LISS server stand-in 1.0");
			return;
		}
		if (cmd.equals("USER")) {
			userName = a[0];
			user = null;
			reply("331 Password required for " + userName);
			return;
		}
		if (cmd.equals("PASS")) {
			login(a.length > 0 ? a[0] : "");
			return;
		}
		if (user == null) {
			reply("530 Not logged in");
			return;
		}
		if (cmd.equals("TYPE")) {
			binary = a[0].equals("I");
			reply("200 Type set to " + a[0]);
		} else if (cmd.equals("PASV")) {
			if (passive != null)
				passive.close();
			passive = new ServerSocket(0, 1, control.getLocalAddress());
			passive.setSoTimeout(30000);
			int p = passive.getLocalPort();
			reply("227 Entering Passive Mode (" + control.getLocalAddress().getHostAddress().replace('.', ',')
					+ "," + (p >> 8) + "," + (p & 0xff) + ")");
		} else if (cmd.equals("PORT")) {
			String[] p = a[0].split(",");
			active = new InetSocketAddress(p[0] + "." + p[1] + "." + p[2] + "." + p[3],
					Integer.parseInt(p[4]) * 256 + Integer.parseInt(p[5]));
			reply("200 PORT command successful");
		} else if (cmd.equals("SLST")) {
			reply("211", "Stations", server.stationCodes());
		} else if (cmd.equals("GETI")) {
			LissServer.Station st = station(a[0]);
			if (st == null)
				return;
			StringBuffer buf = new StringBuffer("213 ").append(a[0]);
			synchronized (server) {
				buf.append(' ').append(st.records.size());
				for (GenericMiniSeedRecord r : st.records)
					buf.append(' ').append(r.getSequenceNumber());
			}
			reply(buf.toString());
		} else if (cmd.equals("GETN") || cmd.equals("GETO")) {
			List<String> lines = new ArrayList<String>();
			for (String code : a) {
				LissServer.Station st = station(code);
				if (st == null)
					return;
				synchronized (server) {
					if (!st.records.isEmpty())
						lines.add(code + " " + (cmd.equals("GETN") ? st.records.getLast() : st.records.getFirst())
								.getSequenceNumber());
				}
			}
			reply("213", (cmd.equals("GETN") ? "Newest" : "Oldest") + " records", lines);
		} else if (cmd.equals("GETL")) {
			LissServer.Station st = station(a[0]);
			if (st != null)
				synchronized (server) {
					reply("213", "Lost records of " + a[0], new ArrayList<String>(st.lost));
				}
		} else if (cmd.equals("GETB")) {
			List<String> lines = new ArrayList<String>();
			synchronized (server) {
				for (String code : server.stationCodes()) {
					LissServer.Station st = server.station(code);
					if (a[0].equals("*") || code.matches(a[0].replace("*", ".*")))
						lines.add(code + " records " + st.records.size() + " received " + st.received
								+ (st.records.isEmpty() ? "" : " from " + st.records.getFirst().getSequenceNumber()
										+ " to " + st.records.getLast().getSequenceNumber()));
				}
			}
			reply("213", "Buffers", lines);
		} else if (cmd.equals("EXST")) {
			reply(server.record(a[0], a[1]) != null ? "250 " + a[0] + " " + a[1] + " exists"
					: "550 " + a[0] + " " + a[1] + " not found");
		} else if (cmd.equals("STAT")) {
			stat(a[0]);
		} else if (cmd.equals("GETM")) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			for (int i = 0; i + 1 < a.length; i += 2) {
				GenericMiniSeedRecord r = mayRead(user, a[i], "*") ? server.record(a[i], a[i + 1]) : null;
				if (r == null) {
					reply("550 No record " + a[i] + " " + a[i + 1]);
					return;
				}
				bos.write(r.getBytes());
			}
			if (!binary) {
				reply("451 Records need TYPE I");
				return;
			}
			Socket ds = open("GETM");
			ds.getOutputStream().write(bos.toByteArray());
			ds.close();
			reply("226 Transfer complete");
		} else if (cmd.equals("SETM")) {
			if (!binary) {
				reply("451 Records need TYPE I");
				return;
			}
			Socket ds = open("SETM");
			GenericMiniSeedRecord r = GenericMiniSeedRecord.buildMiniSeedRecord(LissServer.readAll(ds.getInputStream()));
			ds.close();
			String code = r == null ? null : server.stationOf(r, server.stationCodes());
			if (code == null) {
				reply("550 Not a record of a known station");
				return;
			}
			server.store(code, r);
			reply("226 Stored " + code + " " + r.getSequenceNumber());
		} else if (cmd.equals("STRT") || cmd.equals("RTRV")) {
			for (String code : a)
				if (station(code) == null)
					return;
			if (!binary) {
				reply("451 Records need TYPE I");
				return;
			}
			if (cmd.equals("STRT"))
				storeStream(a);
			else
				sendStream(new LissServer.Reader(a, user, null));
		} else if (cmd.equals("SNDR")) {
			Socket ds = open("SNDR");
			DataInputStream dis = new DataInputStream(ds.getInputStream());
			int n = 0;
			try {
				while (true) {
					server.publish(a[0], Result.buildResult(dis));
					n++;
				}
			} catch (EOFException ex) {
			}
			ds.close();
			reply("226 " + n + " results sent to " + a[0]);
		} else if (cmd.equals("RCVR")) {
			sendStream(new LissServer.Reader(new String[0], user, a[0]));
		} else if (cmd.equals("ABOR")) {
			if (stream != null)
				stream.close();
			if (reader != null)
				reader.put(this);
			reply("226 Transfer aborted");
		} else if (cmd.equals("GETC")) {
			Socket ds = open("GETC");
			ds.getOutputStream().write(server.configXml().getBytes("UTF-8"));
			ds.close();
			reply("226 Transfer complete");
		} else if (cmd.equals("PUTC")) {
			Socket ds = open("PUTC");
			byte[] xml = LissServer.readAll(ds.getInputStream());
			ds.close();
			try {
				server.setConfig(new ByteArrayInputStream(xml));
				server.log(userName + " replaced the config");
				reply("226 Config replaced");
			} catch (Exception ex) {
				reply("501 Bad config: " + ex.getMessage());
			}
		} else {
			Admin.command(server, this, cmd, a, line);
		}
	}

	String userName() {
		return userName;
	}

	void admin(String replyLine, List<String> body) throws IOException {
		if (body == null)
			reply(replyLine);
		else
			reply(replyLine.substring(0, 3), replyLine.substring(4), body);
	}

	private void login(String password) throws IOException {
		Element u = Admin.user(server, userName);
		String host = u == null ? null : u.attributeValue("host", "*");
		if (u == null || !password.equals(u.attributeValue("password"))
				|| !(host.equals("*") || host.equals(peer))) {
			server.log("login of " + userName + " from " + peer + " refused");
			reply("530 Login incorrect");
			return;
		}
		user = u;
		server.log(userName + " logged in from " + peer);
		reply("230 User " + userName + " logged in");
	}

	private LissServer.Station station(String code) throws IOException {
		LissServer.Station st = server.station(code);
		if (st == null)
			reply("550 No such station " + code);
		return st;
	}

	/**
	 * True if the user may read the station's channel: a user without stations may read all, one
	 * with stations those listed, with their channel mask ('*' and '?').
	 */
	static boolean mayRead(Element user, String code, String channel) {
		List stns = user.elements("station");
		if (stns.isEmpty())
			return true;
		for (Iterator it = stns.iterator(); it.hasNext();) {
			Element e = (Element) it.next();
			if (code.equals(e.attributeValue("code")))
				return channel.equals("*") || channel.matches(e.attributeValue("mask", "*").replace("?", ".").replace("*", ".*"));
		}
		return false;
	}

	/** Answers 150 and opens the data connection of the transfer. */
	private Socket open(String what) throws IOException {
		if (passive == null && active == null) {
			reply("425 Use PORT or PASV first");
			throw new IOException("no data connection");
		}
		reply("150 Opening data connection for " + what);
		Socket ds;
		if (passive != null) {
			ds = passive.accept();
			passive.close();
			passive = null;
		} else {
			ds = new Socket();
			ds.connect(active, 30000);
			active = null;
		}
		return ds;
	}

	private void storeStream(final String[] codes) throws IOException {
		final Socket ds = open("STRT");
		doing = "storing " + String.join(" ", codes);
		server.log(userName + " stores " + String.join(" ", codes));
		new Thread("LissStore") {
			public void run() {
				int n = 0, dropped = 0;
				try {
					DataInputStream dis = new DataInputStream(ds.getInputStream());
					List<String> list = Arrays.asList(codes);
					byte[] buf;
					while ((buf = LissServer.readRecord(dis)) != null) {
						GenericMiniSeedRecord r = GenericMiniSeedRecord.buildMiniSeedRecord(buf);
						String code = r == null ? null : server.stationOf(r, list);
						if (code == null) {
							dropped++;
						} else {
							server.store(code, r);
							n++;
						}
					}
					ds.close();
					reply("226 Transfer complete, " + n + " records stored, " + dropped + " dropped");
				} catch (IOException ex) {
				}
				doing = "idle";
				server.log(userName + " stored " + n + " records, dropped " + dropped);
			}
		}.start();
	}

	private void sendStream(final LissServer.Reader rd) throws IOException {
		stream = open(rd.topic == null ? "RTRV" : "RCVR");
		doing = rd.topic == null ? "reading " + String.join(" ", rd.codes) : "receiving " + rd.topic;
		server.log(userName + " is " + doing);
		server.addReader(rd);
		reader = rd;
		new Thread("LissSend") {
			public void run() {
				try {
					OutputStream os = stream.getOutputStream();
					while (true) {
						Object o = rd.take();
						if (o instanceof Result)
							((Result) o).write(os);
						else
							os.write((byte[]) o);
						os.flush();
					}
				} catch (Exception ex) {
				}
				server.removeReader(rd);
				doing = "idle";
			}
		}.start();
	}

	private void stat(String what) throws IOException {
		List<String> lines = new ArrayList<String>();
		if (what.equals("-active")) {
			for (Session s : server.getSessions())
				lines.add((s.userName == null ? "-" : s.userName) + "@" + s.peer + " since " + s.since + " " + s.doing);
		} else if (what.equals("-log")) {
			lines = server.logLines();
		} else if (what.equals("-monitor")) {
			int total = 0;
			lines.add("stat");
			try {
				for (Map.Entry<String, Integer> e : server.monitor().entrySet()) {
					lines.add(e.getKey() + " " + e.getValue());
					total += e.getValue();
				}
			} catch (InterruptedException ex) {
			}
			lines.add("total " + total);
		} else {
			reply("501 STAT -active, -log or -monitor");
			return;
		}
		reply("211", "Status " + what, lines);
	}
}
