/*
 * Command-line entry point. It loads the log4j and Spring settings, takes the Spring bean of this
 * class, and opens a GuralpTCPClient to the host and port given as arguments. It then hands that
 * client the calibration settings held here. The Spring file can replace the default arrays and
 * types through the setters before main calls calibration.
 */
package cn.org.ralrivel.liss.port.guralp;

import cn.org.ralrivel.util.Log4jConfig;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 *
 * <p>Description: GuralpCalibrationClient</p>
 *
 */
public class GuralpCalibrationClient {

  static Logger logger = Logger.getLogger(GuralpCalibrationClient.class);

  public static ApplicationContext ctx;

  //set calibration parameters
  private short[] minute = {3,4,3,2,1};
  /**
   * By default each array holds five values. They are passed to GuralpTCPClient exactly as held,
   * so any lengths set through Spring go through as well.
   */
  private short[] amplitude = {20,30,40,50,60};
  private short[] unitValue = {50,40,30,20,10};
  /**
   * calType and unitType start at 0, which equals GuralpCalibration.SINEWAVE and
   * GuralpCalibration.HZ.
   */
  private int calType;
  private int unitType;
  
  public void calibration(GuralpTCPClient client)throws IOException{
      client.Caliration(calType, unitType, minute, amplitude, unitValue);
      logger.info("Calibration all completed!");
  }

  public static void main(String[] args)throws Exception {

    // Exactly two arguments, host then port, are required; anything else exits with status -1
    // before any configuration is loaded.
    if(args.length!=2){
      System.err.println("Usage: java -jar GuralpCali.jar host port");
      System.exit(-1);
    }
    //初始化log4j配置
    Log4jConfig.loadForMain("GuralpCalibrationClient.properties");
    //初始化spring配置
    ctx = new FileSystemXmlApplicationContext(new String[] {"GuralpCalibrationClient.xml"});
    GuralpCalibrationClient cali = (GuralpCalibrationClient)ctx.getBean
                                   ("guralpCalibrationClient");
    // The port is parsed as a decimal int, so a non-numeric port throws NumberFormatException out
    // of main.
    GuralpTCPClient client = new GuralpTCPClient(args[0],
                                                 Integer.parseInt(args[1]));
    cali.calibration(client);
  }

  public short[] getAmplitude() {
    return amplitude;
  }
  public void setAmplitude(short[] amplitude) {
    this.amplitude = amplitude;
  }
  public int getCalType() {
    return calType;
  }
  public void setCalType(int calType) {
    this.calType = calType;
  }
  public short[] getMinute() {
    return minute;
  }
  public void setMinute(short[] minute) {
    this.minute = minute;
  }
  public int getUnitType() {
    return unitType;
  }
  public void setUnitType(int unitType) {
    this.unitType = unitType;
  }
  public short[] getUnitValue() {
    return unitValue;
  }
  public void setUnitValue(short[] unitValue) {
    this.unitValue = unitValue;
  }

}
