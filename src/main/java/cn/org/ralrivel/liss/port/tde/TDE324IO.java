/*
 * Speaks the TDE-324CI socket protocol over streams that the caller passes in; the class keeps no
 * connection of its own. login sends a fixed greeting and expects a reply starting with "DATA
 * RECEIVE". It then sends the password and expects "CONNECT OK!". Any other reply is thrown as a
 * TDE324IOException carrying the reply text. After login, getSteim2packet reads one Steim2 header
 * for a given packet counter, then its data block, and decodes the samples into the caller's
 * array. obtainSeismicData repeats that cycle and advances the counter from each header.
 */
package cn.org.ralrivel.liss.port.tde;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class TDE324IO {
	static Logger logger = Logger.getLogger(TDE324IO.class);

	public static class TDE324IOException extends Exception {
		private static final long serialVersionUID = -2071476028888834216L;

		public TDE324IOException() {
			super();
		}

		public TDE324IOException(String s) {
			super(s);
		}
	}

	/**
	 * The trailing NUL character is part of the bytes that are sent.
	 */
	private final String WELCOME = "Connect To TDE-324CI\0";

	public void login(String password, DataInputStream input,
			OutputStream output) throws IOException, TDE324IOException {
		output.write(WELCOME.getBytes());
		if (logger.isDebugEnabled())
			logger.debug("Send To TDE-324CI" + WELCOME);

		// Each reply comes from a single read of up to 2048 bytes, so the prefix check sees only
		// what arrived in that one read.
		String revStr = readACK(input);
		if (revStr.startsWith("DATA RECEIVE")) {
			logger.info("Received:" + revStr);
		} else {
			throw new TDE324IOException(revStr);
		}
		output.write(password.getBytes());
		if (logger.isDebugEnabled())
			logger.debug("Send PassWord To TDE-324CI" + password);
		revStr = readACK(input);
		if (revStr.startsWith("CONNECT OK!"))
			logger.info("login in TDE324CI");
		else
			throw new TDE324IOException(revStr);
	}

	private static String readACK(DataInputStream input) throws IOException {
		byte[] buf = new byte[2048];
		int nbyte = input.read(buf);
		// End of stream becomes an EOFException, so callers never receive a null reply.
		if (nbyte == -1) {
			logger.warn("Reach EOF while reading data from TDE-324CI");
			throw new EOFException("Reach EOF while reading data from TDE-324CI");
		}
		String recStr = new String(buf, 0, nbyte);
		if (logger.isDebugEnabled())
			logger.debug("Receive" + recStr + "from TDE-324CI");
		return recStr;
	}

	public TDEStreamData.STHEAD getSteim2packet(int dataCt, int[] samples,
			DataInputStream dis, OutputStream dos) throws IOException,
			TDE324IOException {
		int numSamples = 0;
		int k = 0;
		TDEStreamData.STHEAD header = new TDEStreamData.STHEAD();
		TDEStreamData tdeStream = new TDEStreamData();
		// The header has to be read from the stream before the data block that follows it.
		header = tdeStream.getSteim2header(dis, dos, dataCt);
		if (logger.isDebugEnabled())
			header.decodeSteim2Header();
		int[] steim2Data = tdeStream.getSteim2Data(dis);
		try {
			// samples must hold at least as many ints as the packet decodes to; a Steim decoding
			// error is rethrown with the same message.
			numSamples = tdeStream.decodeSteim2Data(steim2Data, samples);
		} catch (TDEStreamData.SteimException ex) {
			throw new TDE324IOException(ex.getMessage());
		}
		// With debug logging on, the decoded samples are printed to standard output, ten per line.
		if (logger.isDebugEnabled()) {
			logger.debug("decode seismic samples number:" + numSamples);
			System.out.println();
			k = 0;
			for (int i = 0; i < numSamples; i++) {
				System.out.print(samples[i] + " ");
				k++;
				if (k == 10) {
					System.out.println();
					k = 0;
				}
			}
		}
		// A count mismatch is only logged, and the header is still returned.
		if (numSamples != header.getSamplesNum())
			logger.warn("header.getSamplesNum !=  tdeStream.decodeSteim2Data numSamples");
		return header;
	}
	public int obtainSeismicData(int[] seismicData, DataInputStream dis,
			OutputStream dos) throws IOException, TDE324IOException {
		int numSamples = 0;
		int k = 0;
		int dataCt = 0;

		int n =  Integer.MAX_VALUE;
		// The loop ends only after Integer.MAX_VALUE packets or when a read throws.
		while (n-- >0) {
			TDEStreamData.STHEAD header = new TDEStreamData.STHEAD();
			TDEStreamData tdeStream = new TDEStreamData();
			header = tdeStream.getSteim2header(dis, dos, dataCt);
			int[] steim2Data = tdeStream.getSteim2Data(dis);
			try {
				numSamples = tdeStream.decodeSteim2Data(steim2Data, seismicData);
			} catch (Exception e) {
			}
			if (logger.isDebugEnabled()) {
				header.decodeSteim2Header();
				logger.debug("decode seismic samples number:" + numSamples);
				System.out.println();
				k = 0;
				for (int i = 0; i < numSamples; i++) {
					System.out.print(seismicData[i] + " ");
					k++;
					if (k == 10) {
						System.out.println();
						k = 0;
					}
				}
			}
			// The next request uses this header's counter plus one; for example, a header counter
			// of 41 leads to a request for 42.
			dataCt = (int)header.dataCt.get() + 1 &0xFFFFFFFF;
		}
		// This is the sample count of the last packet decoded.
		return	numSamples ;
	}
	 
	 

	public static void main(String[] args) throws IOException {
		String host = args.length > 0 ? args[0] : "192.168.168.148";
		int port = 9742;
		TDE324IO tde324io = new TDE324IO();
		PropertyConfigurator.configureAndWatch("log4j.properties");
		Socket socket = new Socket(host, port);
		logger.info("Connected" + host + ":" + port);
		// A read blocked for 180 seconds throws SocketTimeoutException instead of hanging forever.
		socket.setSoTimeout(180000);

		DataInputStream dis = new DataInputStream(socket.getInputStream());
		OutputStream dos = socket.getOutputStream();
		// 1000 ints is the sample capacity for each decoded packet.
		int[] seismicData = new int[1000];

		try {
			tde324io.login("123456", dis, dos);
		} catch (TDE324IOException ex) {
			ex.printStackTrace();
			System.exit(-1);
		}
		try {
			tde324io.obtainSeismicData(seismicData, dis, dos);
		} catch (TDE324IOException ex) {
			ex.printStackTrace();
			System.exit(-1);
		}
	 

		dis.close();
		dos.close();
		socket.close();
	}
}
