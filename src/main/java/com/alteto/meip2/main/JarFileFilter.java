package com.alteto.meip2.main;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the *.jar files of a directory.
 */
public class JarFileFilter implements FilenameFilter {
	public boolean accept(File dir, String name) {
		// The match ignores case, so "LIB.JAR" is accepted. Only the name is checked, so a
		// directory ending in .jar passes too.
		return name.toLowerCase().endsWith(".jar");
	}
}
