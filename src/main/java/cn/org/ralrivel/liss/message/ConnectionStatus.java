/*
 * Decodes and encodes a list of logged-in user records carried in a Result payload. The
 * constructor copies the Result and parses it at once, so each object holds the parsed list in
 * conn, and getConnectionStatus and toString only read that list. buildConnectionStatus writes the
 * same layout that parse reads: a 4-byte count, then one fixed-size record per user.
 */
package cn.org.ralrivel.liss.message;

import cn.org.ralrivel.io.LittleEndianInputStream;
import cn.org.ralrivel.io.LittleEndianOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

public class ConnectionStatus extends Result {
	static org.apache.log4j.Logger logger = org.apache.log4j.Logger
			.getLogger(ConnectionStatus.class);
	/**
	 * Holds LoginUserInfo entries in payload order. Its initializer runs after super(res) and
	 * before parse(), so parse adds into an empty list.
	 */
	Vector conn = new Vector();

	public ConnectionStatus(Result res) throws MessageParseException {
		super(res);
		parse();
	}

	private void parse() throws MessageParseException {
		DataInput di = null;
		// Only this exact subtype is accepted; any other makes construction fail.
		if (subType != 131077) {
			throw new MessageParseException("parse Error in ConnectionStatus");
		}
		try {
			// wordOrder 0 selects little-endian reads and any other value big-endian, while the
			// builder always writes little-endian.
			if (wordOrder == 0) { // little endian
				di = new LittleEndianInputStream(new ByteArrayInputStream(
						getData()));
			} else
				di = new DataInputStream(new ByteArrayInputStream(getData()));
			// Each record takes 16+32+16+4+4+8+8+4096+8+8 = 4200 bytes, so two users need 4 + 8400
			// = 8404 bytes. A shorter payload ends in an IOException, which is rethrown as a
			// MessageParseException.
			int nUser = di.readInt();
			for (int i = 0; i < nUser; i++) {
				byte[] userb = new byte[16];
				di.readFully(userb, 0, 16);
				// Text fields come in fixed-width slots; trim removes the leading and trailing
				// whitespace and control characters around the value.
				String user = new String(userb).trim();
				byte[] ipb = new byte[32];
				di.readFully(ipb, 0, 32);
				String ipAddress = new String(ipb).trim();
				byte[] portb = new byte[16];
				di.readFully(portb, 0, 16);
				String port = new String(portb).trim();

				int permission = di.readInt();
				int priority = di.readInt();

				Date loginTime = new Date(di.readLong());
				long seconds = di.readLong();

				byte[] lastb = new byte[4096];
				di.readFully(lastb, 0, 4096);
				String lastCommand = new String(lastb).trim();
				// Any non-zero value counts as working; the builder writes only 1 or 0.
				boolean rtDataPortWorking = (di.readLong() != 0) ? true : false;
				Date rtDataPortBrokenTime = new Date(di.readLong());

				LoginUserInfo info = new LoginUserInfo(user, ipAddress, port,
						permission, priority, loginTime, seconds, lastCommand,
						rtDataPortWorking, rtDataPortBrokenTime);
				conn.add(info);
			}
		} catch (IOException ioEx) {
			throw new MessageParseException(
					"parse Error in ConnectionStatus, throw IOException");
		}
	}

	public static byte[] buildConnectionStatus(Vector conn) {
		// The capacity is only a starting size; ByteArrayOutputStream grows as needed, since each
		// record needs 4200 bytes.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(conn.size() * 4096);
		LittleEndianOutputStream los = new LittleEndianOutputStream(bos);
		try {
			int nUser = conn.size();
			los.writeInt(nUser);
			for (int i = 0; i < nUser; i++) {
				LoginUserInfo info = (LoginUserInfo) (conn.elementAt(i));
				// Slot widths and field order must match parse exactly, or every following field
				// shifts.
				los.writeBytes(info.getUser(), 16);
				los.writeBytes(info.getIPAddress(), 32);
				los.writeBytes(info.getPort(), 16);

				los.writeInt(info.getPermission());
				los.writeInt(info.getPriority());
				los.writeLong(info.getLoginTime().getTime());
				los.writeLong(info.getSeconds());
				los.writeBytes(info.getLastCommand(), 4096);
				los.writeLong(info.IsRtDataPortWorking() ? 1 : 0);
				los.writeLong(info.getRtDataPortBrokenTime().getTime());

			}
			los.close();
			bos.close();
		} catch (IOException ioEx) {
			logger.warn(ioEx.getMessage(), ioEx);
		}

		return bos.toByteArray();
	}

	public LoginUserInfo[] getConnectionStatus() {
		int count = conn.size();
		// A new array is returned, so reordering it leaves conn unchanged, but the LoginUserInfo
		// objects are shared.
		LoginUserInfo[] info = new LoginUserInfo[count];
		for (int i = 0; i < count; i++) {
			info[i] = (LoginUserInfo) (conn.elementAt(i));
		}

		return info;
	}

	public String toString() {
		StringBuffer strBuffer = new StringBuffer(4096);
		strBuffer.append(super.toString());

		for (int i = 0; i < conn.size(); i++) {
			LoginUserInfo info = (LoginUserInfo) (conn.elementAt(i));
			strBuffer.append(info.toString() + "\n");
		}
		return strBuffer.toString();
	}

};
