/*
 * Stateless session bean, reachable locally and remotely, that reads and writes a seismic event
 * graph through the container's EntityManager. A UniEventId holds EventInfos, each EventInfo holds
 * Catalogs, and a Catalog holds Phases and Mags; MagType and Blockette034 rows are handled
 * alongside. Removing an EventInfo, Catalog, Phase or Mag first takes it out of its parent's
 * collection and merges the parent, then removes the child, so the parent never keeps a reference
 * to a deleted row.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.CatalogI;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.Mag;
import cn.org.ralrivel.jopens.entity.MagA;
import cn.org.ralrivel.jopens.entity.MagI;
import cn.org.ralrivel.jopens.entity.MagR;
import cn.org.ralrivel.jopens.entity.MagType;
import cn.org.ralrivel.jopens.entity.Phase;
import cn.org.ralrivel.jopens.entity.PhaseI;
import cn.org.ralrivel.jopens.entity.UniEventId;
import cn.org.ralrivel.jopens.entity.seed.Blockette034;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TemporalType;

import org.apache.log4j.Logger;

@Stateless
@Local(EventManagerService.class)
@Remote(EventManagerService.class)
public class EventManagerServiceBean implements EventManagerService,
        Serializable {

    private static final long serialVersionUID = -1064638562199414051L;

    static Logger logger = Logger.getLogger(StationManagerServiceBean.class);

    @PersistenceContext
    private EntityManager manager;

    public EventManagerServiceBean() {

    }

    public UniEventId findUniEventIdById(String id) {
        UniEventId uniEventId = manager.find(UniEventId.class, id);
        //fetch lazy loading (remote callers read the events, their catalogs and phases)
        if (uniEventId != null)
            for (EventInfo info : uniEventId.getEventInfos())
                for (Catalog cata : info.getCatalogs())
                    cata.getPhases().size();
        // Returns null for an unknown id; mags are not touched, so only the infos, catalogs and
        // phases are loaded for detached use.
        return uniEventId;
    }

    public void addUniEventId(UniEventId eventId) {
        manager.persist(eventId);
    }

    public void removeUniEventId(String id) {
        // Goes through findUniEventIdById, so the graph is loaded before removal; the id must
        // exist, since the found entity is passed straight to remove.
        manager.remove(findUniEventIdById(id));
    }

    public void updateUniEventId(UniEventId eventId) {
        // merge applies the given object's state; a detached argument stays detached, and the
        // managed copy is not handed back.
        manager.merge(eventId);
    }

    public EventInfo findEventInfoById(String id) {
        return manager.find(EventInfo.class, id);
    }

    @SuppressWarnings("unchecked")
    public Collection<EventInfo> findEventInfoByUniEventId(String uniEventId) {
        // Reuses the lazy-touching lookup, so each returned EventInfo already has its catalogs and
        // their phases loaded; the id must name an existing UniEventId.
        return findUniEventIdById(uniEventId).getEventInfos();
    }

    @SuppressWarnings("unchecked")
    public void addEventInfo(UniEventId eventId, EventInfo eventInfo) {
        // Both sides of the link are set before merging: the child points at its parent and the
        // parent's collection gains the child. No persist is called on the new info, so it is
        // stored only through this merge of the parent.
        eventInfo.setUniEventId(eventId);
        eventId.getEventInfos().add(eventInfo);
        manager.merge(eventId);
    }

    public void updateEventInfo(EventInfo eventInfo) {
        manager.merge(eventInfo);
    }

    @SuppressWarnings("unchecked")
    public void removeEventInfo(String id) {
        EventInfo eventInfo = manager.find(EventInfo.class, id);
        UniEventId uniEventId = eventInfo.getUniEventId();
        // Unlinking and merging the parent before remove keeps the parent's collection from still
        // holding the removed info.
        uniEventId.getEventInfos().remove(eventInfo);
        manager.merge(uniEventId);
        manager.remove(eventInfo);
    }

    /*************** Catalog ********************/
    @SuppressWarnings("unchecked")
    public Collection<Catalog> findCatalogByEventId(String eventId) {
        return findEventInfoById(eventId).getCatalogs();
    }

    public Collection<Catalog> queryCorelation(String catalogId,
                                               double secondDiff, double locDiff) {
        Catalog catalog = (Catalog) manager.createQuery(
                "select c from Catalog c where c.cataName = :cataId")
                .setParameter("cataId", catalogId).getSingleResult();
        if (catalog == null)
            return null;
        // Matches catalogs inside a lat/lon box, each axis checked separately against locDiff cast
        // to float, and an open window around the reference origin time. For example, secondDiff
        // 2.5 becomes 2500 ms, giving originTime minus 2500 ms to plus 2500 ms, both ends
        // excluded. With positive limits the reference catalog itself is in the result.
        return manager
                .createQuery(
                        "select c from Catalog c where ABS(c.lat - :epiLat) < :locDiff and ABS(c.lon - :epiLon) < :locDiff and c.originTime > :minTime and c.originTime < :maxTime")
                .setParameter("epiLat", catalog.getLat())
                .setParameter("epiLon", catalog.getLon()).setParameter(
                        "locDiff", (float) locDiff).setParameter("minTime",
                        new Date(catalog.getOriginTime().getTime() - (long) (secondDiff * 1000)), TemporalType.TIMESTAMP)
                .setParameter("maxTime", new Date(catalog.getOriginTime().getTime() + (long) (secondDiff * 1000)), TemporalType.TIMESTAMP).getResultList();
    }

    public Catalog findCatalogById(long id) {
        // Catalog keys are strings, so the numeric id becomes its decimal text, e.g. 42 becomes
        // "42".
        return manager.find(Catalog.class, String.valueOf(id));
    }

    public Catalog findCatalogByName(String catalogId) {
        // Looks up by cataName; getSingleResult needs exactly one matching row and throws
        // otherwise.
        return (Catalog) manager.createQuery(
                "select c from Catalog c where c.cataName = :cataId")
                .setParameter("cataId", catalogId).getSingleResult();
    }

    public void addCatalog(Catalog cata) {
        manager.persist(cata);
    }

    public void updateCatalog(Catalog cata) {
        manager.merge(cata);
    }

    @SuppressWarnings("unchecked")
    public void removeCatalog(long id) {

        // Looks the key up as CatalogI, again as decimal text, and needs its EventInfo link to
        // unlink it before removal.
        CatalogI catalog = manager.find(CatalogI.class, String.valueOf(id));
        EventInfo eventInfo = catalog.getEventInfo();

        eventInfo.getCatalogs().remove(catalog);
        manager.merge(eventInfo);

        manager.remove(catalog);
        manager.remove(findCatalogById(id));
    }

    /******* Arrival *****************************/
    @SuppressWarnings("unchecked")
    public Collection<Phase> findPhaseByCatalogId(String catalogId) {
        // Resolves the catalog by its name rather than its key, so the argument is a cataName.
        return findCatalogByName(catalogId).getPhases();
    }

    public Phase findPhaseById(long id) {
        return manager.find(Phase.class, id);
    }

    public void addPhase(Phase phase) {
        manager.persist(phase);
    }

    @SuppressWarnings("unchecked")
    public void removePhase(long id) {

        // Looked up as PhaseI; the catalog link is needed to take the phase out of that catalog's
        // list before it is removed.
        Phase phase = manager.find(PhaseI.class, id);
        Catalog catalog = phase.getCatalog();

        catalog.getPhases().remove(phase);
        manager.merge(catalog);

        manager.remove(phase);
    }

    public void updatePhase(Phase phase) {
        manager.merge(phase);
    }

    public MagI findMagIById(long id) {
        return manager.find(MagI.class, id);
    }

    public MagA findMagAById(long id) {
        return manager.find(MagA.class, id);
    }

    public MagR findMagRById(long id) {
        return manager.find(MagR.class, id);
    }

    public void addMag(Mag mag) {
        manager.persist(mag);
    }

    public void updateMag(Mag mag) {
        manager.merge(mag);
    }

    @SuppressWarnings("unchecked")
    public void removeMag(long id) {

        // The id is looked up as MagI, then unlinked from its catalog's mag list and removed in
        // the same order as phases.
        Mag mag = manager.find(MagI.class, id);
        Catalog catalog = mag.getCatalog();

        catalog.getMags().remove(mag);
        manager.merge(catalog);

        manager.remove(mag);
    }

    /*************** MAGTYPE *************/
    public MagType findMagTypeById(String id) {
        return manager.find(MagType.class, id);
    }

    public void addMagType(MagType magType) {
        manager.persist(magType);
    }

    public void removeMagType(String id) {
        manager.remove(findMagTypeById(id));

    }

    public void updateMagType(MagType magType) {
        manager.merge(magType);

    }

    public Blockette034 findBlockette034ById(String unitName) {
        Blockette034 b034 = null;
        // Matches on unitName; no match or several matches throw inside getSingleResult, which is
        // logged as a warning and turned into a null result.
        try {
            b034 = (Blockette034) manager
                    .createQuery(
                            "select e from Blockette034 e where e.unitName= :uniName")
                    .setParameter("uniName", unitName).getSingleResult();
        } catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
        }
        return b034;
    }

    @SuppressWarnings("unchecked")
    public Collection<Blockette034> findAllBlockette034() {
        return manager.createQuery("select e from Blockette034 e")
                .getResultList();
    }

    public void addBlockette034(Blockette034 b034) {
        manager.persist(b034);
    }

    public void removeBlockette034(String unitName) {
        manager.remove(findBlockette034ById(unitName));
    }

    public void updateBlockette034(Blockette034 units) {
        manager.merge(units);
    }
}
