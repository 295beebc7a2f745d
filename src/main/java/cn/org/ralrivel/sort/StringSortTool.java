/*
 * Compares two Strings with String.compareTo; any other pair, null included, throws err1.
 */
package cn.org.ralrivel.sort;

/**
 * Orders Strings lexicographically.
 */
public class StringSortTool implements SortTool {
    public int compare(Object x1, Object x2) {
        if (x1 instanceof String && x2 instanceof String) return ((String) x1).compareTo((String) x2);
        throw err1;
    }
}
