/*
 * Contract for monitoring data: SSSClient, LogStation and LogCenter records with find, add, update
 * and remove operations. It also covers queries over log stations, log centers and catalogs
 * filtered by a where text, calibration parameters and a station-code listing.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.CaliParam;
import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.LogCenter;
import cn.org.ralrivel.jopens.entity.LogStation;
import cn.org.ralrivel.jopens.entity.StationInfo;
import cn.org.ralrivel.jopens.entity.mon.SSSClient;

import java.util.Collection;
import java.util.List;

public interface MonitorService {

    public SSSClient findSSSClientById(long id);

    public Collection<SSSClient> findAllSSSClient();

    public void updateSSSClient(SSSClient sssClient);

    public void removeSSSClient(long id);

    public void addSSSClient(SSSClient sssClient);

    public Collection findAllLogStation();

    public LogStation findLogStationById(long id);

    public void addLogStation(LogStation logStation);

    /**
     * Unlike the other updates, these return a long; what it holds is left to the implementation.
     */
    public long updateLogStation(LogStation logStation);

    public void removeLogStation(long id);

    public Collection findAllLogCenter();

    public LogCenter findLogCenterById(long id);

    public void addLogCenter(LogCenter logCenter);

    public void removeLogCenter(long id);

    public long updateLogCenter(LogCenter logCenter);

    /**
     * The filter is passed as a condition string rather than typed parameters, so its syntax is
     * whatever the implementation builds into its query.
     */
    public List<LogStation> findAllLogStationByWhere(String strWhere);

    public List<LogCenter> findAllLogCenterByWhere(String where);

    public List<Catalog> findAllCatalogIByWhere(String where);

    public Collection findAllCaliParam();

    public void updateCaliParam(CaliParam caliParam);

    public CaliParam findCaliParamByStaCode(long id);

    public List<StationInfo> findAllSta_code();

}
