package com.alteto.meip2.thread;

import java.io.File;
import java.io.FilenameFilter;

/**
 * <p>
 * Title: TZFilter.java
 * </p>
 * <p>
 * Description: 通知的过滤器类
 * </p>
 * 
 */

public class TZFilter implements FilenameFilter {

	public TZFilter() {
	}

	public boolean accept(File dir, String name) {
		return true;
	}

}
