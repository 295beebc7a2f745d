/*
 * Hands out the elements of an array in order; calling nextElement past the end throws
 * ArrayIndexOutOfBoundsException.
 */
package cn.org.ralrivel.convert;

import java.util.Enumeration;

class cs_objenum implements Enumeration {
    int Index;
    Object [] Array;
    public boolean hasMoreElements() {
	if (Index<Array.length)
	    return true;
	else
	    return false;
    }
    public Object nextElement() {
	return Array[Index++];
    }
    cs_objenum(Object [] Array) {
	Index=0;
	this.Array=Array;
    }
}
