/*
 * Swing panel that passes each arriving miniSEED record to a WaveTrace and repaints when add
 * returns true. paintComponent then draws the trace over the panel's current size. setWaveData
 * picks the trace's channel, and setDisChn divides the preferred 450-pixel height among that many
 * panels.
 */
package cn.org.ralrivel.seis.realtimeplot.gui;

import cn.org.ralrivel.liss.port.event.MiniSeedPortEvent;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;
import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.seis.realtimeplot.awt.WaveTrace;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Swing plot of one channel's samples as they arrive from a miniSEED port, over the last 120 s.
 */
public class WavePaint extends JPanel implements MiniSeedPortEventListener {
    final WaveTrace trace = new WaveTrace();
    private int disChn = 1;

    public void setWaveData(ChannelLocator chan) {
        trace.setChannel(chan);
    }

    public void setDisChn(int disChn) {
        this.disChn = disChn;
    }

    public void miniSeedEvent(MiniSeedPortEvent e) {
        if (trace.add(e.getGenericMiniSeedRecord()))
            repaint();
    }

    public Dimension getPreferredSize() {
        // With disChn 3 the preferred size is 600 by 150.
        return new Dimension(600, 450 / disChn);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        trace.draw(g, getWidth(), getHeight());
    }
}
