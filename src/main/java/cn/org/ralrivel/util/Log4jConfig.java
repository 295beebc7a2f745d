/*
 * Configures log4j from the given properties file, falling back to log4j.properties in the working
 * directory, and watches the chosen file for changes.
 */
package cn.org.ralrivel.util;

import java.io.File;

import org.apache.log4j.PropertyConfigurator;

public class Log4jConfig {

	private Log4jConfig() {

	}

	public static void loadForMain(String file) {
		if(new File(file).exists()){
			PropertyConfigurator.configureAndWatch(file);
			System.out.println("Use "+ file +" as log4j configuration");
		}else{
			PropertyConfigurator.configureAndWatch("log4j.properties");
			System.out.println("Use log4j.properties as log4j configuration");
		}
		
	}
}
