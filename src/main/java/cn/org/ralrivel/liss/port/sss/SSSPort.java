package cn.org.ralrivel.liss.port.sss;

import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.client.LissTransferType;
import cn.org.ralrivel.liss.port.AbstractMiniSeedPort;

import java.io.DataInputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Port that reads the real-time stream of some stations from a LISS server (RTRV) and hands each
 * 512-byte record to the listeners. The five-argument constructor starts reading at once; as a
 * bean, set host, port, user, password and stationCode and call init(). A broken stream is
 * opened again on the next read.
 */
public class SSSPort extends AbstractMiniSeedPort {
	static Logger logger = Logger.getLogger(SSSPort.class);

	private String host;
	private int port = 5000;
	private String user;
	private String password;

	private LissClient lissClient = null;
	private DataInputStream in = null;

	public SSSPort() {
	}

	public SSSPort(String host, int port, String user, String password, String[] stnCodes) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		setStationCode(stnCodes);
		openPort();
	}

	public void init() {
		openPort();
	}

	public boolean connectServer() {
		try {
			lissClient = new LissClient(host, port);
			lissClient.login(user, password);
			lissClient.setType(LissTransferType.BINARY);
			in = new DataInputStream(lissClient.retrieveRealTimeStream(getStationCode()));
			logger.info("Retrieving the real-time stream from " + host + ":" + port);
			return true;
		} catch (Exception ex) {
			logger.warn("Cannot retrieve from " + host + ":" + port + ": " + ex.getMessage());
			in = null;
			return false;
		}
	}

	public boolean connectOK() {
		return in != null;
	}

	public byte[] readMiniSeedFrame() throws IOException {
		if (in == null) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
			connectServer();
			return null;
		}
		byte[] buf = new byte[512];
		try {
			in.readFully(buf);
		} catch (IOException ex) {
			in = null;
			throw ex;
		}
		return buf;
	}

	public void closePort() {
		super.closePort();
		try {
			if (lissClient != null) {
				lissClient.abortRealTimeStreamTransport();
				lissClient.quit();
			}
		} catch (Exception ex) {
			logger.warn(ex.getMessage());
		}
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
