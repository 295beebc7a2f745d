/*
 * Passes each File > Exit click to the frame's jMenuFileExit_actionPerformed, which ends the JVM;
 * the frame is fixed at construction.
 */
package cn.org.ralrivel.seis.monitor.edas.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EdasFrame_jMenuFileExit_ActionAdapter implements ActionListener {
  EdasFrame adaptee;

  EdasFrame_jMenuFileExit_ActionAdapter(EdasFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent actionEvent) {
    adaptee.jMenuFileExit_actionPerformed(actionEvent);
  }
}
