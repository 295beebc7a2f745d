/*
 * Opens a named serial port through the gnu.io (RXTX) API and applies the SerialParameters line
 * settings to it. It then wraps the port input in one of several instrument-specific frame
 * decoders, chosen by the data type, and builds a MiniSeedStreamEncoder on top of that decoder.
 * Callers must set the data type and channel descriptions before openConnection, because that is
 * the only place either is read. After a successful open, readDataFrame pulls decoded frames from
 * the decoder and readMiniSeedFrame pulls encoded records from the encoder. close releases the
 * port, the streams and the ownership listener, and two command-line entry points read frames in
 * an endless loop for testing.
 */
package cn.org.ralrivel.liss.port;

import cn.org.ralrivel.liss.port.altus.AltusInputStream;
import cn.org.ralrivel.liss.port.edas.DataFrameInputStream;
import cn.org.ralrivel.liss.port.geotech.GeoTechInputStream;
import cn.org.ralrivel.liss.port.guralp.GuralpInputStream;
import cn.org.ralrivel.liss.port.mr2002.MR2002InputStream;
import cn.org.ralrivel.liss.port.tde.TdeInputStream;
import cn.org.ralrivel.liss.port.tyt.TytInputStream;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.util.TooManyListenersException;

import gnu.io.CommPortIdentifier;
import gnu.io.CommPortOwnershipListener;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import org.apache.log4j.Logger;

/**
 * Implements DataFrameInput itself by passing readDataFrame on to the decoder built in
 * openConnection.
 */
public class SerialConnection implements CommPortOwnershipListener,
                                         DataFrameInput
{
	static Logger logger =
		Logger.getLogger(SerialConnection.class);
	/**
	 * Data type codes for setDataType. openConnection maps each code to a decoder class, for
	 * example DATA_TYPE_TDE (5) to TdeInputStream, and main maps names such as "GCF" to these
	 * codes.
	 */
	public static final int DATA_TYPE_EDAS = 0;
	public static final int DATA_TYPE_ALTUS = 1;
	public static final int DATA_TYPE_DR24 = 2;
	public static final int DATA_TYPE_EDAS_REQ = 3;
    public static final int DATA_TYPE_TYT = 4;
    public static final int DATA_TYPE_TDE = 5;
    public static final int DATA_TYPE_GCF = 6;
    public static final int DATA_TYPE_MR2002 = 7;
	
    private SerialParameters parameters;
    private OutputStream os;
    /**
     * Decoder over the port input. It stays null until openConnection assigns it, so readDataFrame
     * must not be called before opening.
     */
    private DataFrameInput dFrameIn;
    /**
     * Created in openConnection on top of dFrameIn. setMaxCompressSamples and readMiniSeedFrame
     * use it, so they need a successful open first.
     */
    private MiniSeedStreamEncoder msis;
    private CommPortIdentifier portId;
    private SerialPort sPort;
    /**
     * Set true only at the end of an openConnection that fully succeeds; close does nothing while
     * it is false.
     */
    private boolean open;
    private int receiveThreshold = -1;
    /**
     * Milliseconds passed to enableReceiveTimeout when the port is opened, so reads on the port
     * input stop waiting after about 10 ms without data.
     */
    private int receiveTimeout = 10;
    private int receiveFramingByte = 0;  // disable thresholds
    private int inputBufferSize = 1024;
    private int outputBufferSize = 0;
    //通道描述，传给各数据输入流。
    private String[] chanDis;
    //EDAS_REQ 连接时从数据流取得的原始 STATION_ID
    private int original_site_id = -1;
	/**
	 * Defaults to EDAS, so a connection whose type is never set uses DataFrameInputStream.
	 */
	private int data_type = DATA_TYPE_EDAS; 

    /**
     * Creates a serial connection specified by the parameters argument.
     * The station order and channel order arguments are not used.
     * @param parameters The SerialParameters for this connection.
     */
    public SerialConnection(SerialParameters parameters, int stnOrder, int[] chanOrder)
    {
        // The port is not touched here; nothing is opened until openConnection.
        this.parameters = parameters;
        open = false;
    }

    /**
     * Meaningful only for DATA_TYPE_EDAS_REQ after at least one successful readDataFrame;
     * otherwise it returns -1.
     */
    public int get_original_site_id(){
    	return original_site_id;
    }
    /**
     * Has no effect on a connection that is already open, because the decoder is chosen only
     * inside openConnection.
     */
    public void setDataType(int type){
      data_type = type;
    }

    public OutputStream getOutputStream(){
    	return this.os;
    }
    /**
     * Gets access to SerialParameters.
     * @return The SerialParameters for this connection.
     */
    public SerialParameters getSerialParameters()
    {
        return parameters;
    }

    /**
     * Creates a serial connection specified by the parameters argument.
     * @param parameters The SerialParameters for this connection.
     */
    public SerialConnection(SerialParameters parameters)
    {
        this.parameters = parameters;
        open = false;
    }
    public String[] getChannelDiscription(){
    	return chanDis;
    }
    /**
     * The array is handed to the decoder constructor in openConnection, so it must be set before
     * opening. An entry looks like "GD/LDB/00/BHZ:BHE:BHN".
     */
    public void setChannelDiscription(String[] channelDiscription){
    	chanDis=channelDiscription;
    }
    public void setMaxCompressSamples(int maxSamples){
    	// Throws NullPointerException unless openConnection has already created the encoder.
    	msis.setMaxSamplesInMiniSeed(maxSamples);
    }
    /**
     * Used to perform open operations for commmunications port
     * referred to by portName. Also initialises the I/O streams.
     * Throws exception in case of error.
     */
    public void openConnection()
        throws SerialConnectionException
    {
    	logger.info("Opening Serial port");
        // Obtain a CommPortIdentifier object for the port you want to open
        try {
            // Fails with NoSuchPortException when no port of that name exists; the exception is
            // rethrown as SerialConnectionException with the same message.
            portId =
                CommPortIdentifier.getPortIdentifier(parameters.getPortName());
        }
        catch (NoSuchPortException e) {
        	logger.warn(e.getMessage());
            throw new SerialConnectionException(e.getMessage());
        }

        // Get the port's ownership
        try {
            // Claims the port under the owner name "RTS", waiting up to 30000 ms for another owner
            // to release it before PortInUseException is thrown.
            sPort = (SerialPort) portId.open("RTS", 30000);
        }
        catch (PortInUseException e) {
        	logger.warn(e.getMessage());
            throw new SerialConnectionException(e.getMessage());
        }

        // Set the parameters of the connection. If they won't set, close the
        // port before throwing an exception.
        try {
            // Line settings are applied before any stream is opened. On failure the port is closed
            // here so it is not left owned.
            setConnectionParameters();
        }
        catch (SerialConnectionException e) {
            logger.warn(e.getMessage());
            sPort.close();
            throw e;
        }

        // Open the input and output streams for the connection. If they won't
        // open, close the port before throwing an exception.
        try {
            // Every decoder reads from the port input. The DR24, GCF and MR2002 decoders and the
            // EDAS_REQ variant also receive the port output stream, and os is kept for
            // getOutputStream.
            os = sPort.getOutputStream();
            if(data_type==DATA_TYPE_EDAS)
               dFrameIn = new DataFrameInputStream(sPort.getInputStream(),parameters.getPortName(),chanDis);
            else if(data_type==DATA_TYPE_EDAS_REQ){
               // EDAS_REQ uses the same EDAS decoder class, but the decoder is given the output
               // stream through setRequest before it is stored as dFrameIn.
               DataFrameInputStream dFrameIn_1=new DataFrameInputStream(sPort.getInputStream(),parameters.getPortName(),chanDis);
               dFrameIn_1.setRequest(sPort.getOutputStream());
               dFrameIn=dFrameIn_1;
            }
            else if (data_type==DATA_TYPE_ALTUS)
                dFrameIn = new AltusInputStream(sPort.getInputStream(),parameters.getPortName(),chanDis);
            else if (data_type==DATA_TYPE_DR24)
                dFrameIn = new GeoTechInputStream(sPort.getInputStream(),sPort.getOutputStream(),parameters.getPortName(),chanDis);            
            else if(data_type==DATA_TYPE_TYT)
                dFrameIn = new TytInputStream(sPort.getInputStream(),parameters.getPortName(),chanDis); 
            else if(data_type==DATA_TYPE_TDE)
                dFrameIn = new TdeInputStream(sPort.getInputStream(),parameters.getPortName(),chanDis); 
            else if(data_type==DATA_TYPE_GCF)
                dFrameIn = new GuralpInputStream(sPort.getInputStream(),sPort.getOutputStream(),parameters.getPortName(),chanDis); 
            else if(data_type==DATA_TYPE_MR2002)
                dFrameIn = new MR2002InputStream(sPort.getInputStream(),sPort.getOutputStream(),parameters.getPortName(),chanDis); 
            // Built after the type chain so that the encoder wraps whichever decoder was chosen.
            msis=new MiniSeedStreamEncoder(dFrameIn);
        }

        catch (IOException e) {
            sPort.close();
            logger.warn(e.getMessage());
            throw new SerialConnectionException("Error " +
                    "opening I/O streams");
        }

        // If the driver rejects the receive timeout, the exception is swallowed and the port still
        // counts as open.
        try {
            sPort.enableReceiveTimeout(receiveTimeout);
            sPort.setInputBufferSize(inputBufferSize);
        } catch(UnsupportedCommOperationException e){
        }
        // Registered only after every earlier step has succeeded; close removes it again.
        portId.addPortOwnershipListener(this);
        open = true;
        logger.info("Opened Serial port");
    }


    /**
     * Sets the parameters of the connection. If any of the paramters were
     * not set sucesfully, then the parameters are set back to their
     * orriginal values. If this fails, then tough luck.
     */
    public void setConnectionParameters()
        throws SerialConnectionException
    {
        // Save state of parameters before trying a set.
        int oldBaudRate = sPort.getBaudRate();
        int oldDatabits = sPort.getDataBits();
        int oldStopbits = sPort.getStopBits();
        int oldParity   = sPort.getParity();
        int oldFlowControl = sPort.getFlowControlMode();

        // Set connection parameters, if set fails return parameters to
        // those before set was attempted for sPort
        try {
            // All four line settings are applied in one call. If the driver rejects them, the
            // values read from the port beforehand are written back into the SerialParameters
            // object. For example, a rejected 57600 baud on a port running at 9600 leaves
            // parameters.getBaudRate() returning 9600.
            sPort.setSerialPortParams(parameters.getBaudRate(),
                    parameters.getDatabits(),
                    parameters.getStopbits(),
                    parameters.getParity());
        }
        catch (UnsupportedCommOperationException e) {
        	parameters.setBaudRate(oldBaudRate);
            parameters.setDatabits(oldDatabits);
            parameters.setStopbits(oldStopbits);
            parameters.setParity(oldParity);
            throw new SerialConnectionException("Unsupported parameter");
        }

        // Set flow control.
        try {
            // Input and output flow-control flags are OR-ed into a single mode. A rejection throws
            // without restoring anything.
            sPort.setFlowControlMode
                (parameters.getFlowControlIn() |
                 parameters.getFlowControlOut());
        }
        catch (UnsupportedCommOperationException e) {
            throw new SerialConnectionException("Unsupported flow control");
        }
    }

    /**
     * Close down the serial connection.
     */
    public void close()
    {
        // Calls made before opening, and repeated calls, return at once.
        if (!open) return;
        if (sPort != null)
        {
            // The listener is removed and the port closed before the Java streams are closed. If
            // os.close throws, msis.close is skipped and the IOException is only logged.
            sPort.removeEventListener();
            sPort.close();

	    try {
	      os.close();
	      msis.close();
	    } catch (IOException ioe)
	      { logger.warn("In closeConnection: "+ioe); }

            portId.removePortOwnershipListener(this);
        }
        // The connection is marked closed even when closing a stream threw.
        open = false;
    }

    /**
     * Is the serial connection open?
     * @return True if open.
     */
    public boolean isOpen()
    {
        return open;
    }

    /**
     * Read data frames from this serial connection
     */
	public DataFrame[] readDataFrame()  throws java.io.IOException 
	{
		DataFrame[] adFrame = null;
		try {
			// A null result and an IOException both reach the caller as null after a warning, so
			// callers cannot tell a failed read from an empty one.
			adFrame = dFrameIn.readDataFrame();
			if (adFrame == null) {
				logger.warn("From " + (sPort.getName()) + " Get It NULL");
				return null;
			}
			// Only the EDAS_REQ decoder tracks the site ID, so the cast is made only for that
			// type. It relies on openConnection having built a DataFrameInputStream for it.
			if(data_type==DATA_TYPE_EDAS_REQ){
				//特例
				DataFrameInputStream dFrameIn_1 = (DataFrameInputStream) dFrameIn;
				original_site_id = dFrameIn_1.get_original_site_id();
			}
			logger.debug("From " + (sPort.getName()) + " Get It!");
			return adFrame;
		} catch (IOException ioe) {
			logger.warn(ioe.getMessage(), ioe);
			return null;
		}
	}
    public byte[] readMiniSeedFrame(){
		try{
		   // Returns the encoder's next record. Any IOException is logged together with the port
		   // name and turned into null.
		   byte[] buf =  msis.readMiniSeedRecord();
		   return buf;
		}catch (IOException ioe)
		  { 
		    logger.warn("Read "+sPort.getName()+" Error");
	          logger.warn(ioe.getMessage(), ioe); 
		  }
		 return null;
    }
    /**
     * Ownership changes of the serial port are ignored.
     */
    public void ownershipChange(int type)
    {
    }

    /**
     * Add event listener wrapper
     */
    public void addEventListener
    (SerialPortEventListener serialPortEventListener)
        throws SerialConnectionException
    {
        try {
            // gnu.io allows one listener per port. A second add fails, closes the port and throws.
            sPort.addEventListener(serialPortEventListener);
        } catch (TooManyListenersException e) {
            sPort.close();
            throw new SerialConnectionException("too many listeners added");
        }
        // Data-available events are switched on only after the listener is attached.
        sPort.notifyOnDataAvailable(true);
    }
    public void removeEventListener()
    {
        // Detaches whatever listener addEventListener attached.
        sPort.removeEventListener();
    }

    /**
     * Simple test with two kinds of usage
     */
    public static void main0(String[] args) throws java.io.IOException {
        // With one argument it opens that port with two built-in descriptions. With two or more,
        // args[1] is the baud rate and the arguments from index 2 become the descriptions, so
        // exactly two arguments give an empty description array.
        SerialParameters sp = new SerialParameters();
        SerialConnection sCon = new SerialConnection(sp);
        String [] cDis={"IC/SHT/-1/BHZ:BHE:BHN","IC/LCH/04/SHZ:SHE:SHN"};
        if (args.length < 1) {
            logger.error("Usage:\n"+
            " java cn.gd.seismology.realtimestream comport speed");
            System.exit(-1);
        } else if (args.length != 1) {
            sp.setPortName(args[0]);
            sp.setBaudRate(Integer.parseInt(args[1]));
            cDis=new String[args.length-2];
            for(int i=2;i<args.length;i++){
            	cDis[i-2]=args[i];
            }
            sCon.setChannelDiscription(cDis);
        } else {
            sp.setPortName(args[0]);
            sCon.setChannelDiscription(cDis);
        }
        
        try{
         // A failure to open is ignored, and the read loop below still runs.
         sCon.openConnection();
        } catch(SerialConnectionException sce) {}
	try {
	    Thread.sleep(1000);
	} catch (InterruptedException ie) {}
	   logger.info("sleep done");
	   DataFrame[] dfs = null;       
	   // Reads forever, logging only the first frame of each batch. Each null result is logged as
	   // a lost packet.
	   while(true){
                dfs=sCon.readDataFrame();
		if (dfs!=null){
		    logger.debug(dfs[0]);
		  continue;
        }
        logger.warn("Lost at least one second packet");
	   }

    }

    /**
     * Arguments are port, baud rate, data type name, then channel descriptions. The defaults are
     * 19200 baud on /dev/cuaU0, one GD/LDB description and type EDAS.
     */
    public static void main(String[] args) throws java.io.IOException {
      Log4jConfig.loadForMain("SerialConnection.properties");
      SerialParameters sp = new SerialParameters();
      sp.setBaudRate(19200);
      sp.setPortName("/dev/cuaU0");
      SerialConnection sCon = new SerialConnection(sp);
      String [] cDis={"GD/LDB/00/BHZ:BHE:BHN"};
      sCon.setChannelDiscription(cDis);
      if (args.length < 1) {
      logger.error("Usage:\n"+
      " java cn.gd.seismology.realtimestream comport speed data_type channel_discription");
       System.exit(-1);
      } else if (args.length == 1) {
      // With only a port name, the baud rate stays as set above.
      sp.setPortName(args[0]);
      sCon.setDataType(DATA_TYPE_EDAS);
      logger.info(args[0]+" data type is: EDAS");
      logger.info(args[0]+" com Port seed is: 9600");
      }
      else {
      	sp.setPortName(args[0]);
      	sp.setBaudRate(Integer.parseInt(args[1]));
      	logger.info(args[0]+" com Port speed is: "+args[1]);
      	// A missing type or "EDAS" selects EDAS. A name that matches none of the branches leaves
      	// the type unchanged, which is EDAS by default.
      	if(args.length < 3 || args[2].equalsIgnoreCase("EDAS")){
      		sCon.setDataType(DATA_TYPE_EDAS);
        	logger.info(args[0]+" data type is: EDAS");
      	}
      	else if(args[2].equalsIgnoreCase("EDAS_REQ")){
      		sCon.setDataType(DATA_TYPE_EDAS_REQ);
        	logger.info(args[0]+" data type is: EDAS_REQ");
      	}      
      	else if(args[2].equalsIgnoreCase("ALTUS")){
      		sCon.setDataType(DATA_TYPE_ALTUS);
        	logger.info(args[0]+" data type is: ALTUS");
      	}
      	else if(args[2].equalsIgnoreCase("DR24")){
      		sCon.setDataType(DATA_TYPE_DR24);
        	logger.info(args[0]+" data type is: DR24");
      	}
        else if(args[2].equalsIgnoreCase("TYT")){
                sCon.setDataType(DATA_TYPE_TYT);
                logger.info(args[0]+" data type is: TYT");
        }
        else if(args[2].equalsIgnoreCase("TDE")){
                sCon.setDataType(DATA_TYPE_TDE);
                logger.info(args[0]+" data type is: TDE");
        }
        else if(args[2].equalsIgnoreCase("GCF")){     
                sCon.setDataType(DATA_TYPE_GCF);
                logger.info(args[0]+" data type is: GCF");
        }
        else if(args[2].equalsIgnoreCase("MR2002")){
                sCon.setDataType(DATA_TYPE_MR2002);
                logger.info(args[0]+" data type is: MR2002");
        }
      	// Descriptions start at args[3]. For example, 5 arguments give an array of 2, while 3 or
      	// fewer give length 0 and keep the default description set earlier.
      	cDis=new String[Math.max(args.length-3, 0)];
        if(cDis.length!=0){
        	for(int i=3;i<args.length;i++){
        		cDis[i-3]=args[i];
        	}
        	sCon.setChannelDiscription(cDis);	         	
        }
      }

      try{
       sCon.openConnection();
      }catch(SerialConnectionException sce) {logger.warn(sce.getMessage(),sce);}
	  try {
	    Thread.sleep(1000);
	} catch (InterruptedException ie) {}
	   logger.info("sleep done");
	   DataFrame[] dfs = null;       
	   // The same endless read loop as in main0.
	   while(true){
                dfs=sCon.readDataFrame();
		if (dfs!=null){
		    logger.debug(dfs[0]);
		  continue;
        }
        logger.warn("Lost at least one second packet");
	   }
    }
}
