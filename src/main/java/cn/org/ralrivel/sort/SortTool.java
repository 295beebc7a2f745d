package cn.org.ralrivel.sort;

/**
 * Orders two objects: negative, zero or positive as x1 is before, equal to or after x2.
 */
public interface SortTool {
    /** Thrown by compare when it is given objects it cannot order. */
    RuntimeException err1 = new IllegalArgumentException("SortTool: objects of an unexpected type");

    int compare(Object x1, Object x2);
}
