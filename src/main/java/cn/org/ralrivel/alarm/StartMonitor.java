package cn.org.ralrivel.alarm;

/**
 * Starts an alarm monitor; its sounds are the Warring_Sound and OneHour_Sound files named in
 * Main.cfg of the working directory.
 * <pre>
 * StartMonitor local &lt;dir&gt; &lt;period s&gt; [hourly]
 * StartMonitor ftp &lt;host&gt; &lt;user&gt; &lt;password&gt; &lt;dir&gt; &lt;period s&gt; [hourly]
 * </pre>
 */
public class StartMonitor {
    public static void main(String[] args) {
        EQMonitor m;
        int n;
        // n is the index of the optional "hourly" word, just after the fixed arguments of each
        // mode.
        if (args.length >= 3 && args[0].equals("local")) {
            m = new LocalMonitor(args[1], Integer.parseInt(args[2]));
            n = 3;
        } else if (args.length >= 6 && args[0].equals("ftp")) {
            remoteFtpMonitor r = new remoteFtpMonitor();
            // A period that is not a number throws NumberFormatException before any monitor
            // starts.
            r.setPeriod(Integer.parseInt(args[5]));
            r.setHostName(args[1]);
            r.setUserName(args[2]);
            r.setPassword(args[3]);
            r.setDirectory(args[4]);
            m = r;
            n = 6;
        } else {
            System.err.println("Usage: StartMonitor local <dir> <period> [hourly]\n"
                    + "       StartMonitor ftp <host> <user> <password> <dir> <period> [hourly]");
            return;
        }
        // Any other word in that place, or none, leaves the hourly alarm off. Arguments after it
        // are ignored.
        m.setOneHourAlarm(args.length > n && args[n].equals("hourly"));
        // The monitor runs on a new non-daemon thread, which keeps the JVM alive after main
        // returns.
        new Thread(m).start();
    }
}
