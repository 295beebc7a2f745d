/*
 * Passes each Help > About click to the frame's jMenuHelpAbout_actionPerformed, which opens the
 * centred modal About box.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EdasFrame_jMenuHelpAbout_ActionAdapter implements ActionListener {
  EdasFrame adaptee;

  EdasFrame_jMenuHelpAbout_ActionAdapter(EdasFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent actionEvent) {
    adaptee.jMenuHelpAbout_actionPerformed(actionEvent);
  }
}
