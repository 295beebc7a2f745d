/*
 * Provides, as a stateless session bean with local and remote views, JPA create, read, update and
 * delete operations for SEED station metadata: the SEED configuration, stations, channels, their
 * response stages and blockettes, unit and format abbreviations, network records and an instrument
 * dictionary. The station list hangs off the Dataless row keyed by the uniCode of the network
 * flagged as self, so listing, adding and removing stations and creating missing units all start
 * from findNetworkInfoSelf. Several finders walk lazy collections before returning so callers can
 * read them after the transaction ends. updateAllStation and updateResponse rebuild the flattened
 * StationInfo and ChannelInfo records from blockettes 050 and 052 and a serialised response XML,
 * both funnelling through writeChannelInfo.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.ChannelInfo;
import cn.org.ralrivel.jopens.entity.ChannelLocator;
import cn.org.ralrivel.jopens.entity.InstrDic;
import cn.org.ralrivel.jopens.entity.InstruManage;
import cn.org.ralrivel.jopens.entity.NetStation;
import cn.org.ralrivel.jopens.entity.NetworkInfo;
import cn.org.ralrivel.jopens.entity.SeedConfig;
import cn.org.ralrivel.jopens.entity.StationCorr;
import cn.org.ralrivel.jopens.entity.StationInfo;
import cn.org.ralrivel.jopens.entity.StationSite;
import cn.org.ralrivel.jopens.entity.seed.Abbreviation;
import cn.org.ralrivel.jopens.entity.seed.Blockette030;
import cn.org.ralrivel.jopens.entity.seed.Blockette031;
import cn.org.ralrivel.jopens.entity.seed.Blockette032;
import cn.org.ralrivel.jopens.entity.seed.Blockette033;
import cn.org.ralrivel.jopens.entity.seed.Blockette034;
import cn.org.ralrivel.jopens.entity.seed.Blockette050;
import cn.org.ralrivel.jopens.entity.seed.Blockette052;
import cn.org.ralrivel.jopens.entity.seed.Blockette053;
import cn.org.ralrivel.jopens.entity.seed.Blockette054;
import cn.org.ralrivel.jopens.entity.seed.Blockette057;
import cn.org.ralrivel.jopens.entity.seed.Blockette058;
import cn.org.ralrivel.jopens.entity.seed.Blockette059;
import cn.org.ralrivel.jopens.entity.seed.Blockette061;
import cn.org.ralrivel.jopens.entity.seed.Channel;
import cn.org.ralrivel.jopens.entity.seed.CoeffBlob;
import cn.org.ralrivel.jopens.entity.seed.ComplexErrorBlob;
import cn.org.ralrivel.jopens.entity.seed.Corner;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.entity.seed.Response;
import cn.org.ralrivel.jopens.entity.seed.Station;
import cn.org.ralrivel.jopens.entity.util.EntityXmlUtils;
import cn.org.ralrivel.jopens.entity.util.ResponseXML;

import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.log4j.Logger;

/**
 * 台网信息管理服务
 *
 */
@Stateless
@Local(StationManagerService.class)
@Remote(StationManagerService.class)
public class StationManagerServiceBean implements StationManagerService {

    /**
     * Shared by all bean instances; the code-lookup finders, toResponseXML and the station rebuild
     * report problems here at warn level instead of throwing.
     */
    static Logger logger = Logger.getLogger(StationManagerServiceBean.class);
    /**
     * Container-injected, transaction-scoped persistence context: entities loaded through it are
     * managed only inside the calling transaction, which is why several finders pre-load lazy
     * collections before returning.
     */
    @PersistenceContext
    private EntityManager em;

    /**
     * 根据ID查找SeedConfig
     *
     * @param id id
     * @return 查找SeedConfig
     */
    @Override
    public SeedConfig findSeedConifgById(long id) {
        // Returns null when no SeedConfig has this id.
        return em.find(SeedConfig.class, id);
    }

    /**
     * 查找最新的seed配置信息（未设置结束时间）
     *
     * @return 最新的seed配置信息
     */
    @Override
    public SeedConfig findNewestSeedConifg() {
        // The active configuration is the one without an end time; getSingleResult throws when the
        // query matches no row or more than one row, and nothing here catches that.
        return (SeedConfig) em.createQuery("select e from SeedConfig e where e.endTime=null").getSingleResult();
    }

    /**
     * 更新seed配置信息
     *
     * @param sc seed配置信息
     */
    @Override
    public void updateSeedConfig(SeedConfig sc) {
        // The save time is stamped on the argument before merge, so merge copies it onto the
        // managed instance together with the rest of the state.
        sc.setSaveTime(new Timestamp(new Date().getTime()));
        em.merge(sc);
    }

    /**
     * 初始化台站信息
     */
    @Override
    public void initStationInfo() {
        //初始化base配置
        if (em.createQuery("select e from SeedConfig e").getResultList().size() == 0) {
            // Seeds one SeedConfig with an empty Abbreviation only when the table has no rows, so
            // calling this again adds nothing.
            SeedConfig sc = new SeedConfig();
            Abbreviation abbreviation = new Abbreviation();
            sc.setAbbreviation(abbreviation);
            em.persist(sc);
        }
    }

    /**
     * 根据id查找台站信息
     *
     * @param id id
     * @return 台站信息
     */
    @Override
    public Station findStationById(long id) {
        // em.find gives null for an unknown id; the null check keeps the lazy-load touch from
        // throwing, and the null is passed back to the caller.
        Station sta = em.find(Station.class, id);
        if (sta != null) {
            // 加载延迟加载的通道集合
            sta.getChannel().size();
        }
        return sta;
    }

    /**
     * Looks a station up by its exchangeId rather than the primary key; if several stations share
     * that id only the first row returned is used, and null means no match.
     */
    @Override
    public Station findStationByEId(String eid) {
        List<Station> lst = em.createQuery("select s from Station s where s.exchangeId = :eid").setParameter("eid", eid).getResultList();
        if (lst.size() == 0) {
            return null;
        } else {
            // StationSyncServiceBean.copyId reads these lazy collections after the station crossed RMI
            lst.get(0).getBlockette051().size();
            for (Channel c : lst.get(0).getChannel())
                c.getResponse().size();
            return lst.get(0);
        }
    }

    /**
     * 查找所有台站信息
     *
     * @return 所有台站信息
     */
    @Override
    public Collection<Station> findAllStation() {
        // Throws NullPointerException when no network is flagged self or when no Dataless row is
        // keyed by its uniCode.
        NetworkInfo ni = findNetworkInfoSelf();
        Collection<Station> stns = em.find(Dataless.class, ni.getUniCode()).getSeedConfig().getStation();
        // Calling size() forces the lazy station collection to load before it leaves the
        // transaction.
        stns.size();
        return stns;
    }

    /**
     * 添加台站
     *
     * @param sta 台站
     */
    @Override
    public void addStation(Station sta) {
        // The station goes into the self network's SeedConfig list and is persisted in the same
        // transaction, so the config's list and the new row agree.
        NetworkInfo ni = findNetworkInfoSelf();
        SeedConfig sc = em.find(Dataless.class, ni.getUniCode()).getSeedConfig();
        sc.getStation().add(sta);
        em.persist(sta);
    }

    /**
     * 删除台站
     *
     * @param id id
     */
    @Override
    public void removeStation(long id) {
        // findStationById also loads the station's channels; the station is taken out of the
        // config's list before em.remove so the managed SeedConfig no longer holds a removed
        // entity.
        NetworkInfo ni = findNetworkInfoSelf();
        SeedConfig sc = em.find(Dataless.class, ni.getUniCode()).getSeedConfig();
        Station sta = findStationById(id);
        sc.getStation().remove(sta);
        em.remove(sta);
        em.merge(sc);
    }

    /**
     * 更新台站信息
     *
     * @param sta 台站信息
     */
    @Override
    public void updateStation(Station sta) {
        // Copies latitude, longitude and elevation from the station's blockette 050 into every
        // channel's blockette 052 before merging; a station at latitude 30.5 leaves each of its
        // channels at 30.5. A channel without a blockette 052 raises NullPointerException here.
        for (Channel c : sta.getChannel()) {
            c.getBlockette052().setLatitude(sta.getBlockette050().getLatitude());
            c.getBlockette052().setLongitude(sta.getBlockette050().getLongitude());
            c.getBlockette052().setElevation(sta.getBlockette050().getElevation());
        }
        em.merge(sta);
    }

    /**
     * 根据ID查找StationInfo
     *
     * @param id StationInfo
     * @return StationInfo
     */
    @Override
    public StationInfo findStationInfoById(long id) {
        return em.find(StationInfo.class, id);
    }

    /**
     * 根据ID查找Channel
     *
     * @param id id
     * @return Channel
     */
    @Override
    public Channel findChannelById(long id) {
        // The response list and channelInfo are touched only when the response collection is
        // non-null; an unknown id returns null.
        Channel chn = em.find(Channel.class, id);
        if (chn != null && chn.getResponse() != null) {
            // 加载延迟加载的响应及通道信息
            chn.getResponse().size();
            chn.getChannelInfo();
        }
        return chn;
    }

    /**
     * 添加Channel
     *
     * @param chan Channel
     */
    @Override
    public void addChannel(Channel chan) {
        // Only persists; the channel is not put into any station's list here, and writeChannelInfo
        // skips a channel whose station is null.
        em.persist(chan);
    }

    /**
     * 删除Channel
     *
     * @param id id
     */
    @Override
    public void removeChannel(long id) {
        // An unknown id makes chn null and the next line throws NullPointerException. The channel
        // is unlinked from its station's list and the station merged before the channel itself is
        // removed.
        Channel chn = em.find(Channel.class, id);
        Station station = chn.getStation();
        station.getChannel().remove(chn);
        em.merge(station);
        em.remove(chn);
    }

    /**
     * 更新Channel
     *
     * @param chan Channel
     */
    @Override
    public void updateChannel(Channel chan) {
        // Merges only; the channel's ChannelInfo is not regenerated, which updateAllStation or
        // updateResponse does.
        em.merge(chan);
    }

    /**
     * 根据ID查找仪器信息
     *
     * @param id id
     * @return InstruManage
     */
    @Override
    public InstruManage findInstruManageById(long id) {
        return em.find(InstruManage.class, id);
    }

    /**
     * 添加仪器
     *
     * @param instru 仪器
     */
    @Override
    public void addInstruManage(InstruManage instru) {
        em.persist(instru);
    }

    /**
     * 根据ID删除仪器
     *
     * @param id id
     */
    @Override
    public void removeInstruManage(long id) {
        InstruManage instru = em.find(InstruManage.class, id);
        em.remove(instru);
    }

    /**
     * 更新仪器
     *
     * @param instru 仪器
     */
    @Override
    public void updateInstruManage(InstruManage instru) {
        em.merge(instru);
    }

    /**
     * 查找仪器
     *
     * @param name 仪器型号名称
     * @return 仪器型号
     */
    @Override
    public InstrDic findInstrDicByName(String name) {
        // Exact match on instrModel; if several entries share the model only the first row is
        // used, and null means none. writeChannelInfo relies on the null to keep its fallback
        // instrument id.
        List<InstrDic> lst = em.createQuery("select e from InstrDic e where e.instrModel = :instrModel").setParameter("instrModel", name).getResultList();
        if (lst.size() != 0) {
            return lst.get(0);
        }
        return null;
    }

    /**
     * 根据id查找仪器字典
     *
     * @param id 仪器字典id
     * @return 仪器字典
     */
    @Override
    public InstrDic findInstrDicById(long id) {
        // Loads the dictionary's channels and then each channel's response list, so the object is
        // complete once the transaction ends and removeInstrDic works on a fully loaded entity; a
        // missing id falls through and returns null.
        InstrDic inst = em.find(InstrDic.class, id);
        if (inst != null) {
            inst.getChannel().size();
            for (Channel chan : inst.getChannel()) {
                chan.getResponse().size();
            }
            return inst;
        }
        return inst;
    }

    /**
     * 查找所有仪器字典
     *
     * @return 所有仪器字典
     */
    @Override
    public Collection<InstrDic> findAllInstrDic() {
        return em.createQuery("select e from InstrDic e").getResultList();
    }

    /**
     * 添加仪器字典
     *
     * @param instrDic 仪器字典
     */
    @Override
    public void addInstrDic(InstrDic instrDic) {
        em.persist(instrDic);
    }

    /**
     * 从仪器字典中删除通道
     *
     * @param instrumentId 仪器字典Id
     * @param channelId    通道Id
     */
    @Override
    public void removeInstrumentChannel(long instrumentId, long channelId) {
        // Mirrors removeChannel: the channel leaves the dictionary's list and the dictionary is
        // merged before the channel is deleted. An unknown instrumentId makes inst null and throws
        // NullPointerException.
        InstrDic inst = em.find(InstrDic.class, instrumentId);
        Channel chn = em.find(Channel.class, channelId);
        inst.getChannel().remove(chn);
        em.merge(inst);
        em.remove(chn);
    }

    /**
     * 根据id删除仪器字典
     *
     * @param id id
     */
    @Override
    public void removeInstrDic(long id) {
        // Goes through findInstrDicById so the channels and their responses are loaded before the
        // removal.
        em.remove(findInstrDicById(id));
    }

    /**
     * 更新仪器字典
     *
     * @param instrDic 仪器字典
     */
    @Override
    public void updateInstrDic(InstrDic instrDic) {
        em.merge(instrDic);
    }

    /**
     * 根据ID查找StationCorr
     *
     * @param id id
     * @return StationCorr
     */
    @Override
    public StationCorr findStationCorrById(long id) {
        return em.find(StationCorr.class, id);
    }

    /**
     * 添加StationCorr
     *
     * @param corr StationCorr
     */
    @Override
    public void addStationCorr(StationCorr corr) {
        em.persist(corr);
    }

    /**
     * 根据ID删除StationCorr
     *
     * @param id id
     */
    @Override
    public void removeStationCorr(long id) {
        em.remove(findStationCorrById(id));
    }

    /**
     * 更新StationCorr
     *
     * @param corr StationCorr
     */
    @Override
    public void updateStationCorr(StationCorr corr) {
        em.merge(corr);
    }

    /**
     * 根据ID查找StationSite
     *
     * @param id id
     * @return StationSite
     */
    @Override
    public StationSite findStationSiteById(long id) {
        return em.find(StationSite.class, id);
    }

    /**
     * 添加StationSite
     *
     * @param site StationSite
     */
    @Override
    public void addStationSite(StationSite site) {
        em.persist(site);
    }

    /**
     * 根据ID删除StationSite
     *
     * @param id id
     */
    @Override
    public void removeStationSite(long id) {
        em.remove(findStationSiteById(id));
    }

    /**
     * 更新StationSite
     *
     * @param site StationSite
     */
    @Override
    public void updateStationSite(StationSite site) {
        em.merge(site);
    }

    /**
     * 根据id查找Blockette030
     *
     * @param id id
     * @return Blockette030
     */
    @Override
    public Blockette030 findBlockette030ById(long id) {
        Blockette030 b030 = em.find(Blockette030.class, id);
        return b030;
    }

    /**
     * 根据lookCode查找Blockette030
     *
     * @param id lookCode
     * @return Blockette030
     */
    @Override
    public Blockette030 findBlockette030ByLookupCode(int id) {
        // Matches the given code against dataFormat. getSingleResult throws for zero or several
        // matches; the catch logs at warn and returns null, so a null result covers both "not
        // found" and "ambiguous".
        Blockette030 b = null;
        try {
            b = (Blockette030) em.createQuery("select e from Blockette030 e where e.dataFormat = :lookupCode").setParameter("lookupCode", id).getSingleResult();
        } catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
        }
        return b;
    }

    /**
     * 查找所有Blockette030
     *
     * @return Blockette030
     */
    @Override
    public Collection<Blockette030> findAllBlockette030() {
        return em.createQuery("select e from Blockette030 e").getResultList();
    }

    /**
     * 添加Blockette030
     *
     * @param b Blockette030
     */
    @Override
    public void addBlockette030(Blockette030 b) {
        em.persist(b);
    }

    /**
     * 删除Blockette030
     *
     * @param id id
     */
    @Override
    public void removeBlockette030(long id) {
        em.remove(findBlockette030ById(id));
    }

    /**
     * 更新Blockette030
     *
     * @param b Blockette030
     */
    @Override
    public void updateBlockette030(Blockette030 b) {
        em.merge(b);
    }

    /**
     * 根据ID查找Blockette031
     *
     * @param id id
     * @return Blockette031
     */
    @Override
    public Blockette031 findBlockette031ById(long id) {
        return em.find(Blockette031.class, id);
    }

    /**
     * 根据lookCode，查找Blockette031
     *
     * @param id lookCode
     * @return Blockette031
     */
    @Override
    public Blockette031 findBlockette031ByLookupCode(int id) {
        Blockette031 b = null;
        try {
            // Same catch-and-return-null pattern, matching on codeKey.
            b = (Blockette031) em.createQuery("select e from Blockette031 e where e.codeKey= :lookupCode").setParameter("lookupCode", id).getSingleResult();
        } catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
        }
        return b;
    }

    /**
     * 查找所有Blockette031
     *
     * @return Blockette031
     */
    @Override
    public Collection<Blockette031> findAllBlockette031() {
        return em.createQuery("select e from Blockette031 e").getResultList();
    }

    /**
     * 添加Blockette031
     *
     * @param b Blockette031
     */
    @Override
    public void addBlockette031(Blockette031 b) {
        em.persist(b);
    }

    /**
     * 删除Blockette031
     *
     * @param id id
     */
    @Override
    public void removeBlockette031(long id) {
        em.remove(findBlockette031ById(id));
    }

    /**
     * 更新Blockette031
     *
     * @param b Blockette031
     */
    @Override
    public void updateBlockette031(Blockette031 b) {
        em.merge(b);
    }

    /**
     * 根据ID查找Blockette032
     *
     * @param id id
     * @return Blockette032
     */
    @Override
    public Blockette032 findBlockette032ById(long id) {
        return em.find(Blockette032.class, id);
    }

    /**
     * 根据lookCode，查找Blockette032
     *
     * @param id lookCode
     * @return Blockette032
     */
    @Override
    public Blockette032 findBlockette032ByLookupCode(int id) {
        Blockette032 b = null;
        try {
            b = (Blockette032) em.createQuery("select e from Blockette032 e where e.lookupCode= :lookupCode").setParameter("lookupCode", id).getSingleResult();
        } catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
        }
        return b;
    }

    /**
     * 查找所有Blockette032
     *
     * @return Blockette032
     */
    @Override
    public Collection<Blockette032> findAllBlockette032() {
        return em.createQuery("select e from Blockette032 e").getResultList();
    }

    /**
     * 添加Blockette032
     *
     * @param b Blockette032
     */
    @Override
    public void addBlockette032(Blockette032 b) {
        em.persist(b);
    }

    /**
     * 根据ID删除Blockette032
     *
     * @param id id
     */
    @Override
    public void removeBlockette032(long id) {
        em.remove(findBlockette032ById(id));
    }

    /**
     * 更新Blockette032
     *
     * @param b Blockette032
     */
    @Override
    public void updateBlockette032(Blockette032 b) {
        em.merge(b);
    }

    /**
     * 根据ID查找Blockette033
     *
     * @param id id
     * @return Blockette033
     */
    @Override
    public Blockette033 findBlockette033ById(long id) {
        return em.find(Blockette033.class, id);
    }

    /**
     * 根据lookupCode查找Blockette033
     *
     * @param id lookupCode
     * @return Blockette033
     */
    @Override
    public Blockette033 findBlockette033ByLookupCode(int id) {
        Blockette033 b = null;
        try {
            b = (Blockette033) em.createQuery("select e from Blockette033 e where e.lookupCode= :lookupCode").setParameter("lookupCode", id).getSingleResult();
        } catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
        }
        return b;
    }

    /**
     * 查找所有Blockette033
     *
     * @return Blockette033
     */
    @Override
    public Collection<Blockette033> findAllBlockette033() {
        return em.createQuery("select e from Blockette033 e").getResultList();
    }

    /**
     * 添加Blockette033
     *
     * @param b Blockette033
     */
    @Override
    public void addBlockette033(Blockette033 b) {
        em.persist(b);
    }

    /**
     * 删除Blockette033
     *
     * @param id id
     */
    @Override
    public void removeBlockette033(long id) {
        em.remove(findBlockette033ById(id));
    }

    /**
     * 更新Blockette033
     *
     * @param b Blockette033
     */
    @Override
    public void updateBlockette033(Blockette033 b) {
        em.merge(b);
    }

    /**
     * 根据ID查找Blockette034
     *
     * @param id id
     * @return Blockette034
     */
    @Override
    public Blockette034 findBlockette034ById(long id) {
        return em.find(Blockette034.class, id);
    }

    /**
     * 根据lookCode查找Blockette034
     *
     * @param id lookCode
     * @return Blockette034
     */
    @Override
    public Blockette034 findBlockette034ByLookupCode(int id) {
        Blockette034 b034 = null;
        try {
            // Same pattern on lookupCode; null means no unit or more than one unit with this code.
            b034 = (Blockette034) em.createQuery("select e from Blockette034 e where e.lookupCode= :lookupCode").setParameter("lookupCode", id).getSingleResult();
        } catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
        }
        return b034;
    }

    /**
     * 根据unitName查找Blockette034
     *
     * @param id unitName
     * @return Blockette034
     */
    @Override
    public Blockette034 findBlockette034ByName(String id) {
        Blockette034 b034 = null;
        try {
            // Matches on unitName; unlike _getBlockette034 this never creates a missing unit, it
            // logs and returns null.
            b034 = (Blockette034) em.createQuery("select e from Blockette034 e where e.unitName= :uniName").setParameter("uniName", id).getSingleResult();
        } catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
        }
        return b034;
    }

    /**
     * 查找所有Blockette034
     *
     * @return Blockette034
     */
    @Override
    public Collection<Blockette034> findAllBlockette034() {
        return em.createQuery("select e from Blockette034 e").getResultList();
    }

    /**
     * 添加Blockette034
     *
     * @param b034 Blockette034
     */
    @Override
    public void addBlockette034(Blockette034 b034) {
        em.persist(b034);
    }

    /**
     * 根据ID删除Blockette034
     *
     * @param id id
     */
    @Override
    public void removeBlockette034(long id) {
        em.remove(findBlockette034ById(id));
    }

    /**
     * 更新Blockette034
     *
     * @param units 计量单位
     */
    @Override
    public void updateBlockette034(Blockette034 units) {
        em.merge(units);
    }

    /**
     * 查找所有NetworkInfo
     *
     * @return NetworkInfo
     */
    @Override
    public Collection<NetworkInfo> findAllNetworkInfo() {
        return (Collection<NetworkInfo>) em.createQuery("select e from NetworkInfo e").getResultList();
    }

    /**
     * 查找隶属本台网的台网信息
     *
     * @return 台网信息
     */
    @Override
    public NetworkInfo findNetworkInfoSelf() {
        // Self is the row whose self flag is the character 'Y'; the first such row wins if several
        // exist, and null comes back when none is flagged, which findAllStation, addStation,
        // removeStation and _getBlockette034 dereference without checking.
        List<NetworkInfo> niList = em.createQuery("select e from NetworkInfo e where e.self = :self").setParameter("self", 'Y').getResultList();
        if (niList.size() == 0) {
            return null;
        }
        return niList.get(0);
    }

    /**
     * 根据id查找台网信息
     *
     * @param id id
     * @return 台网信息
     */
    @Override
    public NetworkInfo findNetworkInfoById(String id) {
        return em.find(NetworkInfo.class, id);
    }

    /**
     * 添加NetworkInfo
     *
     * @param networkInfo NetworkInfo
     */
    @Override
    public void addNetworkInfo(NetworkInfo networkInfo) {
        em.persist(networkInfo);
    }

    /**
     * 根据ID删除NetworkInfo
     *
     * @param id 　id
     */
    @Override
    public void removeNetworkInfo(String id) {
        em.remove(findNetworkInfoById(id));
    }

    /**
     * 更新NetworkInfo
     *
     * @param networkInfo NetworkInfo
     */
    @Override
    public void updateNetworkInfo(NetworkInfo networkInfo) {
        em.merge(networkInfo);
    }

    /**
     * 根据Channel ID添加Response
     *
     * @param chanId 　ChannelId
     * @param rsp    rsp
     */
    @Override
    public void addResponse(long chanId, Response rsp) {
        // findChannelById initialises the response list first; the response is only appended to
        // the managed channel's list, with no persist or merge called here.
        findChannelById(chanId).getResponse().add(rsp);
    }

    /**
     * 根据Channel ID删除Response
     *
     * @param chanId 　ChannelId
     * @param rspId  RspId
     */
    @Override
    public void removeResponse(long chanId, long rspId) {
        // The response is taken out of the channel's list before it is deleted and the channel
        // merged, so the list never holds a removed entity.
        Channel chan = findChannelById(chanId);
        Response rsp = em.find(Response.class, rspId);
        chan.getResponse().remove(rsp);
        em.remove(rsp);
        em.merge(chan);
    }

    /**
     * 根据Response ID查找Response
     *
     * @param rspId RspId
     * @return Response
     */
    @Override
    public Response findResponseById(long rspId) {
        // Touches the owning channel and its channelInfo so the caller can read both; an unknown
        // id returns null.
        Response rsp = em.find(Response.class, rspId);
        if (rsp != null) {
            rsp.getChannel().getChannelInfo();
        }
        return rsp;
    }

    /**
     * Rebuilds the summary StationInfo of every station in the self network and the ChannelInfo of
     * each of its channels. For each station it writes the channel count, coordinates and linked
     * ids, regenerates every channel's ChannelInfo, then calls updateStation, which copies the
     * station coordinates into every blockette 052 and merges.
     */
    @Override
    public void updateAllStation() {
        Collection<Station> stns = findAllStation();
        for (Station s : stns) {
            // The channel count goes into both blockette 050 and StationInfo; a station with three
            // channels gets 3 in each.
            int nc = s.getChannel().size();
            Blockette050 b050 = s.getBlockette050();
            b050.setNumberOfChannels(nc);
            StationInfo si = s.getStationInfo();
            // A station without a StationInfo gets a new one, attached before its fields are
            // filled.
            if (si == null) {
                si = new StationInfo();
                s.setStationInfo(si);
            }
            // The NetStation key pairs the network code with the station code taken from blockette
            // 050.
            si.setNetStation(new NetStation(b050.getNetworkCode(), b050.getStation()));
            si.setStaSname(b050.getStation());
            si.setChanNum(nc);
            // Coordinates are narrowed to float for the summary record.
            si.setStaLat((float) b050.getLatitude());
            si.setStaLon((float) b050.getLongitude());
            si.setStaElev((float) b050.getElevation());
            // Datarecord and instrument ids are cast to int; when a link is missing the
            // StationInfo keeps whatever id it already had and only a warning is logged.
            if (s.getDatarecord() != null) {
                si.setDatarecordId((int) s.getDatarecord().getId());
                logger.info("DatarecordId= " + si.getDatarecordId());
            } else {
                logger.warn("DatarecordId= 0");
            }
            if (s.getInstrument() != null) {
                si.setInstrumentId((int) s.getInstrument().getId());
            } else {
                logger.warn("setInstrumentId= 0");
            }
            s.setStationInfo(si);
            logger.info("checking " + b050.getNetworkCode() + "/" + b050.getStation());
            // writeChannelInfo reloads each channel by id and merges its own changes, independent
            // of the station merge below.
            for (Iterator<Channel> it = s.getChannel().iterator(); it.hasNext();) {
                Channel c = it.next();
                writeChannelInfo(c);
            }
            updateStation(s);
        }
    }

    /**
     * Copies the response's stage number into the stage sequence of each attached blockette 053,
     * 054, 055, 056, 057, 058 and 061, so a response set to stage 3 gets 3 in every present one;
     * blockette 059 is not touched. After the merge the owning channel's ChannelInfo, including
     * its response XML, is regenerated.
     */
    public void updateResponse(Response rsp) {
        if (rsp.getBlockette053() != null) {
            rsp.getBlockette053().setStageSequence(rsp.getStage());
        }
        if (rsp.getBlockette054() != null) {
            rsp.getBlockette054().setStageSequence(rsp.getStage());
        }
        if (rsp.getBlockette055() != null) {
            rsp.getBlockette055().setStageSequence(rsp.getStage());
        }
        if (rsp.getBlockette056() != null) {
            rsp.getBlockette056().setStageSequence(rsp.getStage());
        }
        if (rsp.getBlockette057() != null) {
            rsp.getBlockette057().setStageSequence(rsp.getStage());
        }
        if (rsp.getBlockette058() != null) {
            rsp.getBlockette058().setStageSequence(rsp.getStage());
        }
        if (rsp.getBlockette061() != null) {
            rsp.getBlockette061().setStageSequence(rsp.getStage());
        }
        em.merge(rsp);
        // rsp is the caller's object, but writeChannelInfo reloads the channel by id, so it works
        // from managed state.
        Channel chn = rsp.getChannel();
        writeChannelInfo(chn);
    }

    /**
     * Refreshes one channel's ChannelInfo from its blockette 052 and its station's blockette 050
     * and stores the XML form of its responses; a channel whose station is null is left unchanged.
     */
    private void writeChannelInfo(Channel chn) {
        // Reloading by id gives a managed channel in this transaction whose response list is
        // already initialised for toResponseXML.
        chn = findChannelById(chn.getId());
        Blockette052 b052 = chn.getBlockette052();
        Station s = chn.getStation();
        if (s == null) {
            return;
        }
        ChannelInfo ci = chn.getChannelInfo();
        // A missing ChannelInfo is created and attached before being filled.
        if (ci == null) {
            ci = new ChannelInfo();
            chn.setChannelInfo(ci);
        }
        ci.setChannelLocator(new ChannelLocator(s.getBlockette050().getNetworkCode(),
                s.getBlockette050().getStation(),
                chn.getBlockette052().getLocation(), chn.getBlockette052().getChannel()));
        // The instrument id first takes the lookup code of the instrument referenced by blockette
        // 052 and is replaced by the InstrDic id when a dictionary model equals that instrument's
        // description: lookup code 4 with a matching InstrDic of id 17 ends as 17, with no match
        // it stays 4.
        ci.setInstrumentId(b052.getInstrument().getLookupCode());
        // Only the unit names are stored; a blockette 052 lacking either unit throws
        // NullPointerException.
        ci.setUnitOfCaliInput(b052.getUnitOfCalibrationInput().getUnitName());
        ci.setUnitOfSignalRes(b052.getUnitOfSignalResponse().getUnitName());
        ci.setAzimuth(b052.getAzimuth());
        ci.setDip(b052.getDip());
        ci.setSampRate(b052.getSampleRate());
        ci.setOndate(b052.getStartTime());
        ci.setOffdate(b052.getEndTime());
        InstrDic instr = findInstrDicByName(b052.getInstrument().getDescription());
        if (instr != null) {
            ci.setInstrumentId((int) instr.getId());
            logger.info("setInstrumentId= " + ci.getInstrumentId());
        } else {
            logger.warn("Could find InstrDic for : " + b052.getInstrument().getDescription());
        }
        // toResponseXML returns null when serialisation fails, so the stored response is then
        // null.
        ci.setResponse(toResponseXML(chn));
        em.merge(chn);
    }

    /**
     * Wraps the network, station, location and channel codes together with the channel's full
     * response list in a ResponseXML and serialises it through EntityXmlUtils.
     */
    private String toResponseXML(Channel c) {
        Station s = c.getStation();
        ResponseXML rxml = new ResponseXML();
        rxml.setNetCode(s.getBlockette050().getNetworkCode());
        rxml.setStationCode(s.getBlockette050().getStation());
        rxml.setLocId(c.getBlockette052().getLocation());
        rxml.setChanCode(c.getBlockette052().getChannel());
        rxml.setRsp(c.getResponse());
        // 8192 is only the starting capacity; ByteArrayOutputStream grows as needed.
        ByteArrayOutputStream os = new ByteArrayOutputStream(8192);
        try {
            EntityXmlUtils.write(os, rxml, ResponseXML.class);
            os.close();
        } catch (Exception ex) {
            // Any serialisation error is logged and turned into a null result.
            logger.warn(ex.getMessage(), ex);
            return null;
        }
        // The bytes are decoded with the platform default charset.
        return new String(os.toByteArray());
    }

    /**
     * The blockette finders below return null for an unknown id without loading anything, except
     * findBlockette058ById.
     */
    @Override
    public Blockette053 findBlockette053ById(long id) {
        Blockette053 b053 = em.find(Blockette053.class, id);
        return b053;
    }

    @Override
    public void updateBlockette053(Blockette053 b053) {
        // A plain merge does not renumber the stage sequence; updateResponse does that.
        em.merge(b053);
    }

    @Override
    public Blockette054 findBlockette054ById(long id) {
        Blockette054 blk = em.find(Blockette054.class, id);
        return blk;
    }

    @Override
    public void updateBlockette054(Blockette054 b054) {
        em.merge(b054);
    }

     @Override
    public Blockette061 findBlockette061ById(long id) {
        Blockette061 blk = em.find(Blockette061.class, id);
        return blk;
    }

    @Override
    public void updateBlockette061(Blockette061 b061) {
        em.merge(b061);
    }

    @Override
    public Blockette057 findBlockette057ById(long id) {
        return em.find(Blockette057.class, id);
    }

    @Override
    public void updateBlockette057(Blockette057 b057) {
        em.merge(b057);
    }

    @Override
    public Blockette058 findBlockette058ById(long id) {
        Blockette058 b058 = em.find(Blockette058.class, id);
        // Forces the lazy historyValues collection to load; an unknown id makes b058 null and this
        // line throws NullPointerException instead of returning null.
        b058.getHistoryValues().size();
        return b058;
    }

    @Override
    public void updateBlockette058(Blockette058 b058) {
        em.merge(b058);
    }

    @Override
    public Blockette059 findBlockette059ById(long id) {
        return em.find(Blockette059.class, id);
    }

    @Override
    public void updateBlockette059(Blockette059 b059) {
        em.merge(b059);
    }

    /**
     * These three delete single child rows by id directly, without taking them out of any owning
     * collection first.
     */
    @Override
    public void removeComplexError(long id) {
        em.remove(em.find(ComplexErrorBlob.class, id));
    }

    @Override
    public void removeCoeff(long id) {
        em.remove(em.find(CoeffBlob.class, id));
    }

    @Override
    public void removeCorner(long id) {
        em.remove(em.find(Corner.class, id));
    }

    /**
     * Returns the Blockette034 with this unit name, taking the first row when several match and
     * creating the unit when none does. A new unit is linked to the self network's Abbreviation in
     * both directions, then the same query runs again with getSingleResult, which throws if the
     * new unit is not found or if the name now matches more than one row.
     */
    Blockette034 _getBlockette034(String unitName) {
        List<Blockette034> b034s = em.createQuery("select c from Blockette034 c where c.unitName = :unitName").setParameter("unitName", unitName).getResultList();
        if (b034s.size() == 0) {
            Blockette034 b034 = new Blockette034();
            b034.setUnitName(unitName);
            NetworkInfo ni = findNetworkInfoSelf();
            Dataless dl = em.find(Dataless.class, ni.getUniCode());
            dl.getSeedConfig().getAbbreviation().getBlockette034().add(b034);
            b034.setAbbreviation(dl.getSeedConfig().getAbbreviation());
            return (Blockette034) em.createQuery("select c from Blockette034 c where c.unitName = :unitName").setParameter("unitName", unitName).getSingleResult();
        } else {
            return b034s.get(0);
        }
    }

    /**
     * Adds or deletes one blockette of a response. mode is "add" or "delete" and block names the
     * blockette, such as "b053"; both compare case-insensitively and any other value changes
     * nothing. On add an existing blockette of that kind is removed and replaced by a fresh one
     * carrying the response's stage number, with default units fetched or created through
     * _getBlockette034: M/S in and V out for 053, V in and COUNTS out for 054 and 061.
     */
    public void modifyResponseBlockette(long rspId, String mode, String block) {
        // An unknown rspId makes rsp null, and the first branch that reads it throws
        // NullPointerException.
        Response rsp = em.find(Response.class, rspId);
        if (mode.equalsIgnoreCase("add")) {
            if (block.equalsIgnoreCase("b053")) {
                Blockette053 b053 = rsp.getBlockette053();
                if (b053 != null) {
                    // The old blockette is removed before the new one is set, so the response ends
                    // up with at most one blockette of each kind.
                    em.remove(b053);
                }
                b053 = new Blockette053();
                Blockette034 u1 = _getBlockette034("M/S");
                b053.setSignalInputUnit(u1);
                b053.setSignalOutputUnit(_getBlockette034("V"));
                b053.setStageSequence(rsp.getStage());
                rsp.setBlockette053(b053);
                em.merge(rsp);
            } else if (block.equalsIgnoreCase("b054")) {
                Blockette054 b054 = rsp.getBlockette054();
                if (b054 != null) {
                    em.remove(b054);
                }
                b054 = new Blockette054();
                b054.setSignalInputUnit(_getBlockette034("V"));
                b054.setSignalOutputUnit(_getBlockette034("COUNTS"));
                b054.setStageSequence(rsp.getStage());
                rsp.setBlockette054(b054);
                em.merge(rsp);
            } else if (block.equalsIgnoreCase("b061")) {
                Blockette061 b061 = rsp.getBlockette061();
                if (b061 != null) {
                    em.remove(b061);
                }
                b061 = new Blockette061();
                b061.setSignalInputUnit(_getBlockette034("V"));
                b061.setSignalOutputUnit(_getBlockette034("COUNTS"));
                b061.setStageSequence(rsp.getStage());
                rsp.setBlockette061(b061);
                em.merge(rsp);
            } else if (block.equalsIgnoreCase("b055")) {
            } else if (block.equalsIgnoreCase("b056")) {
            } else if (block.equalsIgnoreCase("b057")) {
                Blockette057 b057 = rsp.getBlockette057();
                if (b057 != null) {
                    em.remove(b057);
                }
                // Blockettes 057 and 058 get only the stage sequence; every other field keeps its
                // constructor default.
                b057 = new Blockette057();
                b057.setStageSequence(rsp.getStage());
                rsp.setBlockette057(b057);
                em.merge(rsp);
            } else if (block.equalsIgnoreCase("b058")) {
                Blockette058 b058 = rsp.getBlockette058();
                if (b058 != null) {
                    em.remove(b058);
                }
                b058 = new Blockette058();
                b058.setStageSequence(rsp.getStage());
                rsp.setBlockette058(b058);
                em.merge(rsp);
            } else if (block.equalsIgnoreCase("b059")) {
                Blockette059 b059 = rsp.getBlockette059();
                if (b059 != null) {
                    em.remove(b059);
                }
                // Blockette 059 gets no stage sequence, consistent with updateResponse, which
                // never sets one on it either.
                b059 = new Blockette059();
                rsp.setBlockette059(b059);
                em.merge(rsp);
            }
        } else if (mode.equalsIgnoreCase("delete")) {
            // On delete the link is cleared before the blockette is removed, so the merged
            // response does not reference a deleted entity; when no blockette of that kind is
            // attached only the merge happens.
            if (block.equalsIgnoreCase("b053")) {
                Blockette053 b053 = rsp.getBlockette053();
                rsp.setBlockette053(null);
                if (b053 != null) {
                    em.remove(b053);
                }
                em.merge(rsp);
            } else if (block.equalsIgnoreCase("b054")) {
                Blockette054 b054 = rsp.getBlockette054();
                rsp.setBlockette054(null);
                if (b054 != null) {
                    em.remove(b054);
                }
                em.merge(rsp);
            } else if (block.equalsIgnoreCase("b061")) {
                Blockette061 b061 = rsp.getBlockette061();
                rsp.setBlockette061(null);
                if (b061 != null) {
                    em.remove(b061);
                }
                em.merge(rsp);
            }else if (block.equalsIgnoreCase("b055")){
            }else if (block.equalsIgnoreCase("b056")){
            }else if (block.equalsIgnoreCase("b057")){
                Blockette057 b057 = rsp.getBlockette057();
                rsp.setBlockette057(null);
                if (b057 != null) {
                    em.remove(b057);
                }
                em.merge(rsp);
            }else if (block.equalsIgnoreCase("b058")){
                Blockette058 b058 = rsp.getBlockette058();
                rsp.setBlockette058(null);
                if (b058 != null) {
                    em.remove(b058);
                }
                em.merge(rsp);
            }else if (block.equalsIgnoreCase("b059")){
                Blockette059 b059 = rsp.getBlockette059();
                rsp.setBlockette059(null);
                if (b059 != null) {
                    em.remove(b059);
                }
                em.merge(rsp);
            }
        }
    }
}
