/*
 * Listener contract through which a port hands each MiniSeedPortEvent to interested code.
 */
package cn.org.ralrivel.liss.port.event;

import java.util.EventListener;

public interface MiniSeedPortEventListener extends EventListener {
       void miniSeedEvent( MiniSeedPortEvent msEvent );
}
