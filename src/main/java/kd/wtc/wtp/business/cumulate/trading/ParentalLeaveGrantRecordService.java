/*
 * Reads and writes parental leave grant records in the wtte_plgrantrecord entity through one
 * shared static HRBaseServiceHelper. Query methods turn each row into a ParentalLeaveGrantRecord
 * via parseFromDyn and group the results by a composite or line detail key. Status changes load
 * the full rows, set a status string and update them in place. saveRecord splits its input by id:
 * ids above zero update loaded rows, and null or zero ids create new rows. Empty or null inputs
 * return early without touching the database.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.cumulate.trading.model.ParentalLeaveGrantRecord;

/**
 * 产假生成记录服务类
 * 
 * @see ParentalLeaveGrantRecord
 */
public class ParentalLeaveGrantRecordService {

    private static final Log LOG = LogFactory.getLog(ParentalLeaveGrantRecordService.class);
    private static final String ENTITY_KEY = "wtte_plgrantrecord";
    /**
     * Every static method uses this single helper, which is bound to the entity key above.
     */
    private static final HRBaseServiceHelper dao = new HRBaseServiceHelper(ENTITY_KEY);


    /**
     * This single comma-joined projection feeds both query and load, so a field read in
     * parseFromDyn must also be listed here.
     */
    private static final String SELECT_FIELDS = String.join(",", 
        // 主信息相关
        "id", "employeeid.id", "attfileboid.boid", "qttypeid.id",  
        // 业务相关
        "birthinfoid.id",  "childcount", "birthday",
        // 生成记录相关
        "periodnum", "genstartdate", "genenddate", "status", "linedetailid.id" 
    );

    private ParentalLeaveGrantRecordService() {

    }

    /**
     * 判断产假生成记录是否存在重复, 即重复定期多次生成
     * 
     * @return true:存在, false:不存在
     */
    public static boolean existsDuplicateRecord(long attFileBoId, long birthInfoId, int periodNum) {
        // Invalid records are left out of the count, so records that have been voided never count
        // as repeats.
        QFilter filter = new QFilter("attfileboid.boid", QCP.equals, attFileBoId)
            .and(new QFilter("birthinfoid.id", QCP.equals, birthInfoId))
            .and(new QFilter("periodnum", QCP.equals, periodNum))
            // 作废的不算重复
            .and(new QFilter("status", QCP.not_equals, "invalid"));
        DynamicObject[] arr = dao.query("id", filter.toArray());
        // Returns true only when two or more live rows share the same file, birth info and period.
        // A single matching row is the normal case and gives false.
        return arr != null && arr.length > 1;
    }

    /**
     * 根据档案基础表ID和日期范围批量查询生育信息ID
     * 
     * @param qtTypleIds 假期规则
     */
    public static Set<Long> queryFileBoAndBirthInfoIdsByDateRange(Collection<Long> attFileBoIds, Date minDate, Date maxDate,
        Collection<Long> qtTypleIds) {
        // A missing date bound or no file ids gives an empty set, and no query is run.
        if (attFileBoIds == null || attFileBoIds.isEmpty() || minDate == null || maxDate == null) {
            return new HashSet<>(16);
        }
        // This is an overlap test, not containment. For a range of days 10 to 20, a record
        // spanning days 5 to 12 matches because 12 ≥ 10 and 5 ≤ 20. A record spanning days 21 to
        // 30 fails because 21 > 20.
        QFilter filter = new QFilter("attfileboid.boid", QCP.in, attFileBoIds)
            .and("genenddate", QCP.large_equals, minDate) 
            .and("genstartdate", QCP.less_equals, maxDate);
        // The quota type condition is added only when ids are given. With none, every quota type
        // is included.
        if(WTCCollections.isNotEmpty(qtTypleIds)){
            filter.and(new QFilter("qttypeid", QCP.in, qtTypleIds));
        }
        DynamicObject[] arr = dao.query("birthinfoid.id", filter.toArray());
        Set<Long> result = new HashSet<>(16);
        if (arr == null || arr.length == 0) {
            return result;
        }
        for (DynamicObject dyn : arr) {
            long birthInfoId = dyn.getLong("birthinfoid.id");
            // Rows whose birth info reference reads as 0 are skipped, so 0 never appears in the
            // result.
            if(birthInfoId != 0) {
                result.add(birthInfoId);
            }
        }
        return result;
    }

    /**
     * 根据档案基础表ID和生育信息ID批量查询产假生成记录列表
     * 
     * @return [key: 档案基础表ID_生育信息ID, value: 生成记录]
     */
    public static Map<String, List<ParentalLeaveGrantRecord>> queryByFileBoAndBirthInfoIds(Set<Long> birthInfoIds, Set<Long> allFileBoIds,
        Collection<Long> qtTypleIds) {
        // Both sets must be non-null. If either is empty, an empty map is returned and no query is
        // made.
        if (allFileBoIds.isEmpty() || birthInfoIds.isEmpty()) {
            return new HashMap<>(16);
        }
        QFilter filter = new QFilter("attfileboid.boid", QCP.in, allFileBoIds).and(
            new QFilter("birthinfoid.id", QCP.in, birthInfoIds));
        if(WTCCollections.isNotEmpty(qtTypleIds)){
            filter.and(new QFilter("qttypeid", QCP.in, qtTypleIds));
        }
        DynamicObject[] arr = dao.query(SELECT_FIELDS, filter.toArray());
        Map<String, List<ParentalLeaveGrantRecord>> result = new HashMap<>(16);
        if (arr == null || arr.length == 0) {
            return result;
        }
        for (DynamicObject dyn : arr) {
            ParentalLeaveGrantRecord record = parseFromDyn(dyn);
            // The key joins the file bo id and the birth info id with an underscore. For example,
            // file 1001 and birth info 55 give "1001_55". Several periods for the same birth then
            // collect in one list.
            String key = record.getAttFileBoId() + "_" + record.getBirthInfoId();
            result.computeIfAbsent(key, k -> new ArrayList<>()).add(record);
        }
        return result;
    }

    /**
     * 根据线明细记录id查询历史生成记录
     * 
     * @return [key: 线明细id, value: 历史生成记录]
     */
    public static Map<Long, List<ParentalLeaveGrantRecord>> queryByLineDetailIds(Collection<Long> lineDetailIds) {
        // A null or empty collection gives an empty map instead of a query with an empty IN list.
        if (lineDetailIds == null || lineDetailIds.isEmpty()) {
            return new HashMap<>(16);
        }
        QFilter filter = new QFilter("linedetailid.id", QCP.in, lineDetailIds);
        DynamicObject[] arr = dao.query(SELECT_FIELDS, filter.toArray());
        Map<Long, List<ParentalLeaveGrantRecord>> result = new HashMap<>(16);
        if (arr == null || arr.length == 0) {
            return result;
        }
        for (DynamicObject dyn : arr) {
            ParentalLeaveGrantRecord record = parseFromDyn(dyn);
            // Records are grouped by their line detail id. A row without a line detail reads as 0
            // and lands under key 0.
            result.computeIfAbsent(record.getLineDetailId(), k -> new ArrayList<>()).add(record);
        }
        return result;
    }

    /**
     * 根据ID批量标记记录无效
     */
    public static void markInvalidByIds(Collection<Long> recordIds) {
        if (recordIds == null || recordIds.isEmpty()) {
            return;
        }
        // 只处理不是无效状态的记录
        QFilter filter = new QFilter("id", QCP.in, recordIds).and("status", QCP.not_equals,
            "invalid");
        // Full objects are loaded rather than queried, because update needs complete rows to write
        // back. Rows that are already invalid are filtered out, so they are not rewritten.
        DynamicObject[] arr = dao.loadDynamicObjectArray(filter.toArray());
        if (arr != null && arr.length > 0) {
            for (DynamicObject dyn : arr) {
                // Only the status is changed; every other field keeps its loaded value.
                dyn.set("status", "invalid");
            }
            dao.update(arr);
        }
    }

    /**
     * 根据ID批量标记记录发布
     */
    public static void markPublishedByIds(Collection<Long> recordIds) {
        if (recordIds == null || recordIds.isEmpty()) {
            return;
        }
        // 只处理不是发布状态的记录
        QFilter filter = new QFilter("id", QCP.in, recordIds).and("status", QCP.not_equals,
            "published");
        // Mirrors markInvalidByIds. Rows that are already published are excluded, so the update
        // touches only rows whose status actually changes.
        DynamicObject[] arr = dao.loadDynamicObjectArray(filter.toArray());
        if (arr == null || arr.length == 0) {
            return;
        }
        for (DynamicObject dyn : arr) {
            dyn.set("status", "published");
        }
        dao.update(arr);
    }

    /**
     * Reads the reference fields through their ".id" or ".boid" sub-paths, so each one comes back
     * as a long. A missing reference yields 0.
     */
    private static ParentalLeaveGrantRecord parseFromDyn(DynamicObject dyn) {
        ParentalLeaveGrantRecord record = new ParentalLeaveGrantRecord();
        // 主信息相关
        record.setId(dyn.getLong("id"));
        record.setEmployeeId(dyn.getLong("employeeid.id"));
        record.setAttFileBoId(dyn.getLong("attfileboid.boid"));
        record.setQtTypeId(dyn.getLong("qttypeid.id"));
        // 业务相关
        record.setBirthInfoId(dyn.getLong("birthinfoid.id"));
        record.setChildCount(dyn.getInt("childcount"));
        record.setBirthDate(dyn.getDate("birthday"));
        // 生成记录相关
        record.setPeriodNum(dyn.getInt("periodnum"));
        record.setGenStartDate(dyn.getDate("genstartdate"));
        record.setGenEndDate(dyn.getDate("genenddate"));
        record.setStatus(dyn.getString("status"));
        record.setLineDetailId(dyn.getLong("linedetailid.id"));
        return record;
    }

    /**
     * Writes the ids to the base reference property names, which is the reverse of the sub-path
     * reads in parseFromDyn. The id is never set here, so an updated row keeps the id it was
     * loaded with.
     */
    private static void copyAttrToDyn(ParentalLeaveGrantRecord record, DynamicObject dyn) {
        dyn.set("employeeid", record.getEmployeeId());
        dyn.set("attfileboid", record.getAttFileBoId());
        dyn.set("qttypeid", record.getQtTypeId());
        // 业务相关
        dyn.set("birthinfoid", record.getBirthInfoId());
        dyn.set("childcount", record.getChildCount());
        dyn.set("birthday", record.getBirthDate());
        // 生成记录相关
        dyn.set("periodnum", record.getPeriodNum());
        dyn.set("genstartdate", record.getGenStartDate());
        dyn.set("genenddate", record.getGenEndDate());
        dyn.set("status", record.getStatus());
        dyn.set("linedetailid", record.getLineDetailId());
    }

    public static void deleteByIds(Collection<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        QFilter filter = new QFilter("id", QCP.in, ids);
        // Removes rows whatever their status, unlike the mark methods, which only flip the status.
        dao.deleteByFilter(filter.toArray());
    }

    public static void saveRecord(Collection<ParentalLeaveGrantRecord> records) {
        if (records == null || records.isEmpty()) {
            return;
        }
        // Only positive ids count as existing records to update. Null and zero are handled as
        // inserts further down.
        Set<Long> updateIds = records.stream().map(ParentalLeaveGrantRecord::getId)
            .filter(id -> id != null && id > 0).collect(Collectors.toSet());
        if (!updateIds.isEmpty()) {
            // Loads through SELECT_FIELDS, so only those properties are filled on the rows that
            // are then written back.
            DynamicObject[] existDys = dao.load(SELECT_FIELDS, new QFilter("id", QCP.in, updateIds).toArray());
            // If an id appears twice, the merge keeps the first row, so the map never throws on a
            // duplicate key.
            Map<Long, DynamicObject> dyMap =
                Arrays.stream(existDys).collect(Collectors.toMap(d -> d.getLong("id"), d -> d, (old, now) -> old));

            List<DynamicObject> toUpdate = new ArrayList<>(updateIds.size());
            for (ParentalLeaveGrantRecord record : records) {
                if (record.getId() != null && record.getId() > 0) {
                    DynamicObject dy = dyMap.get(record.getId());
                    // An id with no stored row is skipped. It is not updated, and it is not
                    // inserted in the later pass either.
                    if (dy != null) {
                        copyAttrToDyn(record, dy);
                        toUpdate.add(dy);
                    }
                }
            }
            if (!toUpdate.isEmpty()) {
                dao.update(toUpdate.toArray(new DynamicObject[0]));
            }
        }

        List<DynamicObject> toInsert = new ArrayList<>(16);
        for (ParentalLeaveGrantRecord record : records) {
            // This insert pass runs after updates and picks up only null or zero ids, so no record
            // is written twice.
            if (record.getId() == null || record.getId() == 0) {
                DynamicObject dyn = BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY);
                copyAttrToDyn(record, dyn);
                toInsert.add(dyn);
            }
        }
        if (!toInsert.isEmpty()) {
            // Uses save for new rows, while existing rows went through update above.
            dao.save(toInsert.toArray(new DynamicObject[0]));
        }
    }
}
