/*
 * Orders geneDouble objects ascending by their cached funkVal; compare throws SortTool.err1 for
 * any other argument type.
 */
package cn.org.ralrivel.optimization;

import cn.org.ralrivel.sort.SortTool;

class geneSortTool implements SortTool {
    public geneSortTool() {}

    public int compare(Object x1, Object x2) {
        if( (x1 instanceof geneDouble) && (x2 instanceof geneDouble)){
            // The sign of the difference gives the order.
            double c=((geneDouble)x1).funkVal-((geneDouble)x2).funkVal;
            if(c<0.0) return -1;
            else if(c>0.0) return 1;
            else return 0;
        }else{
            throw SortTool.err1;
        }
    }
}
