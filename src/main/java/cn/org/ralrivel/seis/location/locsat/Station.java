/*
 * Converts one station entry between a TimeSeries, a fixed-column text line and its code,
 * latitude, longitude and elevation fields. parse(String) reads columns of 6, 1, 8, 1, 9, 1 and 6
 * characters, which match the widths format writes, so a formatted line reads back the same. A
 * cursor, from, that each parse resets, tracks the current column.
 */
package cn.org.ralrivel.seis.location.locsat;

import cn.org.ralrivel.seis.evtformat.Location;
import cn.org.ralrivel.seis.evtformat.TimeSeries;

import java.util.Formatter;
import java.util.Hashtable;

public class Station {
    private String stationCode;

    private float lat;

    private float lon;

    private float elev;


    /**
     * A network/station key found in ns2s replaces the station code; with a null map or no entry,
     * the raw station code is kept.
     */
    public void parse(TimeSeries ts, Hashtable<String, String> ns2s) {
        String key= ts.getNetworkCode() + "/"
                + ts.getStationCode();
        if(ns2s != null && ns2s.get(key) != null){
            stationCode = ns2s.get(key);
        }else{
            stationCode = ts.getStationCode();
        }
        Location sl = ts.getStationLocation();
        sl.getLatitude();
        lat = (float) sl.getLatitude();
        lon = (float) sl.getLongtitude();
        elev = (float) sl.getAltitude();

    }


    public void parse(String buf) {
        from = 0;
        stationCode = getNextField(buf, 6).trim();
        // The one-character gaps between columns are read and discarded.
        getNextField(buf, 1);
        lat = Float.parseFloat(getNextField(buf, 8).trim());
        getNextField(buf, 1);
        lon = Float.parseFloat(getNextField(buf, 9).trim());
        getNextField(buf, 1);
        elev = Float.parseFloat(getNextField(buf, 6).trim());

    }

    public String format() {
          StringBuilder sb = new StringBuilder();
          Formatter fmt = new Formatter(sb);
          // A code longer than six characters widens the line, so parse would then read the later
          // columns at the wrong offsets.
          fmt.format("%1$6s %2$8.4f %3$9.4f %4$6.1f",
              stationCode, lat, lon,elev);
          return sb.substring(0);
      }

      private int from = 0;

      private String getNextField(String buf, int width) {
        // A width of -1 returns the rest of the line without moving the cursor.
        if(width == -1){
            return buf.substring(from);
        }else{
            String field = buf.substring(from, from + width);
            from += width;
            return field;
        }
      }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public float getElev() {
        return elev;
    }


    public void setElev(float elev) {
        this.elev = elev;
    }


    public void setLat(float lat) {
        this.lat = lat;
    }


    public void setLon(float lon) {
        this.lon = lon;
    }

    public float getLat() {
        return lat;
    }

    public float getLon() {
        return lon;
    }
}
