package cn.org.ralrivel.liss.port.tde;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * Socket client for the TDE-324CI.
 * 
 */
public class TDEClient {
	static Logger logger = Logger.getLogger(cn.org.ralrivel.liss.port.edas.Edas24Client.class);
	/**
	 * Holds the TDE324IO, socket and streams of one session. All stay null until connect and again
	 * after close.
	 */
	private TDE324IO tde324IO;

	private String host = "192.168.168.148";

	private int port = 9742;

	private String password = "123456";

	private Socket dataSocket = null;
	private DataInputStream dis = null;
	private OutputStream dos = null;
	private int timeout = 50000;
	private int sendBufferSize = -1;
	/**
	 * The counter survives close and connect, so a new session resumes from the last packet unless
	 * setDataCt resets it.
	 */
	private int dataCt = 0;

	/**
	 * Login runs right after the socket opens. A login failure leaves the socket open, so callers
	 * should call close.
	 */
	public void connect() throws IOException, TDE324IO.TDE324IOException {
		tde324IO = new TDE324IO();
		 
		dataSocket = new Socket(host, port);
		// The read timeout, 50 s by default, turns a silent device into an InterruptedIOException.
		dataSocket.setSoTimeout(timeout);
		// -1 means keep the OS default send buffer.
		if (sendBufferSize != -1)
			dataSocket.setSendBufferSize(sendBufferSize);
		dis = new DataInputStream(dataSocket.getInputStream());
		dos = dataSocket.getOutputStream();

		tde324IO.login(password, dis, dos);
	}

	/**
	 * Safe to call repeatedly, because each resource is nulled after it is closed.
	 */
	public void close() throws IOException {
		if (dos != null) {
			dos.close();
			dos = null;
		}
		if (dis != null) {
			dis.close();
			dis = null;
		}
		if (dataSocket != null) {
			dataSocket.close();
			dataSocket = null;
		}
		tde324IO = null;
	}

	/**
	 * Only valid after connect. The counter advances by the counter in the received header, not by
	 * a local count, so it follows the device.
	 */
	public TDEStreamData.STHEAD getSteim2packet(int[] samples) throws IOException, TDE324IO.TDE324IOException {

		TDEStreamData.STHEAD header = tde324IO.getSteim2packet(dataCt, samples, dis, dos);
		dataCt = (int) (header.dataCt.get() + 1 & 0xFFFFFFFF);
		return header;
	}

	/**
	 * @return Returns the host.
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @return Returns the password.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @return Returns the port.
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @return Returns the tde324IO.
	 */
	public TDE324IO getTde324IO() {
		return tde324IO;
	}

 
	/**
	 * @param host
	 *            The host to set.
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * @param password
	 *            The password to set.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @param port
	 *            The port to set.
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * @param tde324IO
	 *            The tde324IO to set.
	 */
	public void setTde324IO(TDE324IO tde324IO) {
		this.tde324IO = tde324IO;
	}

	public static void main(String[] args) {

	}

	/**
	 * @return Returns the sendBufferSize.
	 */
	public int getSendBufferSize() {
		return sendBufferSize;
	}

	/**
	 * @param sendBufferSize
	 *            The sendBufferSize to set.
	 */
	public void setSendBufferSize(int sendBufferSize) {
		this.sendBufferSize = sendBufferSize;
	}

	/**
	 * @return Returns the timeout.
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * @param timeout
	 *            The timeout to set.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	

	/**
	 * @return Returns the dataCt.
	 */
	public long getDataCt() {
		return dataCt;
	}

	/**
	 * @param dataCt The dataCt to set.
	 */
	public void setDataCt(int dataCt) {
		this.dataCt = dataCt;
	}
}
