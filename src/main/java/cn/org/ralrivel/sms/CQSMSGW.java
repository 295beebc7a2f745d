/*
 * Sends one text to several numbers through a gateway that speaks a binary request/response
 * protocol over a single TCP socket. Every frame starts with the 13-byte MGW_Header, which
 * ByteBuffer writes and reads big-endian; its length counts the whole frame, header included. send
 * runs three exchanges in a fixed order on one connection (login, user-name lookup, then the send
 * itself) with sequence numbers 0, 1 and 2. Each reply is read as a header and then readBody, and
 * is parsed by MGW_RSP. The name returned by the second exchange is embedded in the third request.
 */
package cn.org.ralrivel.sms;

import cn.org.ralrivel.convert.CStringToJava;
import cn.org.ralrivel.security.Bytes;
import cn.org.ralrivel.security.MD5;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

public class CQSMSGW implements SendSMSByGW {
	
   static Logger logger = Logger.getLogger(CQSMSGW.class);

	/**
	 * Five arguments replace gateway, port, eid, uid and password in that order; any other count
	 * keeps the field defaults.
	 */
	public static void main(String[] args) throws Exception{
		CQSMSGW t = new CQSMSGW();
		if (args.length == 5) { // gateway port eid uid password
			t.setGateway(args[0]); t.setPort(Integer.parseInt(args[1]));
			t.setEid(args[2]); t.setUid(args[3]); t.setPassword(args[4]);
		}
		t.send(new String[]{"10000000001", "10000000001"}, "测试");
		
	}

	private String gateway = "203.0.113.10";
	private int port = 9998;
	
	private String eid = "YOUR_EID";
	private String uid = "YOUR_UID";
	private String password = "YOUR_PASSWORD";
	
	/**
	 * Returns phones.length once all three exchanges finish without an exception, whatever reply
	 * codes were printed, and 0 on any exception, including a read timeout.
	 */
	public int send(String[] phones, String msg) {
		int n=0;  //电信提供的文档中没有返回值，因此，这里就定为0，大于0则是发送成功的
		Socket socket = null;
		try {
			int seq = 0; //序列号

			socket = new Socket(gateway, port);
			// Each blocking read waits at most 60 seconds; a timeout surfaces as an exception, and
			// send then returns 0.
			socket.setSoTimeout(60000);
			MGW_CONNECT_REQ conn_req = MGW_CONNECT_REQ.build(eid, uid, password, seq);
			socket.getOutputStream().write(conn_req.toBytes());
			
			byte[] buf_h = new byte[MGW_Header.HEADER_LENGTH];
			// readFully blocks until all 13 header bytes arrive; wrapping the same stream in a new
			// DataInputStream each time loses nothing, because DataInputStream does not buffer.
			new DataInputStream(socket.getInputStream()).readFully(buf_h);

			MGW_Header header = MGW_Header.build(buf_h);

			byte[] body = readBody(socket.getInputStream(), header);  //主体
			
			MGW_RSP rsp = MGW_RSP.build(header, body);
			System.out.println(rsp.code);
			System.out.println(rsp.getStringCode());
			
			seq++;
			
			MGW_GET_NAME_REQ get_name_req = MGW_GET_NAME_REQ.build(eid, uid, seq);
			socket.getOutputStream().write(get_name_req.toBytes());
			
			buf_h = new byte[MGW_Header.HEADER_LENGTH];
			new DataInputStream(socket.getInputStream()).readFully(buf_h);

			header = MGW_Header.build(buf_h);

			body = readBody(socket.getInputStream(), header);  //主体
			
			rsp = MGW_RSP.build(header, body);
			System.out.println(rsp.code);
			CStringToJava.tailToZero(rsp.rsp, rsp.rsp.length);
			System.out.println(rsp.getStringCode());
			
			// The trimmed name becomes the parenthesised prefix written before the message in the
			// send request.
			String userName = rsp.getStringCode().trim();   //返回用户名去除空格
			
			seq++;
			
			MGW_SEND_REQ send_req = MGW_SEND_REQ.build(eid, uid, phones, userName, msg, seq);
			socket.getOutputStream().write(send_req.toBytes());
			
			buf_h = new byte[MGW_Header.HEADER_LENGTH];
			new DataInputStream(socket.getInputStream()).readFully(buf_h);

			header = MGW_Header.build(buf_h);

			body = readBody(socket.getInputStream(), header);  //主体
			
			rsp = MGW_RSP.build(header, body);
			System.out.println(rsp.code);
			System.out.println(rsp.getStringCode());
			
		} catch (Exception ex) {
			logger.warn(ex.getMessage(),ex);
			return 0;
		} finally {
		    // This runs on both the normal and the exception path; close failures are ignored so
		    // they cannot replace the return value.
		    if (socket!=null) {
		    	try {
		    		socket.getInputStream().close();
		    		socket.getOutputStream().close();
		    		socket.close();
		    	} catch (IOException e) {
		    		// ignore
		    	}
		    }
		}
		n = phones.length;
		return n;
	}

	/**
	 * Reads exactly header.length minus 13 bytes in chunks of up to 4096, looping because read may
	 * return fewer bytes than asked; the min keeps it from consuming bytes of a following frame. A
	 * length below 14 is rejected, so the body always holds at least the one code byte that
	 * MGW_RSP.build reads first.
	 */
	private static byte[] readBody(InputStream in, MGW_Header header) throws IOException {
		if (header.length < MGW_Header.HEADER_LENGTH + 1) {
			throw new IOException("invalid response length: " + header.length);
		}
		int remaining = header.length - MGW_Header.HEADER_LENGTH;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		while (remaining > 0) {
			int r = in.read(chunk, 0, Math.min(chunk.length, remaining));
			// End of stream before the body is complete throws instead of returning a short array.
			if (r < 0) {
				throw new EOFException("response body truncated");
			}
			out.write(chunk, 0, r);
			remaining -= r;
		}
		return out.toByteArray();
	}

	
	/*
	 * 定义基本电信协议
	 * */
	public static class MGW_Header {
		
		public static final int HEADER_LENGTH = 13;
		
		/**
		 * Each reply type is its request type with bit 0x8000 set, so 1 becomes 0x8001.
		 */
		public static final int TYPE_CONNECT_REQ = 1; //登陆请求
		public static final int TYPE_CONNECT_RESP = 0x8001;//登陆返回
		public static final int TYPE_GET_NAME_REQ = 3; //获取用户请求
		public static final int TYPE_GET_NAME_RESP = 0x8003;//获取用户返回
		public static final int TYPE_SEND_REQ = 7; //短信发送请求
		public static final int TYPE_SEND_RESP = 0x8007;//短信发送返回
		
		public int length; //4
		public int type; //4
		public int seq; //4
		public byte unused; //1
		
		public byte[] toBytes() {
			ByteBuffer bb = ByteBuffer.allocate(HEADER_LENGTH);
			bb.putInt(length);
			bb.putInt(type);
			bb.putInt(seq);
			bb.put(unused);
			
			return bb.array();
		}
		
		public static MGW_Header build(int length, int type, int seq) {
			MGW_Header header = new MGW_Header();
			
			header.length = length;
			header.type = type;
			header.seq = seq;
			header.unused = 0;
			
			return header;
		}
		
		/**
		 * buf must hold at least 13 bytes; the fields are read in the same order toBytes writes
		 * them.
		 */
		public static MGW_Header build(byte[] buf) {
			MGW_Header header = new MGW_Header();
			
			ByteBuffer bb = ByteBuffer.wrap(buf);
			header.length = bb.getInt();
			header.type = bb.getInt();
			header.seq = bb.getInt();
			header.unused = bb.get();
			
			return header;
		}
	}
	
	//登陆请求定义
	public static class MGW_CONNECT_REQ {
		public MGW_Header header;
		public byte[] user = new byte[32]; 
		public byte[] pwd_md5 = new byte[32];
		public int version = 9;
		
		public byte[] toBytes() {
			// The buffer is sized from header.length, so that value must equal the bytes put
			// below, or put overflows or the frame ends in zeros.
			ByteBuffer bb = ByteBuffer.allocate(header.length);
			
			bb.put(header.toBytes());
			bb.put(user);
			bb.put(pwd_md5);
			bb.putInt(version);
			
			return bb.array();
		}
		
		public static MGW_CONNECT_REQ build(String eid, String uid, String pwd, int seq) {
			MGW_CONNECT_REQ req = new MGW_CONNECT_REQ();
			
			// 45+32+4 = 81, which is 13 header + 32 user + 32 password field + 4 version.
			req.header = MGW_Header.build(45+32+4, 
					MGW_Header.TYPE_CONNECT_REQ, seq);
			
			String user = eid+uid;
			// Copies user.length() bytes into the 32-byte zero-padded field, so eid+uid must fit
			// in 32 bytes.
			System.arraycopy(user.getBytes(), 0, req.user, 0, user.length());
			
			MD5 md5 = new MD5();
			// The string form from Bytes.toLowString is sent, not the raw digest, and it must fit
			// the 32-byte field.
			String r = Bytes.toLowString(md5.digest(pwd.getBytes()));
			System.arraycopy(r.getBytes(), 0, req.pwd_md5, 0, r.length());
			
			return req;
		}
	}
	//返回数据
	public static class MGW_CONNECT_RSP {
		public MGW_Header header;
		public byte code;
		public byte[] rsp;
		
		public static MGW_CONNECT_RSP build(MGW_Header header, byte[] body) {
			MGW_CONNECT_RSP conn_resp = new MGW_CONNECT_RSP();
			conn_resp.header = header;
			ByteBuffer bb = ByteBuffer.wrap(body);
			
			conn_resp.code = bb.get();
			// The code byte is read first, and the rest of the frame after the header,
			// header.length - 14 bytes, becomes rsp; MGW_GET_NAME_RSP and MGW_RSP parse the same
			// layout.
			conn_resp.rsp = new byte[header.length-MGW_Header.HEADER_LENGTH-1];
			bb.get(conn_resp.rsp);
			return conn_resp;
		}
	}

	//获取用户名称请求
	public static class MGW_GET_NAME_REQ {
		public MGW_Header header;
		public byte[] user = new byte[32];
		
		public byte[] toBytes() {
			ByteBuffer bb = ByteBuffer.allocate(header.length);
			bb.put(header.toBytes());
			bb.put(user);
			return bb.array();
		}
		
		public static MGW_GET_NAME_REQ build(String eid, String uid, int seq) {
			MGW_GET_NAME_REQ req = new MGW_GET_NAME_REQ();
			
			req.header = MGW_Header.build(MGW_Header.HEADER_LENGTH+32, 
					MGW_Header.TYPE_GET_NAME_REQ, seq);
			
			String user = eid+uid;
			System.arraycopy(user.getBytes(), 0, req.user, 0, user.length());
			
			return req;
		}
	}
	
	//获取用户名称返回
	public static class MGW_GET_NAME_RSP {
		public MGW_Header header;
		public byte code;
		public byte[] rsp;
		
		public static MGW_GET_NAME_RSP build(MGW_Header header, byte[] body) {
			MGW_GET_NAME_RSP rsp = new MGW_GET_NAME_RSP();
			rsp.header = header;
			ByteBuffer bb = ByteBuffer.wrap(body);
			rsp.code = bb.get();
			rsp.rsp = new byte[header.length-MGW_Header.HEADER_LENGTH-1];
			bb.get(rsp.rsp);
			return rsp;
		}
		
		public String getName() {
			String n = null;
			
			try {
				// Returns null, after printing the stack trace, if GB2312 is unsupported;
				// getStringCode behaves the same way.
				n = new String(rsp, "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			return n;
		}
	}
	
	//信息请求
	public static class MGW_SEND_REQ {
		public MGW_Header header;
		public byte[] user = new byte[32]; //eid+uid
		public byte[] unknown1 = new byte[68]; //token -- fill with zero
		public byte[] unknown2 = new byte[18]; //need be 1			
		public String[] phones;
		public byte[] userName; //GB2312 code
		public byte[] msg; //GB2312 code
		
		public byte[] toBytes() {
			ByteBuffer bb = ByteBuffer.allocate(header.length);
			bb.put(header.toBytes());
			bb.put(user);
			bb.put(unknown1);
			// These three bytes are set on every toBytes call; the other 15 stay zero.
			unknown2[0] = 1; //ACK is value 1 
			unknown2[1] = 1; //flash is value 1
			unknown2[2] = 1; //unknown to value 1
			bb.put(unknown2);
			
			// The phone count goes out as a 4-byte int, then each number in its own 15-byte
			// zero-padded field, so a number longer than 15 characters makes the copy throw.
			bb.putInt(phones.length);
			for(int i=0; i<phones.length; i++) { //encode phone numbers
				byte[] buf = new byte[15];
				System.arraycopy(
						phones[i].getBytes(), 0, buf, 0, phones[i].length());
				bb.put(buf);
			}
			
			bb.put((byte) '(');
			bb.put(userName); //encode user name
			bb.put((byte) ')');
			bb.put(msg); //encode message
			
			return bb.array();
		}
		
		public static MGW_SEND_REQ build(String eid, String uid, String[] phones, 
				String userName, String msg, int seq) {
			MGW_SEND_REQ req = new MGW_SEND_REQ();
			
			String user = eid+uid;
			System.arraycopy(user.getBytes(), 0, req.user, 0, user.length());
			req.phones = phones;
			try {
				req.userName = userName.getBytes("GB2312");
				req.msg = msg.getBytes("GB2312");
			} catch (UnsupportedEncodingException e) {
			}
			
			// 103+32 is the fixed part: 13 header + 32 user + 68 + 18 + 4-byte phone count = 135.
			// Two numbers with a 4-byte name and a 4-byte message give 137 + 30 + 8 = 175.
			int len = 103+32 + 2  //头长+user长 + 括号长度
					+ phones.length*15
					+ req.userName.length 
					+ req.msg.length;
			
			req.header = MGW_Header.build(len, 
					MGW_Header.TYPE_SEND_REQ, seq);
			
			return req;
		}
	}
	
	//返回信息
	
	public static class MGW_RSP {
		public MGW_Header header;
		public byte code;
		public byte[] rsp;
		
		public static MGW_RSP build(MGW_Header header, byte[] body) {
			MGW_RSP rsp = new MGW_RSP();
			rsp.header = header;
			ByteBuffer bb = ByteBuffer.wrap(body);
			
			rsp.code = bb.get();
			rsp.rsp = new byte[header.length-MGW_Header.HEADER_LENGTH-1];
			bb.get(rsp.rsp);
			return rsp;
		}
		
		public String getStringCode() {
			String n = null;
			
			try {
				n = new String(rsp, "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			return n;
		}
	}	
	
	public String getEid() {
		return eid;
	}
	public void setEid(String eid) {
		this.eid = eid;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getGateway() {
		return gateway;
	}
	public void setGateway(String server) {
		this.gateway = server;
	}

	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
}
