package cn.org.ralrivel.liss.client;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The data connection of a STRT transfer: records written here are stored by the server.
 * close() ends the transfer and reads the server's final reply.
 */
public class LissOutputStream extends OutputStream {
	private final LissClient client;
	private final Socket socket;
	private final OutputStream out;

	/**
	 * Only LissClient in this package creates it. Writes go straight to the socket's stream with
	 * no buffering added here.
	 */
	LissOutputStream(LissClient client, Socket socket) throws IOException {
		this.client = client;
		this.socket = socket;
		this.out = socket.getOutputStream();
	}

	public void write(int b) throws IOException {
		out.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void close() throws IOException {
		// A second close returns at once, so the server's final reply is read only once.
		if (socket.isClosed())
			return;
		out.flush();
		// Flushes and closes the data socket before endTransfer reads the final reply. A negative
		// reply comes out as an IOException that carries the reply line.
		socket.close();
		try {
			client.endTransfer();
		} catch (LissException ex) {
			throw new IOException(ex.getMessage());
		}
	}
}
