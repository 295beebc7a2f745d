/*
 * Holds one process-wide fixed queue of 64 command responses, each tagged with the COM port it
 * came from. Producers append with addCmdResponse, and consumers register
 * QueueAddElementEventListener instances on that same queue. The class is static-only, so all
 * ports share this queue.
 */
package cn.org.ralrivel.liss.port;

import cn.org.ralrivel.liss.port.edas.GenericFrame;
import cn.org.ralrivel.util.QueueAddElementEventListener;
import cn.org.ralrivel.util.SynchronizedFixQueue;

import java.io.OutputStream;

public class CmdResponseManager {
    private static SynchronizedFixQueue cmdRsp = new SynchronizedFixQueue(64, "cmdRsp");

    private CmdResponseManager() {
    }

    public static void addCmdResponse(String comPort, GenericFrame gframe) {
        cmdRsp.addBack(new Node(comPort, gframe));
    }

    public static void addQueueAddElementEventListener(QueueAddElementEventListener listener) {
        cmdRsp.addQueueAddElementEventListener(listener);
    }

    public static void removeQueueAddElementEventListener(QueueAddElementEventListener listener) {
        cmdRsp.removeQueueAddElementEventListener(listener);
    }

    public static class Node {
        public OutputStream os;
        public String comPort;
        public GenericFrame gframe;

        /**
         * Leaves os unset; only the port name and frame are filled in here.
         */
        public Node(String comPort, GenericFrame gframe) {
            this.comPort = comPort;
            this.gframe = gframe;
        }
    }
}
