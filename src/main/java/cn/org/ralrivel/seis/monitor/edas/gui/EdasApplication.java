/*
 * Entry point: loads the logging setup, then builds and shows the frame.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import cn.org.ralrivel.util.Log4jConfig;

import javax.swing.SwingUtilities;

/**
 * Starts the Swing EDAS-24IP monitor: the frame, centred on the screen.
 */
public class EdasApplication {
    public static void main(String[] args) {
        Log4jConfig.loadForMain("log4j.properties");
        // The frame is built and shown on the Swing event dispatch thread, which Swing requires.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                EdasFrame frame = new EdasFrame();
                frame.validate();
                // Passing null centres the frame on the screen.
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
    }
}
