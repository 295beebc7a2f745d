/*
 * Builds a Swing About dialog with three lines of text over an OK button; OK and the window's
 * close button both dispose it.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Help -> About: what the tool is, closed with OK.
 */
public class EdasFrame_AboutBox extends JDialog {
    JPanel jPanel1 = new JPanel(new GridLayout(3, 1));
    JPanel jPanel2 = new JPanel();
    JButton jButtonOK = new JButton("OK");

    public EdasFrame_AboutBox(Frame parent) {
        super(parent, "About");
        // The close button disposes the dialog rather than only hiding it.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Leaves a 10-pixel margin around the text.
        jPanel1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jPanel1.add(new JLabel("EDAS-24IP Monitor"));
        jPanel1.add(new JLabel("Configuration and real-time waveforms"));
        jPanel1.add(new JLabel("of an EDAS-24IP digitizer"));
        getContentPane().add(jPanel1, BorderLayout.CENTER);
        jPanel2.add(jButtonOK);
        getContentPane().add(jPanel2, BorderLayout.SOUTH);
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        pack();
    }
}
