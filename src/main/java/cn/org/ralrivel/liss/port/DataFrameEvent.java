/*
 * Event carrying one batch of data frames from a source; getValue returns the same array given to
 * the constructor.
 */
package cn.org.ralrivel.liss.port;

import java.util.EventObject;

public class DataFrameEvent extends EventObject {

    private DataFrame[] dataFrames;

    public DataFrameEvent(Object source, DataFrame[] dataFrames) {
        super(source);
        this.dataFrames = dataFrames;
    }

    public DataFrame[] getValue() {
        return dataFrames;
    }
}
