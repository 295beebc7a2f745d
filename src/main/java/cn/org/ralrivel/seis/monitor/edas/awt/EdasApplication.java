/*
 * Entry point: loads the logging setup, builds the frame and places it before showing it.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import cn.org.ralrivel.util.Log4jConfig;

import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * Starts the AWT EDAS-24IP monitor: the frame, centred on the screen.
 */
public class EdasApplication {
    public static void main(String[] args) {
        Log4jConfig.loadForMain("log4j.properties");
        EdasFrame frame = new EdasFrame();
        frame.validate();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = frame.getSize();
        // Splits the spare space in half each way, so a 1920 by 1080 screen and an 800 by 600
        // frame give (560, 240).
        frame.setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);
        frame.setVisible(true);
    }
}
