/*
 * Declares the query and update operations over catalog records, their phases, and station and
 * channel metadata, which CatalogServiceBean implements as a stateless bean. Several report
 * methods take a raw condition string that the implementation splices into its query text.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.LogStation;
import cn.org.ralrivel.jopens.entity.Phase;
import cn.org.ralrivel.jopens.entity.seed.Channel;
import cn.org.ralrivel.jopens.entity.seed.Station;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.List;


public interface CatalogService {
    List<Phase> findPhaseById(String catalog_id);

    Catalog findBCatalogById(java.lang.String id);

    void updateCatalog(Catalog c);

    /**
     * Bounds are inclusive on every range, and autoFlag is not a compared value but a suffix of
     * the entity name the query reads from.
     */
    List<Catalog> findCatalogByParams(java.util.Date startTime, java.util.Date endTime, float lonmin, float lonmax, float latmin, float latmax, float min, float max, String location, String autoFlag);

    List<Catalog> generatePdfCatalog(String where) throws IOException;

    List<Catalog> generatePdfReport(String where) throws IOException;

    List<Catalog> generateXSL(String where) throws IOException;

    List<Phase> getPhases(final Catalog c) throws IOException;

    Station findStationBy(String net, String sta, java.util.Date validDate) throws IOException;

    List<Channel> getChannelByStation(long station_id);

    void add(LogStation logStation);

    List<Catalog> loadCatalog();

    void delete(Long id);

    Collection<LogStation> getLogStationList(Date date);
}
