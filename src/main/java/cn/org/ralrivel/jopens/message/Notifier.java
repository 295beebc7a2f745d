/*
 * Serializable change message pairing an operation code with the affected object. buildNotifier
 * fills both fields and accepts any int as op, not only OP_ADD, OP_UPDATE or OP_REMOVE.
 */
package cn.org.ralrivel.jopens.message;

import java.io.Serializable;

public class Notifier implements Serializable {
    public static final int OP_ADD = 0;
    public static final int OP_UPDATE = 1;
    public static final int OP_REMOVE = 2;
    
    public int op;
    public Object obj;
    
    public static Notifier buildNotifier(int op, Object obj) {
        Notifier nf = new Notifier();
        nf.op = op;
        nf.obj = obj;
        return nf;
    }
}
