/*
 * Callback that receives each DataFrameEvent batch of frames.
 */
package cn.org.ralrivel.liss.port;

import java.util.EventListener;

public interface DataFrameListener extends EventListener {
    public void addDataFrame(DataFrameEvent df);
}
