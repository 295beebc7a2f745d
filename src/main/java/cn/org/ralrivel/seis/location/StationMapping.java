/*
 * Builds two lookup tables between short station codes and network/station keys, so that each key
 * gets a code unique across networks. The first key seen with a code keeps it. A later key whose
 * code is taken gets the lowest free "S"+n: after IU/ABC takes ABC, CN/ABC becomes S0. Repeated
 * keys are ignored. Each build clears both tables first, so only the last build's stations are
 * mapped.
 */
package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.BasicStation;
import cn.org.ralrivel.seis.evtformat.EvtData;

import java.util.Collection;
import java.util.Hashtable;

public class StationMapping {
    
    public Hashtable<String, String> s2ns = new Hashtable<String, String>(256);    // station code -> network/station code
    public Hashtable<String, String> ns2s = new Hashtable<String, String>(256);    // network/station code -> station code

    public void buildStationMap(EvtData evt) {
        int n;
        String sta1, nsta1, nsta;
        s2ns.clear(); ns2s.clear();
        for (int i = 0; i < evt.getTCN(); i ++) {
            String net = evt.getNetworkCode(i);
            String sta0 = evt.getStationCode(i);
            nsta = net + "/" + sta0;
            sta1 = ns2s.get(nsta);
            // A key already mapped keeps its first code.
            if (sta1 != null) {
                continue;
            }
            // Provisional entry, replaced below if the code already belongs to another network.
            ns2s.put(nsta, sta0); 
            nsta1 = s2ns.get(sta0);
            if (nsta1 != null) {
                // Searches S0 to S9999 for a code not yet in s2ns.
                for (n = 0; n < 10000; n ++) {
                    nsta1 = s2ns.get("S" + n);
                    if (nsta1 == null) {
                        ns2s.put(nsta, "S" + n);
                        s2ns.put("S" + n, nsta);
                        break;
                    }
                }
                continue;
            }
            s2ns.put(sta0, nsta);
        }
    }
    
    /**
     * Same mapping as above, built from a station collection instead of event records.
     */
    public void buildStationMap(Collection<BasicStation> stnList) {
    	int n;
        String sta1, nsta1, nsta;
        s2ns.clear(); ns2s.clear();
        for (BasicStation bs : stnList) {
        	String net = bs.getNet();
        	String sta0 = bs.getSta();
        	nsta = net + "/" + sta0;
        	sta1 = ns2s.get(nsta);
            if (sta1 != null) {
                continue;
            }
            ns2s.put(nsta, sta0); 
            nsta1 = s2ns.get(sta0);
            if (nsta1 != null) {
                for (n = 0; n < 10000; n ++) {
                    nsta1 = s2ns.get("S" + n);
                    if (nsta1 == null) {
                        ns2s.put(nsta, "S" + n);
                        s2ns.put("S" + n, nsta);
                        break;
                    }
                }
                continue;
            }
            s2ns.put(sta0, nsta);
        }
    }

    /**
     * Hashtable rejects a null key, so a null argument throws NullPointerException.
     */
    public String getStation(String net_sta) {
        return ns2s.get(net_sta);
    }
    
    public String getNetStation(String sta) {
        return s2ns.get(sta);
    }
}
