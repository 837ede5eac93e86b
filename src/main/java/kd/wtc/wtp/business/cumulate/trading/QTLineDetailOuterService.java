/*
 * Answers a quota index query for one person and a date range. It sums selected value fields of
 * quota line details per index and records which details fed each index. queryByQuotaIndexQueryDto
 * validates the request, then queries line details through QTLineDetailDBService's dao and line
 * filter. It builds a reverse map from attendance item bo id to index ids, and genItemVidToBoIdMap
 * translates the item vids stored on details into those bo ids. collectDetailInfo then accumulates
 * each countFieldList field, and the results are written back onto the request object rather than
 * returned.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.DateRange;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.common.model.personhome.QuotaIndexQueryDto;

public class QTLineDetailOuterService {

    /**
     * Query fields for line details; collectDetailInfo needs every countFieldList field and its
     * <field>id.attitemvid.id path from this list.
     */
    public static List<String> SELECT = Arrays.asList("id", "org.id", "attfilebo.id", "attfilebo.employee.id", "attfileid.id", "attfileid.affiliateadminorg.id",
        "qttype.id", "qttype.name",
        "usestartdate", "useenddate", "genvalue", "genvalueid.id", "genvalueid.attitemvid.id", "ownvalue",
        "ownvalueid.id", "ownvalueid.attitemvid.id", "ownodvalue", "ownodvalueid.id", "ownodvalueid.attitemvid.id",
        "nousegenvalue", "nousegenvalueid.id", "nousegenvalueid.attitemvid.id",
        "balance", "balanceid.id", "balanceid.attitemvid.id",
        "usablevalue", "usablevalueid.id", "usablevalueid.attitemvid.id",
        "freezevalue", "freezevalueid.id", "freezevalueid.attitemvid.id",
        "usedvalue", "usedvalueid.id", "usedvalueid.attitemvid.id",
        "canbeodvalue", "canbeodvalueid.id", "canbeodvalueid.attitemvid.id",
        "useodvalue", "useodvalueid.id", "useodvalueid.attitemvid.id",
        "frozenodvalue", "invalidvalue", "invalidvalueId.id", "invalidodvalue");

    /**
     * Fields summed per index; each must have a matching item-vid path in SELECT.
     */
    public static List<String> countFieldList = Arrays.asList("ownvalue", "usablevalue", "freezevalue",
        "usedvalue", "canbeodvalue", "useodvalue");

    /**
     * Appended to a field name, so "ownvalue" becomes "ownvalueid.attitemvid.id", the item vid
     * behind that value.
     */
    public static final String itemSuffix = "id" +".attitemvid.id";

    /**
     * Queries wtbd_attitem rows whose boid is in the set and maps each row id (the vid) to its
     * boid; several vids can share one boid.
     */
    private static Map<Long, Long> genItemVidToBoIdMap(Set<Long> attItemBoIdSet) {
        Map<Long, Long> attItemMap = new HashMap<>(16);
        HRBaseServiceHelper attItemDao = new HRBaseServiceHelper("wtbd_attitem");
        QFilter qFilter = new QFilter("boid", "in", attItemBoIdSet);
        DynamicObject[] attItemArr = attItemDao.query("id,boid", qFilter.toArray());
        for (DynamicObject attItem : attItemArr) {
            attItemMap.put(attItem.getLong("id"), attItem.getLong("boid"));
        }
        return attItemMap;
    }

    public static void queryByQuotaIndexQueryDto(QuotaIndexQueryDto req) {

        boolean queryBoIdButEmployeeEmpty = req.isQueryByFileBoId() && req.getEmployeeFileBoIdList() == null;
        boolean notQueryAttFileButEmpEmpty = !req.isQueryByFileBoId() && req.getEmployeeId() == null;
        boolean dateIllegal = req.getStartDate() == null || req.getEndDate() == null;
        boolean quotaAndItemIllegal = WTCCollections.isEmpty(req.getIndexIdAndAttItemIdListMap());
        // Any failed check sets empty result maps and returns without querying, so callers always
        // find non-null maps on the request.
        if (queryBoIdButEmployeeEmpty || notQueryAttFileButEmpEmpty || dateIllegal || quotaAndItemIllegal) {

            req.setIndexIdAndValueMap(new HashMap<>(16));
            req.setIndexIdAndQuotaDetailIdListMap(new HashMap<>(16));
            return;
        }

        List<QFilter> filterList = new ArrayList<>(16);
        // Filters either by the list of file bo ids or by the employee behind the file.
        if (req.isQueryByFileBoId()) {
            filterList.add(new QFilter("attfilebo.id", "in", req.getEmployeeFileBoIdList()));
        } else {
            filterList.add(new QFilter("attfilebo.employee.id", "=", req.getEmployeeId()));
        }

        // Keeps details whose usestartdate to useenddate interval intersects the requested range.
        filterList.add(DateRange.range(req.getStartDate(), req.getEndDate()).getFilterIntersectionLCRC("usestartdate", "useenddate"));

        // The like filter on quota type name is added only when a name is given.
        if (WTCStringUtils.isNotEmpty(req.getQuotaName())) {
            filterList.add(new QFilter("qttype.name", "like", req.getQuotaName()));
        }
        filterList.add(QTLineDetailDBService.newQueryEffectLineFilter());

        DynamicObject[] lineDetailArr = QTLineDetailDBService.lineDetailDao.query(String.join(",", SELECT), filterList.toArray(new QFilter[0]));

        Map<Long, BigDecimal> resMap = new HashMap<>(16);
        Map<Long, Set<Long>> clueMap = new HashMap<>(16);

        // 进行逆向查询, 预构建 item to index 映射
        Map<Long, List<Long>> indexIdAndAttItemIdListMap = req.getIndexIdAndAttItemIdListMap();
        Map<Long, List<Long>> reverseMap = new HashMap<>(16);
        Set<Long> attItemBoIdSet = new HashSet<>(16);
        // Example: index 1 -> items [A, B] and index 2 -> [B] give A -> [1] and B -> [1, 2], so a
        // value under item B is added to both indexes.
        for (Map.Entry<Long, List<Long>> entry : indexIdAndAttItemIdListMap.entrySet()) {
            for (Long attItemBoId : entry.getValue()) {
                List<Long> indexIdList = reverseMap.computeIfAbsent(attItemBoId, key -> new ArrayList<>(16));
                indexIdList.add(entry.getKey());
                attItemBoIdSet.add(attItemBoId);
            }
        }

        // 明细上是项目 vid, 请求中是 bo id, 预建 vid 到 bo id 的映射
        Map<Long, Long> attItemMap = genItemVidToBoIdMap(attItemBoIdSet);

        // Every detail contributes once per counted field; fields whose item maps to no index are
        // ignored.
        for (DynamicObject lineDetail : lineDetailArr) {
            for (String field : countFieldList) {
                collectDetailInfo(resMap, clueMap, reverseMap, attItemMap, lineDetail, field);
            }
        }

        req.setIndexIdAndValueMap(resMap);
        req.setIndexIdAndQuotaDetailIdListMap(clueMap);
    }

    private static void collectDetailInfo(Map<Long, BigDecimal> resMap,
                                          Map<Long, Set<Long>> clueMap,
                                          Map<Long, List<Long>> reverseMap,
                                          Map<Long, Long> attItemMap,
                                          DynamicObject lineDetail,
                                          String field) {
        long lineDetailId = lineDetail.getLong("id");

        BigDecimal itemValue = lineDetail.getBigDecimal(field);
        long attItemVId = lineDetail.getLong(field + itemSuffix);
        // The vid is first turned into a bo id; an unknown vid gives a null key, reverseMap
        // returns null and the field is skipped.
        List<Long> indexIdList = reverseMap.get(attItemMap.get(attItemVId));
        if (WTCCollections.isNotEmpty(indexIdList)) {
            for (Long indexId : indexIdList) {
                // Running total per index; ownvalue 2 and usablevalue 3 both mapped to index 1
                // give 5.
                BigDecimal sum = resMap.computeIfAbsent(indexId, key -> BigDecimal.ZERO);
                resMap.put(indexId, sum.add(itemValue));

                // A set, so a detail that feeds several fields of the same index is listed once.
                Set<Long> lineDetailIds = clueMap.computeIfAbsent(indexId, key -> new HashSet<>(16));
                lineDetailIds.add(lineDetailId);
            }
        }
    }

}
