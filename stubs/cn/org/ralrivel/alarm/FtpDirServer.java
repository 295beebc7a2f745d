// Stand-in for the remote FTP server that remoteFtpMonitor watches: serves one local directory
// tree to one user (USER, PASS, TYPE, CWD, PORT, NLST, QUIT; active-mode data connections).
package cn.org.ralrivel.alarm;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class FtpDirServer implements Runnable {
	private final ServerSocket server;
	private final String user, password;
	private final File root;

	public FtpDirServer(int port, String user, String password, File root) throws IOException {
		server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		this.user = user;
		this.password = password;
		this.root = root.getCanonicalFile();
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				serve(s);
			} catch (IOException e) {
				if (!server.isClosed())
					System.err.println("FtpDirServer: " + e);
			}
		}
	}

	private void serve(Socket s) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
		PrintWriter out = new PrintWriter(s.getOutputStream(), true);
		out.print("220 FtpDirServer ready\r\n");
		out.flush();
		String u = null, dataHost = null;
		int dataPort = 0;
		boolean loggedIn = false;
		File cwd = root;
		String line;
		while ((line = in.readLine()) != null) {
			int sp = line.indexOf(' ');
			String cmd = (sp < 0 ? line : line.substring(0, sp)).toUpperCase();
			String arg = sp < 0 ? "" : line.substring(sp + 1);
			String reply;
			if (cmd.equals("USER")) {
				u = arg;
				reply = "331 Password required";
			} else if (cmd.equals("PASS")) {
				loggedIn = user.equals(u) && password.equals(arg);
				reply = loggedIn ? "230 Logged in" : "530 Login incorrect";
			} else if (cmd.equals("QUIT")) {
				out.print("221 Bye\r\n");
				out.flush();
				return;
			} else if (!loggedIn) {
				reply = "530 Not logged in";
			} else if (cmd.equals("TYPE")) {
				// Any type is accepted and has no effect; an RFC 959 server answers 504 for a type
				// it does not implement.
				reply = "200 Type set to " + arg;
			} else if (cmd.equals("CWD")) {
				File d = (arg.startsWith("/") ? new File(root, arg) : new File(cwd, arg)).getCanonicalFile();
				boolean ok = d.isDirectory() && d.getPath().startsWith(root.getPath());
				if (ok)
					cwd = d;
				reply = ok ? "250 Directory changed" : "550 No such directory";
			} else if (cmd.equals("PORT")) {
				String[] h = arg.split(",");
				dataHost = h[0] + "." + h[1] + "." + h[2] + "." + h[3];
				dataPort = Integer.parseInt(h[4]) * 256 + Integer.parseInt(h[5]);
				reply = "200 PORT command successful";
			} else if (cmd.equals("NLST") && dataHost != null) {
				out.print("150 Opening data connection\r\n");
				out.flush();
				try (Socket d = new Socket(dataHost, dataPort)) {
					PrintWriter dw = new PrintWriter(d.getOutputStream());
					String[] names = cwd.list();
					for (String n : names)
						dw.print(n + "\r\n");
					dw.flush();
				}
				dataHost = null;
				reply = "226 Transfer complete";
			} else {
				reply = "502 Command not implemented";
			}
			out.print(reply + "\r\n");
			out.flush();
		}
	}

	public void close() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 4) {
			System.err.println("Usage: FtpDirServer <port> <user> <password> <root dir>");
			return;
		}
		FtpDirServer f = new FtpDirServer(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]));
		System.out.println("FtpDirServer serving " + f.root + " on localhost:" + args[0]);
		f.run();
	}
}
