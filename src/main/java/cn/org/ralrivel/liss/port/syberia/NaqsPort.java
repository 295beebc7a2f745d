/*
 * Ties NaqsClient into the MiniSeedPortFromDataFrame machinery, adding only a logger and a
 * manual-test main. The main configures a client for channels matching .*BH., connects, opens the
 * port, lets it run for one minute and closes it.
 */
package cn.org.ralrivel.liss.port.syberia;

import cn.org.ralrivel.liss.port.MiniSeedPortFromDataFrame;
import cn.org.ralrivel.util.Log4jConfig;

import org.apache.log4j.Logger;

/**
 * Mini-seed port using data from a syberia naqs server.
 *
 * @see NaqsClient
 */
public class NaqsPort extends MiniSeedPortFromDataFrame {
    static Logger logger=Logger.getLogger(NaqsPort.class);

    public static void main(String[] args) throws Exception{
        Log4jConfig.loadForMain("NaqsPort.properties");

        NaqsClient client = new NaqsClient(args.length > 0 ? args[0] : "172.19.1.169", 28000);
        String[] chanRegex=new String[]{".*BH."};
        client.setChanRegex(chanRegex);
        NaqsPort port = new NaqsPort();
        port.setClient(client);
        port.connectServer();
        port.openPort();
        // An interrupted sleep is ignored, and the port then closes early.
        try{Thread.sleep(60*1000);}catch(Exception ex){}
        port.closePort();
    }

}
