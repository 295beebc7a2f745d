/*
 * Declares upload and download, between the local database and a central server, of a station
 * keyed by exchange id and of network info keyed by id; each call may throw.
 */
package cn.org.ralrivel.jopens.service;

public interface StationSyncService 
{
	/**
	 * 上传台站信息到中心服务器
	 */
    public void uploadStation(String exchangeId) throws Exception;
    
    /**
     * 从中心服务器下载台站信息到台站本地数据库
     */
    public void downloadStation(String exchangeId) throws Exception;
    
    /**
	 * 上传台网信息到中心服务器
	 */
    public void uploadNetworkInfo(String id) throws Exception;
    
    /**
     * 从服务器下载台网信息
     */
    public void downloadNetworkInfo(String id) throws Exception;
}
