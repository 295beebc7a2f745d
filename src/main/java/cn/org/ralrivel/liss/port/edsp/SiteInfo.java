/*
 * Maps EDSP node, site and sensor ids to ChannelLocator objects parsed from text descriptions. For
 * example, 1.2.3=GD/TST/00/BHZ:BHE:BHN yields keys 1.2.3.Z, 1.2.3.E and 1.2.3.N. The constructor
 * parses each description in turn, and getChannelLocator rebuilds the same key from numeric ids
 * and a component letter.
 */
package cn.org.ralrivel.liss.port.edsp;

import cn.org.ralrivel.seis.ChannelLocator;

import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class SiteInfo {
    static Logger logger = Logger.getLogger(SiteInfo.class);
    /**
     * The key is the ids plus the last character of the channel code. Two channels ending in the
     * same letter under one id set overwrite each other, and the later one wins.
     */
    Hashtable chanTable = new Hashtable();
    String[] compCode;

    /**
     * construction of SiteInfo
     * @param chanDiscription String[]
     * @param compCode String[]
     */
    public SiteInfo(String[] chanDiscription, String[] compCode) {
        this.compCode = compCode;
        // A description with too few tokens is logged and skipped. Entries are added only in the
        // final loop, so it adds nothing, while earlier descriptions keep theirs.
        for (int i = 0; i < chanDiscription.length; i++) {
            try {
                parseSiteInfo(chanDiscription[i]);
            }
            catch (NoSuchElementException ex) {
                logger.warn(ex.getMessage(), ex);
            }
        }
    }

    /**
     * parse the string including the channel's info,
     * and add the ChannelLocator into this.chanTable by key = nodeId+"."+siteId+"."+sensId+"."+chanCode.substring[last]
     * @param chanDiscription String
     */
    public void parseSiteInfo(String chanDiscription) throws
            NoSuchElementException {
        // Any of . = / : separates tokens, and adjacent separators count as one. An empty location
        // field therefore cannot be written, and it would shift the codes that follow.
        StringTokenizer sToken = new StringTokenizer(chanDiscription, ".=/:");
        int nodeId = Integer.parseInt(sToken.nextToken());
        int siteId = Integer.parseInt(sToken.nextToken());
        int sensId = Integer.parseInt(sToken.nextToken());
        String key = new StringBuffer().append(nodeId).append(".").append(siteId)
                             .append(".").append(sensId).toString();
        String netCode = sToken.nextToken();
        String stationCode = sToken.nextToken();
        String locID = sToken.nextToken();
        String chanCode;

        while (sToken.hasMoreTokens()) {
            ChannelLocator chanLocator = new ChannelLocator();
            chanCode = sToken.nextToken();
            chanLocator.setChannelLocator(netCode, stationCode, locID, chanCode);
            chanTable.put(key + "." + chanCode.substring(chanCode.length() - 1),
                          chanLocator);
        }
    }

    public ChannelLocator getChannelLocator(int nodeId, int siteId, int sensId, String newCompCode) {
        ChannelLocator chanLocator = (ChannelLocator) chanTable.get(
                new StringBuffer().append(nodeId).append(".").append(siteId)
                        .append(".").append(sensId).append(".").append(
                                newCompCode).toString());
        // Never returns null: a missing key yields a new empty ChannelLocator, which callers must
        // recognize by its contents.
        if ( chanLocator == null ) {
            return new ChannelLocator();
        } else
            return chanLocator;
    }


    public int getChannalSize() {
        return chanTable.size();
    }

}
