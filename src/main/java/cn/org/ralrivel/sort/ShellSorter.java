/*
 * Sorts in place by insertion sort over shrinking gaps, starting from the largest gap of 1, 4, 13,
 * 40, ... that is at most length/9.
 */
package cn.org.ralrivel.sort;

/**
 * Shell sort with the gap sequence 1, 4, 13, 40, ...
 */
public class ShellSorter implements Sorter {
    public void Sort(Object[] list, SortTool tool) {
        int h = 1;
        while (h <= list.length / 9) h = 3 * h + 1;
        for (; h > 0; h /= 3) {
            for (int i = h; i < list.length; i++) {
                Object v = list[i];
                int j = i;
                for (; j >= h && tool.compare(list[j - h], v) > 0; j -= h) list[j] = list[j - h];
                list[j] = v;
            }
        }
    }
}
