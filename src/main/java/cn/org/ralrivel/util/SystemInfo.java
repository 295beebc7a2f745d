/*
 * Logs the JVM's free heap, its total heap and their ratio through log4j.
 */
package cn.org.ralrivel.util;

import org.apache.log4j.Logger;

/**
 * <p>显示内存信息的类</p>
 */
public class SystemInfo {

	static Logger logger = Logger.getLogger(SystemInfo.class);
	
  private SystemInfo() {

  }

  public void showMemInfo(){
    Runtime info = Runtime.getRuntime();
    // The ratio is free over total as a float, so 25 MB free of 100 MB logs 0.25.
    logger.info("Mem Info : "+info.freeMemory()+" / "+info.totalMemory()+
                "   "+((float)info.freeMemory() / (float)info.totalMemory()));
  }


}
