/*
 * Downloads a real-time MiniSEED stream from a LISS server for a fixed number of seconds and saves
 * it twice: the raw 512-byte records go to one file, and a one-line text form of each decoded
 * record goes to a header file. main parses the command-line options with GNU Getopt. It then
 * starts either one thread for all stations or, with -d, one thread per station with per-station
 * file names. Each thread's run() logs in, requests binary real-time transport, copies records
 * until the time limit, then aborts the stream and quits the session.
 */
package cn.org.ralrivel.liss.util;

import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.client.LissException;
import cn.org.ralrivel.liss.client.LissTransferType;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * The reader doesn't subclass from LissClient. All are used as a Thread.
 * run <code>java -jar Reader.jar</code> for usage info
 */
public class LissClientReader implements Runnable {
    /**
     * Shared by every reader thread, so log lines from several stations interleave in one log.
     */
    static Logger logger = Logger.getLogger(LissClientReader.class);

    private String host = null;

    private String user = null;

    private String password = null;

    /**
     * Receives the raw record bytes back to back, exactly as read from the server.
     */
    private String filename = null;

    /**
     * Receives one text line per record, built from the decoded record's toString().
     */
    private String headFile = null;

    /**
     * Run length in seconds; run() stops once this many whole seconds have elapsed, and a value of
     * zero or below reads no records.
     */
    private int second = 0;

    /**
     * All codes are requested over one stream; the first one also labels connection failures in
     * run().
     */
    private String[] stnCodes = null;

    public LissClientReader(String host, String user, String password,
            String filename, int second, String[] stnCodes, String headFile) {
        this.host = host;
        this.user = user;
        this.password = password;
        this.filename = filename;
        this.headFile = headFile;
        this.second = second;
        this.stnCodes = stnCodes;
    }

    /**
     * Single-station form used by the -d mode in main; it wraps the code in a one-element array.
     */
    public LissClientReader(String host, String user, String password,
            String filename, int second, String stnCode, String headFile) {
        this(host, user, password, filename, second, new String[] { stnCode },
                headFile);
    }

    /**
     * Each failure below is logged as a warning and ends the thread without rethrowing.
     */
    public void run() {
        try {
            LissClient lissClient = new LissClient(host, 5000);
            lissClient.login(user, password);
            logger.info(new StringBuffer("Logged into Server: ").append(host)
                    .toString());
            lissClient.setType(LissTransferType.BINARY);
            lissClient.setRtServerPassiveMode(false);
            logger.info("Enter the passive transport mode");
            logger.info(new StringBuffer("Retrieving  MiniSeed data from ")
                    .append(host).toString());
            logger.info(new StringBuffer("Data storing in ").append(filename)
                    .toString());
            // Wrapped in DataInputStream for readFully, which blocks until all 512 bytes of a
            // record arrive. If the stream ends mid-record, readFully throws EOFException, which
            // the IOException branch handles.
            DataInputStream lissInputStream = new DataInputStream(lissClient
                    .retrieveRealTimeStream(stnCodes));

            DataOutputStream hos = new DataOutputStream(new FileOutputStream(
                    headFile));

            FileOutputStream fos = new FileOutputStream(filename);
            // One MiniSEED record is taken to be exactly 512 bytes, and the same buffer is reused
            // for every record.
            byte[] buf = new byte[512];
            int n = 0;
            // The first check uses nCurrent = 0, so one record is always read when second is
            // positive; after that the update expression measures from firstTime.
            Date now = new Date();
            Date firstTime = new Date();
            // read records until the requested number of seconds has elapsed
            for (int nCurrent = 0; second > nCurrent; nCurrent = (int) (now
                    .getTime() - firstTime.getTime()) / 1000) {

                // Elapsed time is only checked after a whole record has been handled. With second
                // = 60, the loop exits after the first record read once 60000 ms have passed, so
                // the run can exceed the limit by however long that record took to arrive.
                lissInputStream.readFully(buf);
                GenericMiniSeedRecord gmsr = GenericMiniSeedRecord
                        .buildMiniSeedRecord(buf);
                // writeBytes keeps only the low byte of each character of the text.
                hos.writeBytes(gmsr.toString());
                hos.writeByte('\n');
                fos.write(buf);

                // Refreshing now here feeds the loop's update expression, which turns the gap into
                // whole seconds by integer division, e.g. 59999 ms gives 59 and the loop
                // continues.
                now = new Date();
            }
            // The stream is stopped and the session ended before the local files are closed.
            lissClient.abortRealTimeStreamTransport();
            lissClient.quit();

            fos.close();
            hos.close();
            StringBuffer sbuf = new StringBuffer(
                    "OK, finish retrieve data from ");
            // Builds a summary such as "OK, finish retrieve data from BJT SSE ", with a space
            // after each code.
            for (int i = 0; i < stnCodes.length; i++) {
                sbuf.append(new StringBuffer(String.valueOf(stnCodes[i]))
                        .append(" ").toString());
            }
            logger.info(sbuf.substring(0));

        } catch (ConnectException cEx) {
            // Only the first station code is logged, even when several were requested.
            logger.warn(new StringBuffer("Caught ConnectionException : ")
                    .append(stnCodes[0]).append("--").append(cEx.getMessage())
                    .toString());
        } catch (IOException ex) {
            logger.warn(new StringBuffer("Caught IOException: ").append(
                    ex.getMessage()).toString());
        } catch (LissException ex) {
            logger.warn(new StringBuffer("Caught LissException: ").append(
                    ex.getMessage()).toString());
        }
    }

    /**
     * Reader [options] stn1 stn2 stn3 ... stnN <br/> <br/>
     * Option : <br/> <br/> -h,--host host <br/> -u,--user user <br/>
     * -p,--password password <br/> -f,--filename filename <br/> <br/> -s,
     * --second second <br/> -d,--divide each station one thread/one
     * file/one header file
     * 
     * @see gnu.getopt.Getopt
     */
    public static void main(String[] args) {
        String host = null;
        String user = null;
        String password = null;
        String filename = null;
        String header = null;
        int second = 0;
        boolean divide = false;
        String[] stnCodes = null;

        // Each long option has a null flag, so getopt returns its val (0 to 7), and the switch
        // handles it in the same case as the matching short letter.
        LongOpt[] longopts = new LongOpt[8];
        longopts[0] = new LongOpt("help", LongOpt.NO_ARGUMENT, null, 0);
        longopts[1] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 1);
        longopts[2] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 2);
        longopts[3] = new LongOpt("password", LongOpt.REQUIRED_ARGUMENT, null,
                3);
        longopts[4] = new LongOpt("filename", LongOpt.REQUIRED_ARGUMENT, null,
                4);
        // --Summary sets the same header file as -S.
        longopts[5] = new LongOpt("Summary", LongOpt.REQUIRED_ARGUMENT, null, 5);

        longopts[6] = new LongOpt("second", LongOpt.REQUIRED_ARGUMENT, null, 6);
        // Long --divide accepts an optional value that is ignored; short -d takes none, since "d"
        // has no colon in the option string.
        longopts[7] = new LongOpt("divide", LongOpt.OPTIONAL_ARGUMENT, null, 7);

        // In the option string a trailing colon marks options that need an argument; getopt also
        // returns '?' for an unknown option or a missing argument, so those end in usage too.
        Getopt g = new Getopt("Reader", args, "?h:u:p:f:s:S:d", longopts);
        int c = -1;
        int i = 0;
        while ((c = g.getopt()) != -1) {
            switch (c) {
            case 0:
            case '?':
                usage();
                System.exit(-1);
                break;
            case 1:
            case 'h':
                host = g.getOptarg();
                break;
            case 2:
            case 'u':
                user = g.getOptarg();
                break;
            case 3:
            case 'p':
                password = g.getOptarg();
                break;
            case 4:
            case 'f':
                filename = g.getOptarg();
                break;
            case 5:
            case 'S':
                header = g.getOptarg();
                break;
            case 6:
            case 's':
                try {
                    second = Integer.parseInt(g.getOptarg());
                } catch (NumberFormatException nfEx) {
                    // A non-numeric value exits with status 0, unlike the -1 used for other bad
                    // input.
                    logger.warn("-s option should use Integer");
                    System.exit(0);
                }
                break;
            case 7:
            case 'd':
                divide = true;
                break;
            default:
                break;
            }
        }

        // All of -h, -u, -p, -f and -S are required, and -s must be non-zero; a negative value
        // passes this check.
        if (host == null || user == null || password == null
                || filename == null || header == null || second == 0) {
            usage();
            System.exit(-1);
        }

        // Arguments from getOptind onward are the station codes, e.g. "-s 60 -d BJT SSE" gives
        // {"BJT","SSE"}.
        int ind = g.getOptind();

        int stnCount = args.length - ind;
        // At least one station code is required.
        if (stnCount == 0) {
            usage();
            System.exit(-1);
        }
        stnCodes = new String[stnCount];

        for (i = ind; i < args.length; i++) {
            stnCodes[i - ind] = args[i];
        }
        if (divide) {
            for (int j = 0; j < stnCodes.length; j++) {

                // File names get the station code as a suffix: -f out -S head with station BJT
                // gives out.BJT and head.BJT.
                LissClientReader reader = new LissClientReader(host, user,
                        password, new StringBuffer(String.valueOf(filename))
                                .append(".").append(stnCodes[j]).toString(),
                        second, stnCodes[j], new StringBuffer(String
                                .valueOf(header)).append(".").append(
                                stnCodes[j]).toString());

                new Thread(reader).start();

                try {
                    // Starts are staggered by 200 ms; an interrupt only cuts that pause short.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
            }

        } else {

            LissClientReader reader = new LissClientReader(host, user,
                    password, filename, second, stnCodes, header);
            // main returns right after starting the threads; the JVM stays up until they finish
            // because they are non-daemon threads.
            new Thread(reader).start();
        }

    }

    /**
     * Usage on command
     */
    public static void usage() {
        // Printed to standard output for every option or argument error detected in main.
        System.out
                .println("Usage: java -cp Reader.jar [options] stn1 stn2 stn3 stn4 ... stnN");
        System.out.println();
        System.out.println("  -h, --host host           Server Name");
        System.out.println("  -u, --user user           userName");
        System.out.println("  -p, --password password   password");
        System.out.println("  -f, --filename filename   output file name");
        System.out.println("  -S, --Summary filename    Summary file name");
        System.out.println("  -s, --second second       seconds");
        System.out.println("  -d, --divide              one file per station");
        System.out.println("Examples: ");
        System.out
                .println("  java -jar Reader.jar -h 192.168.4.200 -u user -p dummy -f c:\\temp\\test -S headFile -s 60 -d  BJT SSE");
    }
}
