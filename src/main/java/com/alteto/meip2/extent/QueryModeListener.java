/*
 * Contract for handlers that ExtentManager calls with each matching received SMS.
 */
package com.alteto.meip2.extent;

/**
 * 查询接口
 * 
 * 
 */
public interface QueryModeListener {

	public void doWhenRecieveSms(String content, String upNumExtent, String fromMobile) throws Exception;
}
