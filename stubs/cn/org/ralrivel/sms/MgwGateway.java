// Stand-in for the CQ telecom "MGW" SMS gateway that CQSMSGW speaks (TCP, 13-byte big-endian
// header): checks the user and the MD5 of the password, answers the user name, and records the
// messages it is asked to send (printed and kept in received).
package cn.org.ralrivel.sms;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.List;
import java.util.Vector;

import cn.org.ralrivel.security.Bytes;
import cn.org.ralrivel.sms.CQSMSGW.MGW_Header;

public class MgwGateway implements Runnable {
	private final ServerSocket server;
	private final String user, pwdMd5, userName;
	/** "phone message" of every message sent through the gateway. */
	public final List<String> received = new Vector<String>();

	public MgwGateway(int port, String user, String password, String userName) throws Exception {
		server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		this.user = user;
		this.pwdMd5 = Bytes.toLowString(MessageDigest.getInstance("MD5").digest(password.getBytes()));
		this.userName = userName;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				serve(s);
			} catch (IOException e) {
				if (!server.isClosed())
					System.err.println("MgwGateway: " + e);
			}
		}
	}

	private void serve(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		OutputStream out = s.getOutputStream();
		boolean loggedIn = false;
		while (true) {
			byte[] h = new byte[MGW_Header.HEADER_LENGTH];
			try {
				in.readFully(h);
			} catch (IOException e) {
				return;
			}
			MGW_Header header = MGW_Header.build(h);
			byte[] body = new byte[header.length - MGW_Header.HEADER_LENGTH];
			in.readFully(body);
			ByteBuffer bb = ByteBuffer.wrap(body);
			String u = cstr(bb, 32);
			if (header.type == MGW_Header.TYPE_CONNECT_REQ) {
				loggedIn = u.equals(user) && cstr(bb, 32).equals(pwdMd5);
				reply(out, MGW_Header.TYPE_CONNECT_RESP, header.seq, loggedIn ? 0 : 1,
						loggedIn ? "login ok" : "login refused: wrong user or password");
				System.out.println("MgwGateway: login " + u + (loggedIn ? " ok" : " refused"));
				if (!loggedIn)
					return;
			} else if (!loggedIn || !u.equals(user)) {
				reply(out, header.type | 0x8000, header.seq, 2, "not logged in");
				return;
			} else if (header.type == MGW_Header.TYPE_GET_NAME_REQ) {
				reply(out, MGW_Header.TYPE_GET_NAME_RESP, header.seq, 0, userName + "\0"); // C string
			} else if (header.type == MGW_Header.TYPE_SEND_REQ) {
				bb.position(bb.position() + 68 + 18);
				String[] phones = new String[bb.getInt()];
				for (int i = 0; i < phones.length; i++)
					phones[i] = cstr(bb, 15);
				String text = new String(body, bb.position(), bb.remaining(), "GB2312");
				for (String p : phones) {
					received.add(p + " " + text);
					System.out.println("MgwGateway: to " + p + ": " + text);
				}
				reply(out, MGW_Header.TYPE_SEND_RESP, header.seq, 0, "sent " + phones.length);
			} else {
				reply(out, header.type | 0x8000, header.seq, 3, "unknown request");
			}
		}
	}

	private static String cstr(ByteBuffer bb, int n) {
		byte[] b = new byte[n];
		bb.get(b);
		int len = 0;
		while (len < n && b[len] != 0)
			len++;
		return new String(b, 0, len);
	}

	private static void reply(OutputStream out, int type, int seq, int code, String text)
			throws IOException {
		byte[] t = text.getBytes("GB2312");
		MGW_Header h = MGW_Header.build(MGW_Header.HEADER_LENGTH + 1 + t.length, type, seq);
		ByteBuffer bb = ByteBuffer.allocate(h.length);
		bb.put(h.toBytes()).put((byte) code).put(t);
		out.write(bb.array());
		out.flush();
	}

	public void close() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 4) {
			System.err.println("Usage: MgwGateway <port> <eid+uid> <password> <user name>");
			return;
		}
		MgwGateway g = new MgwGateway(Integer.parseInt(args[0]), args[1], args[2], args[3]);
		System.out.println("MgwGateway listening on localhost:" + g.getPort());
		g.run();
	}
}
