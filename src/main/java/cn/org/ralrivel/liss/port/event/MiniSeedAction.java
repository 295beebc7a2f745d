/*
 * Callback contract for code that acts on each decoded MiniSEED record handed to action.
 */
package cn.org.ralrivel.liss.port.event;

import edu.valrotra.miniseedutils.steim.MiniSeedRecord;

import java.util.EventListener;

public interface MiniSeedAction extends EventListener {
    public void action(MiniSeedRecord msRec);
}
