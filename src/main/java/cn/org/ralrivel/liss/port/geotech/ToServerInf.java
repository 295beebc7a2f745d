/*
 * Receives MiniSEED records and supplies station codes for network lookups.
 */
package cn.org.ralrivel.liss.port.geotech;

import java.io.IOException;

public interface ToServerInf {
    public String[] getStationCode();
    public void write(byte[] buf) throws IOException;
}
