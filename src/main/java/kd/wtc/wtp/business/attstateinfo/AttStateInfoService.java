/*
 * Keeps one status row per attendance archive in wtp_attstateinfo, keyed by fileboid, with
 * account-to, lock-to, frozen range, storage-to, exception window and allow-reaccount time. Each
 * mutator queries the existing rows for the requested fileboids, changes the relevant fields in
 * memory, and passes the array to updateAttStateInfoData. That method saves the rows in one
 * transaction, optionally saves wtp_attinfoconf rows with a history snapshot, and copies each
 * status object into the wtteinfo field of the matching wtp_attfilebase record. Fileboids without
 * an existing status row are skipped without notice, because only queried rows are touched.
 */
package kd.wtc.wtp.business.attstateinfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.annotation.SdkDeprecated;
import kd.wtc.wtbs.business.history.service.WTCSnapService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.business.attperiod.AttPeriodService;
import kd.wtc.wtp.common.enums.AttStateInfoOpEnum;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoInitModel;
import kd.wtc.wtp.common.model.attstateinfo.FrozenBO;

/**
 * <h3> 考勤档案状态信息记录 Service </h3>
 */

@SingletonBean
public class AttStateInfoService {

    private static final Log LOG = LogFactory.getLog(AttStateInfoService.class);
    /* 考勤档案状态信息 */
    private static final HRBaseServiceHelper ATTSTATEINFOHELPER = new HRBaseServiceHelper("wtp_attstateinfo");
    /* 考勤档案信息配置 */
    private static final HRBaseServiceHelper ATTINFOCONFIGHELPER = new HRBaseServiceHelper("wtp_attinfoconf");
    /**
     * The shared instance comes from the application context bean registry, not from a constructor
     * call; getInstance simply hands back this field.
     */
    public static final AttStateInfoService INSTANCE = WTCAppContextHelper.getBean(AttStateInfoService.class);

    @SdkDeprecated
    public static AttStateInfoService getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化考勤档案状态信息
     *
     * @param infoInitModelList 考勤档案状态信息初始化模型
     */
    public void initAttStateInfo(List<AttStateInfoInitModel>  infoInitModelList) {
        // An empty or null list returns before any ids are generated or rows are written.
        if (CollectionUtils.isEmpty(infoInitModelList)) {
            LOG.info("AttStateInfoService.initAttStateInfo infoInitModelList is empty ");
            return;
        }
        // The serialised list is logged only at debug level, and only when it holds 50 models or
        // fewer; larger batches log just their size.
        if (LOG.isDebugEnabled()) {
            // 数量超过50时只记录数量
            LOG.debug("AttStateInfoService.initAttStateInfo map={}",
                    infoInitModelList.size() > 50 ? infoInitModelList.size() : JSON.toJSONString(infoInitModelList, SerializerFeature.IgnoreErrorGetter));
        }
        // Two independent id blocks are drawn: one for the config rows and one for the status
        // rows. The status ids are written back into the caller's models, so the input list is
        // changed and the caller can read the assigned ids afterwards.
        long[] attInfoConfigIds = DB.genGlobalLongIds(infoInitModelList.size());
        long[] ids = DB.genGlobalLongIds(infoInitModelList.size());
        for (int i = 0; i < infoInitModelList.size(); i++) {
            infoInitModelList.get(i).setId(ids[i]);
        }

        // One user id and one timestamp are shared by every row in the batch, so all records
        // created together carry identical creator and createtime.
        final long currUserId = RequestContext.get().getCurrUserId();
        final Date now = new Date();

        //保存考勤档案状态信息和考勤档案信息配置
        DynamicObjectCollection attStateInfoCollection = new DynamicObjectCollection();
        DynamicObjectCollection attInfoConfigCollection = new DynamicObjectCollection();
        // The index advances with the loop, so the nth model is paired with attInfoConfigIds[n];
        // the third model, for example, gets attInfoConfigIds[2].
        int index = 0;
        for (AttStateInfoInitModel model : infoInitModelList) {
            Long fileBoId = model.getFileBoId();
            Date allowReAccountTime = model.getAllowReAccountTime();
            DynamicObject attStateInfoDy = ATTSTATEINFOHELPER.generateEmptyDynamicObject();
            attStateInfoDy.set("id", model.getId());
            attStateInfoDy.set("fileboid", fileBoId);
            attStateInfoDy.set("allowreaccounttime", allowReAccountTime);
            attStateInfoDy.set("creator", currUserId);
            attStateInfoDy.set("createtime", now);
            attStateInfoCollection.add(attStateInfoDy);
            DynamicObject attInfoConfigDy = ATTINFOCONFIGHELPER.generateEmptyDynamicObject();
            attInfoConfigDy.set("id", attInfoConfigIds[index]);
            attInfoConfigDy.set("fileboid", fileBoId);
            attInfoConfigDy.set("allowreaccounttime", allowReAccountTime);
            attInfoConfigDy.set("createtime", now);
            attInfoConfigDy.set("creator", currUserId);
            // New config rows are always created with these fixed status and enable values;
            // nothing in the model can change them.
            attInfoConfigDy.set("status", "C");
            attInfoConfigDy.set("enable", "1");
            attInfoConfigCollection.add(attInfoConfigDy);
            index++;
        }
        // Passing the config collection here is what triggers the config save and its history
        // snapshot; the other mutators pass null and skip both.
        updateAttStateInfoData(attStateInfoCollection.toArray(new DynamicObject[]{}), attInfoConfigCollection);
    }

    /**
     * 冻结
     *
     * @param frozenBOList 待冻结集合
     */
    public void frozen(List<FrozenBO> frozenBOList) {
        frozenOrUnfrozen(frozenBOList, AttStateInfoOpEnum.OP_FROZEN);
    }

    /**
     * 解冻
     *
     * @param unfrozenBOList 待解冻集合
     */
    public void unfrozen(List<FrozenBO> unfrozenBOList) {
        frozenOrUnfrozen(unfrozenBOList, AttStateInfoOpEnum.OP_UNFROZEN);
    }

    /**
     * 冻结或解冻
     *
     * @param list 待操作集合
     * @param opEnum 操作枚举
     */
    private void frozenOrUnfrozen(List<FrozenBO> list, AttStateInfoOpEnum opEnum) {
        if (CollectionUtils.isEmpty(list)) {
            LOG.info("AttStateInfoService.{} list is empty", opEnum.getOpType());
            return;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("AttStateInfoService.{}...start, list={}", opEnum.getOpType(), JSON.toJSONString(list));
        }
        // The distinct id list is used only for the query filter; duplicates would not change the
        // result.
        List<Long> attFileBoIdList = list.stream().map(FrozenBO::getFileBoid).distinct().collect(Collectors.toList());
        // When the list holds the same fileboid twice, the first FrozenBO wins, so for two entries
        // for archive 1001 only the first entry's start and end are applied.
        Map<Long, FrozenBO> frozenBOMap = list.stream().collect(Collectors.toMap(FrozenBO::getFileBoid, frozen -> frozen, (existing, replacement) -> existing));
        DynamicObject[] dyArr = ATTSTATEINFOHELPER.query("id,fileboid,frozenstartdate,frozenenddate",
                new QFilter[]{new QFilter("fileboid", "in", attFileBoIdList)});
        // Unfreezing ignores the dates in the FrozenBOs and clears both ends of the frozen range.
        if (opEnum == AttStateInfoOpEnum.OP_UNFROZEN) {
            for (DynamicObject dy : dyArr) {
                dy.set("frozenstartdate", null);
                dy.set("frozenenddate", null);
            }
        } else {
            for (DynamicObject dy : dyArr) {
                // Every queried row's fileboid came from the filter built out of this same list,
                // so the lookup is expected to find a FrozenBO.
                FrozenBO frozenBO = frozenBOMap.get(WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid"));
                dy.set("frozenstartdate", frozenBO.getStart());
                dy.set("frozenenddate", frozenBO.getEnd());
            }
        }
        // 1、存档案状态信息
        updateAttStateInfoData(dyArr, null);
    }

    /**
     * 锁定至
     *
     * @param lockToMap 档案id与锁定至映射
     */
    public void lockTo(Map<Long, Date> lockToMap) {
        lockOrUnlock(lockToMap, AttStateInfoOpEnum.OP_LOCK_TO);
    }

    /**
     * 解锁至
     *
     * @param unlockToMap 档案id与解锁至映射
     */
    public void unlockTo(Map<Long, Date> unlockToMap) {
        lockOrUnlock(unlockToMap, AttStateInfoOpEnum.OP_UNLOCK_TO);
    }

    /**
     * 锁定或解锁
     *
     * @param map 档案id与锁定（开始）至映射
     * @param opEnum 操作类型
     */
    private void lockOrUnlock(Map<Long, Date> map, AttStateInfoOpEnum opEnum) {
        // An empty map returns before any query, so neither the status save nor the period
        // lock/unlock runs.
        if (CollectionUtils.isEmpty(map)) {
            LOG.info("AttStateInfoService.{}...start, map is empty", opEnum.getOpType());
            return;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("AttStateInfoService.{}...start, map={}", opEnum.getOpType(), JSON.toJSONString(map));
        }

        // 1、存库
        DynamicObject[] dyArr = ATTSTATEINFOHELPER.query("id,fileboid,lockto",
                new QFilter[]{new QFilter("fileboid", "in", map.keySet())});
        for (DynamicObject dy : dyArr) {
            // The date for each row is taken straight from the map; a null value clears lockto.
            dy.set("lockto", map.get(WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid")));
        }
        // The status rows are saved first. The period lock or unlock below runs only if this save
        // returned without throwing, and it receives the same fileboid-to-date map.
        updateAttStateInfoData(dyArr, null);

        // 2、解、锁档
        if (AttStateInfoOpEnum.OP_LOCK_TO == opEnum) {
            new AttPeriodService().lockAttPeriod(map);
        } else if (AttStateInfoOpEnum.OP_UNLOCK_TO == opEnum) {
            new AttPeriodService().unLockAttPeriod(map);
        }
    }

    /**
     * 存档至
     *
     * @param map 档案id与存档至映射
     */
    public void storageTo(Map<Long, Date> map) {
        // An empty map returns at once with nothing saved.
        if (CollectionUtils.isEmpty(map)) {
            LOG.info("AttStateInfoService.storageTo...start, storageToMap is empty}");
            return;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("AttStateInfoService.storageTo...start, storageToMap={}", JSON.toJSONString(map));
        }
        DynamicObject[] dyArr = ATTSTATEINFOHELPER.query("id,fileboid,storageto,frozenstartdate,frozenenddate,lockto,allowreaccounttime",
                new QFilter[]{new QFilter("fileboid", "in", map.keySet())});
        for (DynamicObject dy : dyArr) {
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid");
            Date storageTo = map.get(fileBoId);
            dy.set("storageto", storageTo);
            // A null storage date only clears storageto; the frozen range and lockto are then left
            // as they were.
            if (storageTo != null) {
                // Setting a storage date removes any frozen range on the archive, even one that is
                // only half filled.
                if (dy.getDate("frozenstartdate") != null || dy.getDate("frozenenddate") != null) {
                    dy.set("frozenstartdate", null);
                    dy.set("frozenenddate", null);
                }
                // lockto is raised to the storage date when it is earlier, and is never lowered.
                // With lockto on day 10 and storageTo on day 20, lockto becomes day 20. A null
                // lockto stays null.
                if (dy.getDate("lockto") != null && dy.getDate("lockto").before(storageTo)) {
                    dy.set("lockto", storageTo);
                }
            }
        }
        // 存库
        updateAttStateInfoData(dyArr, null);
    }

    /**
     * 更新允许开户时间
     * @param allowReAccountMap 档案id与允许开户时间映射
     */
    public void updateAllowReAccount(Map<Long, Date> allowReAccountMap) {
        // An empty map returns before either table is queried.
        if (CollectionUtils.isEmpty(allowReAccountMap)) {
            LOG.info("AttStateInfoService.updateAllowReAccount...start, allowReAccountMap is empty}");
            return;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("AttStateInfoService.updateAllowReAccount...start, allowReAccountMap={}", JSON.toJSONString(allowReAccountMap));
        }

        DynamicObject[] dyArr = ATTSTATEINFOHELPER.query("id,fileboid,storageto,frozenstartdate,frozenenddate,lockto,allowreaccounttime",
            new QFilter[]{new QFilter("fileboid", "in", allowReAccountMap.keySet())});
        for (DynamicObject dy : dyArr) {
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid");
            Date allowReAccount = allowReAccountMap.get(fileBoId);
            // The status row always takes the map value, including null.
            dy.set("allowreaccounttime", allowReAccount);
        }
        DynamicObjectCollection attInfoConfigCollection = new DynamicObjectCollection();
        DynamicObject[] query = ATTINFOCONFIGHELPER.query(WTCStringUtils.joinOnComma("id", "fileboid", "allowreaccounttime"),
            new QFilter[]{new QFilter("fileboid", "in", allowReAccountMap.keySet())});
        for (DynamicObject dynamicObject : query) {
            Date fileBoIdDate = allowReAccountMap.get(WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "fileboid"));
            // A config row is changed only when the mapped date is non-null, so a null in the map
            // clears the status row but leaves the config row's date as it was.
            if (fileBoIdDate != null) {
                dynamicObject.set("allowreaccounttime", fileBoIdDate);
            }
            // Every queried config row is added, changed or not, so each one is re-saved and
            // included in the history snapshot.
            attInfoConfigCollection.add(dynamicObject);
        }
        // 存库
        updateAttStateInfoData(dyArr, attInfoConfigCollection);
    }

    /**
     * 取消存档
     *
     * @param map 档案和取消存档时间
     */
    public void unstorageTo(Map<Long, Date> map) {
        if (CollectionUtils.isEmpty(map)) {
            LOG.info("AttStateInfoService.unstorageTo...start, map is empty}");
            return;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("AttStateInfoService.unstorageTo...start, map={}", JSON.toJSONString(map));
        }
        DynamicObject[] dyArr = ATTSTATEINFOHELPER.query("id,fileboid,storageto,frozenstartdate,frozenenddate,lockto,allowreaccounttime",
                new QFilter[]{new QFilter("fileboid", "in", map.keySet())});
        for (DynamicObject dy : dyArr) {
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid");
            Date unstorageTo = map.get(fileBoId);
            // The storage date is simply replaced by the mapped date, which may be earlier or
            // null. Unlike storageTo, no frozen-range or lockto adjustment is made.
            dy.set("storageto", unstorageTo);
        }
        // 存库
        updateAttStateInfoData(dyArr, null);
    }

    /**
     * 账至
     *
     * @param map 档案id与账至时间
     */
    public void accountTo(Map<Long, Date> map) {
        if (CollectionUtils.isEmpty(map)) {
            LOG.info("AttStateInfoService.accountTo...start, map is empty");
            return;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("AttStateInfoService.accountTo...start, map={}", JSON.toJSONString(map));
        }
        DynamicObject[] dyArr = ATTSTATEINFOHELPER.query("id,fileboid,accountto",
                new QFilter[]{new QFilter("fileboid", "in", map.keySet())});

        // The rows are copied into a collection and back into an array; the saved set is the same
        // rows that were queried.
        DynamicObjectCollection attStateInfoCollection = new DynamicObjectCollection();
        for (DynamicObject dy : dyArr) {
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid");
            Date accountTo = map.get(fileBoId);
            dy.set("accountto", accountTo);
            attStateInfoCollection.add(dy);
        }
        // 1、存库
        updateAttStateInfoData(attStateInfoCollection.toArray(new DynamicObject[]{}), null);
    }

    /**
     * 批量更新异常信息
     *
     * @param attStateInfoMap 考勤档案与考勤档案状态信息的映射
     * @param fileBoIds       档案主表IDs
     */
    public void updateExcInfo(Map<Long, Map<String, Object>> attStateInfoMap,  List<Long> fileBoIds) {
        // 更新档案状态信息表
        DynamicObject[] dyArr = ATTSTATEINFOHELPER.query("id,fileboid,isinfoexc,excstartdate,excenddate",
                new QFilter[]{new QFilter("fileboid", "in", fileBoIds)});
        // There is no emptiness check on fileBoIds. Rows whose fileboid has no entry, or an empty
        // entry, in attStateInfoMap keep their stored exception fields but are still re-saved.
        Arrays.stream(dyArr).forEach(dy -> {
            Map<String, Object> attMap = attStateInfoMap.get(WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid"));
            if(WTCCollections.isNotEmpty(attMap)){
                dy.set("isinfoexc", attMap.get("isinfoexc"));
                dy.set("excstartdate", attMap.get("excstartdate"));
                dy.set("excenddate", attMap.get("excenddate"));
            }
        });
        // 1、存库
        updateAttStateInfoData(dyArr, null);
    }

    /**
     * 批量更新异常信息和账至
     *
     * @param attStateInfoMap 考勤档案与考勤档案状态信息的映射
     * @param fileBoIds       档案主表IDs
     */
    public void updateExcInfoAndAccountTo(Map<Long, Map<String, Object>> attStateInfoMap, List<Long> fileBoIds) {
        // 更新档案状态信息表
        DynamicObject[] dyArr = ATTSTATEINFOHELPER.query("id,fileboid,isinfoexc,excstartdate,excenddate,accountto",
                new QFilter[]{new QFilter("fileboid", "in", fileBoIds)});
        Arrays.stream(dyArr).forEach(dy -> {
            // Unlike updateExcInfo, the inner map is used without a check, so attStateInfoMap
            // needs an entry for every fileboid that has a status row. All four fields are
            // overwritten, and a key missing from the inner map sets that field to null.
            Map<String, Object> attMap = attStateInfoMap.get(WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid"));
            dy.set("isinfoexc", attMap.get("isinfoexc"));
            dy.set("excstartdate", attMap.get("excstartdate"));
            dy.set("excenddate", attMap.get("excenddate"));
            dy.set("accountto", attMap.get("accountto"));
        });
        // 1、存库
        updateAttStateInfoData(dyArr, null);
    }

    /**
     * 查询冻结期间
     *
     * @param boids 考勤档案IDs
     * @return 档案id与冻结期间映射
     */
    public Map<Long, FrozenBO> queryFrozenRange(List<Long> boids) {
        // On empty input the caller gets a new, mutable, empty map rather than a shared constant.
        Map<Long, FrozenBO> map = new HashMap<>(16);
        if (CollectionUtils.isEmpty(boids)) {
            LOG.info("AttStateInfoService.queryFrozenRange...start, boids is empty");
            return map;
        }
        DynamicObjectCollection dyCollection = ATTSTATEINFOHELPER.queryOriginalCollection("id,fileboid,frozenstartdate,frozenenddate",
                new QFilter[]{new QFilter("fileboid", "in", boids)});
        // One FrozenBO is built per row; if two rows shared a fileboid, the later one would
        // replace the earlier in the map. Both dates may be null when the archive is not frozen.
        dyCollection.forEach(dy -> {
            FrozenBO frozenBO = new FrozenBO();
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid");
            frozenBO.setFileBoid(WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid"));
            frozenBO.setStart(dy.getDate("frozenstartdate"));
            frozenBO.setEnd(dy.getDate("frozenenddate"));
            map.put(fileBoId, frozenBO);
        });
        return map;
    }

    /**
     * 考勤档案状态信息
     *
     * @param boIds 考勤档案IDs
     * @return 考勤档案状态信息
     */
    public List<DynamicObject> queryAttStateInfo(Set<Long> boIds) {
        // Empty or null input returns an immutable empty list without querying.
        if (CollectionUtils.isEmpty(boIds)) {
            LOG.info("AttStateInfoService.queryAttstateinfo...start, boids is empty");
            return Collections.emptyList();
        }
        DynamicObjectCollection dyCollection = ATTSTATEINFOHELPER.queryOriginalCollection(
                "id,fileboid,accountto,lockto,frozenstartdate,frozenenddate,storageto,isinfoexc,excstartdate,excenddate,allowreaccounttime",
                new QFilter[]{new QFilter("fileboid", "in", boIds)});
        // The queried objects are moved into a plain ArrayList, so the caller does not get the
        // platform collection type.
        List<DynamicObject> dys = new ArrayList<>(16);
        int dyCollectionSize=dyCollection.size();
        for (int i = 0; i < dyCollectionSize; i++) {
            DynamicObject dy=dyCollection.get(i);
            dys.add(dy);
        }
        return dys;
    }

    /**
     * @param fileBoidList 查询全量，boId
     * @return 考勤档案状态信息
     */
    @SdkDeprecated
    public List<AttStateInfoBO> queryAttStateInfoByBoid(List<Long> fileBoidList){
        // Empty input returns a new mutable list without querying.
        if (CollectionUtils.isEmpty(fileBoidList)) {
            LOG.info("AttStateInfoService.queryAttStateInfoByBoid...start, fileBoidList is empty");
            return Lists.newArrayList();
        }
        DynamicObject[] dyArr = ATTSTATEINFOHELPER.queryOriginalArray("id,fileboid,accountto,lockto,"
                        + "frozenstartdate,frozenenddate,storageto"
                        + ",isinfoexc,excstartdate,excenddate,allowreaccounttime",
                new QFilter[]{new QFilter("fileboid", "in", fileBoidList)});
        return getAttStateInfo(dyArr);
    }

    /**
     * 获取考勤档案状态信息
     * @param dyArr 查询结果
     * @return 考勤档案状态信息
     */
    private List<AttStateInfoBO> getAttStateInfo( DynamicObject[] dyArr){
        // A null or empty array maps to a new empty list, so callers never receive null.
        if(dyArr == null || dyArr.length == 0) return Lists.newArrayList();
        List<AttStateInfoBO> list = new ArrayList<>(dyArr.length);
        for (DynamicObject dy : dyArr) {
            AttStateInfoBO attStateInfoBO = new AttStateInfoBO();
            attStateInfoBO.setId(dy.getLong("id"));
            attStateInfoBO.setFileBoid(WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid"));
            attStateInfoBO.setAccountTo(dy.getDate("accountto"));
            attStateInfoBO.setLockTo(dy.getDate("lockto"));
            attStateInfoBO.setStorageTo(dy.getDate("storageto"));
            attStateInfoBO.setAllowReaccountTime(dy.getDate("allowreaccounttime"));
            attStateInfoBO.setFrozenStartDate(dy.getDate("frozenstartdate"));
            attStateInfoBO.setFronzenEnDate(dy.getDate("frozenenddate"));
            // isinfoexc is read as a boolean flag, while the exception start and end dates stay
            // nullable.
            attStateInfoBO.setInfoExc(dy.getBoolean("isinfoexc"));
            attStateInfoBO.setExcStartDate(dy.getDate("excstartdate"));
            attStateInfoBO.setExcEndDate(dy.getDate("excenddate"));
            list.add(attStateInfoBO);
        }
        return list;
    }

    /**
     * 更新档案状态信息表和信息配置表
     *
     * @param attStateInfoDyArr            档案状态信息动态对象数组
     * @param attInfoConfigCollection 信息配置动态对象集合
     * <p>
     * (1) 存档案状态信息库（同步主档）
     * <p>
     * (2) 存信息配置库（含历史快照）
     * <p>
     */
    private void updateAttStateInfoData(DynamicObject[] attStateInfoDyArr, DynamicObjectCollection attInfoConfigCollection) {
        // TX.required opens the transaction scope for everything below. The status save, config
        // save, snapshot and archive sync therefore commit or roll back together.
        TXHandle hr = TX.required();
        try {
            // 档案状态信息
            ATTSTATEINFOHELPER.save(attStateInfoDyArr);

            // 信息配置
            if (!CollectionUtils.isEmpty(attInfoConfigCollection)) {
                ATTINFOCONFIGHELPER.save(attInfoConfigCollection);
                MainEntityType hisEntityType = MetadataServiceHelper.getDataEntityType("wtp_attinfoconfhis");
                HRBaseServiceHelper hisHelper = new HRBaseServiceHelper("wtp_attinfoconfhis");
                WTCSnapService.snapHisSave(hisEntityType, hisHelper, attInfoConfigCollection);
            }
            HRBaseServiceHelper fileHelper = new HRBaseServiceHelper("wtp_attfilebase");
            //同步到考勤档案，在档案的界面入口上读取
            if (attStateInfoDyArr != null && attStateInfoDyArr.length > 0) {
                // Status rows are indexed by fileboid, with the first row kept on duplicates, so
                // that each archive record can find its status object.
                Map<Long, DynamicObject> fileinfoMap = Arrays.stream(attStateInfoDyArr).collect(
                    Collectors.toMap(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "fileboid"), Function.identity(), (existing, replacement) -> existing));
                // Archive records are matched by boid, and only those with a status row in this
                // batch are loaded.
                DynamicObject[] fileDys = fileHelper.load("id,boid,wtteinfo", new QFilter[] {new QFilter("boid", "in", new ArrayList<>(fileinfoMap.keySet()))});
                for (DynamicObject fileDy : fileDys) {
                    // The whole status object, not a copy of its fields, is stored in wtteinfo;
                    // the archive entry reads status from there.
                    fileDy.set("wtteinfo", fileinfoMap.get(WTCDynamicObjectUtils.getBaseDataId(fileDy, "boid")));
                }
                fileHelper.save(fileDys);
            }
        } catch (Exception ex) {
            LOG.error("AttStateInfoService.saveAttStateInfoData error", ex);
            // Any failure marks the whole scope for rollback and is rethrown as a KDBizException
            // carrying the original cause and message, so callers see one business exception type.
            hr.markRollback();
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        } finally {
            // The handle is closed on every path; without markRollback, closing lets the work
            // commit.
            hr.close();
        }
    }

    public boolean hasAnyOneFrozen() {
        // The count covers the whole status table and depends only on frozenenddate; a row with
        // just a frozen start date is not counted.
        QFilter filter = new QFilter("frozenenddate", "is not null", null);
        int count = ATTSTATEINFOHELPER.count("wtp_attstateinfo", new QFilter[]{filter});
        // Any positive count, even one row, makes the result true.
        return count != 0;
    }
}
