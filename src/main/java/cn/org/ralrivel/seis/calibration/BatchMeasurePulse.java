/*
 * Measures a calibration pulse once per day over a run of days, writing the pulse's amplitude,
 * period and time for each configured channel to a text file. init loads the settings from a
 * properties file, and goPerDay then reads one waveform window per day from a database, beginning
 * at the same clock time each day. Each window is stored in evt, which the calc methods share, and
 * each result line goes to pw, which goPerDay opens. For this reason init must run before
 * goPerDay, and the calc methods work only while goPerDay has a window loaded.
 */
package cn.org.ralrivel.seis.calibration;

import cn.org.ralrivel.seis.db.WFDataModule;
import cn.org.ralrivel.seis.evtformat.DatabaseEvtData;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class BatchMeasurePulse {

    static Logger logger = Logger.getLogger(BatchMeasurePulse.class);

    private DatabaseEvtData evt;

    /**
     * Keyed by "net/sta", so a station listed twice in Pulse.period keeps only its last entry.
     */
    private Hashtable<String, PeriodInfo> tbl = new Hashtable<String, PeriodInfo>(64);
    private String outFile = "/tmp/pulse.txt";
    private String startTime;
    private int days = 30;
    private int length = 3600;

    private PrintWriter pw;

    public void init() throws IOException {
        logger.info("reading properties.");
        Properties props = new Properties();
        FileInputStream fin = new FileInputStream("PulsePerDay.properties");
        props.load(fin);
        fin.close();

        // A missing property makes parseInt fail on null, so every Pulse.* key must be present.
        length = Integer.parseInt(props.getProperty("Pulse.length"));
        days = Integer.parseInt(props.getProperty("Pulse.days"));
        outFile = props.getProperty("Pulse.outFile");
        startTime = props.getProperty("Pulse.startTime");
        // Entries are separated by '+', and each entry splits on spaces or colons into net, sta,
        // minimum period and average period in whole seconds, for example "AB CDE 60 20+AB
        // FGH:30:10".
        StringTokenizer st = new StringTokenizer(props.getProperty("Pulse.period"), "+");
        int len = st.countTokens();
        StringTokenizer st0 = null;
        PeriodInfo pi ;
        for(int i = 0 ; i < len ; i++) {
            st0 = new StringTokenizer(st.nextToken(), " :");
            pi = new PeriodInfo();
            pi.net = st0.nextToken();
            pi.sta = st0.nextToken();
            pi.minPeriod = Integer.parseInt(st0.nextToken());
            pi.avgPeriod = Integer.parseInt(st0.nextToken());
            tbl.put(pi.net + "/" + pi.sta, pi);
        }
    }

    public void goPerDay() throws Exception {
        // The writer is opened here rather than in init because calcOneChannel prints to it for
        // every day of the run.
        pw = new PrintWriter(new FileWriter(outFile));

        // Setup DatabaseReader
        WFDataModule wfdm = WFDataModule.getDataModule("RTS.properties");
        Connection conn = null;
        DatabaseEvtData ded = null;
        conn = wfdm.getConnectionPool().getConnection();
        ded = new DatabaseEvtData(conn, true);


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date start = sdf.parse(startTime);

        for(int i = 0 ; i < days ; i++) {
            // Day i begins i whole days after startTime, so day 2 starts 172800000 ms later; the
            // trailing 1000L makes the millisecond product a long.
            Date beg = new Date(start.getTime() + i * 24 * 3600 * 1000L);
            // Pulse.length is in seconds, so the default 3600 gives a one-hour window.
            Date end = new Date(beg.getTime() + length * 1000L);

            logger.info("process " + beg);

            ded.setTimeSpan(beg, end);
            // Open data source
            if(ded.readEvtFile(""))
                logger.info("Open DB cut data OK!");

            // calcOneEvent and calcOneChannel read this field rather than taking the reader as a
            // parameter.
            evt = ded;
            calcOneEvent();
        }

        // These are closed only after the last day, so an exception thrown on any day leaves them
        // open.
        conn.close();
        wfdm.shutDownDatabase();
        pw.close();
    }

    /**
     * Channels whose network and station are absent from tbl are skipped without output.
     */
    public void calcOneEvent() {
        for(int ch = 0; ch < evt.getTCN(); ch++) {
            String net = evt.getNetworkCode(ch);
            String sta = evt.getStationCode(ch);
            PeriodInfo pi = tbl.get(net + "/" + sta);
            if(pi != null) {
                calcOneChannel(ch, pi.minPeriod, pi.avgPeriod);
            }
        }

    }

    /**
     * Measures every channel the reader lists for one station, using that station's configured
     * periods, and returns without output if the station is not configured.
     */
    public void calcOneStation(String net, String sta) {
        int[] chns = evt.getChanOrder(net, sta);
        PeriodInfo pi = tbl.get(net + "/" + sta);
        if(pi == null)
            return;

        for(int chn: chns) {
            calcOneChannel(chn, pi.minPeriod, pi.avgPeriod);
        }
    }

    public void calcOneChannel( int chn, double minPeriod, double avgPeriod ) {
        PulseAmpPeriodFinder papf = new PulseAmpPeriodFinder();
        double sr = evt.getSampleRate(chn);
        papf.setData(evt.getSampData(chn));
        papf.setFindMin(true);
        // Periods are given in seconds and converted to whole samples, so 60 s at 20 Hz becomes
        // 1200 samples.
        papf.setMinPeriod((int) (sr * minPeriod));
        papf.setAvgPeriod((int) (sr * avgPeriod));
        papf.find();
        papf.getAmp();
        papf.getIndexOfPulse();
        String nsl = evt.getChannelLocator(chn).toString();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The pulse time is the channel's first-sample time plus the pulse index in seconds, so
        // index 2400 at 20 Hz adds 120000 ms.
        Date minAmp = new Date(evt.getArrivalTime(chn).getTime() + (long) (papf.getIndexOfPulse() / ( sr ) * 1000.0));
        // The period comes back in samples and is divided by the sample rate to give seconds.
        Object[] o = {nsl, 1.0 *papf.getPeriod() / sr, papf.getAmp(), sdf.format(minAmp)};
        String str = String.format("%s  %6.2f  %8.0f  %s", o);
        logger.info("calculation result: " + str);
        pw.println(str);
        pw.flush();
    }

    public static void main(String[] args) throws Exception {
        BatchMeasurePulse bmp = new BatchMeasurePulse();
        bmp.init();
        bmp.goPerDay();
    }

    /**
     * The 60 and 20 defaults are replaced by the values parsed in init for every listed station.
     */
    private static class PeriodInfo {
        public String net;
        public String sta;
        public String loc_id;
        public double minPeriod = 60;
        public double avgPeriod = 20;

    }
}
