/*
 * Builds a lookup from channel descriptions of the form
 * network/station/location/channel:channel.... Each channel is mapped to a ChannelLocator keyed by
 * the last letter of its code followed by the location ID parsed as an integer. The constructor
 * parses every description in turn. getChannelLocator looks entries up by the same key and returns
 * an empty ChannelLocator when none matches.
 */
package cn.org.ralrivel.liss.port;

import cn.org.ralrivel.seis.ChannelLocator;

import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class SiteInfo
{
    static Logger logger = Logger.getLogger(SiteInfo.class);
    /**
     * Maps String keys such as "Z0" to ChannelLocator. A later channel that produces the same key
     * replaces the earlier entry.
     */
    Hashtable chanTable = new Hashtable();
    String[]compCode;
    public SiteInfo(String[] chanDiscription,String[] compCode){
        this.compCode = compCode;
        // A description with fewer than three parts throws NoSuchElementException, which is logged
        // so the remaining descriptions still load. A non-numeric location ID throws
        // NumberFormatException, which is not caught here.
        for(int i=0;i<chanDiscription.length;i++){
        try{
            parseSiteInfo(chanDiscription[i]);
        }
        catch(NoSuchElementException ex){
          logger.warn(ex.getMessage(),ex);
        }
        }
    }
    public void parseSiteInfo(String chanDiscription)
        throws NoSuchElementException
    {
        StringTokenizer sToken = new
            StringTokenizer(chanDiscription, "/:");
        // For example, "IC/SHT/-1/BHZ:BHE:BHN" splits on both '/' and ':' into IC, SHT and -1,
        // then BHZ, BHE and BHN, giving the keys "Z-1", "E-1" and "N-1". A location of "00" parses
        // to 0, giving keys such as "Z0".
        String netCode = sToken.nextToken();
        String stationCode = sToken.nextToken();
        String locID = sToken.nextToken();
        String chanCode;
        int i = 0;
        while (sToken.hasMoreTokens()) {
            ChannelLocator chanLocator = new ChannelLocator();
            chanCode = sToken.nextToken();
            chanLocator.setChannelLocator(netCode, stationCode,
                                          locID, chanCode);
            // key: last letter of the channel code plus the numeric location id
            chanTable.put(chanCode.substring(
                          chanCode.length()-1) + Integer.parseInt(locID),
                          chanLocator);
        }
    }
    public ChannelLocator getChannelLocator(int locID,String newCompCode){
        // Builds the key the same way parseSiteInfo does, so getChannelLocator(0, "Z") finds the
        // entry for location "00", channel BHZ.
        ChannelLocator chanLocator =
            (ChannelLocator)chanTable.get(newCompCode+locID);
        if (chanLocator == null)
            chanLocator = new ChannelLocator();
        return chanLocator;
    }
    public int getChannalSize(){
        // Counts distinct keys, not descriptions.
        return chanTable.size();
    }
}
