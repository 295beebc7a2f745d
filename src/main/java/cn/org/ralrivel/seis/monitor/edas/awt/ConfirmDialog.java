/*
 * Builds a small AWT dialog with the message above an OK and a Cancel button. OK, Cancel and the
 * window's close button each dispose it, and only OK sets isokay first.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

/**
 * Asks the user to confirm an action; isokay is true after OK, false after Cancel or close. The
 * caller shows it modally and reads isokay afterwards.
 */
public class ConfirmDialog extends Dialog {
    /**
     * Starts false, so Cancel and closing the window both leave it false.
     */
    boolean isokay = false;
    Label jLabelMessage = new Label();
    Panel jPanel1 = new Panel();
    Button jButtonOK = new Button("OK");
    Button jButtonCancel = new Button("Cancel");

    public ConfirmDialog(Window owner, String title, String message) {
        super(owner, title);
        // Needed so that processWindowEvent receives window events without a registered listener.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        jLabelMessage.setText(message);
        setLayout(new BorderLayout());
        add(jLabelMessage, BorderLayout.CENTER);
        jPanel1.add(jButtonOK);
        jPanel1.add(jButtonCancel);
        add(jPanel1, BorderLayout.SOUTH);
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                isokay = true;
                dispose();
            }
        });
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        pack();
    }

    protected void processWindowEvent(WindowEvent e) {
        // Closing the window disposes the dialog and leaves isokay unchanged.
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
            dispose();
        super.processWindowEvent(e);
    }
}
