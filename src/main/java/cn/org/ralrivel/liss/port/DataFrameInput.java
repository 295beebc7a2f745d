package cn.org.ralrivel.liss.port;

import java.io.IOException;

/**
 * Represents an interface for different data frame input, e.g. EDAS frame, ALTUS frame and GEOTECH frame
 * All DataFrame classes should implement the <b>readDataFrame</b> and <b>close</b> methods in the <b>DataFrameInput</b> interface.
 */
public interface DataFrameInput {
    DataFrame[] readDataFrame() throws IOException;

    void close() throws IOException;

}
