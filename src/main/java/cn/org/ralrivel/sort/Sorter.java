package cn.org.ralrivel.sort;

/**
 * Sorts an array in place in the order a SortTool gives.
 */
public interface Sorter {
    void Sort(Object[] list, SortTool tool);
}
