/*
 * Declares find, add, remove and update operations for unique event ids, event info, catalogs,
 * phases, magnitudes, magnitude types and Blockette034 units, plus three collection queries across
 * them. Catalogs, phases and magnitudes are keyed by long ids, while UniEventId, EventInfo,
 * MagType and Blockette034 use strings, the last by its unit name.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.Mag;
import cn.org.ralrivel.jopens.entity.MagA;
import cn.org.ralrivel.jopens.entity.MagI;
import cn.org.ralrivel.jopens.entity.MagR;
import cn.org.ralrivel.jopens.entity.MagType;
import cn.org.ralrivel.jopens.entity.Phase;
import cn.org.ralrivel.jopens.entity.UniEventId;
import cn.org.ralrivel.jopens.entity.seed.Blockette034;

import java.util.Collection;

public interface EventManagerService {

    UniEventId findUniEventIdById(String id);

    void addUniEventId(UniEventId uniEventId);

    void removeUniEventId(String id);

    void updateUniEventId(UniEventId uniEventId);

    EventInfo findEventInfoById(String id);

    /**
     * Takes the UniEventId together with the EventInfo, unlike the other add methods, which take
     * the entity alone.
     */
    void addEventInfo(UniEventId uniEventId, EventInfo eventInfo);

    void removeEventInfo(String id);

    void updateEventInfo(EventInfo eventInfo);

    Catalog findCatalogById(long id);

    void addCatalog(Catalog catalog);

    void removeCatalog(long id);

    void updateCatalog(Catalog catalog);

    Phase findPhaseById(long id);

    void addPhase(Phase phase);

    void removePhase(long id);

    void updatePhase(Phase phase);

    /**
     * Lookup is split into three typed finders, while add, remove and update handle magnitudes
     * through the single Mag type and one long id.
     */
    MagI findMagIById(long id);

    MagA findMagAById(long id);

    MagR findMagRById(long id);

    void addMag(Mag mag);

    void removeMag(long id);

    void updateMag(Mag mag);

    MagType findMagTypeById(String id);

    void addMagType(MagType magType);

    void removeMagType(String id);

    void updateMagType(MagType magType);

    Blockette034 findBlockette034ById(String unitName);

    void addBlockette034(Blockette034 bk034);

    void removeBlockette034(String unitName);

    void updateBlockette034(Blockette034 bk034);

    Collection<Catalog> findCatalogByEventId(String eventId);

    Collection<Catalog> queryCorelation(String catalogId, double secondDiff, double locDiff);

    Collection<Phase> findPhaseByCatalogId(String catalogId);

}
