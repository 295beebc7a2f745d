/*
 * Declares one callback, action, taking no arguments and returning nothing.
 */
package cn.org.ralrivel.seis.rts;

public interface NotifyAction {
	public void action();
}
