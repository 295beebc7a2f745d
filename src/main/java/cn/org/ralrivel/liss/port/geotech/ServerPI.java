/*
 * Handles the control connection of one Smart24 client on its own thread. It reads a connection
 * request frame, opens a passive data port through a new ServerDTP, and answers with a response
 * frame carrying this host's IPv4 address and that port. It then closes the control socket and
 * runs the data transfer on the same thread. Any other first frame just closes the connection. A
 * socket must be supplied through the constructor or setClientSocket before run starts.
 */
package cn.org.ralrivel.liss.port.geotech;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Date;

import org.apache.log4j.Logger;

public class ServerPI implements Runnable{
    static Logger logger = Logger.getLogger(ServerPI.class);
    private Socket clientSocket;
    private DataInputStream reader;
    private DataOutputStream writer;
    private ServerDTP serverDTP;
    private ToServerInf toServerInf;

    /**
     * The four address fields are filled from the socket on the first run, unless they were
     * already set.
     */
    private String remoteHostAddress = null;
    private int remotePort = -1;
    private String localHostAddress = null;
    private int localPort = -1;
    /**
     * Given in seconds; run multiplies it by 1000, so the default read timeout is 120000 ms.
     */
    private int timeout = 120;

    private Smart24IO smart24IO;

    /**
     * @param clientSocket
     */
    public ServerPI(Socket clientSocket) throws IOException {
        setClientSocket(clientSocket);
    }

    /**
     * Both streams are opened as soon as the socket is set.
     */
    public void setClientSocket(Socket clientSocket) throws IOException {
        this.clientSocket = clientSocket;
        reader = new DataInputStream(clientSocket.getInputStream());
        writer = new DataOutputStream(clientSocket.getOutputStream());
    }

    public ServerPI() {
        super();
    }

    public void setServerDTP(ServerDTP serverDTP) {
        this.serverDTP = serverDTP;
    }
    
    public void setToServerInf(ToServerInf toServerInf) {
        this.toServerInf = toServerInf;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setSmart24IO(Smart24IO smart24IO) {
        this.smart24IO = smart24IO;
    }

    /**
     * Public, so a subclass can supply a different data-port handler.
     */
    public ServerDTP createServerDTP() {
        logger.warn("Create ServerDTP");
        return new ServerDTP();
    }

    public void run() {
        logger.info("SmartServer has be connected.");
        try {
            // A silent client makes a read fail after the timeout; the generic catch then logs it
            // and the finally block closes the socket.
            clientSocket.setSoTimeout(timeout * 1000);
            clientSocket.setKeepAlive(true);

            //get host and port info.
            if (localHostAddress == null)
                localHostAddress = clientSocket.getLocalAddress().getHostAddress();
            if (localPort == -1)
                localPort = clientSocket.getLocalPort();
            if (remoteHostAddress == null)
                remoteHostAddress = clientSocket.getInetAddress().getHostAddress();
            if (remotePort == -1)
                remotePort = clientSocket.getPort();

            //start the communication: get CD request frame -> start Data Transfer Port(DTP) -> return connect feedback -> start DTP
            if (smart24IO == null) smart24IO = new Smart24IO();
            // Only the first frame on the control connection is examined.
            Smart24IO.CDFrame cdFrame = smart24IO.readCDFrame(reader);
            logger.debug("Received CD Frame: \r\n" + cdFrame);
            cdFrame.getCDFrameBody();

            //check the type inFrameHeader identifier
            if (cdFrame.getCDFrameHeader().type == Smart24IO.FRAME_TYPE_CONNECTION_REQUEST) {
                //DTP
                serverDTP = createServerDTP();
                serverDTP.setServerPI(this);
                serverDTP.setToServerInf(toServerInf);
                // The listener has to exist before the response is sent, so the client can connect
                // as soon as it reads the port.
                int dataPort = serverDTP.enterPassiveMode();

                //return connected
                cdFrame.getCDFrameHeader().type = Smart24IO.FRAME_TYPE_CONNECTION_RESPONSE;
                byte[] tmp = cdFrame.getCDFrameHeader().destination;//互换
                cdFrame.getCDFrameHeader().destination = cdFrame.getCDFrameHeader().creator;
                cdFrame.getCDFrameHeader().creator = tmp;

                Smart24IO.CDFrameConnection body = (Smart24IO.CDFrameConnection) cdFrame.getCDFrameBody();
                body.frameType = Smart24IO.FRAME_TYPE_CONNECTION_RESPONSE;
                byte[] ip = clientSocket.getLocalAddress().getAddress();
                // Packs the four address bytes big-endian into one int, with the first octet in
                // the top byte.
                body.ipAddress = ((ip[0] & 0xff) << 24)
                    + ((ip[1] & 0xff) << 16)
                    + ((ip[2] & 0xff) << 8)
                    + ((ip[3] & 0xff) << 0);
                // Only the low 16 bits are kept; for example, port 50000 is stored as -15536,
                // which has the same bit pattern.
                body.port  =(short)dataPort;// the passive data port the client should connect to
                //set a dummy station name
                body.stationName = new String("SmartSta").getBytes();  
                smart24IO.writeCDFrame(writer, cdFrame);
                logger.debug("Sent CD connection response Frame: \r\n" + cdFrame);

                //close pi
                logger.info("Control socket closing, data socket starting");
                // The control connection is closed before dtp blocks waiting for the client to
                // connect on the data port.
                try {
                	reader.close();
                	writer.close();
                	clientSocket.close();
                }catch(Exception e) {
                	logger.error(e.getMessage(), e);
                }

                //dtp
                serverDTP.dtp();
            }else {
                //not a connection frame
                logger.warn("Got wrong frame type, force close socket");
                logger.info("Control socket closing, data socket starting");
                try {
                    reader.close();
                    writer.close();
                    clientSocket.close();
                }catch(Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }catch (SocketException sEx) {
            logger.error(sEx.getMessage(), sEx);
        }catch (Exception e) {
            logger.warn(e.getMessage(), e);
        } finally {
            // Closing the socket also closes its streams; closing an already closed socket has no effect.
            try {
                if (clientSocket != null) clientSocket.close();
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * ServerDTP.enterPassiveMode reads this value; it stays null until run has filled it in,
     * unless it was set earlier.
     */
    String getLocalHostAddress() {
        return localHostAddress;
    }

    int getLocalHostPort() {
        return localPort;
    }

    String getRemoteHostAddress() {
        return remoteHostAddress;
    }

    int getRemoteHostPort() {
        return remotePort;
    }

    /**
     * Prefixes log lines with the current time and the remote address and port.
     */
    String getLoggerHeader() {
        return new StringBuffer()
                .append(new Date())
                .append(":\tClientPI-")
                .append(getRemoteHostAddress())
                .append(":")
                .append(getRemoteHostPort())
                .append("\t")
                .toString();
    }

    String getPILoggerHeader() {
        return new StringBuffer()
                .append(getRemoteHostAddress())
                .append(":")
                .append(getRemoteHostPort())
                .append("\t")
                .toString();
    }

    String getDetailHeader() {
        return new StringBuffer()
                .append(getLocalHostAddress())
                .append(":")
                .append(getLocalHostPort())
                .append("/")
                .append(getRemoteHostAddress())
                .append(":")
                .append(getRemoteHostPort())
                .toString();
    }
}
