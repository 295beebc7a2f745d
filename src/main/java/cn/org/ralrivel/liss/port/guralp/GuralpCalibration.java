package cn.org.ralrivel.liss.port.guralp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.log4j.Logger;

/**
 * <p>Description: Guralp station calibration</p>
 *
 */

public class GuralpCalibration {
	static Logger logger = Logger.getLogger(GuralpCalibration.class);

	private String respond;// comand respond

	// calibration type
	public static final int SINEWAVE = 0;

	public static final int SQUAREWAVE = 1;

	public static final int RANDOMCAL = 2;

	// unit type
	public static final int HZ = 0;

	public static final int SECOND = 1;

	// command flags 7 and 13
	private final byte CMD_FLAGE1 = 0x07;

  private final byte CMD_FLAGE2 = '\r';

	// command string
	private StringBuffer CMD = new StringBuffer("");
  

  // calibration parameters
  private StringBuffer caliPar = new StringBuffer("");

  // calibration type
	private int CALI_TYPE = SINEWAVE;

	// unit type
	private int Unit_TYPE = HZ;

	// calibration minute
	private short minute = 2;

	// calibration amplitude
	private short amplitude = 100;

	// calibration Hz value
	private short unitValue = 1;

	// send respond for calibration command
	private static final String ok = "ok_";

  // send respond for CMD_FLAG
	private static final String cmdmod = "Command Mode";

	// send respond for command error
	private static final String undefined = "undefined";

	// send respond for calibrating
	private static final String calinpro = "Calibration in progress";

  /**
   * Buffered BufferedReader fro socket connection
   */
  BufferedReader bfr;

  /**
   * Buffered BufferedWriter for socket connection
   */
  BufferedWriter bfw;

  /**
   * Constructor
   * @param in InputStream
   * @param out OutputStream
   */
  public GuralpCalibration(InputStream in, OutputStream out) {
    bfr = new BufferedReader(new InputStreamReader(in));
    bfw = new BufferedWriter(new OutputStreamWriter(out));
  }

	/**
	 * set calibration type
	 * 
	 * @param caliType
	 */
	public void setCaliType(int caliType) {
		this.CALI_TYPE = caliType;
	}

	/**
	 * set clibration unit
	 * 
	 * @param unitType
	 */
	public void setUnitType(int unitType) {
		this.Unit_TYPE = unitType;
	}

	/**
	 * set caliration minute
	 * 
	 * @param minute
	 */
	public void setMinute(short minute) {
		this.minute = minute;
	}

	/**
	 * set amplitude
	 * 
	 * @param amplitude
	 */
	public void setAmplitude(short amplitude) {
		this.amplitude = amplitude;
	}

	/**
	 * set unit Value
	 * 
	 * @param unitValue
	 */
	public void setHz(short unitValue) {
		this.unitValue = unitValue;
	}

  /**
   * return calibration parameters
   * @return String
   */
  public String getParString(){
    return caliPar.toString();
  }

	/**
	 * calibration station start
	 * 
	 * @return short
	 */
	public short calibration() throws IOException {
		// send command flage
		try {
			// The two flag bytes must go out before any calibration text; the station answers them
			// with a line containing "Command Mode", and only then is the command sent.
			bfw.write(CMD_FLAGE1);
			bfw.write(CMD_FLAGE2);
			bfw.flush();
		} catch (IOException ex) {
			logger.warn("send CMD_FLAGE exception" + ex.toString());
			return -1;
		}
		logger.info("Send CMD_FLAGE completed");
		// get station respond
		respond = getRespond(5);
    logger.info("Respond:" + respond);
		// if get right respond
		if (respond != null && respond.contains(cmdmod)) {
			// sned calibration command
			CMD.delete(0, CMD.length());
			// The parameter text is only appended to and never cleared, so repeated calls
			// accumulate descriptions. An unknown type or unit leaves the command empty but it is
			// still written.
			switch (CALI_TYPE) {
			case GuralpCalibration.SINEWAVE:
				if (Unit_TYPE == HZ) {
					// Example with defaults: "100 %AMPLITUDE 2 MINUTE ALL 1 HZ SINEWAVE" followed
					// by a carriage return.
					CMD.append(amplitude).append(" %AMPLITUDE ").append(minute).
						append(" MINUTE ALL ").append(unitValue).append(" HZ SINEWAVE\r");
          caliPar.append(unitValue).append(" Hz ").append(minute).append(" minute ").append(amplitude).append(" %amplitude sinewave calibration ");
				}
        else if (Unit_TYPE == SECOND) {
					CMD.append(amplitude).append(" %AMPLITUDE ").append(minute).
						append(" MINUTE ALL ").append(unitValue).append(" SECOND SINEWAVE\r");
          caliPar.append(unitValue).append(" Second ").append(minute).append(" minute ").append(amplitude).append(" %amplitude sinewave calibration ");
				}
				break;
			case GuralpCalibration.SQUAREWAVE:
				CMD.append(amplitude).append(" %AMPLITUDE ").append(minute).
					append(" MINUTE ALL SQUAREWAVE\r");
        caliPar.append(minute).append(" minute ").append(amplitude).append(" %amplitude pulse calibration ");
				break;
			case GuralpCalibration.RANDOMCAL:
				CMD.append(amplitude).append(" %AMPLITUDE ").append(minute).
					append(" MINUTE ALL RANDOMCAL\r");
        caliPar.append(minute).append(" minute ").append(amplitude).append(" %amplitude randomcal calibration ");
				break;
			}
			try {
        bfw.write(CMD.toString(), 0, CMD.length());
        bfw.flush();
        logger.info("Send calibration command completed");
				// get station respond
				respond = getRespond(1);
				logger.info("Respond:" + respond);
				// Return codes: -2 command rejected, -1 no command mode, 1 no progress
				// confirmation seen, 2 calibration in progress.
				if (respond != null && respond.contains(undefined)) {
					logger.info("Command error: " + CMD);
					return -2;
				}
        else if (respond != null && !respond.contains(ok)) {
					respond = getRespond(1);
					logger.info("Respond:" + respond);
				}
        if (respond == null || !respond.contains(calinpro)) {
          return 1;
        }
				else {
					logger.info(respond);
					return 2;
				}
			}
      catch (IOException ex) {
				logger.warn("send command exception" + ex.toString(),ex);
        return 1;
      }
		}else {
			logger.warn("Unknow respond: " + respond);
			return -1;
		}
	}

	/**
	 * get command respond from station
	 * 
	 * @param line
	 * @return String
	 */
	public String getRespond(int line) {
		// Each readLine result is appended as is, so end of stream adds the text "null" rather
		// than stopping.
		StringBuffer respond = new StringBuffer("");
		try {
			for (int i = 0; i < line; i++) {
				respond.append(bfr.readLine());
			}
		}catch (IOException ex) {
			logger.warn("get respond" + ex.toString(),ex);
			return null;
		}
		return respond.toString();
	}
}
