/*
 * Generates, reconciles and saves the person attendance periods (wtp_perattperiod) of attendance
 * files. It reads what generation needs from the store: the attendance state, the file versions
 * (the non-current rows of wtp_attfilebase), the period schedules of the files, the entries of
 * their periods and the periods in force. It runs PerAttPeriodGenService for each file as one
 * sub-task and saves the result: new periods are inserted, existing ones whose storage flags
 * changed get the new flags, and the rest of the existing ones that generation leaves over are
 * retired with status "0".
 */
package kd.wtc.wtp.business.attperiod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.wtp.model.perattperiod.PerAttPeriodSysParamVo;
import kd.wtc.wtp.business.attperiod.perperiod.model.AttFileVersionEntity;
import kd.wtc.wtp.business.attperiod.perperiod.model.PerPeriodGenPreEntity;
import kd.wtc.wtp.business.attperiod.perperiod.model.PeriodEntryEntity;
import kd.wtc.wtp.business.attperiod.perperiod.model.PeriodFileSchEntity;
import kd.wtc.wtp.business.attperiod.task.PerAttPeriodGenService;
import kd.wtc.wtp.business.attperiod.task.model.PerPeriodEntity;
import kd.wtc.wtp.business.attperiod.task.model.PeriodSubTaskDataEntity;
import kd.wtc.wtp.business.attperiod.task.model.PeriodTaskDetail;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

public class PerAttPeriodDataService {

    private static final HRBaseServiceHelper PER_ATT_PERIOD_HELPER = new HRBaseServiceHelper("wtp_perattperiod");
    private static final String PER_ATT_PERIOD_PROPERTIES = "id,number,fileboid,filevid,employee,period,"
            + "attperiodentry,begindate,enddate,businessstatus,laststorage,firstnotstorage";

    public static PerAttPeriodDataService getInstance() {
        return WTCAppContextHelper.getBean(PerAttPeriodDataService.class);
    }

    /**
     * Generates and saves the periods of the files (file boid to person id) in one sub-task and
     * returns one detail per file. ignoreCheck skips the permission and lock checks, ignoreLockTo
     * the lock date.
     */
    public List<PeriodTaskDetail> processAndSavePerAttPeriodData(Map<Long, Long> fileBoIdAndPersonIdMap,
                                                                 boolean ignoreCheck, boolean ignoreLockTo) {
        PerPeriodGenPreEntity preEntity = prepare(fileBoIdAndPersonIdMap.keySet());
        preEntity.setIgnoreCheck(ignoreCheck);
        preEntity.setIgnoreLockTo(ignoreLockTo);
        List<PeriodTaskDetail> details = new ArrayList<>(fileBoIdAndPersonIdMap.size());
        fileBoIdAndPersonIdMap.forEach((fileBoId, personId) -> details.add(new PeriodTaskDetail(fileBoId, personId)));
        PeriodSubTaskDataEntity subTask = new PeriodSubTaskDataEntity(DB.genGlobalLongId(), DB.genGlobalLongId(),
                details, new ArrayList<>(), new WTCCalSubTaskEntity(), preEntity);
        for (PeriodTaskDetail detail : details) {
            PerAttPeriodGenService.getInstance().taskSynPerAttPeriod(subTask, detail);
        }
        save(subTask.getPerPeriodEntityList());
        return details;
    }

    private PerPeriodGenPreEntity prepare(Set<Long> fileBoIds) {
        PerPeriodGenPreEntity preEntity = new PerPeriodGenPreEntity();
        preEntity.setPerAttPeriodSysParams(getSysParams());
        for (AttStateInfoBO stateInfo : AttStateInfoService.getInstance().queryAttStateInfoByBoid(new ArrayList<>(fileBoIds))) {
            preEntity.getAttStateInfoMap().put(stateInfo.getFileBoid(), stateInfo);
        }
        for (DynamicObject version : new HRBaseServiceHelper("wtp_attfilebase").queryOriginalArray("id,boid,bsed,bsled,datastatus",
                new QFilter[]{new QFilter("boid", "in", fileBoIds), new QFilter("iscurrentversion", "=", Boolean.FALSE)}, "bsed")) {
            preEntity.getAttFileVersionMap().computeIfAbsent(version.getLong("boid"), k -> new ArrayList<>())
                    .add(new AttFileVersionEntity(version.getLong("id"), version.getLong("boid"), version.getDate("bsed"),
                            version.getDate("bsled"), version.getString("datastatus")));
        }
        Map<Long, List<DynamicObject>> schedules = AttFileScheduleServiceImpl.getInstance()
                .queryAttFileSchedule(fileBoIds, AttFileScheduleConfig.PERIOD, false);
        Map<Long, List<PeriodEntryEntity>> periodEntries = getPeriodEntries(schedules, preEntity.getPeriodEntryNameMap());
        schedules.forEach((fileBoId, rows) -> {
            List<PeriodFileSchEntity> fileSchedules = new ArrayList<>(rows.size());
            for (DynamicObject row : rows) {
                PeriodFileSchEntity schedule = new PeriodFileSchEntity(row.getLong("id"), fileBoId,
                        row.getDate("startdate"), row.getDate("enddate"), row.getLong("period.id"));
                fileSchedules.add(schedule);
                // Generation looks up the entries of a schedule's period by the schedule's id.
                preEntity.getPeriodEntryListMap().put(schedule.getId(), periodEntries.get(schedule.getPeriodId()));
            }
            preEntity.getPeriodFileSchListMap().put(fileBoId, fileSchedules);
        });
        for (DynamicObject row : PER_ATT_PERIOD_HELPER.queryOriginalArray(PER_ATT_PERIOD_PROPERTIES,
                new QFilter[]{new QFilter("fileboid", "in", fileBoIds), new QFilter("businessstatus", "=", "1")})) {
            PerPeriodEntity period = toPerPeriodEntity(row);
            preEntity.getExistPeriodEntryListMap().computeIfAbsent(period.getFileBoId(), k -> new LinkedHashMap<>())
                    .put(PerAttPeriodGenService.getInstance().getLockUniqueKey(period), period);
        }
        return preEntity;
    }

    /**
     * The entries of the schedules' periods in date order, by period id; their names go into
     * the name map by entry id.
     */
    private static Map<Long, List<PeriodEntryEntity>> getPeriodEntries(Map<Long, List<DynamicObject>> schedules,
                                                                     Map<Long, String> periodEntryNameMap) {
        List<Long> periodIds = new ArrayList<>();
        schedules.values().forEach(rows -> rows.forEach(row -> periodIds.add(row.getLong("period.id"))));
        Map<Long, List<PeriodEntryEntity>> periodEntries = new HashMap<>(16);
        for (DynamicObject entry : new HRBaseServiceHelper("wtp_attperiodentry").queryOriginalArray(
                "id,masterid,begindate,enddate,periodname", new QFilter[]{new QFilter("masterid", "in", periodIds)},
                "begindate")) {
            periodEntries.computeIfAbsent(entry.getLong("masterid"), k -> new ArrayList<>()).add(new PeriodEntryEntity(
                    entry.getLong("id"), entry.getLong("masterid"), entry.getDate("begindate"), entry.getDate("enddate")));
            periodEntryNameMap.put(entry.getLong("id"), entry.getString("periodname"));
        }
        return periodEntries;
    }

    private static PerPeriodEntity toPerPeriodEntity(DynamicObject row) {
        PerPeriodEntity period = new PerPeriodEntity();
        period.setId(row.getLong("id"));
        period.setNumber(row.getString("number"));
        period.setFileBoId(row.getLong("fileboid"));
        period.setFileId(row.getLong("filevid"));
        period.setEmployeeId(WTCDynamicObjectUtils.getBaseDataId(row, "employee"));
        period.setPeriodId(row.getLong("period"));
        period.setAttPeriodId(row.getLong("attperiodentry"));
        period.setPerAttBeginDate(row.getDate("begindate"));
        period.setPerAttEndDate(row.getDate("enddate"));
        period.setBusinessStatus(row.getString("businessstatus"));
        period.setLastStorage(row.getBoolean("laststorage"));
        period.setFirstNotStorage(row.getBoolean("firstnotstorage"));
        return period;
    }

    /**
     * Inserts the new periods; of the existing ones, those marked update keep their row and take
     * the new storage flags, and the others take their new business status.
     */
    private static void save(List<PerPeriodEntity> periods) {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>(periods.size());
        Map<Object, DynamicObject> stored = new HashMap<>(16);
        for (DynamicObject row : PER_ATT_PERIOD_HELPER.loadDynamicObjectArray(
                periods.stream().map(PerPeriodEntity::getId).filter(Objects::nonNull).toArray())) {
            stored.put(row.getPkValue(), row);
        }
        for (PerPeriodEntity period : periods) {
            DynamicObject row = period.getId() == null ? PER_ATT_PERIOD_HELPER.generateEmptyDynamicObject()
                    : stored.get(period.getId());
            if (period.getId() == null) {
                row.set("number", period.getNumber());
                row.set("fileboid", period.getFileBoId());
                row.set("filevid", period.getFileId());
                row.set("employee", period.getEmployeeId());
                row.set("period", period.getPeriodId());
                row.set("attperiodentry", period.getAttPeriodId());
                row.set("begindate", period.getPerAttBeginDate());
                row.set("enddate", period.getPerAttEndDate());
                row.set("businessstatus", period.getBusinessStatus());
                rows.put(row, row);
            } else {
                row.set("id", period.getId());
                if (!period.isUpdate()) {
                    row.set("businessstatus", period.getBusinessStatus());
                }
                rows.put(period.getId(), row);
            }
            row.set("laststorage", period.isLastStorage());
            row.set("firstnotstorage", period.isFirstNotStorage());
        }
        PER_ATT_PERIOD_HELPER.save(rows.values().toArray(new DynamicObject[0]));
    }

    /**
     * The host's parameters of person periods: whether a period is cut at a version change (1),
     * else the version it belongs to (1 the last, 2 the first, 3 by the custom day).
     */
    private static PerAttPeriodSysParamVo getSysParams() {
        PerAttPeriodSysParamVo sysParams = new PerAttPeriodSysParamVo();
        sysParams.setCult(WTCAppContextHelper.getWTCParams().getInteger("kd.wtc.wtp.perattperiod.cut", 0) == 1);
        sysParams.setBelongType(String.valueOf(
                WTCAppContextHelper.getWTCParams().getInteger("kd.wtc.wtp.perattperiod.belongtype", 1)));
        sysParams.setBelongCustomDay(
                WTCAppContextHelper.getWTCParams().getInteger("kd.wtc.wtp.perattperiod.belongcustomday", 0));
        return sysParams;
    }
}
