/*
 * Checks that a network configuration file parses: main feeds the file named on the command line
 * to StationProfile.parseNetwork and reports success on standard error.
 */
package cn.org.ralrivel.liss.util;

import cn.org.ralrivel.seis.config.StationProfile;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;

public class TestNetworkCfg {

    StationProfile stationProfile = null;

    public TestNetworkCfg(InputStream in) {

        stationProfile = new StationProfile();
        stationProfile.parseNetwork(in);

    }

    void printInfo(PrintWriter pw) {

    }

    public static void main(String[] args) throws Exception {
        if (args.length == 1) {
            // Success is reported whenever the constructor returns without throwing; exceptions
            // propagate out of main.
            new TestNetworkCfg(new FileInputStream(args[0]));
            System.err.println(new StringBuffer("Parse ").append(args[0])
                    .append(" OK.").toString());
        } else {
            System.err
                    .println("Usage: java -cp Util.jar cn.org.ralrivel.liss.util.TestNetworkCfg network.xml");
        }

    }

}
