package cn.org.ralrivel.seis.realtimeplot.awt;

import cn.org.ralrivel.liss.port.event.MiniSeedPortEvent;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;
import cn.org.ralrivel.seis.ChannelLocator;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * AWT plot of one channel's samples as they arrive from a miniSEED port, over a time window (120 s
 * unless setTZoom changes it).
 */
public class WavePaint extends Canvas implements MiniSeedPortEventListener {
    final WaveTrace trace = new WaveTrace();
    private int disChn = 1;

    public void setWaveData(ChannelLocator chan) {
        trace.setChannel(chan);
    }

    public void setDisChn(int disChn) {
        this.disChn = disChn;
    }

    public void zoomIn() {
        trace.zoom(2f);
    }

    public void zoomOut() {
        trace.zoom(0.5f);
    }

    public void setTZoom(float seconds) {
        trace.setWindow(seconds);
    }

    public void miniSeedEvent(MiniSeedPortEvent e) {
        // Port events arrive outside the UI thread. repaint only queues a paint, and it is queued
        // only for records of this channel.
        if (trace.add(e.getGenericMiniSeedRecord()))
            repaint();
    }

    public Dimension getPreferredSize() {
        // Plots share 450 pixels of height between disChn channels. Example: 3 channels give 150
        // each.
        return new Dimension(600, 450 / disChn);
    }

    public void paint(Graphics g) {
        trace.draw(g, getWidth(), getHeight());
    }

    /** Draws off screen first, so the trace does not flicker. */
    public void update(Graphics g) {
        // The image is at least 1x1, since a zero-sized canvas would ask for an empty image.
        Image img = createImage(Math.max(1, getWidth()), Math.max(1, getHeight()));
        Graphics ig = img.getGraphics();
        paint(ig);
        ig.dispose();
        // Overriding update skips the default background clear, so the finished image replaces the
        // old one in one draw.
        g.drawImage(img, 0, 0, null);
    }
}
