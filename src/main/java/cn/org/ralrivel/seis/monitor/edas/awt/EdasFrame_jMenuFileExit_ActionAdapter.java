/*
 * Action listener bound to one EdasFrame; every ActionEvent it receives is handed, unchanged, to
 * that frame's jMenuFileExit_actionPerformed method.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import java.awt.event.ActionEvent;

class EdasFrame_jMenuFileExit_ActionAdapter implements java.awt.event.ActionListener {
  EdasFrame adaptee;

  EdasFrame_jMenuFileExit_ActionAdapter(EdasFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent actionEvent) {
    adaptee.jMenuFileExit_actionPerformed(actionEvent);
  }
}
