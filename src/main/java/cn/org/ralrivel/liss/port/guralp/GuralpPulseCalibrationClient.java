/*
 * Runs a pulse calibration once a month across a list of units. main builds this object from a
 * Spring XML context and runs it on its own thread. run checks the clock in a loop, and when the
 * set day and hour match in a month not yet done, doCali calibrates each host:port entry in turn.
 * lastCaliMonth holds the month of the last run, so it fires once per month.
 */
package cn.org.ralrivel.liss.port.guralp;

import cn.org.ralrivel.util.Log4jConfig;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class GuralpPulseCalibrationClient implements Runnable {
	static Logger logger = Logger.getLogger(GuralpPulseCalibrationClient.class);
	
	public static ApplicationContext ctx;
  private String[] hostPort;
  private int dayOfMonth = 1;
  private int hourOfDay = 8;
  /**
   * Months here run from 1 to 12, so a start value of 0 never matches and the first matching day
   * and hour triggers a run.
   */
  private int lastCaliMonth = 00;

  private short minute = 3;
  private short amplitude = 80;
  private int unitType;

    public void calibration(GuralpTCPClient client) throws IOException {
        // Sends a single step with calibration type 1, unit type 0 and unit value 1, using the set
        // duration and amplitude.
        client.Caliration(1, 0,
                          new short[] {minute},
                          new short[] {amplitude},
                          new short[] {1});
    }

    public void run() {
      while (true) {
        Date now = new Date();
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(now);
        int dom = c.get(Calendar.DAY_OF_MONTH);
        int hod = c.get(Calendar.HOUR_OF_DAY);
        // Calendar.MONTH is zero-based, so adding 1 makes it match the stored month.
        int month = c.get(Calendar.MONTH) + 1;
        if (dom == dayOfMonth && hod == hourOfDay && lastCaliMonth != month) {
          doCali();
          lastCaliMonth = month;
        }
      }
    }

    private void doCali() {
      for (int i = 0; i < hostPort.length; i ++) {
        // Entries have the form "host:port"; an entry without a port throws
        // NoSuchElementException, which the IOException handler below does not catch.
        StringTokenizer st = new StringTokenizer(hostPort[i], ":");
        String host = st.nextToken();
        int port = Integer.parseInt(st.nextToken());
      try {
          GuralpTCPClient client = new GuralpTCPClient(host, port);
          calibration(client);
          logger.info("success calibration for " + hostPort[i]);
          try {
            // The one-minute pause follows only a successful unit; a failed unit moves straight on
            // to the next.
            Thread.sleep(60 * 1000);
          } catch (InterruptedException ex) {
              ex.printStackTrace();
          }

      } catch (IOException ex) {
        logger.warn("Could not calibration for " + hostPort[i]);
        logger.warn(ex.getMessage(), ex);
      }
    }
  }

    public static void main(String[] args) throws Exception {

      Log4jConfig.loadForMain("GuralpCalibrationClient.properties");
      // The context file must define a bean named "guralpPulseCalibrationClient" of this class,
      // with hostPort set.
      ctx = new FileSystemXmlApplicationContext(new String[] {"GuralpCalibrationClient.xml"});
       GuralpPulseCalibrationClient cali = (GuralpPulseCalibrationClient) ctx.getBean(
           "guralpPulseCalibrationClient");
        Thread thr = new Thread(cali);
        thr.start();
    }

  /**
   * @return the amplitude
   */
  public short getAmplitude() {
    return amplitude;
  }

  /**
   * @param amplitude the amplitude to set
   */
  public void setAmplitude(short amplitude) {
    this.amplitude = amplitude;
  }

  /**
   * @return the minute
   */
  public short getMinute() {
    return minute;
  }

  /**
   * @param minute the minute to set
   */
  public void setMinute(short minute) {
    this.minute = minute;
  }

  /**
   * @return the unitType
   */
  public int getUnitType() {
    return unitType;
  }

  /**
   * @param unitType the unitType to set
   */
  public void setUnitType(int unitType) {
    this.unitType = unitType;
  }

  public String[] getHostPort() {
    return hostPort;
  }

  /**
   * @param hostPort String[]
   */
  public void setHostPort(String[] hostPort)  {
    this.hostPort = hostPort;
  }

  public int getDayOfMonth() {
    return dayOfMonth;
  }

  public void setDayOfMonth(int dayOfMonth) {
    this.dayOfMonth = dayOfMonth;
  }

  public int getHourOfDay() {
    return hourOfDay;
  }

  public void setHourOfDay(int hourOfDay) {
    this.hourOfDay = hourOfDay;
  }
}
