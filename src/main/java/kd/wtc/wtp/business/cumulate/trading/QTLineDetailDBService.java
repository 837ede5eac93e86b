/*
 * Reads and writes ledger detail rows (entity wtp_qtlinedetail), their label rows
 * (wtp_qtdetailsign) and history copies (wtp_qtlinedetailhis) through static HRBaseServiceHelper
 * instances, and keeps no per-instance state. Query methods build a QFilter from archive ids, type
 * ids, date ranges and caller filters, run it, and turn the rows into QTLineDetail objects through
 * parseFromDyn, which uses the private copyAttr mapping. loadPoolBatch also groups details into
 * one QTPool per archive and attaches their labels. Writes use the public copyAttr:
 * saveOrUpdateLineDetail fills missing numbers, then splits details into inserts and updates of
 * freshly loaded stored rows. Deletion by key first copies rows into the history entity, and
 * resignRollBackQtLineDetail removes carry-down records whose carry method is C and unlinks them
 * from their details.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtbs.business.quota.QTlineDetailNumberService;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.cumulate.calculate.model.result.QTPool;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailSign;

/**
 * 累计类型台账明细数据库层处理服务
 *
 */
public class QTLineDetailDBService {
    private static final Log LOG = LogFactory.getLog(QTLineDetailDBService.class);
    /**
     * Shared helper for the ledger detail entity; every query, save, update and delete on detail
     * rows in this class goes through it, and it is public so other code uses the same instance.
     */
    public static final HRBaseServiceHelper lineDetailDao = new HRBaseServiceHelper("wtp_qtlinedetail");
    /**
     * Helper for the detail label entity, used by loadSignDys, deleteSignByDetailPK, genSignDy and
     * saveDetailDy.
     */
    private static final HRBaseServiceHelper signHelper = HRBaseServiceHelper
            .create("wtp_qtdetailsign");
    /**
     * 明细历史表对象
     */
    public static final HRBaseServiceHelper lineDetailDaoHis = new HRBaseServiceHelper("wtp_qtlinedetailhis");
    /**
     * Column list for the projection queries in queryLineBatch and loadPoolBatch, joined with
     * commas into one select string; rows from those queries are mapped by the private copyAttr,
     * which reads fields by these same property paths.
     */
    public static List<String> SELECT = Arrays.asList(
            "id", "number", "org.id", "attfilebo.id", "attfileid.id", "qttype.id", "periodcircleid.id", "periodnum",
            "genstartdate", "genenddate", "usestartdate", "useenddate", "source", "busstatus",
            "balance", "balanceid.id", "nousegenvalue", "nousegenvalueid.id", "genvalue", "genvalueid.id",
            "genvalueid.attitemvid.id", "genvalueid.sourceattitemid", "genvalueid.crossstartdate",
            "genvalueid.crossenddate", "genvalueid.usestartdate", "genvalueid.useenddate",
            "ownvalue", "ownvalueid.id", "ownvalueid.attitemvid.id",
            "ownvalueid.sourceattitemid", "usablevalue", "usablevalueid.id", "usablevalueid.attitemvid.id",
            "usablevalueid.sourceattitemid", "freezevalue", "freezevalueid.id", "usedvalue", "usedvalueid.id",
            "invalidvalue", "invalidvalueId.id", "ownodvalue", "ownodvalueid.id", "canbeodvalue", "canbeodvalueid.id",
            "frozenodvalue", "useodvalue", "useodvalueid.id", "invalidodvalue",

            "carrydownrecord.pastvalue", "carrydownrecord.cdedvalue", "carrydownrecord.departvalue",
            "carrydownrecord.cdcanbeodvalue",

            "blsuseodvalue", "carrydownrecord.settlementvalue",

            "qtdetailaddid.id", "detailsourceid.id", "detailsourceid.id",

            "carrydownrecord.id", "fmcdinvalidvalue", "fmcdinvalidvalueid", "carrydownrecord.canbeodinvlidvalue",
            "gencondition", "employeeid.id", "modifytime", "creator.id",
            "createtime", "isdpconvert", "description");

    /**
     * 构建一个能参与计算的过滤器，过滤掉不能参与计算的
     *
     * @return 业务状态过滤器
     */
    public static QFilter newCanUseBusStatusLineFilter() {
        // Matches rows whose busstatus is the string 0, the status this class treats as usable in
        // calculation; queryLineBatch adds it to every batch.
        return new QFilter("busstatus", "=", "0");
    }

    /**
     * 构建一个排除非法台账明细的过滤器
     *
     * @return 有效台账明细过滤器
     */
    public static QFilter newQueryEffectLineFilter() {
        // Only delegates, so any change to the usable-status filter also changes which rows count
        // as effective here.
        return newCanUseBusStatusLineFilter();
    }


    /**
     * 计算范围范围查询方式：和使用时间范围有交集
     */
    public static final int USE_RANGE_LIMIT = 0;
    /**
     * 计算范围范围查询方式：和产生时间范围有交集
     */
    public static final int GEN_RANGE_LIMIT = 1;
    /**
     * 计算范围范围查询方式：使用时间和产生时间范围都有交集
     */
    public static final int USE_AND_GEN_RANGE_LIMIT = 2;
    /**
     * 计算范围范围查询方式：使用时间范围或者产生时间范围有交集
     */
    public static final int USE_OR_GEN_RANGE_LIMIT = 3;

    /**
     * 查询台账数据
     *
     * @param selectField  要查询的字段
     * @param attFileBoId 人员id
     * @param qtTypeIdList 类型id列表
     * @param range        日期范围
     * @return 台账数据
     */
    public static List<DynamicObject> loadLineDetailDyn(String selectField, long attFileBoId,
                                                        List<Long> qtTypeIdList, DateRange range,
                                                        int rangeQueryType, QFilter customFilter) {
        // A non-positive archive id returns an empty list at once, so no query runs.
        if (attFileBoId <= 0L) {
            return new ArrayList<>(16);
        }
        // Wraps the single id in a set and delegates, so both overloads share the same range and
        // type filter logic.
        LoadLineDetailParam param = LoadLineDetailParam.builder().selectField(selectField)
                .attFileBoIds(Sets.newHashSet(attFileBoId))
                .qtTypeIdList(qtTypeIdList)
                .range(range)
                .rangeQueryType(rangeQueryType)
                .customFilter(customFilter)
                .build();
        return loadLineDetailDyn(param);
    }

    /**
     * 通过指定条件查询台账数据
     *
     * @param param 查询参数
     * @return 台账数据
     */
    public static List<DynamicObject> loadLineDetailDyn(LoadLineDetailParam param) {
        Set<Long> attFileBoIds = param.getAttFileBoIds();
        // A null or empty archive set returns an empty list before range is read; whenever ids are
        // given, range must be non-null because every query type calls it.
        if (WTCCollections.isEmpty(attFileBoIds)) {
            return new ArrayList<>(16);
        }
        //人员id
        QFilter filter = new QFilter("attfilebo", "in", attFileBoIds);
        // rangeQueryType picks which date pair must intersect range: 0 the use dates, 1 the
        // generation dates, 2 both, 3 either; for example type 2 keeps a row only if both its use
        // period and its generation period overlap range.
        int rangeQueryType = param.getRangeQueryType();
        DateRange range = param.getRange();
        QFilter rangeFilter = null;
        if (rangeQueryType == USE_RANGE_LIMIT) {
            // 在使用范围内查
            rangeFilter = range.getFilterIntersectionLCRC("usestartdate", "useenddate");
        } else if (rangeQueryType == GEN_RANGE_LIMIT) {
            // 在产生范围内查
            rangeFilter = range.getFilterIntersectionLCRC("genstartdate", "genenddate");
        } else if (rangeQueryType == USE_AND_GEN_RANGE_LIMIT) {
            // 在使用范围和产生范围内查
            rangeFilter = range.getFilterIntersectionLCRC("usestartdate", "useenddate")
                    .and(range.getFilterIntersectionLCRC("genstartdate", "genenddate"));
        } else if (rangeQueryType == USE_OR_GEN_RANGE_LIMIT) {
            // 在使用范围或产生范围内查
            rangeFilter = range.getFilterIntersectionLCRC("usestartdate", "useenddate")
                    .or(range.getFilterIntersectionLCRC("genstartdate", "genenddate"));
        } else {
            // Any other value fails fast instead of querying without a date restriction.
            throw new IllegalArgumentException("rangeQueryType can't be " + rangeQueryType);
        }
        // Later conditions are all and'ed onto this filter, so the archive and range restriction
        // always applies.
        filter.and(rangeFilter);
        //时长类型id
        List<Long> qtTypeIdList = param.getQtTypeIdList();
        if (qtTypeIdList != null && !qtTypeIdList.isEmpty()) {
            // A single type uses equality rather than in; a null or empty list adds no type
            // restriction, so rows of every type come back.
            if (qtTypeIdList.size() == 1) {
                filter.and("qttype.id", "=", qtTypeIdList.get(0));
            } else {
                filter.and("qttype.id", "in", qtTypeIdList);
            }
        }

        QFilter customFilter = param.getCustomFilter();
        if (customFilter != null) {
            filter.and(customFilter);
        }
        DynamicObject[] dynamicObjectArray;
        String selectField = param.getSelectField();
        // An empty selectField loads complete objects; otherwise the result carries only the
        // listed fields.
        if (WTCStringUtils.isEmpty(selectField)) {
            dynamicObjectArray = lineDetailDao.loadDynamicObjectArray(filter.toArray());
        } else {
            dynamicObjectArray = lineDetailDao.query(selectField, filter.toArray());
        }

        // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add or
        // remove elements.
        return Arrays.asList(dynamicObjectArray);
    }

    /**
     * 按逻辑主键获取数据
     *
     * @param keyList 逻辑主键列表
     * @return 台账明细
     */
    public static List<QTLineDetail> loadDetailByLK(Collection<DetailLogicKey> keyList) {
        // Each key contributes its own filter and they are or'ed together, so one query returns
        // rows matching any of the keys.
        QFilter filter = null;
        for (DetailLogicKey key : keyList) {
            if (filter == null) {
                filter = key.toQFilter();
            } else {
                filter.or(key.toQFilter());
            }
        }

        // An empty key collection leaves filter null and returns an empty list without querying;
        // otherwise full objects are loaded and mapped without labels.
        if (filter != null) {
            DynamicObject[] arr = lineDetailDao.loadDynamicObjectArray(filter.toArray());
            return Arrays.stream(arr).map(QTLineDetailDBService::parseFromDyn).collect(Collectors.toList());
        }
        return new ArrayList<>(16);
    }

    /**
     * 建立一个批量查询明细的方法
     *
     * @param attFileBoId 档案bo
     * @param qtTypeIdList qtTypeIdList
     * @param andCondition andCondition
     * @param orCondition orCondition
     * @return 明细列表
     */
    public static List<DynamicObject> queryLineBatch(Collection<Long> attFileBoId, Collection<Long> qtTypeIdList,
                                                     QFilter andCondition, QFilter orCondition) {
        // Null or empty archive ids return an empty list; otherwise ids are queried in chunks of
        // 5000, e.g. 12000 ids run three queries of 5000, 5000 and 2000 ids, and their rows are
        // appended in batch order.
        if (attFileBoId != null && !attFileBoId.isEmpty()) {
            int batchSize = 5000;
            List<Long> boIdList = new ArrayList<>(attFileBoId);
            List<DynamicObject> allResults = new ArrayList<>();
            for (int i = 0; i < boIdList.size(); i += batchSize) {
                // subList is a view over boIdList and is used only while this batch's filter is
                // built.
                List<Long> batch = boIdList.subList(i, Math.min(i + batchSize, boIdList.size()));
                // Each batch filter restricts the archives to this chunk, the types to
                // qtTypeIdList and the business status to the usable value.
                QFilter filter = new QFilter("attfilebo", "in", batch).and("qttype", "in", qtTypeIdList);
                filter.and(newQueryEffectLineFilter());
                // 添加 andCondition 和 orCondition 过滤器
                if (andCondition != null) {
                    filter.and(andCondition);
                }
                if (orCondition != null) {
                    // orCondition, limited to this batch's archives, is or'ed after the
                    // and-conditions have been added, so it is joined to the whole filter built
                    // for this batch.
                    filter.or(new QFilter("attfilebo", "in", batch).and(orCondition));
                }

                // One projection query per batch over the SELECT columns.
                DynamicObject[] query = lineDetailDao.query(String.join(",", SELECT), filter.toArray());
                Collections.addAll(allResults, query);
            }
            return allResults;
        } else {
            return new ArrayList<>();
        }
    }

    public static List<QTLineDetail> loadLineBatch(Collection<Long> attFileBoId, Collection<Long> qtTypeIdList,
                                                   QFilter andCondition, QFilter orCondition) {
        // Uses the same batching and filters as queryLineBatch and maps each row without its label
        // rows.
        List<DynamicObject> querys = queryLineBatch(attFileBoId, qtTypeIdList, andCondition, orCondition);

        return querys.stream().map(QTLineDetailDBService::parseFromDyn).collect(Collectors.toList());
    }


    /**
     * 批量查询构建池子
     *
     * @param attFileBoId 档案bo
     * @param qtTypeIdList qtTypeIdList
     * @param condition and 过滤
     * @param orFilter or 过滤
     * @return 池子列表
     */
    public static List<QTPool> loadPoolBatch(Collection<Long> attFileBoId, Collection<Long> qtTypeIdList,
                                             QFilter condition, QFilter orFilter) {

        // Unlike queryLineBatch, this runs one query for all ids and adds no business-status
        // filter, so rows of any status come back unless condition restricts them.
        QFilter filter = new QFilter("attfilebo", "in", attFileBoId).and("qttype", "in", qtTypeIdList);
        if (condition != null) {
            filter.and(condition);
        }
        if (orFilter != null) {
            filter.or(orFilter);
        }
        DynamicObject[] query = lineDetailDao.query(String.join(",", SELECT), filter.toArray());

        // The ids of every returned detail feed a single label query, so labels are read in one
        // round trip rather than once per detail.
        List<Long> detailIds = Arrays.stream(query).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        HRBaseServiceHelper signHelper = HRBaseServiceHelper
            .create("wtp_qtdetailsign");
        DynamicObject[] signDys = signHelper.query("id,detailid,label,value",
            new QFilter[] {new QFilter("detailid", "in", detailIds)}, "id");

        // Labels are grouped by their detail id so each row can look up its own list; a detail
        // with no labels gets null and is mapped with no labels added.
        Map<Long, List<DynamicObject>> signDyMap = Arrays.stream(signDys)
            .collect(Collectors.groupingBy(dy -> dy.getLong("detailid.id")));
        // Map capacity is twice the archive count; a pool is created only for an archive that has
        // at least one row, so archives without rows get no pool.
        int size = attFileBoId.size() * 2;
        Map<Long, QTPool> map = Maps.newHashMapWithExpectedSize(size);
        for (DynamicObject row : query) {
            Long attBoId = row.getLong("attfilebo.id");
            QTPool qtPool = map.get(attBoId);

            // The row's own id selects its labels from signDyMap.
            QTLineDetail qtLineDetail = parseFromDyn(row, signDyMap.get(row.getLong("id")));
            // The first row of an archive creates its pool with a small list; later rows of the
            // same archive append to it, so rows keep query order within a pool.
            if (null == qtPool) {
                qtPool = new QTPool();
                qtPool.setAttFileBoId(attBoId);
                List<QTLineDetail> qtLineDetails = Lists.newArrayListWithExpectedSize(3);
                qtLineDetails.add(qtLineDetail);
                qtPool.setLineDetailList(qtLineDetails);
                map.put(attBoId, qtPool);
            } else {
                qtPool.getLineDetailList().add(qtLineDetail);
            }
        }
        // Pools come out in HashMap iteration order, not in the order of attFileBoId.
        return new ArrayList<>(map.values());
    }

    /**
     * 批量查询构建池子
     *
     * @param attFileBoId 档案bo
     * @param qtTypeIdList qtTypeIdList
     * @param condition and 过滤
     * @return 池子列表
     */
    public static List<QTPool> loadPoolBatch(Collection<Long> attFileBoId, Collection<Long> qtTypeIdList,
                                             QFilter condition) {
        // Passes no or-filter.
        return  loadPoolBatch(attFileBoId, qtTypeIdList, condition, null);
    }


    /**
     * 查询符合台账类型和日期范围的台账
     *
     * @param attFileBoId 人员档案
     * @param qtTypeIdList 台账类型
     * @param startDate 使用开始日期范围
     * @param endDate 使用结束日期范围
     * @return 台账明细
     */
    public static List<QTLineDetail> loadLineDetail(long attFileBoId, Collection<Long> qtTypeIdList,
            Date startDate, Date endDate) {
        // Loads full objects with no custom filter and maps each one without labels.
        List<DynamicObject> dynamicObjects =
                queryLineDetail(null, attFileBoId, qtTypeIdList, startDate, endDate);
        return dynamicObjects.stream().map(QTLineDetailDBService::parseFromDyn).collect(Collectors.toList());
    }

    /**
     * 查询符合台账类型和日期范围的台账
     *
     * @param selectKey 查询字段
     * @param attFileBoId 人员档案
     * @param qtTypeIdList 台账类型
     * @param startDate 使用开始日期范围
     * @param endDate 使用结束日期范围
     * @return 台账明细
     */
    public static List<DynamicObject> queryLineDetail(String selectKey, long attFileBoId,
            Collection<Long> qtTypeIdList, Date startDate, Date endDate) {
        return queryLineDetail(selectKey, attFileBoId, qtTypeIdList, startDate, endDate, null);
    }

    /**
     * 查询符合台账类型和日期范围的台账
     *
     * @param selectKey      查询字段
     * @param attFileBoId 人员档案
     * @param qtTypeIdList   台账类型
     * @param startDate      使用开始日期范围
     * @param endDate        使用结束日期范围
     * @param customFilter   自定义过滤条件
     * @return 台账明细
     */
    public static List<DynamicObject> queryLineDetail(String selectKey, long attFileBoId,
            Collection<Long> qtTypeIdList, Date startDate, Date endDate, QFilter customFilter) {
        // 按照人员档案、使用期间、类型工时统计明细
        QFilter qFilter =
                new QFilter("attfilebo", "=", attFileBoId).and("qttype", "in", qtTypeIdList);

        // Overlap test on the use period: a row must end on or after the start date (passed
        // through WTCDateUtils.getZeroDate) and start on or before endDate; a null bound leaves
        // that side open, and with both null only the archive and type restriction remains.
        if (startDate != null) {
            qFilter.and("useenddate", ">=", WTCDateUtils.getZeroDate(startDate));
        }
        if (endDate != null) {
            qFilter.and("usestartdate", "<=", endDate);
        }
        if (customFilter != null) {
            qFilter.and(customFilter);
        }
        DynamicObject[] dynArr;
        // Only a null selectKey loads full objects; any other value is used as the field list.
        if (selectKey == null) {
            dynArr = lineDetailDao.loadDynamicObjectArray(qFilter.toArray());
        } else {
            dynArr = lineDetailDao.query(selectKey, qFilter.toArray());
        }

        return Arrays.asList(dynArr);
    }

    /**
     * 通过台账主键从数据库加载台账明细
     *
     * @param pk 台账明细主键
     * @return 数据库实体
     */
    public static DynamicObject loadLineDetailDyn(Long pk) {
        // Loads one full detail by id and returns the helper's result unchanged.
        QFilter qFilter = new QFilter("id", "=", pk);
        return lineDetailDao.loadDynamicObject(qFilter);
    }

    /**
     * 传入台账明细主键List，查询当前DB对应的LineDetail
     *
     * @param pkList id集合
     * @return 主键和对象映射
     */
    public static Map<Long, QTLineDetail> loadLineDetail(Collection<Long> pkList) {
        // Loads full objects for all ids in one query and keys them by id; null array entries are
        // skipped, and ids with no row are simply absent from the map.
        QFilter qFilter = new QFilter("id", "in", pkList);
        DynamicObject[] arr = lineDetailDao.loadDynamicObjectArray(qFilter.toArray());

        Map<Long, QTLineDetail> res = new HashMap<>(arr.length);
        for (DynamicObject dyn : arr) {
            if (dyn == null) {
                continue;
            }
            QTLineDetail detail = parseFromDyn(dyn);
            res.put(dyn.getLong("id"), detail);
        }
        return res;
    }

    /**
     * 传入台账明细主键List，查询当前DB对应的LineDetail
     *
     * @param pkList id集合
     * @return 主键和对象映射
     */
    public static Map<Long, DynamicObject> loadLineDetailDyn(Collection<Object> pkList) {
        // Same as the Collection<Long> overload but keeps the raw objects, which
        // saveOrUpdateLineDetail edits and writes back; it takes Object ids because that caller
        // builds its id list as List<Object>.
        QFilter qFilter = new QFilter("id", "in", pkList);
        DynamicObject[] arr = lineDetailDao.loadDynamicObjectArray(qFilter.toArray());

        Map<Long, DynamicObject> res = new HashMap<>(arr.length);
        for (DynamicObject dyn : arr) {
            if (dyn == null) {
                continue;
            }
            res.put(dyn.getLong("id"), dyn);
        }
        return res;
    }

    /**
     * 保存台账明细
     *
     * @param detail 台账明细
     */
    public static void saveLineDetail(QTLineDetail detail) {
        // Wraps the detail in a singleton list; the detail holds its new id once the save returns.
        saveLineDetail(Collections.singletonList(detail));
    }

    /**
     * 保存台账明细到库里
     *
     * @param detailList 台账明细列表
     */
    public static void saveLineDetail(Collection<QTLineDetail> detailList) {
        // Converts each detail with the current user as creator; dyn follows the iteration order
        // of detailList.
        DynamicObject[] dyn = detailList.stream()
                .map(QTLineDetailDBService::parseFromEntityWithDefaultCreatorId)
                .toArray(DynamicObject[]::new);
        // Saves all rows in one call; the ids are then read back from the same array objects.
        lineDetailDao.save(dyn);

        // Copies ids back by position, so detailList must iterate in the same order both times;
        // e.g. the third detail gets the id of dyn[2].
        int i = 0;
        for (QTLineDetail detail : detailList) {
            detail.setId(dyn[i].getLong("id"));
            i++;
        }
    }

    /**
     * Requests one generated number per detail and assigns them in list order; if fewer numbers
     * come back than were requested, the remaining details keep their empty number.
     */
    private static void setNumber(List<QTLineDetail> needSetNumberDetails) {
        String[] nums = QTlineDetailNumberService.getInstance()
            .genBatchNum(needSetNumberDetails.size());
        for (int i = 0; i < needSetNumberDetails.size(); i++) {
            QTLineDetail qtLineDetail = needSetNumberDetails.get(i);
            if (nums.length > i) {
                qtLineDetail.setNumber(nums[i]);
            }
        }
    }

    /**
     * 按主键删除台账明细，删除前先备份到明细历史表
     *
     * @param pkList 台账明细主键列表
     */
    public static void deleteByPK(Collection<Long> pkList) {
        // Rows are loaded before deletion so they can be copied into the history entity; history
        // is saved first, so if that save throws, the delete is never reached.
        QFilter qFilter = new QFilter("id", "in", pkList);
        DynamicObject[] srcObj = lineDetailDao.loadDynamicObjectArray(qFilter.toArray());
        DynamicObject[] needSaveObj = new DynamicObject[srcObj.length];
        for (int i = 0; i < srcObj.length; i++) {
            // Each history object starts as a fresh empty object of the history entity and is
            // filled by copying the source row's properties.
            needSaveObj[i] = lineDetailDaoHis.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(srcObj[i], needSaveObj[i]);
        }
        lineDetailDaoHis.save(needSaveObj);

        // Deletes with the same id filter, so ids with no row affect neither step.
        lineDetailDao.deleteByFilter(qFilter.toArray());
    }

    /**
     * 关联台账明细查询模型标签
     *
     * @param qFilters 查询条件
     * @return 台账模型标签集合
     */
    public static DynamicObject[] loadSignDys(QFilter[] qFilters) {
        // Loads full label objects that match the caller's filters.
        return signHelper.loadDynamicObjectArray(qFilters);
    }

    /**
     * 保存模型标签前，把不在当前值中的模型标签删除
     *
     * @param detailIds 台账明细ID
     * @param saveIds 保留的模型标签ID
     */
    public static void deleteSignByDetailPK(Collection<Long> detailIds, Collection<Long> saveIds) {
        // Both filters in the array must match: labels of the given details are deleted unless
        // their id is in saveIds, so passing the ids about to be saved keeps those labels and
        // removes the rest.
        signHelper.deleteByFilter(new QFilter[] {
            new QFilter("detailid", "in", detailIds),
            new QFilter("id", "not in", saveIds)
        });
    }

    /**
     * 为模型标签赋值
     *
     * @param signDy 模型标签
     * @param lineDetailSign 台账明细标签
     * @param lineDetail 台账明细对象
     */
    public static void setSignDy(DynamicObject signDy, QTLineDetailSign lineDetailSign, QTLineDetail lineDetail) {
        // detailid, label and value always come from the label; the ledger fields are copied only
        // when lineDetail is non-null, so a null detail leaves those properties as they were.
        signDy.set("detailid", lineDetailSign.getDetailId());
        signDy.set("label", lineDetailSign.getLabel());
        signDy.set("value", lineDetailSign.getValue());

        if (lineDetail != null) {
            signDy.set("attfilebo", lineDetail.getAttFileBoId());
            signDy.set("periodcircleid", lineDetail.getpCycleId());
            signDy.set("periodnum", lineDetail.getPeriodNum());
            signDy.set("qttype", lineDetail.getQtTypeId());
        }

    }

    /**
     * 根据标签生成台账明细标签动态对象
     *
     * @param lineDetailSign 台账明细标签
     * @param lineDetail 台账明细对象
     * @return 新台账明细标签动态对象
     */
    public static DynamicObject genSignDy(QTLineDetailSign lineDetailSign, QTLineDetail lineDetail) {
        DynamicObject signDy = signHelper.generateEmptyDynamicObject();
        // The label's id is copied onto the new empty object, and setSignDy fills the remaining
        // fields.
        signDy.set("id", lineDetailSign.getId());
        setSignDy(signDy, lineDetailSign, lineDetail);

        return signDy;
    }

    /**
     * 保存台账模型标签
     *
     * @param signDys 模型标签
     */
    public static void saveDetailDy(DynamicObject[] signDys) {
        // A null or empty array skips the save call.
        if (signDys != null && signDys.length > 0) {
            signHelper.save(signDys);
        }
    }

    /**
     * 新增或修改台账明细
     *
     * @param detailList 台账明细列表
     */
    public static void saveOrUpdateLineDetail(Collection<QTLineDetail> detailList) {

        // Numbers are assigned first to every detail with an empty number, whether new or
        // existing, so both the insert path and the update path write a number.
        List<QTLineDetail> needSetNumberDetails =
            detailList.stream().filter(qtLineDetail -> WTCStringUtils.isEmpty(qtLineDetail.getNumber())).collect(Collectors.toList());
        if (WTCCollections.isNotEmpty(needSetNumberDetails)) {
            setNumber(needSetNumberDetails);
        }

        // An id of 0 marks a new detail; any other id is treated as an update candidate.
        List<QTLineDetail> shouldSaveDetailList = detailList.stream().filter(ele -> ele.getId() == 0L).collect(Collectors.toList());
        List<QTLineDetail> wantUpdateDetailList = detailList.stream().filter(ele -> ele.getId() != 0L).collect(Collectors.toList());

        List<Object> wantUpdateDetailIDList = wantUpdateDetailList.stream().map(QTLineDetail::getId).collect(Collectors.toList());

        // Stored rows are loaded for the update candidates so that changes are applied onto full
        // stored objects.
        Map<Long, DynamicObject> dbDetailMap = loadLineDetailDyn(wantUpdateDetailIDList);

        List<DynamicObject> shouldUpdateDetailList = new ArrayList<>(16);
        Iterator<QTLineDetail> iterator = wantUpdateDetailList.iterator();
        while (iterator.hasNext()) {
            QTLineDetail detail = iterator.next();
            DynamicObject dbDetail = dbDetailMap.get(detail.getId());
            // An id with no stored row moves from the update list to the insert list; its non-zero
            // id is kept, because copyAttr writes the entity's id onto the new object.
            if (dbDetail == null) {
                shouldSaveDetailList.add(detail);
                iterator.remove();
                continue;
            }

            // Overwrites the stored object with the detail's values; creator changes only when the
            // detail carries a non-zero creator.
            copyAttr(detail, dbDetail);
            shouldUpdateDetailList.add(dbDetail);
        }

        // Inserts run before updates, and saveLineDetail sets the ids on the new details.
        saveLineDetail(shouldSaveDetailList);

        // Writes all changed stored rows in one update call; an empty array is passed when nothing
        // needs updating.
        lineDetailDao.update(shouldUpdateDetailList.toArray(new DynamicObject[0]));
    }

    /**
     * Maps the row and adds a QTLineDetailSign for each label row; the detail id on each label
     * comes from the parent row, not from the label row.
     */
    private static QTLineDetail parseFromDyn(
            DynamicObject dyn, List<DynamicObject> lineSignDys) {
        if (dyn == null) {
            return null;
        }
        QTLineDetail detail = new QTLineDetail();
        copyAttr(dyn, detail);

        // A null or empty label list adds nothing.
        if (lineSignDys != null && !lineSignDys.isEmpty()) {
            for (DynamicObject lineSignDy : lineSignDys) {
                QTLineDetailSign sign = new QTLineDetailSign();
                sign.setId(lineSignDy.getLong("id"));
                sign.setDetailId(dyn.getLong("id"));
                sign.setLabel(lineSignDy.getString("label"));
                sign.setValue(lineSignDy.getString("value"));
                detail.getQtLineDetailSignList().add(sign);
            }
        }
        return detail;
    }

    /**
     * Maps a row without labels; null in gives null out, and callers that map streams pass that
     * null into their lists.
     */
    public static QTLineDetail parseFromDyn(DynamicObject dyn) {
        if (dyn == null) {
            return null;
        }
        QTLineDetail detail = new QTLineDetail();
        copyAttr(dyn, detail);
        return detail;
    }

    /**
     * Builds a new object of the wtp_qtlinedetail type and fills it from the entity, including its
     * id; null in gives null out.
     */
    public static DynamicObject parseFromEntity(QTLineDetail entity) {
        if (entity == null) {
            return null;
        }
        DynamicObject res = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtp_qtlinedetail"));
        copyAttr(entity, res);
        return res;
    }

    /**
     * Always sets creator to the current request user after mapping, overriding any creator copied
     * from the entity; saveLineDetail uses this for inserts.
     */
    public static DynamicObject parseFromEntityWithDefaultCreatorId(QTLineDetail entity) {
        DynamicObject res = parseFromEntity(entity);
        if (res == null) {
            return null;
        }
        res.set("creator", RequestContext.get().getCurrUserId());
        return res;
    }

    /**
     * Reads each field by its property path; reference fields are read through their .id path, and
     * carrydownrecord paths pull values from the referenced carry-down record.
     */
    private static void copyAttr(DynamicObject from, QTLineDetail to) {
        to.setId(from.getLong("id"));
        to.setOrgId(from.getLong("org.id"));
        to.setAttFileBoId(from.getLong("attfilebo.id"));
        to.setAttFileVid(from.getLong("attfileid.id"));
        to.setQtTypeId(from.getLong("qttype.id"));
        to.setpCycleId(from.getLong("periodcircleid.id"));
        to.setPeriodNum(from.getInt("periodnum"));
        to.setGenStartDate(from.getDate("genstartdate"));
        to.setGenEndDate(from.getDate("genenddate"));
        to.setUseStartDate(from.getDate("usestartdate"));
        to.setUseEndDate(from.getDate("useenddate"));
        to.setSource(from.getString("source"));
        to.setGenValue(from.getBigDecimal("genvalue"));
        to.setOwnValue(from.getBigDecimal("ownvalue"));
        to.setOwnOdValue(from.getBigDecimal("ownodvalue"));
        to.setNoUseGenValue(from.getBigDecimal("nousegenvalue"));
        to.setPastValue(from.getBigDecimal("carrydownrecord.pastvalue"));

        to.setBalance(from.getBigDecimal("balance"));
        to.setCarryDownedValue(from.getBigDecimal("carrydownrecord.cdedvalue"));
        to.setCdCanBeOdValue(from.getBigDecimal("carrydownrecord.cdcanbeodvalue"));

        to.setUsableValue(from.getBigDecimal("usablevalue"));
        to.setFreezeValue(from.getBigDecimal("freezevalue"));
        to.setUsedValue(from.getBigDecimal("usedvalue"));
        to.setInvalidValue(from.getBigDecimal("invalidvalue"));
        to.setFmCdInvalidValue(from.getBigDecimal("fmcdinvalidvalue"));
        to.setCanBeOdValue(from.getBigDecimal("canbeodvalue"));
        to.setFrozenOdValue(from.getBigDecimal("frozenodvalue"));
        to.setUseOdValue(from.getBigDecimal("useodvalue"));
        to.setInvalidOdValue(from.getBigDecimal("invalidodvalue"));

        // Most values have a companion id field read from their reference's id; the genvalueid
        // reference also supplies the original use dates, the cross dates and the source item id.
        to.setGenValueId(from.getLong("genvalueid.id"));
        to.setOrignUseStartDate(from.getDate("genvalueid.usestartdate"));
        to.setOrignEndStartDate(from.getDate("genvalueid.useenddate"));
        to.setOwnValueId(from.getLong("ownvalueid.id"));
        to.setOwnOdValueId(from.getLong("ownodvalueid.id"));
        to.setNoUseGenValueId(from.getLong("nousegenvalueid.id"));
        to.setBalanceId(from.getLong("balanceid.id"));
        to.setUsableValueId(from.getLong("usablevalueid.id"));
        to.setFreezeValueId(from.getLong("freezevalueid.id"));
        to.setUsedValueId(from.getLong("usedvalueid.id"));
        to.setInvalidValueId(from.getLong("invalidvalueId.id"));
        to.setFmCdInvalidValueId(from.getLong("fmcdinvalidvalueid.id"));
        to.setCanBeOdValueId(from.getLong("canbeodvalueid.id"));
        to.setUseOdValueId(from.getLong("useodvalueid.id"));
        to.setGenItemBid(from.getLong("genvalueid.sourceattitemid"));
        to.setOwnValueItemBid(from.getLong("ownvalueid.sourceattitemid"));

        to.setCrossStartdate(from.getDate("genvalueid.crossstartdate"));
        to.setCrossEnddate(from.getDate("genvalueid.crossenddate"));

        to.setUsableValueAttItemVid(from.getLong("usablevalueid.attitemvid.id"));
        to.setUsablevalueItemBid(from.getLong("usablevalueid.sourceattitemid"));
        to.setDepartValue(from.getBigDecimal("carrydownrecord.departvalue"));
        to.setQtDetailAddId(from.getLong("qtdetailaddid.id"));
        to.setBusstatus(from.getString("busstatus"));
        to.setModifyTime(from.getDate("modifytime"));
        to.setCreateTime(from.getDate("createtime"));

        to.setCreatorId(from.getLong("creator.id"));
        to.setDetailSourceId(from.getLong("detailsourceid.id"));
        to.setCanBeodInvlidvalue(from.getBigDecimal("carrydownrecord.canbeodinvlidvalue"));
        to.setSettlementValue(from.getBigDecimal("carrydownrecord.settlementvalue"));
        to.setBalanceUseOdValue(from.getBigDecimal("blsuseodvalue"));
        to.setDpConvert(from.getBoolean("isdpconvert"));
        to.setGenConditionStr(from.getString("gencondition"));

        to.setEmployeeId(from.getLong("employeeid.id"));
        to.setNumber(from.getString("number"));
        to.setDescription(from.getString("description"));
        to.setCarryDownRecordId(from.getLong("carrydownrecord.id"));
    }

    /**
     * 复制台账属性
     *
     * @param from 复制源
     * @param to 复制目标
     */
    public static void copyAttr(QTLineDetail from, DynamicObject to) {
        // Writes every mapped field, id included; reference fields receive raw ids.
        to.set("id", from.getId());
        to.set("org", from.getOrgId());
        to.set("attfilebo", from.getAttFileBoId());
        to.set("attfileid", from.getAttFileVid());
        to.set("qttype", from.getQtTypeId());
        to.set("periodcircleid", from.getpCycleId());
        to.set("periodnum", from.getPeriodNum());
        to.set("genstartdate", from.getGenStartDate());
        to.set("genenddate", from.getGenEndDate());
        to.set("usestartdate", from.getUseStartDate());
        to.set("useenddate", from.getUseEndDate());
        to.set("source", from.getSource());
        to.set("genvalue", from.getGenValue());
        to.set("ownvalue", from.getOwnValue());
        to.set("ownodvalue", from.getOwnOdValue());
        to.set("nousegenvalue", from.getNoUseGenValue());

        to.set("balance", from.getBalance());
        to.set("usablevalue", from.getUsableValue());
        to.set("freezevalue", from.getFreezeValue());
        to.set("usedvalue", from.getUsedValue());
        to.set("invalidvalue", from.getInvalidValue());
        to.set("canbeodvalue", from.getCanBeOdValue());
        to.set("frozenodvalue", from.getFrozenOdValue());
        to.set("useodvalue", from.getUseOdValue());
        to.set("invalidodvalue", from.getInvalidOdValue());

        to.set("genvalueid", from.getGenValueId());
        to.set("ownvalueid", from.getOwnValueId());
        to.set("ownodvalueid", from.getOwnOdValueId());
        to.set("nousegenvalueid", from.getNoUseGenValueId());

        to.set("balanceid", from.getBalanceId());
        to.set("usablevalueid", from.getUsableValueId());
        to.set("freezevalueid", from.getFreezeValueId());
        to.set("usedvalueid", from.getUsedValueId());
        to.set("invalidvalueid", from.getInvalidValueId());
        to.set("canbeodvalueid", from.getCanBeOdValueId());
        to.set("useodvalueid", from.getUseOdValueId());

        to.set("qtdetailaddid", from.getQtDetailAddId());
        to.set("busstatus", from.getBusstatus());
        to.set("detailsourceid", from.getDetailSourceId());
        to.set("blsuseodvalue", from.getBalanceUseOdValue());
        to.set("isdpconvert", from.isDpConvert());
        to.set("gencondition", from.getGenConditionStr());

        to.set("fmcdinvalidvalue", from.getFmCdInvalidValue());
        to.set("fmcdinvalidvalueid", from.getFmCdInvalidValueId());

        to.set("employeeid", from.getEmployeeId());
        to.set("number", from.getNumber());
        to.set("description", from.getDescription());
        to.set("carrydownrecord", from.getCarryDownRecordId());
        // Creator is written only when non-zero, so an update of a loaded stored object from a
        // detail without a creator keeps the stored creator.
        if (from.getCreatorId() != 0L) {
            to.set("creator", from.getCreatorId());
        }
        to.set("periodcircleid_id",from.getpCycleId());
        to.set("usablevalueid_id", from.getUsableValueId());
        to.set("ownvalueid_id", from.getOwnValueId());
    }

    /**
     * 根据档案id删除处理过的台账明细
     *
     * @param fileBoIds 档案bo id集合
     */
    public static void deleteAllDealByFileBoId(Collection<Long> fileBoIds) {
        // Removes the archives' rows from both the live entity and the history entity, so no
        // history copy of them remains either.
        lineDetailDao.deleteByFilter(new QFilter("attfilebo", "in", fileBoIds).toArray());
        lineDetailDaoHis.deleteByFilter(new QFilter("attfilebo", "in", fileBoIds).toArray());
    }


    /**
     * For the given archives, finds the carry-down records with carry method C that point at their
     * details, deletes those records and clears each detail's carrydownrecord link; it returns
     * early when there are no details, no records or no C records.
     */
    public static void resignRollBackQtLineDetail(Set<Long> attFileBoIds) {
        // 台账档案
        QFilter filter = new QFilter("attfilebo", "in", attFileBoIds);
        // Loads only each detail's id and carry-down link, which is all the later update needs.
        DynamicObject[] lineDetails =
            lineDetailDao.load("id,carrydownrecord.id", filter.toArray());
        if (null == lineDetails || lineDetails.length == 0) {
            return;
        }
        // 台账记录
        Set<Long> qtLineIds = Arrays.stream(lineDetails)
            .map(lineDetail -> lineDetail.getLong("id")).collect(Collectors.toSet());
        // Carry-down records are looked up by the detail ids they reference.
        QFilter qFilter = new QFilter("qtlinedetail", "in", qtLineIds);
        DynamicObjectCollection qtCarryDownRecords =
            QTCarryRecordDBService.getInstance().getQTCarryDownRecords(qFilter);
        if (WTCCollections.isEmpty(qtCarryDownRecords)) {
            // 台账结转记录为空
            return;
        }

        // 重签类型
        List<DynamicObject> resignCarryDownRecords =
            qtCarryDownRecords.stream().filter(qtCary -> "C".equals(qtCary.getString("carrymethod"))).collect(Collectors.toList());
        if (WTCCollections.isEmpty(resignCarryDownRecords)) {
            return;
        }

        // Indexes details by id; the merge function keeps the first object if an id repeats.
        Map<Long, DynamicObject> detailMap = Arrays.stream(lineDetails)
            .collect(Collectors.toMap(dyn -> dyn.getLong("id"), value -> value, (v1, v2) -> v1));

        List<DynamicObject> qtLineDetailUpdate =
            Lists.newArrayListWithExpectedSize(resignCarryDownRecords.size());

        // 对应的台账记录，也需要删除
        Set<Long> carryDownRecordIds =
            Sets.newHashSetWithExpectedSize(resignCarryDownRecords.size());
        for (DynamicObject resignCarryDownRecord : resignCarryDownRecords) {

            DynamicObject detailDyn =
                detailMap.get(resignCarryDownRecord.getLong("qtlinedetail"));

            // Only records whose detail was loaded are handled: the record id is collected for
            // deletion and the detail's link is set to 0.
            if (null != detailDyn) {
                carryDownRecordIds.add(resignCarryDownRecord.getLong("id"));
                detailDyn.set("carrydownrecord", 0L);
                qtLineDetailUpdate.add(detailDyn);

            }
        }

        // Records are deleted before the details are updated, and both steps are skipped when
        // nothing matched.
        if (WTCCollections.isNotEmpty(carryDownRecordIds)) {
            QTCarryRecordDBService.QTCARRYRECORDSERVICE
                .delete(carryDownRecordIds.toArray(new Object[0]));
            lineDetailDao.update(qtLineDetailUpdate.toArray(new DynamicObject[0]));
        }
    }
}
