/*
 * Exports waveform data to SEED files, one file per event. run loops forever, polling the clock,
 * and at the configured hour and minute exports the day that began two UTC days before today. main
 * instead exports the days given on the command line. export lists the events in a 24-hour window
 * from seedVolumeService and hands each to seedVolumeExport, which builds a SeedExporterUtil with
 * an EventExportPlugin backed by the same service. exportPath, netRegexp, stationRegexp and
 * seedVolumeService come from the Spring bean aesv and must be set before export runs.
 */
package cn.org.ralrivel.seis.rts;

import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.service.EventExportPlugin;
import cn.org.ralrivel.jopens.service.SeedExporterUtil;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * 将对应日期的波形信息导出为SEED文件.
 * 通过main方法的参数可以手动导出指定日期的数据.
 *
 */
public class AutoExportSeedVolume implements Runnable {
  static Logger logger = Logger.getLogger(AutoExportSeedVolume.class);
  /**
   * Set by main to the Spring context built from AutoExportSeedVolume.xml.
   */
  public static ApplicationContext ctx;
  /**
   * 导出波形文件的时刻（时）
   */
  private int hourOfDay = 8;
  /**
   * 导出波形文件的时刻（分）
   */
  private int moh = 3;
  /**
   * 导出波形文件的路径（保证正确性以及磁盘空间）
   */
  private String exportPath;
  private SeedVolumeService seedVolumeService;
  /**
   * 导出台网的正则表达
   */
  private String netRegexp;
  /**
   * 导出台站的正则表达
   */
  private String stationRegexp;

  /**
   * 后台运行，每天定时将数据导出SEED文件
   */
  public void run() {
    // Never returns; an InterruptedException is printed and the loop continues.
    while (true) {
      Date now = new Date();
      GregorianCalendar c = new GregorianCalendar();
      c.setTime(now);
      // The hour and minute come from the default time zone, while ms truncates the epoch time to
      // a UTC day boundary.
      int hod = c.get(GregorianCalendar.HOUR_OF_DAY);
      int amoh = c.get(GregorianCalendar.MINUTE);
      // 当天零点（UTC）的毫秒数
      long ms = now.getTime() / 86400000l * 86400000l;

      // Example: with the defaults 8 and 3, a check at 08:03 on a day whose UTC midnight is M
      // exports the 24 hours starting at M minus two days.
      if (hod == hourOfDay && moh == amoh) {
        export(new Date(ms - 86400000l * 2));
      }

      try {
        // Polls every 40 seconds, less than a minute, so the target minute is checked at least
        // once.
        Thread.sleep(40000l);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 导出一天的数据
   * beg日期以后的24小时
   * @param beg Date
   */
  private void export(Date beg) {
    Date begDate = beg;
    // The window ends exactly 86,400,000 ms after beg.
    Date endDate = new Date(begDate.getTime() + 86400000l);

    List<EventInfo> evtList = seedVolumeService.findEventInfoList(begDate,
            endDate);
    logger.info("export...");
    for (EventInfo ei : evtList) {
      String eid = ei.getEventId();
      logger.info("exporting " + eid);
      // 每个事件导出为一个以事件ID命名的SEED文件
      File exFile=new File(exportPath,eid+".seed");
      // Each file is bounded by the event's own start and end times, not by the day window. A
      // failed export is logged inside and the loop continues with the next event.
      seedVolumeExport(seedVolumeService, exFile.getAbsolutePath(),
          ei.getStartTime(), ei.getEndTime(), netRegexp,
          stationRegexp);
    }
    logger.info("export operation finised.");
  }

  /**
   * 不带事件ID的SEED输出
   * @param exportService SeedVolumeService
   * @param exportFileName String
   * @param startTime Date
   * @param endTime Date
   * @param netRegexp String
   * @param stationRegexp String
   * @return boolean
   */
  private boolean seedVolumeExport(SeedVolumeService exportService,
      String exportFileName, Date startTime, Date endTime, String netRegexp,
      String stationRegexp) {
    SeedExporterUtil util = new SeedExporterUtil();
    EventExportPlugin seedExportPlugin = new EventExportPlugin();
    seedExportPlugin.setStationService(exportService);
    seedExportPlugin.setWaveformService(exportService);

    util.setSeedExportPlugin(seedExportPlugin);
    // The default dataless is used here, whereas the event-ID variant looks up the dataless of
    // that event.
    Dataless dl = exportService.findDefaultDataless();
    seedExportPlugin.setDataless(dl);
    util.setStartTime(startTime);
    util.setEndTime(endTime);
    util.setFile(new File(exportFileName));
    util.setNetStationRegexp(netRegexp, stationRegexp);
    // An IOException is logged and reported as false; other exceptions propagate.
    try {
      util.export();
    } catch (IOException ex) {
      logger.warn(ex.getMessage(), ex);
      return false;
    }
    logger.info("exported seed volume data into " + util.getFile());
    return true;
  }

  /**
   * 带eventId的SEED导出
   * @param exportService SeedVolumeService
   * @param exportFileName String
   * @param eventId String
   * @param netRegexp String
   * @param stationRegexp String
   * @return boolean
   */
  boolean seedVolumeExport(SeedVolumeService exportService,
                           String exportFileName, String eventId,
                           String netRegexp,
                           String stationRegexp) {
    SeedExporterUtil util = new SeedExporterUtil();
    EventExportPlugin seedExportPlugin = new EventExportPlugin();
    seedExportPlugin.setStationService(exportService);
    seedExportPlugin.setWaveformService(exportService);

    util.setSeedExportPlugin(seedExportPlugin);
    Dataless dl = exportService.findDatalessByEventId(eventId);
    seedExportPlugin.setDataless(dl);
    // The event ID takes the place of a time window as the selection for this export.
    util.setEventId(eventId);
    util.setFile(new File(exportFileName));
    util.setNetStationRegexp(netRegexp, stationRegexp);
    try {
      util.export();
    } catch (IOException ex) {
      logger.warn(ex.getMessage(), ex);
      return false;
    }
    logger.info("exported seed volume data into " + util.getFile());
    return true;

  }



  public String getExportPath() {
    return exportPath;
  }

  public void setExportPath(String exportPath) {
    this.exportPath = exportPath;
  }

  public int getHourOfDay() {
    return hourOfDay;
  }

  public void setHourOfDay(int hourOfDay) {
    this.hourOfDay = hourOfDay;
  }

  public int getMoh() {
    return moh;
  }

  public void setMoh(int moh) {
    this.moh = moh;
  }

  public String getNetRegexp() {
    return netRegexp;
  }

  public void setNetRegexp(String netRegexp) {
    this.netRegexp = netRegexp;
  }

  public SeedVolumeService getSeedVolumeService() {
    return seedVolumeService;
  }

  public void setSeedVolumeService(SeedVolumeService seedVolumeService) {
    this.seedVolumeService = seedVolumeService;
  }

  public String getStationRegexp() {
    return stationRegexp;
  }

  public void setStationRegexp(String stationRegexp) {
    this.stationRegexp = stationRegexp;
  }


  public static void main(String[] args) throws Exception {

    /**
     * 首先装载日志服务
     */
    Log4jConfig.loadForMain("AutoExportSeedVolume.properties");
    /**
     * 其次装载spring，通过具体的配置，就可以自动完成该系统的配置
     */
    ctx = new FileSystemXmlApplicationContext(new String[] {"AutoExportSeedVolume.xml"});
    AutoExportSeedVolume aesv = (AutoExportSeedVolume) ctx.getBean("aesv");

    if (args.length != 0) {
      // args[0] is the first day's start in the pattern yyyy-MM-dd.HH:mm:ss, and the optional
      // args[1] is the number of consecutive days, defaulting to 1.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd.HH:mm:ss");
      Date beg = sdf.parse(args[0]);
      int nday = 1;
      if (args.length > 1) {
        nday = Integer.parseInt(args[1]);
      }
      for (int i = 0; i < nday; i++) {
        // Each day starts i multiples of 86,400,000 ms after beg; the trailing long literal makes
        // the last multiplication long.
        aesv.export(new Date(beg.getTime() + i * 24 * 3600 * 1000l));
      }
    } else {
      // With no arguments, the daily loop runs on a new non-daemon thread, which keeps the process
      // alive after main returns.
      Thread thr = new Thread(aesv);
      thr.start();
    }
  }

}
