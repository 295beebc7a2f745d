/*
 * Serves CatalogService through a container-injected EntityManager, turning each call into one
 * JPQL query, a find or a merge. The parameterised lookups bind every value, while the three
 * report methods splice a caller-supplied condition into the query text and fix the ordering by
 * origin time and then its fraction.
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

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.apache.log4j.Logger;

@Stateless
@Local(CatalogService.class)
@Remote(CatalogService.class)
public class CatalogServiceBean implements CatalogService {
    static Logger logger = Logger.getLogger(CatalogServiceBean.class);
    @PersistenceContext
    private EntityManager em;


    public List<Catalog> findCatalogByParams(java.util.Date startTime, java.util.Date endTime, float lonmin, float lonmax, float latmin, float latmax, float min, float max, String location, String autoFlag) {

        // The autoFlag string is joined to "Catalog" to form the entity name, so "A" reads from
        // CatalogA; location goes through like, so the caller supplies any wildcards, for example
        // "%" to match every location.
        final String statement =
                new StringBuilder("select e from Catalog").append(autoFlag).append(" e where ")
                        .append("e.originTime >= :start  and e.originTime <= :end and ")
                        .append("e.lon >= :lonmin  and e.lon <= :lonmax and ")
                        .append("e.lat >= :latmin  and e.lat <= :latmax and ")
                        .append("e.m >= :min  and e.m <= :max  and ")
                        .append("e.location like :location ")
                        .toString();

        // Binding the dates as TIMESTAMP keeps the time of day in the comparison rather than
        // truncating to a date; all eight numeric and time bounds are inclusive.
        Query query = em.createQuery(statement)
                .setParameter("start", startTime, TemporalType.TIMESTAMP)
                .setParameter("end", endTime, TemporalType.TIMESTAMP)
                .setParameter("lonmin", lonmin)
                .setParameter("lonmax", lonmax)
                .setParameter("latmin", latmin)
                .setParameter("latmax", latmax)
                .setParameter("min", min)
                .setParameter("max", max)
                .setParameter("location", location);
        return query.getResultList();
    }

    public List<Phase> findPhaseById(String catalog_id) {
        Query query = em.createQuery("select e from Phase e where e.catalog.id = :catalog_id  ")
                .setParameter("catalog_id", catalog_id);
        return query.getResultList();
    }


    /**
     * em.find returns null when no row has this id.
     */
    public Catalog findBCatalogById(java.lang.String id) {
        Catalog c = em.find(cn.org.ralrivel.jopens.entity.Catalog.class, id);
        return c;
    }

    /**
     * merge copies the state of c into a managed instance and that instance is discarded, so c
     * itself stays detached and later changes to it are not saved without another call.
     */
    public void updateCatalog(Catalog c) {
        em.merge(c);
    }

    public List<Catalog> generatePdfCatalog(String where) throws IOException {
        // The where text must be a nonempty JPQL condition on alias e, because " and Auto_flag
        // ='C'" follows it directly; only rows with flag C are returned, and events in the same
        // second are ordered by originTimeFrac.
        final String qs =
                new StringBuilder("select e from Catalog e where ")
                        .append(where)
                        .append(" and Auto_flag ='C' ")
                        .append(" order by e.originTime, e.originTimeFrac")
                        .toString();
        final Query query = em.createQuery(qs);
        return query.getResultList();
    }

    public List<Catalog> generatePdfReport(String where) throws IOException {
        // Builds the same query as generatePdfCatalog, so both return identical lists for the same
        // condition.
        final String qs =
                new StringBuilder("select e from Catalog e where ")
                        .append(where)
                        .append(" and Auto_flag ='C' ")
                        .append(" order by e.originTime, e.originTimeFrac")
                        .toString();
        final Query query = em.createQuery(qs);
        return query.getResultList();
    }

    public List<Phase> getPhases(final Catalog c) throws IOException {
        // The catalog must be non-null since its id is read here; phases come back grouped by
        // network, station and location code, then in time order with the fraction breaking ties.
        final List<Phase> lst = em.createQuery("select s from Phase s where s.catalog.id= :id  " +
                "and Auto_flag ='C' order by s.channelLocator.netCode, s.channelLocator.stationCode, s.channelLocator.locId, s.phaseTime, s.phaseTimeFrac").setParameter("id", c.getId()).getResultList();
        return lst;
    }

    public Station findStationBy(String net, String sta, java.util.Date validDate) throws IOException {
        // Both bounds are strict, so a date equal to startTime or endTime matches nothing, and a
        // null endTime counts as still open; with no order by, which match comes first when epochs
        // overlap is left to the database.
        final List<Station> lst = em.createQuery(
                "select s from Station s where s.blockette050.networkCode=:net and s.blockette050.station=:sta and " +
                        "(" +
                        "(s.blockette050.startTime < :validDate and s.blockette050.endTime > :validDate)" +
                        " or (s.blockette050.startTime < :validDate and s.blockette050.endTime is null) " +
                        " )").setParameter("net", net).setParameter("sta", sta).setParameter("validDate", validDate, TemporalType.TIMESTAMP)
                .getResultList();
        // Returns null rather than throwing when no station epoch covers the date.
        if (lst.size() == 0) return null;
        return lst.get(0);
    }

    public List<Channel> getChannelByStation(long station_id) {
        Query query = em.createQuery("select e from Channel e where e.station.id = :id  ")
                .setParameter("id", station_id);
        return query.getResultList();
    }

    public List<Catalog> generateXSL(String where) throws IOException {
        // Same as generatePdfCatalog without the Auto_flag restriction, so every flag is included;
        // where must still be a nonempty condition.
        final String qs =
                new StringBuilder("select e from Catalog e where ")
                        .append(where)
                        .append(" order by e.originTime, e.originTimeFrac")
                        .toString();
        final Query query = em.createQuery(qs);
        return query.getResultList();
    }

    public void add(LogStation station) {

    }

    public void delete(java.lang.Long id) {

    }

    public Collection<LogStation> getLogStationList(java.util.Date searchDate) {
        return null;
    }

    public List<Catalog> loadCatalog() {
        return null;
    }
}
