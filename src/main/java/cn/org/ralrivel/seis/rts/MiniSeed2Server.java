/*
 * Sends miniSEED data from every file beneath an event directory to a real-time server through a
 * LISS client. run connects for the configured station codes, walks the directory tree depth first
 * and forwards file contents through one shared buffered stream, then closes that stream and quits
 * the client. Any exception is logged and ends the run.
 */
package cn.org.ralrivel.seis.rts;

import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.client.LissException;
import cn.org.ralrivel.liss.client.LissOutputStream;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * 读取事件文件,发送给SSS
 */
public class MiniSeed2Server implements Runnable {
	static Logger logger = Logger.getLogger(MiniSeed2Server.class);

	private LissClient lissClient = null;
	private String eventDirectory;
	private BufferedOutputStream socketOutputStream = null;
	private String[] stnCodes;

	public void run() {
		try {
			connectServer(stnCodes);
			logger.info("connected SSS");
			processDirectory(new File(this.eventDirectory));
			closeServer();
			logger.info("closed SSS");
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
		}
	}

	private void connectServer(String[] stnCodes) throws Exception {
		lissClient.init();
		// Stations are added one at a time, so a LissException for one code is logged and the
		// remaining codes are still added.
		for (String ns : stnCodes) {
			try {
				lissClient.addStation(new String[] { ns });
			} catch (LissException ex) {
				logger.info(ex);
			}
		}
		lissClient.setRtServerPassiveMode(true);
		LissOutputStream lissOutputStream = null;
		lissOutputStream = lissClient.storeRealTimeStream(stnCodes);
		// The shared stream is created here; processFile writes to it and closeServer closes it,
		// so connectServer must run first.
		socketOutputStream = new BufferedOutputStream(lissOutputStream);
	}

	private void closeServer() throws Exception {
		// Closing the buffered stream flushes any pending bytes before the client quits.
		this.socketOutputStream.close();
		this.lissClient.quit();
	}

	private void processDirectory(File dir) throws Exception {
		// Files are sent in listFiles order, which Java does not guarantee to be sorted.
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				this.processDirectory(files[i]);
			} else {
				this.processFile(files[i]);
			}
		}
	}

	/**
	 * 发送文件中类型为D、Q、R的数据记录
	 * 
	 * @throws Exception
	 */
	private void processFile(File evtFile) throws Exception {
		logger.info(new StringBuilder("process ").append(evtFile.getPath())
				.toString());
		BufferedInputStream bis = null;
		byte[] buf = new byte[4096];
		int len=0;
		try {
			bis = new BufferedInputStream(new FileInputStream(evtFile.getPath()));
			while ((len = bis.read(buf)) > 0) {
				// Byte 6 is the quality indicator of a miniSEED fixed header; 68, 81 and 82 are
				// ASCII D, Q and R, and the bytes of each read are forwarded or dropped as a whole
				// on that test.
				if(buf[6]==68||buf[6]==81||buf[6]==82)
					socketOutputStream.write(buf, 0, len);
			}
		} catch (EOFException ex) {
			logger.info(new StringBuilder("EOF: ").append(evtFile.getPath())
					.toString());
		} catch (IOException ioEx) {
			// Socket write failures are IOExceptions too, so they are logged here and the walk
			// moves on to the next file.
			logger.warn(ioEx.getMessage());
			logger.warn(new StringBuilder("could not process ").append(evtFile)
					.toString());
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	public String getEventDirectory() {
		return eventDirectory;
	}

	public void setEventDirectory(String eventDirectory) {
		this.eventDirectory = eventDirectory;
	}

	public LissClient getLissClient() {
		return lissClient;
	}

	public void setLissClient(LissClient lissClient) {
		this.lissClient = lissClient;
	}

	public String[] getStnCodes() {
		return stnCodes;
	}

	public void setStnCodes(String[] stnCodes) {
		this.stnCodes = stnCodes;
	}

	public static void main(String[] args) throws IOException {
		Log4jConfig.loadForMain("MiniSeed2Server.properties");
		Resource res = new FileSystemResource("MiniSeed2Server.xml");
		XmlBeanFactory factory = new XmlBeanFactory(res);
		MiniSeed2Server miniSeed2Server = (MiniSeed2Server) factory
				.getBean("miniSeed2Server");
		miniSeed2Server.run();
	}

}
