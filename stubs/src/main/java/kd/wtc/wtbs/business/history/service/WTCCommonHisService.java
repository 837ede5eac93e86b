// Stand-in for the attendance base module's history (timeline) service over the in-memory store.
// An entity kept in history versions has, per business object (boid), dated versions
// (iscurrentversion false, each with its own id, [bsed, bsled] and hisversion) and one current row
// (id = boid) that mirrors the version in force today (sourcevid). Creating a version saves it and
// trims the versions it overlaps; revising versions logs them and keeps the current row in step.
package kd.wtc.wtbs.business.history.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.model.history.param.HisReviseReturnData;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtbs.common.his.ReviseLog;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public final class WTCCommonHisService {

    private static final String REVISE_LOG = "wtbs_hisreviselog";

    private WTCCommonHisService() {
    }

    /**
     * Timeline rows in effect today: the version range [bsed, bsled] holds today.
     */
    public static QFilter getEffectingQFilter() {
        Date now = new Date();
        return new QFilter("bsed", "<=", now).and(new QFilter("bsled", ">=", WTCDateUtils.getZeroDate(now)));
    }

    public static List<String> getEffectDataStatus() {
        return Arrays.asList(HisModelDataStatusEnum.PENDING.getStatus(), HisModelDataStatusEnum.EFFECTIVE.getStatus(),
                HisModelDataStatusEnum.EXPIRED.getStatus());
    }

    public static List<String> getAllDataStatus() {
        List<String> statuses = new ArrayList<>();
        for (HisModelDataStatusEnum status : HisModelDataStatusEnum.values()) {
            statuses.add(status.getStatus());
        }
        return statuses;
    }

    /**
     * One new version per row, from its bsed to its bsled (open when none), of its boid; a row
     * without a boid starts a new business object and is given one. Versions of the boid that the
     * new one overlaps are cut back (or dropped when it covers them), and the current row is
     * refreshed. Returns the versions created.
     */
    public static HrApiResponse<HisCreateVersionReturnData> createDataVersions(List<DynamicObject> rows, String entity,
                                                                               Boolean flag) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        List<DynamicObject> created = new ArrayList<>(rows.size());
        Set<String> ignoreKeys = WTCHisServiceHelper.getHisIgnoreKeysSet();
        for (DynamicObject row : rows) {
            if (row.getLong("boid") == 0L) {
                row.set("boid", MemoryStore.nextId());
            }
            long boId = row.getLong("boid");
            DynamicObject version = helper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(row, version, ignoreKeys);
            long versionId = MemoryStore.nextId();
            Date bsed = row.getDate("bsed");
            Date bsled = row.getDate("bsled") == null ? WTCHisServiceHelper.getMaxEndDate() : row.getDate("bsled");
            version.set("id", versionId);
            version.set("iscurrentversion", Boolean.FALSE);
            version.set("hisversion", String.valueOf(versionId));
            version.set("datastatus", HisModelDataStatusEnum.EFFECTIVE.getStatus());
            version.set("bsled", bsled);
            if (version.getDate("firstbsed") == null) {
                version.set("firstbsed", bsed);
            }
            for (DynamicObject other : versions(helper, boId)) {
                Date otherStart = other.getDate("bsed");
                Date otherEnd = other.getDate("bsled");
                if (otherStart.after(bsled) || otherEnd.before(bsed)) {
                    continue;
                }
                if (otherStart.before(bsed)) {
                    other.set("bsled", WTCDateUtils.addDays(bsed, -1));
                } else if (otherEnd.after(bsled)) {
                    other.set("bsed", WTCDateUtils.addDays(bsled, 1));
                } else {
                    helper.delete(other.getPkValue());
                    continue;
                }
                helper.save(other);
            }
            created.add(helper.save(version));
            refreshCurrent(helper, boId);
        }
        return HrApiResponse.success(new HisCreateVersionReturnData(created));
    }

    /**
     * Checks the revised versions (a version may not end before it starts), logs each revision
     * and keeps the current row of each business object in step; the caller saves the versions.
     */
    public static HrApiResponse<HisReviseReturnData> reviseVersions(List<DynamicObject> rows) {
        for (DynamicObject row : rows) {
            Date bsed = row.getDate("bsed");
            Date bsled = row.getDate("bsled");
            if (bsed != null && bsled != null && bsled.before(bsed)) {
                return HrApiResponse.fail("版本的失效日期不能早于生效日期。");
            }
        }
        HRBaseServiceHelper logs = new HRBaseServiceHelper(REVISE_LOG);
        for (DynamicObject row : rows) {
            String entity = row.getDataEntityType().getName();
            DynamicObject log = logs.generateEmptyDynamicObject();
            log.set("entity", entity);
            log.set("versionid", row.getLong("id"));
            log.set("operation", "modify");
            log.set("operatetime", new Date());
            logs.save(log);
            HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
            DynamicObject current = helper.loadSingle(row.getLong("boid"));
            if (!row.getBoolean("iscurrentversion") && current != null && current.getBoolean("iscurrentversion")
                    && current.getLong("sourcevid") == row.getLong("id")) {
                copyToCurrent(row, current);
                helper.save(current);
            }
        }
        return HrApiResponse.success(new HisReviseReturnData(new ArrayList<>(rows)));
    }

    public static List<ReviseLog> queryReviseLogs(String entity, List<Long> versionIds, String operation, boolean flag) {
        List<ReviseLog> result = new ArrayList<>();
        for (DynamicObject log : new HRBaseServiceHelper(REVISE_LOG).loadDynamicObjectArray(new QFilter[]{
                new QFilter("entity", "=", entity), new QFilter("versionid", "in", versionIds),
                new QFilter("operation", "=", operation)}, "operatetime")) {
            result.add(new ReviseLog(log.getLong("versionid"), log.getString("operation"), log.getDate("operatetime")));
        }
        return result;
    }

    private static DynamicObject[] versions(HRBaseServiceHelper helper, long boId) {
        return helper.loadDynamicObjectArray(new QFilter[]{new QFilter("boid", "=", boId),
                new QFilter("iscurrentversion", "=", Boolean.FALSE)}, "bsed");
    }

    /**
     * The current row mirrors the version in force today, else the last one begun before today,
     * else the first one.
     */
    private static void refreshCurrent(HRBaseServiceHelper helper, long boId) {
        DynamicObject[] versions = versions(helper, boId);
        if (versions.length == 0) {
            return;
        }
        Date today = WTCDateUtils.getDayBegin();
        DynamicObject source = versions[0];
        for (DynamicObject version : versions) {
            if (!version.getDate("bsed").after(today)) {
                source = version;
            }
        }
        DynamicObject current = helper.loadSingle(boId);
        if (current == null) {
            current = helper.generateEmptyDynamicObject();
            current.set("id", boId);
        }
        copyToCurrent(source, current);
        helper.save(current);
    }

    private static void copyToCurrent(DynamicObject version, DynamicObject current) {
        HRDynamicObjectUtils.copy(version, current, false);
        current.set("boid", current.getPkValue());
        current.set("iscurrentversion", Boolean.TRUE);
        current.set("hisversion", "");
        current.set("sourcevid", version.getLong("id"));
    }
}
