/*
 * Builds an AWT About dialog with three lines of text over an OK button; OK and the window's close
 * button both dispose it.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

/**
 * Help -> About: what the tool is, closed with OK.
 */
public class EdasFrame_AboutBox extends Dialog {
    /**
     * Three rows, one label each, stacked in the centre of the dialog.
     */
    Panel jPanel1 = new Panel(new GridLayout(3, 1));
    Panel jPanel2 = new Panel();
    Button jButtonOK = new Button("OK");

    public EdasFrame_AboutBox(Frame parent, String title, boolean modal) {
        super(parent, title, modal);
        // Lets processWindowEvent receive window events, so the close button works without a
        // listener.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        setLayout(new BorderLayout());
        jPanel1.add(new Label("EDAS-24IP Monitor"));
        jPanel1.add(new Label("Configuration and real-time waveforms"));
        jPanel1.add(new Label("of an EDAS-24IP digitizer"));
        add(jPanel1, BorderLayout.CENTER);
        jPanel2.add(jButtonOK);
        add(jPanel2, BorderLayout.SOUTH);
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        // Sizes the dialog to fit its labels and button.
        pack();
    }

    protected void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
            dispose();
        super.processWindowEvent(e);
    }
}
