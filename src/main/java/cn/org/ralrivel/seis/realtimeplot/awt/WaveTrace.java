/*
 * add keeps one Piece per matching record, each holding its start in ms, its rate and its samples,
 * and drops pieces that end before the window. draw maps every kept sample to a pixel column and
 * plots each column's vertical extent, scaled to the largest deviation from the mean. The methods
 * are synchronized, so a record cannot arrive while a drawing is in progress.
 */
package cn.org.ralrivel.seis.realtimeplot.awt;

import cn.org.ralrivel.seis.ChannelLocator;

import edu.valrotra.miniseedutils.steim.GenericMiniSeedRecord;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The samples of one channel over a moving time window and their drawing; the AWT and the Swing
 * WavePaint both keep one.
 */
public class WaveTrace {
    private ChannelLocator chan;
    private float window = 120; // seconds shown
    private float zoom = 1; // amplitude factor over the fitted scale
    private final LinkedList<Piece> pieces = new LinkedList<Piece>();
    /**
     * For example, 100 samples at 20 Hz starting at s give s + 5000. end only grows and is not
     * reset by setChannel.
     */
    private long end; // ms after the last sample

    static class Piece {
        long start;
        double rate;
        int[] data;
    }

    public synchronized void setChannel(ChannelLocator chan) {
        this.chan = chan;
        pieces.clear();
    }

    public synchronized void setWindow(float seconds) {
        window = seconds;
    }

    public synchronized void zoom(float factor) {
        zoom *= factor;
    }

    /** Takes the record's samples when it is of this channel; false otherwise. */
    public synchronized boolean add(GenericMiniSeedRecord r) {
        // The channel's location ID is trimmed before the comparison; the record's is not.
        if (chan == null || !r.getNetwork().equals(chan.getNetCode()) || !r.getStation().equals(chan.getStationCode())
                || !r.getLocID().equals(chan.getLocID().trim()) || !r.getChannel().equals(chan.getChanCode()))
            return false;
        Piece p = new Piece();
        p.data = r.getUData();
        p.rate = r.getSampleRate();
        // Records without samples or with a non-positive rate are refused, which keeps the
        // divisions by rate below finite.
        if (p.data == null || p.rate <= 0)
            return false;
        p.start = r.getStartTime().getTime();
        pieces.add(p);
        end = Math.max(end, p.start + (long) (p.data.length * 1000 / p.rate));
        for (Iterator<Piece> it = pieces.iterator(); it.hasNext();) {
            Piece q = it.next();
            // A piece is dropped once its last sample lies more than one window before end; with a
            // 120 s window, a piece ending 121 s before end goes.
            if (q.start + q.data.length * 1000 / q.rate < end - window * 1000)
                it.remove();
        }
        return true;
    }

    /** Draws the window ending at the last sample: one vertical stroke per pixel column. */
    public synchronized void draw(Graphics g, int w, int h) {
        g.setColor(Color.white);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.lightGray);
        g.drawLine(0, h / 2, w, h / 2);
        g.setColor(Color.darkGray);
        g.drawString((chan == null ? "" : chan.toString()) + "  " + (int) window + " s", 4, 14);
        if (pieces.isEmpty() || w <= 0)
            return;
        // dev starts at 1, so a flat trace still gives a finite scale.
        double t0 = end - window * 1000.0, sum = 0, dev = 1;
        int n = 0;
        int[] min = new int[w], max = new int[w];
        boolean[] used = new boolean[w];
        for (Piece p : pieces)
            for (int i = 0; i < p.data.length; i++) {
                sum += p.data[i];
                n++;
            }
        double mean = sum / n;
        for (Piece p : pieces)
            for (int i = 0; i < p.data.length; i++)
                dev = Math.max(dev, Math.abs(p.data[i] - mean));
        // For example, h 200, zoom 1 and dev 500 give 98/500 = 0.196 pixels per count, so the
        // largest deviation just fits half the height.
        double scale = zoom * (h / 2 - 2) / dev;
        for (Piece p : pieces)
            for (int i = 0; i < p.data.length; i++) {
                // With w 600 and a 120 s window each pixel is 200 ms, so a sample 60 s before end
                // lands at x = 300.
                int x = (int) ((p.start + i * 1000 / p.rate - t0) * w / (window * 1000));
                if (x < 0 || x >= w)
                    continue;
                int y = (int) Math.round(h / 2 - (p.data[i] - mean) * scale);
                // Each column keeps the smallest and largest y of its samples.
                min[x] = used[x] ? Math.min(min[x], y) : y;
                max[x] = used[x] ? Math.max(max[x], y) : y;
                used[x] = true;
            }
        g.setColor(Color.blue);
        for (int x = 0, last = -1; x < w; x++)
            if (used[x]) {
                g.drawLine(x, min[x], x, max[x]);
                // Adjacent columns are joined from the previous column's max to this one's min, so
                // the trace stays continuous.
                if (last >= 0 && last == x - 1)
                    g.drawLine(last, max[last], x, min[x]);
                last = x;
            }
    }
}
