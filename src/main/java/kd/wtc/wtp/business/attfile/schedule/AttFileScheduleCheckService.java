/*
 * Validates time-sliced records attached to attendance files before they are saved, and in most
 * cases returns user-facing message text instead of throwing. The per-record checks (checkPeriod,
 * checkFrozeDate, checkStorageToDate, checkStartDate and others) get the start and end field names
 * for the record's page from AttFileScheduleConfig. They compare them with lookup maps the caller
 * has already built. checkShiftOverlap must run first, because checkShiftOverLapEntity reads the
 * map it returns. checkFileScheduleInterruptDate merges stored and incoming rows per file to find
 * uncovered gaps, and attPeriodSerialCheck and validatePlan query period and plan data to check
 * that each record's date range is covered.
 */
package kd.wtc.wtp.business.attfile.schedule;

import com.kingdee.bos.qing.util.MapUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attfile.AttFileCheckService;
import kd.wtc.wtp.business.attfile.AttFileFormUtils;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.constants.attfile.AttFileBaseKDString;

/**
 * description: 考勤档案关联数据校验帮助类（考勤制度、考勤卡、轮班信息）
 */
public class AttFileScheduleCheckService {

    /**
     * Logger used only to warn when no period entries are found for the files being checked.
     */
    private static final Log LOG = LogFactory.getLog(AttFileScheduleCheckService.class);

    /**
     * Columns read from every plan entity: id groups the query results, name goes into messages,
     * and firstbsed is the earliest effective date that validatePlanDate compares with a record's
     * start date.
     */
    private static final String SELECT_PLAN_PROPERTIES = "firstbsed,id,name";


    /**
     * Resolves the instance through WTCAppContextHelper instead of constructing one; the class
     * keeps no per-call state in instance fields, so one shared instance serves every caller.
     */
    public static AttFileScheduleCheckService getInstance() {
        return WTCAppContextHelper.getBean(AttFileScheduleCheckService.class);
    }

    /**
     * 校验排班与考勤档案范围重叠
     *
     * @param pageId
     * @param dataList
     * @param attFileDyList
     * @return
     */
    public Map<String, Boolean> checkShiftOverlap(String pageId, List<DynamicObject> dataList, List<DynamicObject> attFileDyList) {
        // Only pages whose id starts with the WS page number are checked; every other page gets an
        // empty map, which checkShiftOverLapEntity treats as no overlap.
        if (pageId.startsWith(AttFileScheduleConfig.WS.getPageNumber())) {
            // Files are indexed by employee id and incoming rows by file id; when two entries
            // share a key the first one wins, so at most one row per file reaches the overlap
            // query.
            Map<Long, DynamicObject> checkFileMap = attFileDyList.stream().collect(Collectors.toMap(dy -> dy.getLong("employee.id"),
                    Function.identity(), (a, b) -> a));
            Set<Long> employeeSetIds = attFileDyList.stream().map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet());
            Map<Long, DynamicObject> checkWsMap = dataList.stream().collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("attfileid.id"),
                    Function.identity(), (a, b) -> a));
            // The query parameters are built from the employee set and both maps, and the remote
            // isShiftPeriodOverlap call returns a map keyed by the strings that
            // getStartWsOverlapKey and getEndWsOverlapKey produce, which checkShiftOverLapEntity
            // later looks up.
            List<Map<String, Object>> wsOverlapQueryParam = AttFileCheckService.getInstance().getWsOverlapQueryParam(employeeSetIds, checkWsMap, checkFileMap);
            return (Map<String, Boolean>) WTCServiceHelper.invokeWtcWtsBizService("IScheduleService", "isShiftPeriodOverlap",
                    new Object[]{wsOverlapQueryParam});
        } else {
            return Collections.emptyMap();
        }
    }

    /**
     * 校验考勤卡新增、编辑属性
     *
     * @param pageId
     * @param dataList
     */
    public Map<String, String> checkCard(String pageId, List<DynamicObject> dataList, boolean addNewFlag) {
        // Card pages only: errors are collected by AttFileFormUtils.checkCard into a map presized
        // to the row count, and any other page gets an empty map.
        if (pageId.startsWith(AttFileScheduleConfig.CARD.getPageNumber())) {
            Map<String, String> cardCheckErrMap = Maps.newHashMapWithExpectedSize(dataList.size());
            // addNewFlag is passed through so the helper can tell new rows from edited ones; the
            // third argument is fixed at false here.
            AttFileFormUtils.checkCard(dataList, cardCheckErrMap, false, addNewFlag);
            return cardCheckErrMap;
        } else {
            return Collections.emptyMap();
        }
    }

    /**
     * 校验排班与档案重叠的错误信息返回
     *
     * @param shiftIfOverlapReturnMap
     * @param scheduleDy
     * @return
     */
    public String checkShiftOverLapEntity(Map<String, Boolean> shiftIfOverlapReturnMap, DynamicObject scheduleDy) {

        // A null or empty result from checkShiftOverlap means nothing overlaps, so null (no error)
        // is returned.
        if (WTCMaps.isNotEmpty(shiftIfOverlapReturnMap)) {
            AttFileCheckService attFileCheckService = AttFileCheckService.getInstance();
            long fileBoId = scheduleDy.getLong("attfileid.id");
            long wsId = scheduleDy.getLong("ws.id");

            // The start-side overlap is checked first and returns at once, so a row that overlaps
            // at both ends reports only its start side.
            Boolean startBoolean = shiftIfOverlapReturnMap.get(attFileCheckService.getStartWsOverlapKey(fileBoId, wsId));
            if (startBoolean != null && startBoolean) {
                Date startDate = scheduleDy.getDate("startdate");
                Date fileDate = scheduleDy.getDate("attfileid.startdate");
                // The row start is clamped to the file start when it is earlier, so the message
                // names a boundary inside the file. Example: row start day 3, file start day 5
                // gives a message naming day 4 and day 5.
                if (startDate.before(fileDate)) {
                    startDate = fileDate;
                }
                Date beforeStartDate = HRDateTimeUtils.addDay(startDate,-1);
                return AttFileKDString.getShiftPeriodOverlapTips(WTCInteDateUtil.formatDateBySysTzAndUserFmt(beforeStartDate),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate));
            }

            Boolean endBoolean = shiftIfOverlapReturnMap.get(attFileCheckService.getEndWsOverlapKey(fileBoId, wsId));


            // The end side mirrors the start side: the row end is clamped to the file end when
            // later, and the message names that day and the following day. Example: row end day
            // 30, file end day 28 gives day 28 and day 29.
            if (endBoolean != null && endBoolean) {
                Date endDate = scheduleDy.getDate("enddate");
                Date fileDate = scheduleDy.getDate("attfileid.enddate");
                if (endDate.after(fileDate)) {
                    endDate = fileDate;
                }
                Date  endDateNext = HRDateTimeUtils.addDay(endDate,1);
                return AttFileKDString.getShiftPeriodOverlapTips(WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDateNext));
            }

        }

        return null;
    }


    /**
     * 验证排班表开始日期晚于结束日期
     *
     * @param scheduleDy
     * @param pageId
     * @return
     */
    public String checkBeginDateAndEndDate(DynamicObject scheduleDy, String pageId) {
        // The begin and end field names differ per page, so they are resolved from the page id
        // instead of being fixed here.
        String beginDateStr = AttFileScheduleConfig.getDateStrByPageNumber(true, pageId);
        String endDateStr = AttFileScheduleConfig.getDateStrByPageNumber(false, pageId);
        Date endDate = scheduleDy.getDate(endDateStr);
        Date beginDate = scheduleDy.getDate(beginDateStr);
        // A null end date counts as open-ended and passes; equal begin and end dates also pass,
        // because only a strictly earlier end is rejected.
        if ((endDate != null) && (endDate.before(beginDate))) {
            return ResManager.loadKDString("开始日期应早于等于结束日期。", "AttFileScheduleCheckHelper_1",
                    "wtc-wtp-business", new Object[0]);
        }
        return null;
    }


    /**
     * 计算周期检验
     *
     * @param scheduleDyMap
     * @param scheduleDy
     * @param pageId
     * @return
     */
    public String checkPeriod(Map<Long, DynamicObject> scheduleDyMap, DynamicObject scheduleDy, String pageId) {

        // Only the PERIOD page is checked; every other page returns null at once.
        AttFileScheduleConfig attFileScheduleConfig = AttFileScheduleConfig.getAttFileScheduleEnumByPageId(pageId);
        if (!AttFileScheduleConfig.PERIOD.equals(attFileScheduleConfig)) {
            return null;
        }

        Date date = scheduleDy.getDate(AttFileScheduleConfig.getDateStrByPageNumber(true, pageId));


        // scheduleDyMap is looked up by the row's period id here, not by row id; a period id that
        // has no entry in it yields the "period does not exist" message.
        Long periodId = WTCDynamicObjectUtils.getBaseDataId(scheduleDy, "period");
        DynamicObject period = scheduleDyMap.get(periodId);

        if (period == null) {
            return ResManager.loadKDString("所选考勤周期不存在，请维护考勤周期或尝试更换考勤周期。", "AttFileScheduleCheckHelper_2",
                    "wtc-wtp-business", new Object[0]);
        }
        // A period that has no entries gets the same message as a missing period.
        DynamicObjectCollection periodEntry = period.getDynamicObjectCollection("attperiodentry");
        if (CollectionUtils.isEmpty(periodEntry)) {
            return ResManager.loadKDString("所选考勤周期不存在，请维护考勤周期或尝试更换考勤周期。",
                    "AttFileScheduleCheckHelper_2", "wtc-wtp-business", new Object[0]);
        }
        // Entries are sorted by begin date, so the first entry's begin and the last entry's end
        // bound the range the period covers.
        List<DynamicObject> list = periodEntry.stream()
                .sorted(Comparator.comparing(en -> en.getDate("begindate")))
                .collect(Collectors.toList());
        DynamicObject perioDy = list.get(0);
        Date begindate = perioDy.getDate("begindate");

        DynamicObject lastPerioDy = list.get(list.size() - 1);
        Date lastEnddate = lastPerioDy.getDate("enddate");


        // Example: earliest begin day 10 and row start day 4 give a message saying days 4 to 9
        // cannot produce results. A start after the last entry's end names that end and names the
        // start as the first day that cannot be computed. A start inside the range passes even if
        // the entries leave gaps between them.
        if (date.before(begindate)) {
            Date preDate = HRDateTimeUtils.addDay(begindate, -1);
            return String.format(
                    ResManager.loadKDString("您选择的考勤周期最早开始日期为%1$s。本次输入的开始日期早于%2$s，将导致%3$s至%4$s期间无法生成考勤结果。请先维护考勤周期。",
                            "AttFileScheduleCheckHelper_4", "wtc-wtp-business", new Object[0]),
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(begindate),
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(begindate),
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(date),
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(preDate));

        } else if (date.after(lastEnddate)) {
            return String.format(
                    ResManager.loadKDString("所选考勤周期最晚的考勤期间结束日期为%1$s，输入的“开始日期”晚于该日期，会导致从%2$s起无法计算考勤结果，请先调整此考勤周期。",
                            "AttFileScheduleCheckHelper_5", "wtc-wtp-business", new Object[0]),
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(lastEnddate),
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(date));

        }
        return null;
    }

    /**
     * 已冻结日期校验
     *
     * @param frozeAllInfoMap
     * @param scheduleDy
     * @param pageId
     * @return
     */
    public String checkFrozeDate(Map<Long, AttStateInfoBO> frozeAllInfoMap, DynamicObject scheduleDy, String pageId) {

        // Both range ends come from the page-specific field names; the frozen window comes from
        // the caller's map, keyed by file id.
        Date startDate = scheduleDy.getDate(AttFileScheduleConfig.getDateStrByPageNumber(true, pageId));
        Date endDate = scheduleDy.getDate(AttFileScheduleConfig.getDateStrByPageNumber(false, pageId));

        Long attFileBoId = scheduleDy.getLong("attfileid.id");

        AttStateInfoBO attStateInfoBO = frozeAllInfoMap.get(attFileBoId);
        // A file with no state info, or with either frozen bound missing, is not treated as
        // frozen.
        if (attStateInfoBO == null) {
            return null;
        }

        Date frozenStartDate = attStateInfoBO.getFrozenStartDate();
        Date frozenEndDate = attStateInfoBO.getFronzenEnDate();
        if ((frozenStartDate == null) || (frozenEndDate == null)) {
            return null;
        }

        // Two closed ranges are disjoint only when one lies wholly after the other, so any shared
        // day, including a touching endpoint, produces the error. Example: frozen days 1–10 with
        // row days 10–20 is rejected, while row days 11–20 passes.
        if (frozenStartDate.compareTo(endDate) > 0 || frozenEndDate.compareTo(startDate) < 0) {
            return null;
        }

        return String.format(
                ResManager.loadKDString("已冻结的日期范围内不允许编辑档案信息，已冻结范围：%1$s至%2$s。",
                        "AttFileScheduleCheckHelper_6", "wtc-wtp-business", new Object[0]),
                WTCInteDateUtil.formatDateBySysTzAndUserFmt(frozenStartDate),

                WTCInteDateUtil.formatDateBySysTzAndUserFmt(frozenEndDate));
    }

    /**
     * 已设定日期检验
     *
     * @param storageMap
     * @param scheduleDy
     * @param pageId
     * @return
     */
    public String checkStorageToDateNoTime(Map<Long, Date> storageMap, DynamicObject scheduleDy, String pageId) {


        // storageMap maps each file id to the date the file is locked to.
        Long attFileBoId = scheduleDy.getLong("attfileid.id");

        Date date = scheduleDy.getDate(AttFileScheduleConfig.getDateStrByPageNumber(true, pageId));

        Date sealToDate = storageMap.get(attFileBoId);

        // Passes when there is no lock date, no start date, or the start is strictly after the
        // lock date; a start equal to the lock date fails.
        if ((sealToDate == null) || (date == null) || date.after(sealToDate)) {
            return null;
        }

        return ResManager.loadKDString("“开始日期”应晚于该人员的“已锁定至”日期{0}。",
                "AttFileScheduleCheckHelper_7", "wtc-wtp-business", new Object[]{WTCInteDateUtil.formatDateBySysTzAndUserFmt(sealToDate)}
        );
    }


    /**
     * 已设定日期校验
     *
     * @param scheduleDyMap
     * @param storageMap
     * @param scheduleDy
     * @param pageId
     * @return
     */
    public String checkStorageToDate(Map<Long, DynamicObject> scheduleDyMap, Map<Long, Date> storageMap, DynamicObject scheduleDy, String pageId) {


        // The lock date comes from storageMap; scheduleDyMap must hold the stored version of each
        // row, keyed by row id, and that stored version is what turns this into an edit check.
        Long attFileBoId = scheduleDy.getLong("attfileid.id");

        /**
         * 封版截止日期，封版日期以前的数据需要进行校验
         */
        Date sealToDate = storageMap.get(attFileBoId);

        if (sealToDate == null) {
            return null;
        }
        String oldStartDateStr = AttFileScheduleConfig.getDateStrByPageNumber(true, pageId);
        String oldEndDateStr = AttFileScheduleConfig.getDateStrByPageNumber(false, pageId);


        // An unknown page id skips the check; the config's key names the reference field whose
        // stored id is compared with the new value below.
        AttFileScheduleConfig scheduleConfig = AttFileScheduleConfig.getAttFileScheduleEnumByPageId(pageId);

        if (scheduleConfig == null) {
            return null;
        }
        String key = Objects.requireNonNull(scheduleConfig).getKey();
        DynamicObject oldDy = scheduleDyMap.get(scheduleDy.getLong("id"));

        Date oldStartDate = null;
        Date oldEndDate = null;
        Object oldScheduleKey = null;
        // When no stored row exists, as for a new row, all old values stay null and the new-row
        // branch below runs.
        if (oldDy != null) {
            oldStartDate = oldDy.getDate(oldStartDateStr);
            oldEndDate = oldDy.getDate(oldEndDateStr);
            oldScheduleKey = oldDy.getLong(key + ".id");
        }

        /**
         * 原数据不存在或原开始日期晚于封版日期时，仅校验开始日期；否则按已锁定范围校验编辑内容
         */
        if ((oldStartDate == null) || (oldEndDate == null) || (oldStartDate.compareTo(sealToDate) > 0)) {
            // This branch covers new rows and stored rows that start after the lock date: the new
            // start must be strictly later than the lock date. Example: with a lock at day 10, a
            // start on day 10 fails and a start on day 11 passes.
            Date startDate = scheduleDy.getDate(AttFileScheduleConfig.getDateStrByPageNumber(true, pageId));
            if (startDate.compareTo(sealToDate) <= 0) {
                return ResManager.loadKDString("开始日期只能晚于所选人员的已锁定至{0}。",
                        "AttFileScheduleCheckHelper_8", "wtc-wtp-business", new Object[]{
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(sealToDate)});
            }


            return null;

        } else {
            // A stored row that ended before the lock date lies wholly in the locked span and
            // cannot be edited at all.
            if (oldEndDate.compareTo(sealToDate) < 0) {
                return ResManager.loadKDString("人员已锁定至{0}，不允许编辑档案信息。",
                        "AttFileScheduleCheckHelper_9", "wtc-wtp-business",
                        new Object[]{WTCInteDateUtil.formatDateBySysTzAndUserFmt(sealToDate)});
            } else if ((oldStartDate.compareTo(sealToDate) <= 0) && (oldEndDate.compareTo(sealToDate) >= 0)) {
                // A stored row that spans the lock date (start on or before it, end on or after
                // it, which includes an old end equal to the lock date) may change only its end
                // date. The start and the key field must stay as stored, and the new end must not
                // fall before the lock date.
                Date endDate = scheduleDy.getDate(oldEndDateStr);
                Date startDate = scheduleDy.getDate(oldStartDateStr);
                Object scheduleKey = scheduleDy.get(key);
                // The reference field may hold a loaded object or a raw id, so an object is
                // reduced to its primary key before it is compared with the stored id, which is
                // read as a long.
                scheduleKey = (scheduleKey instanceof DynamicObject) ? ((DynamicObject) scheduleKey).getPkValue() : scheduleKey;
                // Example: lock day 10, stored days 5–20. A new end of day 12 passes, a new end of
                // day 8 fails, and moving the start to day 6 fails. A null new end, meaning
                // open-ended, passes.
                if ((oldStartDate.compareTo(startDate) != 0) || (!HRObjectUtils.equals(oldScheduleKey, scheduleKey)) || ((endDate != null) && (endDate.compareTo(sealToDate) < 0))) {
                    return ResManager.loadKDString(
                            "人员已锁定至{0}，仅允许编辑“结束日期”、“描述”，且“结束日期”应晚于或等于“已锁定至”日期。",
                            "AttFileScheduleCheckHelper_10", "wtc-wtp-business", new Object[]{
                            WTCInteDateUtil.formatDateBySysTzAndUserFmt(sealToDate)});
                }
            }
        }
        return null;
    }


    /**
     * 开始日期不能早于档案开始日期
     *
     * @param attFileDyMap
     * @param dataEntity
     * @param createOption
     * @return
     */
    public String checkStartDate(Map<Long, DynamicObject> attFileDyMap, ExtendedDataEntity dataEntity, OperateOption createOption) {
        // The page id is taken from the entity type name of the record being saved rather than
        // passed in.
        DynamicObject scheduleDy = (DynamicObject) dataEntity.getDataEntity();
        String pageId = (scheduleDy.getDataEntityType()).getName();
        Date date = scheduleDy.getDate(AttFileScheduleConfig.getDateStrByPageNumber(true, pageId));
        // getFirstBsed throws instead of returning when the file id is 0 or absent from
        // attFileDyMap, so the caller must supply every file the records reference.
        Date firstBsed = getFirstBsed(attFileDyMap, WTCDynamicObjectUtils.getBaseDataId(scheduleDy, "attfileid"));

        // A null start skips the check; a start equal to the file start passes.
        if ((date != null) && date.before(firstBsed)) {
            return ResManager.loadKDString("“开始日期”应晚于或等于该档案的“档案开始日期”{0}。",
                    "AttFileScheduleCheckHelper_11", "wtc-wtp-business",
                    new Object[]{WTCInteDateUtil.formatDateBySysTzAndUserFmt(firstBsed)}
            );
        }
        return null;
    }

    /**
     * 获取档案基础信息的最早生效日期
     *
     * @param attFileId 档案ID
     * @return 生效日期
     */
    private Date getFirstBsed(Map<Long, DynamicObject> attFileDyMap, long attFileId) {
        // The message is loaded once and shared by both failure paths; on success the file's
        // startdate field is returned.
        String tips = ResManager.loadKDString("未获取到档案的“最早生效日期”。"
                , "AttFileScheduleCheckHelper_12", "wtc-wtp-business", new Object[0]);
        if (attFileId == 0) {
            throw new KDBizException(tips);
        }
        DynamicObject attFileDy = attFileDyMap.get(attFileId);
        if (attFileDy == null) {
            throw new KDBizException(tips);
        }
        return attFileDy.getDate("startdate");

    }


    /**
     * 检验是否存在
     *
     * @param scheduleDyGroupMap
     * @param scheduleDy
     * @param pageId
     * @return
     */
    public static String checkHaveBeenSet(Map<Long, List<DynamicObject>> scheduleDyGroupMap, DynamicObject scheduleDy, String pageId, Map<Long, Long> checkSelfMap) {

        // The caller shares checkSelfMap across calls so that two rows for the same file in one
        // batch are caught. The first row for a file with no stored rows is recorded and passes,
        // and any later row for that file fails.
        long attFileBoId = scheduleDy.getLong("attfileid.id");

        List<DynamicObject> scheduleList = scheduleDyGroupMap.get(attFileBoId);
        // Example: two new rows for file 7 with no stored rows. The first passes and records 7;
        // the second finds 7 and fails. A file that already has stored rows fails on its first
        // row.
        if ((checkSelfMap.get(attFileBoId) == null) && (CollectionUtils.isEmpty(scheduleList))) {
            checkSelfMap.put(attFileBoId, attFileBoId);
            return null;
        }

        String scheduleName = AttFileScheduleConfig.getScheduleNameByPageNumber(pageId);
        // The message names the record type, which is derived from the page id.
        return ResManager.loadKDString("该人员已存在%s。",
                "AttFileScheduleCheckHelper_13", "wtc-wtp-business", new Object[]{scheduleName});
    }

    /**
     * 校验该人员是否已存在考勤卡，非考勤卡页面直接返回true
     *
     * @param scheduleDyGroupMap
     * @param scheduleDy
     * @return
     */
    public boolean checkCardExists(Map<Long, List<DynamicObject>> scheduleDyGroupMap, DynamicObject scheduleDy) {

        // Non-card records always pass. For card records the result is true when the group map has
        // any entry for the file, even an empty list, and false when the key is absent.
        String pageId = (scheduleDy.getDynamicObjectType()).getName();
        if (!pageId.startsWith(AttFileScheduleConfig.CARD.getPageNumber())) {
            return true;
        }

        long attFileId = scheduleDy.getLong("attfileid.id");

        List<DynamicObject> scheduleList = scheduleDyGroupMap.get(attFileId);
        return scheduleList != null;
    }

    /**
     * 考勤制度、考勤覆盖期间中断校验
     *
     * @param fileScheduleList 当前需要校验的排班记录
     * @param discard          是否是废弃单据
     * @return 中断的日期范围，key:数据ID，Value：中断的日期范围的Tuple列表
     */
    public Map<Long, List<Tuple<Date, Date>>> checkFileScheduleInterruptDate(List<DynamicObject> fileScheduleList, boolean discard) {

        // Null or empty input gives an empty map.
        if (CollectionUtils.isEmpty(fileScheduleList)) {
            return Collections.emptyMap();
        }

        Map<Long, List<Tuple<Date, Date>>> returnData = Maps.newHashMapWithExpectedSize(fileScheduleList.size());

        // Discarding a record opens its whole range, so each record's own start–end pair is
        // returned as its only gap, with no query.
        if (discard) {
            for (DynamicObject dynamicObject : fileScheduleList) {
                List<Tuple<Date, Date>> value = Lists.newArrayListWithExpectedSize(1);
                value.add(new Tuple(dynamicObject.getDate("startdate"), dynamicObject.getDate("enddate")));
                returnData.put(dynamicObject.getLong("id"), value);
            }
            return returnData;
        }

        Set<Long> fileBoIdSet = fileScheduleList.stream().map(d -> WTCDynamicObjectUtils.getBaseDataId(d, "attfileid")).collect(Collectors.toSet());

        // Only the first record is inspected to choose the source of file dates and the record
        // type, so every record in the list is expected to share one entity type and to be loaded
        // in the same way.
        DynamicObject dynamicObject = fileScheduleList.get(0);
        if (dynamicObject == null) {
            return returnData;
        }

        boolean getFileDate = true;
        Map<Long,DynamicObject> fileBoMap =  Maps.newHashMapWithExpectedSize(16);
        // If file dates are not loaded on the records, files are fetched by id into fileBoMap (the
        // first is kept on duplicate ids), and getFileDate=false tells the file-bound helpers to
        // read from that map.
        if (dynamicObject.getDate("attfileid.startdate") == null) {
            fileBoMap = AttFileQueryServiceImpl.getInstance().queryAttFileByIds("id,startdate,enddate", new ArrayList<>(fileBoIdSet)).stream().collect(Collectors.toMap(d -> d.getLong("id"),
                    Function.identity(), (o1, o2) -> o1));
            getFileDate = false;
        }

        // The config is resolved from the entity's extend name; an unknown name yields an empty
        // result.
        AttFileScheduleConfig scheduleEnum = AttFileScheduleConfig.getAttFileScheduleEnumByPageId(dynamicObject.getDataEntityType().getExtendName());
        if (scheduleEnum == null) {
            return returnData;
        }

        // Stored rows of the same files are fetched excluding the ids being checked, so each
        // current record appears once, in its new state, in the merged list.
        Set<Long> scheduleIdSet = fileScheduleList.stream().map(d -> d.getLong("id")).collect(Collectors.toSet());

        AttFileScheduleQueryParam attFileScheduleQueryParam = new AttFileScheduleQueryParam();
        attFileScheduleQueryParam.setFileBoIdSet(fileBoIdSet);
        attFileScheduleQueryParam.setProperties("id,startdate,enddate,attfileid");
        attFileScheduleQueryParam.setqFilter(new QFilter("id", "not in", scheduleIdSet));



        List<DynamicObject> existScheduleAllList = AttFileScheduleServiceImpl.getInstance().queryAttFileScheduleByList(scheduleEnum, attFileScheduleQueryParam);


        List<DynamicObject> allSchList = Lists.newArrayListWithExpectedSize(16);

        // The helper creates empty objects of the schedule entity, which serve as lightweight
        // copies.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(scheduleEnum.getPageNumber());


        // Stored rows and current records are copied into one list that keeps only id, dates and
        // file id, then grouped by file so each file's rows can be ordered on one timeline.
        existScheduleAllList.forEach(d -> addOneSchDy(allSchList, hrBaseServiceHelper, d));

        fileScheduleList.forEach(d -> addOneSchDy(allSchList, hrBaseServiceHelper, d));

        Map<Long, List<DynamicObject>> existScheduleMap = allSchList.stream().collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid")));


        // Each current record's gaps are computed against its file's merged list; records with no
        // gaps get no entry in the result.
        for (DynamicObject currentSchedule : fileScheduleList) {
            setScheduleInterruptDate(returnData, getFileDate, fileBoMap, existScheduleMap, currentSchedule);
        }


        return returnData;
    }

    /**
     * 计算当前排班记录的中断日期范围
     *
     * @param returnData
     * @param getFileDate
     * @param fileBoMap
     * @param existScheduleMap
     * @param currentSchedule
     */
    private void setScheduleInterruptDate(Map<Long, List<Tuple<Date, Date>>> returnData, boolean getFileDate, Map<Long, DynamicObject> fileBoMap,
                                          Map<Long, List<DynamicObject>> existScheduleMap, DynamicObject currentSchedule) {
        long fileBoId = WTCDynamicObjectUtils.getBaseDataId(currentSchedule, "attfileid");

        List<DynamicObject> existScheduleList = existScheduleMap.get(fileBoId);
        if (CollectionUtils.isEmpty(existScheduleList)) {
            return;
        }

        // Sorts the shared per-file list in place, so later calls for the same file find it
        // already ordered by start date.
        existScheduleList.sort(Comparator.comparing(d -> d.getDate("startdate")));

        // The loop finds the current record by id, and its position decides which neighbours and
        // file bounds it is compared with.
        for (int i = 0; i < existScheduleList.size(); i++) {
            DynamicObject existSchedule = existScheduleList.get(i);
            if (currentSchedule.getLong("id") == existSchedule.getLong("id")) {
                List<Tuple<Date, Date>> dateList = Lists.newArrayListWithExpectedSize(2);
                // For the earliest row, the gap before it is measured against the file start. If
                // it is also the only row, the gap after it is measured against the file end;
                // otherwise it is measured against the next row's start.
                if (i == 0) {
                    //当前排班是最早的一条排班

                    //与所属档案开始日期进行比较
                    addFileStartTupleDate(getFileDate, fileBoMap, currentSchedule, fileBoId, dateList);

                    //与所属档案结束日期进行比较
                    if(i == existScheduleList.size() - 1){
                        addFileEndTupleDate(getFileDate, fileBoMap, currentSchedule, fileBoId, dateList);
                    }

                    //结束日期与下一条排班的开始日期进行比较
                    if(i <= existScheduleList.size() - 2){
                        addNextSchTupleDate(currentSchedule, existScheduleList, i, dateList);
                    }


                } else if (i == existScheduleList.size() - 1) {
                    //当前排班是最晚的一条排班

                    //与上一条记录的结束时间进行比较
                    addLastSchTupleDate(currentSchedule, existScheduleList, i, dateList);

                    //若为最晚的排班记录，对比结束时间与档案结束日期的关系
                    addFileEndTupleDate(getFileDate, fileBoMap, currentSchedule, fileBoId, dateList);

                } else {
                    //当前排班，不是最早的排班记录，也不是最晚的排班记录

                    //与上一条排班结束日期进行比较
                    addLastSchTupleDate(currentSchedule, existScheduleList, i, dateList);

                    //与下一条排班进行比较
                    addNextSchTupleDate(currentSchedule, existScheduleList, i, dateList);
                }
                // Only non-empty gap lists are stored, keyed by record id.
                if (!CollectionUtils.isEmpty(dateList)) {
                    returnData.put(currentSchedule.getLong("id"), dateList);
                }
            }
        }


    }

    /**
     * 与下一条排班进行比较
     *
     * @param currentSchedule
     * @param existScheduleList
     * @param i
     * @param dateList
     */
    private void addNextSchTupleDate(DynamicObject currentSchedule, List<DynamicObject> existScheduleList, int i, List<Tuple<Date, Date>> dateList) {
        // A gap exists only when the next row starts more than one day after this one ends.
        // Example: end day 10 and next start day 14 give a gap of days 11–13; a next start of day
        // 11, or any overlap, gives no gap.
        Date endDate = currentSchedule.getDate("enddate");

        DynamicObject nextDy = existScheduleList.get(i + 1);
        Date nextStartDate = nextDy.getDate("startdate");

        Date checkDate = WTCDateUtils.addDays(endDate, 1);
        if (nextStartDate.after(checkDate)) {
            dateList.add(new Tuple(checkDate, WTCDateUtils.addDays(nextStartDate, -1)));
        }
    }

    /**
     * 与上一条记录的结束时间进行比较
     *
     * @param currentSchedule
     * @param existScheduleList
     * @param i
     * @param dateList
     */
    private void addLastSchTupleDate(DynamicObject currentSchedule, List<DynamicObject> existScheduleList, int i, List<Tuple<Date, Date>> dateList) {
        // Mirrors addNextSchTupleDate. Example: previous end day 10 and current start day 14 give
        // a gap of days 11–13.
        Date startDate = currentSchedule.getDate("startdate");
        DynamicObject lastDy = existScheduleList.get(i - 1);
        Date lastEndDate = lastDy.getDate("enddate");

        Date checkDate = WTCDateUtils.addDays(lastEndDate, 1);
        if (startDate.after(checkDate)) {
            dateList.add(new Tuple(checkDate, WTCDateUtils.addDays(startDate, -1)));
        }
    }

    /**
     * 添加一条排班记录
     *
     * @param allSchList            当前校验的所有排班记录
     * @param hrBaseServiceHelper
     * @param d
     */
    private void addOneSchDy(List<DynamicObject> allSchList, HRBaseServiceHelper hrBaseServiceHelper, DynamicObject d) {
        // Only id, start, end and file id are copied, and the file reference is stored as its id,
        // so grouping by file works the same way for stored and incoming rows.
        DynamicObject emptyCopyDyObj = hrBaseServiceHelper.generateEmptyDynamicObject();
        emptyCopyDyObj.set("id", d.getLong("id"));
        emptyCopyDyObj.set("startdate", d.getDate("startdate"));
        emptyCopyDyObj.set("enddate", d.getDate("enddate"));
        emptyCopyDyObj.set("attfileid", WTCDynamicObjectUtils.getBaseDataId(d, "attfileid"));
        allSchList.add(emptyCopyDyObj);
    }

    /**
     * 与所属档案开始日期进行比较
     *
     * @param getFileDate true：从当前对比的排班记录中获取档案日期
     * @param fileBoMap 档案BOID关联档案版本DY的映射
     * @param currentSchedule 当前对比的排班记录
     * @param fileBoId    当前对比的排班记录所属档案BOID
     * @param dateList    当前排班界面的中断时间范围
     */
    private void addFileStartTupleDate(boolean getFileDate, Map<Long, DynamicObject> fileBoMap, DynamicObject currentSchedule, long fileBoId, List<Tuple<Date, Date>> dateList) {

        // The file start comes either from the record's own attfileid.startdate or from fileBoMap,
        // as chosen in checkFileScheduleInterruptDate. A record that starts after the file start
        // leaves a gap from the file start to the day before the record. Example: file starts day
        // 1 and record starts day 5, giving days 1–4.
        Date startDate = currentSchedule.getDate("startdate");
        Date fileStartDate;
        if (getFileDate) {
            fileStartDate = currentSchedule.getDate("attfileid.startdate");
        } else {
            fileStartDate = fileBoMap.get(fileBoId).getDate("startdate");
        }
        if (startDate.after(fileStartDate)) {
            dateList.add(new Tuple(fileStartDate, WTCDateUtils.addDays(startDate, -1)));
        }
    }

    /**
     * 与所属档案结束日期进行比较
     *
     * @param getFileDate true：从当前对比的排班记录中获取档案日期
     * @param fileBoMap 档案BOID关联档案版本DY的映射
     * @param currentSchedule 当前对比的排班记录
     * @param fileBoId    档案BOID
     * @param dateList    当前排班界面的中断时间范围
     */
    private void addFileEndTupleDate(boolean getFileDate, Map<Long, DynamicObject> fileBoMap, DynamicObject currentSchedule, long fileBoId, List<Tuple<Date, Date>> dateList) {

        // Example: file end day 30 and record end day 25 give a gap of days 26–30; a record ending
        // on or after the file end leaves no gap.
        Date endDate = currentSchedule.getDate("enddate");

        Date fileEndDate;
        if (getFileDate) {
            fileEndDate = currentSchedule.getDate("attfileid.enddate");
        } else {
            fileEndDate = fileBoMap.get(fileBoId).getDate("enddate");
        }
        if (fileEndDate.after(endDate)) {
            dateList.add(new Tuple(WTCDateUtils.addDays(endDate, 1), fileEndDate));
        }
    }
    /**
     * 考勤档案关联考勤周期信息变更是否影响考勤/核算
     * @param fileBoIds：考勤档案集合
     * @return
     */
    public String attPeriodSerialCheck(Set<Long> fileBoIds) {
        // An empty input set returns the empty string, which this method uses throughout to mean
        // no error.
        if (WTCCollections.isEmpty(fileBoIds)) {
            return "";
        }
        // step1:查询停止考勤的非当前版本档案
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        // Files in stop status that are not the current version are collected by id, so their rows
        // can be excluded through attfilevid in the next step.
        attFileQueryParam.setAttStatus(AttStatusEnum.ATT_STOP);
        attFileQueryParam.setBeCurrent(false);
        attFileQueryParam.setProperties("id");
        Set<Long> stopFileIds = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam).stream().map(d -> d.getLong("id")).collect(Collectors.toSet());
        // step2:查询考勤档案中的考勤周期排班(剔除停止考勤档案)
        AttFileScheduleQueryParam attFileScheduleQueryParam = new AttFileScheduleQueryParam();
        attFileScheduleQueryParam.setFileBoIdSet(fileBoIds);
        if (WTCCollections.isNotEmpty(stopFileIds)) {
            attFileScheduleQueryParam.setqFilter(new QFilter("attfilevid", "not in", stopFileIds));
        }
        // The result is keyed by file id, and each value holds that file's period rows; no rows
        // means there is nothing to check.
        Map<Long, List<DynamicObject>> wtpPeriodScheduleMap = AttFileScheduleServiceImpl.getInstance()
                .queryAttFileSchedule(AttFileScheduleConfig.PERIOD, attFileScheduleQueryParam);
        if (WTCCollections.isEmpty(wtpPeriodScheduleMap)) {
            return "";
        }
        // step3:获取人员档案id关联考勤周期id
        Map<Long, Set<Long>> obtPeriodIdMap = obtPeriodIdMap(wtpPeriodScheduleMap);
        // Period ids from all files are merged so that their entries can be read in a single
        // query.
        Set<Long> periodIdSet = Sets.newHashSetWithExpectedSize(16);
        obtPeriodIdMap.values().forEach(periodIdSet::addAll);
        // step4:获取考勤周期名称(key:id,value:name)和考勤周期的起止日期(key:id,value:起止日期)
        Map<Long, String> periodIdCodeNameMap = Maps.newLinkedHashMapWithExpectedSize(16);
        // loadTimeIntervalDate fills periodIdCodeNameMap with period names as a side output and
        // returns each period's overall covered range.
        Map<Long, kd.wtc.wtbs.common.util.Tuple<Date, Date>> timeIntervalMap = loadTimeIntervalDate(periodIdSet, periodIdCodeNameMap);
        List<String> errMsgList = Lists.newArrayList();
        // When no entries exist for any referenced period, the check stops with one fixed message.
        if (WTCCollections.isEmpty(timeIntervalMap)) {
            LOG.warn("根据fileBoIds未查询到考勤期间");
            errMsgList.add("attendance cycle data does not exist ");
            if (WTCCollections.isNotEmpty(errMsgList)) {
                return String.join("\n", errMsgList);
            }
        }
        // step5:校验考勤档案的考勤范围中的周期集合和考勤周期范围
        Map<Long, Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>>> errMap = new HashMap<>();
        // doCheck fills errMap as file id, then period id, then a list of uncovered ranges; its
        // boolean result is not used here.
        doCheck(wtpPeriodScheduleMap, timeIntervalMap, obtPeriodIdMap, errMap);

        if (WTCCollections.isEmpty(errMap)) {
            return "";
        } else {
            return handleErrMap(errMap, periodIdCodeNameMap, errMsgList);
        }
    }

    /**
     * Collects the file ids to pass to attPeriodSerialCheck, with the entity type judged from the
     * first element. For the two file base entities, a row's own boid is collected when a period
     * is set; otherwise rows of a PERIOD-page entity contribute their attfileid.
     */
    public Set<Long> getCheckParam(DynamicObject[] attFileSchDys) {
        Set<Long> boIdSets = Sets.newHashSetWithExpectedSize(16);
        if (ArrayUtils.isNotEmpty(attFileSchDys)) {
            String name = attFileSchDys[0].getDataEntityType().getName();
            if("wtp_attfilebase".equals(name) || "wtp_vafilebase".equals(name)) {
                for (DynamicObject dataEntity : attFileSchDys) {
                    long baseDataId = WTCDynamicObjectUtils.getBaseDataId(dataEntity, "period");
                    if (baseDataId != 0) {
                        boIdSets.add(dataEntity.getLong("boid"));
                    }
                }
                return boIdSets;
            }
            for (DynamicObject dataEntity : attFileSchDys) {
                if (dataEntity.getDataEntityType().getName().startsWith(AttFileScheduleConfig.PERIOD.getPageNumber())) {
                    boIdSets.add(WTCDynamicObjectUtils.getBaseDataId(dataEntity, "attfileid"));
                }
            }
        }
        return boIdSets;
    }

    private String handleErrMap(
            Map<Long, Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>>> errMap, Map<Long, String> periodIdCodeNameMap, List<String> errMsgList) {
        // File numbers are loaded for the failing files; when several versions share a boid, the
        // last one read supplies the number.
        Set<Long> errBoIdSets = new HashSet<>(errMap.keySet());
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setSetBoIds(errBoIdSets);
        String selectFiles = WTCStringUtils.joinStr(new String[]{"boid", ",", "number", ",", "name"});
        attFileQueryParam.setProperties(selectFiles);
        List<DynamicObject> attFileBases = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        Map<Long, String> boIdNumberMap = attFileBases.stream().collect(Collectors
                .toMap(dy -> dy.getLong("boid"), dy -> dy.getString("number"), (a, b) -> b));
        for (Map.Entry<Long, Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>>> entry : errMap
                .entrySet()) {
            Long errBoId = entry.getKey();
            Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>> errPeriodMap = entry.getValue();
            for (Map.Entry<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>> e : errPeriodMap
                    .entrySet()) {
                Long errPeriodId = e.getKey();
                List<kd.wtc.wtbs.common.util.Tuple<Date, Date>> errTupleList = e.getValue();
                if (CollectionUtils.isEmpty(errTupleList)) {
                    continue;
                }
                // Only the first recorded range for each file and period is reported, one line
                // each, appended to the list passed in.
                Date startDate = errTupleList.get(0).getKey();
                Date endDate = errTupleList.get(0).getValue();
                String errBoNumber = boIdNumberMap.get(errBoId);
                String errMgs = getCheckErrMgs(errBoNumber, periodIdCodeNameMap.get(errPeriodId), startDate, endDate);
                errMsgList.add(errMgs);
            }
        }
        if (WTCCollections.isNotEmpty(errMsgList)) {
            return String.join("\n", errMsgList);
        } else {
            return "";
        }
    }

    /**
     * @param errBoNumber：考勤档案编号
     * @param errPeriodName：考勤周期名称
     * @return
     */
    private String getCheckErrMgs(String errBoNumber, String errPeriodName, Date startDate, Date endDate) {
        // MessageFormat fills {0} and {1} with the formatted range and {2} with the period name.
        String errMsgFmt = ResManager.loadKDString(
                "考勤档案在{0}至{1}日期范围内，考勤周期“{2}”未生成人员考勤期间数据，将会导致核算报错，请更新考勤周期。",
                "AttFileWorkScheduleService_02", "wtc-wtp-business", new Object[0]);
        String errMsg = MessageFormat.format(errMsgFmt, WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate),
                WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate),
                errPeriodName);
        return errMsg;
    }

    private Map<Long, Set<Long>> obtPeriodIdMap(Map<Long, List<DynamicObject>> wtpPeriodScheduleMap) {
        // The result maps file id to the set of period ids its rows use; the put inside the loop
        // stores the same set object each time.
        Map<Long, Set<Long>> periodIdMap = new HashMap<>();
        if (wtpPeriodScheduleMap == null || wtpPeriodScheduleMap.isEmpty()) {
            return periodIdMap;
        }
        for (Map.Entry<Long, List<DynamicObject>> entry : wtpPeriodScheduleMap.entrySet()) {
            Set<Long> periodIdSet = Sets.newHashSetWithExpectedSize(16);

            for (DynamicObject dy : entry.getValue()) {
                long baseDataId = WTCDynamicObjectUtils.getBaseDataId(dy, "period.id");
                periodIdSet.add(baseDataId);
                periodIdMap.put(entry.getKey(), periodIdSet);

            }

        }
        return periodIdMap;
    }

    /*
     * @return key:考勤周期id valueTuple:计算周期的时间范围
     * */
    private Map<Long, kd.wtc.wtbs.common.util.Tuple<Date, Date>> loadTimeIntervalDate(Set<Long> periodIdSet, Map<Long, String> periodIdCodeNameMap) {

        Map<Long, kd.wtc.wtbs.common.util.Tuple<Date, Date>> mapRes = new HashMap<>();
        // Entries are read from the period entry entity and filtered by their master period id.
        HRBaseServiceHelper scheduleHelper = new HRBaseServiceHelper("wtp_attperiodentry");
        DynamicObject[] masterList = scheduleHelper.queryOriginalArray("masterid.id , begindate , enddate , masterid.number , masterid.name "
                , new QFilter[]{new QFilter("masterid", "in", periodIdSet)});
        if (masterList == null || masterList.length == 0) {
            return mapRes;
        }

        // Entries are grouped per period and sorted by begin date, and the range runs from the
        // first entry's begin to the last entry's end. Example: entries for days 1–31 and 32–59
        // give a range of days 1–59; a gap between entries is not detected here.
        Map<Long, List<DynamicObject>> periodDyMap = Arrays.stream(masterList)
                .collect(Collectors.groupingBy(d -> WTCDynamicObjectUtils.getBaseDataId(d, "masterid.id")));
        for (Map.Entry<Long, List<DynamicObject>> entries : periodDyMap.entrySet()) {

            List<DynamicObject> value = entries.getValue();
            if (kd.bos.util.CollectionUtils.isNotEmpty(value)) {
                value.sort(Comparator.comparing(d -> d.getDate("begindate")));
                DynamicObject dy0 = value.get(0);
                DynamicObject dyH = value.get(value.size() - 1);
                if (dy0 != null && dyH != null) {
                    // The period name is taken from the first entry's master record and stored
                    // under the same key as the range.
                    String name = dy0.getString("masterid.name");
                    periodIdCodeNameMap.put(entries.getKey(), name);
                    mapRes.put(entries.getKey(), new kd.wtc.wtbs.common.util.Tuple<>(dy0.getDate("begindate"), dyH.getDate("enddate")));
                }

            }
        }

        return mapRes;

    }


    /**
     * 校验
     *
     * @param wtpPeriodScheduleMap
     * @param timeIntervalMap：考勤周期的时间段
     * @param obtPeriodIdMap       key:人员档案id，value：考勤周期id集合
     * @return
     */
    private boolean doCheck(Map<Long, List<DynamicObject>> wtpPeriodScheduleMap, Map<Long, kd.wtc.wtbs.common.util.Tuple<Date, Date>> timeIntervalMap, Map<Long, Set<Long>> obtPeriodIdMap, Map<Long, Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>>> errMap) {
        // Each file's rows are sorted by start date. Every row except the last must be fully
        // covered by its period's range, while the last row only needs its start inside the range.
        boolean isTrue = true;
        for (Map.Entry<Long, List<DynamicObject>> entry : wtpPeriodScheduleMap.entrySet()) {
            Long attFileBaseId = entry.getKey();
            List<DynamicObject> periodList = entry.getValue();
            if (kd.bos.util.CollectionUtils.isEmpty(periodList)) {
                continue;
            }
            Set<Long> periodSets = obtPeriodIdMap.get(attFileBaseId);
            periodList.sort(Comparator.comparing(d -> d.getDate("startdate")));
            // 除最后一条外的考勤周期排班
            int h = periodList.size() - 1;
            DynamicObject lastDy = periodList.get(h);
            // The first h rows are copied into a new list; h is 0 for a file with one row, so only
            // the last-row check runs.
            List<DynamicObject> newPeriodList = IntStream.range(0, h).mapToObj(periodList::get).collect(Collectors.toCollection(() -> Lists.newArrayListWithExpectedSize(16)));
            if (kd.bos.util.CollectionUtils.isNotEmpty(newPeriodList)) {
                for (DynamicObject periodObj : newPeriodList) {
                    Long periodId = WTCDynamicObjectUtils.getBaseDataId(periodObj, "period.id");
                    // A row is checked only when its period id is in the file's set from
                    // obtPeriodIdMap.
                    if (!periodSets.contains(periodId)) {
                        continue;
                    }

                    if (!checks(attFileBaseId, periodId, periodObj, timeIntervalMap.get(periodId), errMap)) {
                        isTrue = false;
                    }
                }
            }
            // 最后一条考勤周期排班
            Long periodId = WTCDynamicObjectUtils.getBaseDataId(lastDy, "period.id");
            if (!periodSets.contains(periodId)) {
                continue;
            }

            if (!checkLastInterval(attFileBaseId, periodId, lastDy, timeIntervalMap.get(periodId), errMap)) {
                isTrue = false;
            }
        }
        return isTrue;
    }

    private boolean checkLastInterval(Long attFileBaseId, Long periodId, DynamicObject lastDy, kd.wtc.wtbs.common.util.Tuple<Date, Date> dateDateTuple, Map<Long, Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>>> errMap) {
        // A start inside the range, bounds included, passes; otherwise the row's whole start–end
        // is recorded as uncovered. Example: range days 1–59 and row start day 60 record the row's
        // full range.
        Date periodStart = lastDy.getDate("startdate");
        Date periodEdn = lastDy.getDate("enddate");
        if (dateDateTuple == null) {
            fillErrMap(attFileBaseId, periodId, new kd.wtc.wtbs.common.util.Tuple<>(periodStart, periodEdn), errMap);
            return false;
        }
        Date intervalStart = dateDateTuple.getKey();
        Date intervalEnd = dateDateTuple.getValue();


        if (periodStart.getTime() >= intervalStart.getTime() && periodStart.getTime() <= intervalEnd.getTime()) {
            return true;
        }

        kd.wtc.wtbs.common.util.Tuple<Date, Date> dateTuple = new kd.wtc.wtbs.common.util.Tuple<>(periodStart, periodEdn);
        fillErrMap(attFileBaseId, periodId, dateTuple, errMap);
        return false;
    }


    private boolean checks(Long attFileBaseId, Long periodId, DynamicObject periodObj, kd.wtc.wtbs.common.util.Tuple<Date, Date> dateDateTuple, Map<Long, Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>>> errMap) {
        Date periodStart = periodObj.getDate("startdate");
        Date periodEdn = periodObj.getDate("enddate");
        if (dateDateTuple == null) {
            fillErrMap(attFileBaseId, periodId, new kd.wtc.wtbs.common.util.Tuple<>(periodStart, periodEdn), errMap);
            return false;
        }
        Date intervalStart = dateDateTuple.getKey();
        Date intervalEnd = dateDateTuple.getValue();

        // When the ranges overlap, the uncovered parts are the part of the row before the period
        // range and the part after it. Example: row days 1–40 with range days 10–30 records days
        // 1–9 and days 31–40. When the range starts on the same day as the row, the pair (day 1,
        // day 0) is inverted and fillErrMap drops it.
        if (intervalEnd.getTime() >= periodStart.getTime() && intervalStart.getTime() <= periodEdn.getTime()) {
            // 日期范围有交集
            // 排班开始日期至考勤周期开始日期的前一天未被覆盖
            if (intervalStart.getTime() >= periodStart.getTime()) {
                kd.wtc.wtbs.common.util.Tuple<Date, Date> dateTuple = new kd.wtc.wtbs.common.util.Tuple<>(periodStart, WTCDateUtils.add(intervalStart, Calendar.DAY_OF_MONTH, -1));
                fillErrMap(attFileBaseId, periodId, dateTuple, errMap);
            }

            if (intervalEnd.getTime() <= periodEdn.getTime()) {
                kd.wtc.wtbs.common.util.Tuple<Date, Date> dateTuple = new kd.wtc.wtbs.common.util.Tuple<>(WTCDateUtils.add(intervalEnd, Calendar.DAY_OF_MONTH, +1), periodEdn);
                fillErrMap(attFileBaseId, periodId, dateTuple, errMap);
            }
        } else {
            // No overlap at all, so the row's whole range is recorded.
            kd.wtc.wtbs.common.util.Tuple<Date, Date> dateTuple = new kd.wtc.wtbs.common.util.Tuple<>(periodStart, periodEdn);
            fillErrMap(attFileBaseId, periodId, dateTuple, errMap);
        }

        // The result reflects the whole errMap, so once any file or period has an entry, every
        // later call returns false.
        return MapUtils.isEmpty(errMap);
    }

    private void fillErrMap(Long attFileBaseId, Long periodId, kd.wtc.wtbs.common.util.Tuple<Date, Date> dateTuple, Map<Long, Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>>> errMap) {

        if (Objects.isNull(dateTuple)) {
            return;
        }
        // A pair whose start is after its end stands for an empty range and is ignored; pairs with
        // a null bound are kept.
        if (Objects.nonNull(dateTuple.getKey()) && Objects.nonNull(dateTuple.getValue()) && dateTuple.getKey().getTime() > dateTuple.getValue().getTime()) {
            return;
        }
        // The nested map and list are created on first use for each file and period, and appended
        // to after that.
        if (errMap.containsKey(attFileBaseId)) {
            Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>> periodTupleListMap = errMap.get(attFileBaseId);
            if (periodTupleListMap.containsKey(periodId)) {
                List<kd.wtc.wtbs.common.util.Tuple<Date, Date>> tuples = periodTupleListMap.get(periodId);
                tuples.add(dateTuple);
                periodTupleListMap.put(periodId, tuples);

            } else {
                List<kd.wtc.wtbs.common.util.Tuple<Date, Date>> tuples = Lists.newArrayListWithCapacity(16);
                tuples.add(dateTuple);
                periodTupleListMap.put(periodId, tuples);
            }

        } else {
            Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>> periodTupleListMap = Maps.newHashMapWithExpectedSize(16);
            List<kd.wtc.wtbs.common.util.Tuple<Date, Date>> tuples = Lists.newArrayListWithCapacity(16);
            tuples.add(dateTuple);
            periodTupleListMap.put(periodId, tuples);
            errMap.put(attFileBaseId, periodTupleListMap);

        }
    }

    /**
     * 校验分配的制度是否合规
     * key：数据ID
     * value：错误
     *
     * @param source
     * @param dataList
     * @return
     */
    public Map<Long, List<String>> validatePlan(String source, List<DynamicObject> dataList) {
        // Plan lookups are loaded once for all rows, and each row is then checked against them;
        // the result maps the row's primary key to its messages.
        Map<String, Map<Long, List<DynamicObject>>> planMap = genRulePlanMap(source, dataList);
        Map<Long, List<String>> errMsgMap = new HashMap<>(dataList.size());
        // Source "2" checks only the single plan tied to the row's page; any other source checks
        // every known plan field present on the row.
        boolean isScheduleSource = HRStringUtils.equals("2", source);
        for (DynamicObject data : dataList) {
            // Rows of pages flagged by getIsTimeHisByPageNumber are skipped, as are rows without a
            // start date.
            if(AttFileScheduleConfig.getIsTimeHisByPageNumber(data.getDataEntityType().getName())){
                continue;
            }
            List<String> errMsgList = isScheduleSource ? new ArrayList<>(1) : new ArrayList<>(8);
            Date startDate = data.getDate("startdate");
            Date endDate = data.getDate("enddate");
            if (null == startDate) {
                continue;
            }
            if(!isScheduleSource) {
                validateAllRulePlan(data, errMsgList, planMap, startDate, endDate);
            } else {
                validateScheduleRulePlan(data, errMsgList, planMap, startDate, endDate);
            }
            if(HRCollUtil.isNotEmpty(errMsgList)){
                // The primary key is cast to Long, so rows must carry a Long key.
                errMsgMap.put((Long) data.getPkValue(), errMsgList);
            }
        }
        return errMsgMap;
    }

    private Map<String, Map<Long, List<DynamicObject>>> genRulePlanMap(String source, List<DynamicObject> dataList) {
        Map<String, Map<Long, List<DynamicObject>>> result = new HashMap<>(16);
        // Source "1" loads every plan kind, source "2" loads only the plan kind of each row's
        // page, and any other value returns an empty map.
        if (HRStringUtils.equals("1", source)) {
            return initAllRulePlan(result, dataList);
        } else if (HRStringUtils.equals("2", source)) {
            return initScheduleRulePlan(result, dataList);
        } else {
            return result;
        }
    }

    private Map<String, Map<Long, List<DynamicObject>>> initScheduleRulePlan(Map<String, Map<Long, List<DynamicObject>>> result,
                                                                             List<DynamicObject> dataList) {
        // Plan ids are gathered per entity name, so each page's plan entity is queried only once.
        Map<String, Set<Long>> planMap = new HashMap<>(16);
        for(DynamicObject data : dataList) {
            String entityName = data.getDataEntityType().getName();
            // Rows whose page has no rule-plan config contribute no ids.
            AttFileScheduleConfig scheduleEnum = AttFileScheduleConfig.getRulePlanScheduleEnumByPageNumber(entityName);
            if(scheduleEnum == null){
                continue;
            }
            Set<Long> planIds = planMap.get(entityName);
            if(HRCollUtil.isEmpty(planIds)){
                planIds = new HashSet<>(dataList.size());
            }
            planIds.add(WTCDynamicObjectUtils.getBaseDataId(data, scheduleEnum.getKey()));
            planMap.put(entityName, planIds);
        }
        for(Map.Entry<String, Set<Long>> entry : planMap.entrySet()){
            queryPlan(entry.getKey(), entry.getValue(), result);
        }
        return result;
    }

    private void queryPlan(String entityName, Set<Long> planIds, Map<String, Map<Long, List<DynamicObject>>> result) {
        AttFileScheduleConfig scheduleEnum = AttFileScheduleConfig.getRulePlanScheduleEnumByPageNumber(entityName);
        if(null == scheduleEnum || HRCollUtil.isEmpty(planIds)){
            return;
        }
        // Only valid, current-version plan records are loaded, so a plan filtered out here later
        // produces the plan data error message.
        QFilter filter = getPlanFilter();
        HRBaseServiceHelper planHelper = new HRBaseServiceHelper(scheduleEnum.getPlanKey());
        QFilter idFilter = new QFilter("id", "in", planIds).and(filter);
        // Grouping by id yields a list per plan, and validatePlanDate reads only its first
        // element.
        Map<Long, List<DynamicObject>> group = Arrays.stream(planHelper.query(SELECT_PLAN_PROPERTIES, new QFilter[] {idFilter})).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
        // Results are stored under the schedule config key, which is the same key
        // validateScheduleRulePlan looks them up with.
        result.put(scheduleEnum.getKey(), group);
    }

    private QFilter getPlanFilter() {
        // Combines the data-status filter with the current-version filter from
        // WTCHisServiceHelper.
        return WTCHisServiceHelper.dataStatusValidQFilter().and(WTCHisServiceHelper.isCurrentVersion(true));
    }

    private Map<String, Map<Long, List<DynamicObject>>> initAllRulePlan(
            Map<String, Map<Long, List<DynamicObject>>> result, List<DynamicObject> dataList) {
        // One id set per built-in plan kind; every row adds an id to every set.
        Set<Long> vpIds = new HashSet<>(dataList.size());
        Set<Long> qtIds = new HashSet<>(dataList.size());
        Set<Long> tpIds = new HashSet<>(dataList.size());
        Set<Long> otpIds = new HashSet<>(dataList.size());
        Set<Long> exIds = new HashSet<>(dataList.size());
        Set<Long> adIds = new HashSet<>(dataList.size());
        Set<Long> idpIds = new HashSet<>(dataList.size());
        Set<Long> attIds = new HashSet<>(dataList.size());
        Set<Long> fmIds = new HashSet<>(dataList.size());
        Set<Long> qfIds = new HashSet<>(dataList.size());
        Set<Long> swShiftIds = new HashSet<>(dataList.size());
        for (DynamicObject data : dataList) {
            vpIds.add(WTCDynamicObjectUtils.getBaseDataId(data, AttFileScheduleConfig.VP.getKey()));
            qtIds.add(WTCDynamicObjectUtils.getBaseDataId(data, AttFileScheduleConfig.QT.getKey()));
            tpIds.add(WTCDynamicObjectUtils.getBaseDataId(data, AttFileScheduleConfig.TP.getKey()));
            otpIds.add(WTCDynamicObjectUtils.getBaseDataId(data, AttFileScheduleConfig.OTP.getKey()));
            exIds.add(WTCDynamicObjectUtils.getBaseDataId(data, AttFileScheduleConfig.EX.getKey()));
            adIds.add(WTCDynamicObjectUtils.getBaseDataId(data, AttFileScheduleConfig.AD.getKey()));
            idpIds.add(WTCDynamicObjectUtils.getBaseDataId(data, AttFileScheduleConfig.IDP.getKey()));
            attIds.add(WTCDynamicObjectUtils.getBaseDataId(data, AttFileScheduleConfig.ATT.getKey()));
            fmIds.add(WTCDynamicObjectUtils.getBaseDataId(data, AttFileScheduleConfig.FM.getKey()));
            swShiftIds.add(WTCDynamicObjectUtils.getBaseDataId(data, AttFileScheduleConfig.SWSHIFT.getKey()));
            qfIds.add(WTCDynamicObjectUtils.getBaseDataId(data, AttFileScheduleConfig.QF.getKey()));
        }
        // Each block below follows the same pattern: drop non-positive ids, and when any remain,
        // query that kind's plan entity with SELECT_PLAN_PROPERTIES and the common filter, group
        // by id, and store the result under the kind's key.
        QFilter commonFilter = getPlanFilter();
        // Dropping ids of 0 or below means rows without that plan add nothing, and a kind left
        // with no ids is not queried at all.
        vpIds = vpIds.stream().filter(id -> id > 0).collect(Collectors.toSet());
        if (HRCollUtil.isNotEmpty(vpIds)) {
            HRBaseServiceHelper vpHelper = new HRBaseServiceHelper(
                    AttFileScheduleConfig.VP.getPlanKey());
            QFilter vpFilter = new QFilter("id", "in", vpIds).and(commonFilter);
            Map<Long, List<DynamicObject>> vpGroup = Arrays.stream(vpHelper.query(SELECT_PLAN_PROPERTIES,
                    new QFilter[] { vpFilter })).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
            result.put(AttFileScheduleConfig.VP.getKey(), vpGroup);
        }
        qtIds = qtIds.stream().filter(id -> id > 0).collect(Collectors.toSet());
        if (HRCollUtil.isNotEmpty(qtIds)) {
            HRBaseServiceHelper qtHelper = new HRBaseServiceHelper(
                    AttFileScheduleConfig.QT.getPlanKey());
            QFilter qtFilter = new QFilter("id", "in", qtIds).and(commonFilter);
            Map<Long, List<DynamicObject>> qtGroup = Arrays.stream(qtHelper.query(SELECT_PLAN_PROPERTIES,
                    new QFilter[] { qtFilter })).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
            result.put(AttFileScheduleConfig.QT.getKey(), qtGroup);
        }
        tpIds = tpIds.stream().filter(id -> id > 0).collect(Collectors.toSet());
        if (HRCollUtil.isNotEmpty(tpIds)) {
            HRBaseServiceHelper tpHelper = new HRBaseServiceHelper(
                    AttFileScheduleConfig.TP.getPlanKey());
            QFilter tpFilter = new QFilter("id", "in", tpIds).and(commonFilter);
            Map<Long, List<DynamicObject>> tpGroup = Arrays.stream(tpHelper.query(SELECT_PLAN_PROPERTIES,
                    new QFilter[] { tpFilter })).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
            result.put(AttFileScheduleConfig.TP.getKey(), tpGroup);
        }
        otpIds = otpIds.stream().filter(id -> id > 0).collect(Collectors.toSet());
        if (HRCollUtil.isNotEmpty(otpIds)) {
            HRBaseServiceHelper otpHelper = new HRBaseServiceHelper(
                    AttFileScheduleConfig.OTP.getPlanKey());
            QFilter otpFilter = new QFilter("id", "in", otpIds).and(commonFilter);
            Map<Long, List<DynamicObject>> otpGroup = Arrays.stream(otpHelper.query(SELECT_PLAN_PROPERTIES,
                    new QFilter[] { otpFilter })).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
            result.put(AttFileScheduleConfig.OTP.getKey(), otpGroup);
        }
        exIds = exIds.stream().filter(id -> id > 0).collect(Collectors.toSet());
        if (HRCollUtil.isNotEmpty(exIds)) {
            HRBaseServiceHelper exHelper = new HRBaseServiceHelper(
                    AttFileScheduleConfig.EX.getPlanKey());
            QFilter exFilter = new QFilter("id", "in", exIds).and(commonFilter);
            Map<Long, List<DynamicObject>> exGroup = Arrays.stream(exHelper.query(SELECT_PLAN_PROPERTIES,
                    new QFilter[] { exFilter })).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
            result.put(AttFileScheduleConfig.EX.getKey(), exGroup);
        }
        adIds = adIds.stream().filter(id -> id > 0).collect(Collectors.toSet());
        if (HRCollUtil.isNotEmpty(adIds)) {
            HRBaseServiceHelper adHelper = new HRBaseServiceHelper(
                    AttFileScheduleConfig.AD.getPlanKey());
            QFilter adFilter = new QFilter("id", "in", adIds).and(commonFilter);
            Map<Long, List<DynamicObject>> adGroup = Arrays.stream(adHelper.query(SELECT_PLAN_PROPERTIES,
                    new QFilter[] { adFilter })).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
            result.put(AttFileScheduleConfig.AD.getKey(), adGroup);
        }
        idpIds = idpIds.stream().filter(id -> id > 0).collect(Collectors.toSet());
        if (HRCollUtil.isNotEmpty(idpIds)) {
            HRBaseServiceHelper idpHelper = new HRBaseServiceHelper(
                    AttFileScheduleConfig.IDP.getPlanKey());
            QFilter idpFilter = new QFilter("id", "in", idpIds).and(commonFilter);
            Map<Long, List<DynamicObject>> idpGroup = Arrays.stream(idpHelper.query(SELECT_PLAN_PROPERTIES,
                    new QFilter[] { idpFilter })).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
            result.put(AttFileScheduleConfig.IDP.getKey(), idpGroup);
        }
        attIds = attIds.stream().filter(id -> id > 0).collect(Collectors.toSet());
        if (HRCollUtil.isNotEmpty(attIds)) {
            HRBaseServiceHelper attHelper = new HRBaseServiceHelper(
                    AttFileScheduleConfig.ATT.getPlanKey());
            QFilter attFilter = new QFilter("id", "in", attIds).and(commonFilter);
            Map<Long, List<DynamicObject>> attGroup = Arrays.stream(attHelper.query(SELECT_PLAN_PROPERTIES,
                    new QFilter[] { attFilter })).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
            result.put(AttFileScheduleConfig.ATT.getKey(), attGroup);
        }
        fmIds = fmIds.stream().filter(id -> id > 0).collect(Collectors.toSet());
        if (HRCollUtil.isNotEmpty(fmIds)) {
            HRBaseServiceHelper foHelper = new HRBaseServiceHelper(
                    AttFileScheduleConfig.FM.getPlanKey());
            QFilter foFilter = new QFilter("id", "in", fmIds).and(commonFilter);
            Map<Long, List<DynamicObject>> foGroup = Arrays.stream(foHelper.query(SELECT_PLAN_PROPERTIES,
                    new QFilter[] { foFilter })).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
            result.put(AttFileScheduleConfig.FM.getKey(), foGroup);
        }
        qfIds = qfIds.stream().filter(id -> id > 0).collect(Collectors.toSet());
        if (HRCollUtil.isNotEmpty(qfIds)) {
            HRBaseServiceHelper qfHelper = new HRBaseServiceHelper(
                    AttFileScheduleConfig.QF.getPlanKey());
            QFilter qfFilter = new QFilter("id", "in", qfIds).and(commonFilter);
            Map<Long, List<DynamicObject>> qfGroup = Arrays.stream(qfHelper.query(SELECT_PLAN_PROPERTIES,
                    new QFilter[] { qfFilter })).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
            result.put(AttFileScheduleConfig.QF.getKey(), qfGroup);
        }
        swShiftIds = swShiftIds.stream().filter(id -> id > 0).collect(Collectors.toSet());
        if (HRCollUtil.isNotEmpty(swShiftIds)) {
            HRBaseServiceHelper foHelper = new HRBaseServiceHelper(
                    AttFileScheduleConfig.SWSHIFT.getPlanKey());
            QFilter swShiftFilter = new QFilter("id", "in", swShiftIds).and(commonFilter);
            Map<Long, List<DynamicObject>> foGroup = Arrays.stream(foHelper.query(SELECT_PLAN_PROPERTIES,
                    new QFilter[] { swShiftFilter })).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
            result.put(AttFileScheduleConfig.SWSHIFT.getKey(), foGroup);
        }
        // 扩展的规则
        List<AttFileScheduleConfig> extScheduleEnums = AttFileScheduleConfig.getExtRulePlanScheduleEnum();
        // Extension plan kinds are queried only when the first row's entity type declares the key
        // as a property, so all rows are expected to share one type.
        if (WTCCollections.isNotEmpty(extScheduleEnums) && WTCCollections.isNotEmpty(dataList)) {
            for (AttFileScheduleConfig extPlan : extScheduleEnums) {
                String key = extPlan.getKey();
                if (!dataList.get(0).getDataEntityType().getProperties().containsKey(key)) {
                    continue;
                }
                String entityNumber = extPlan.getPlanKey();
                Set<Long> planIdSet = dataList.stream().map(data -> WTCDynamicObjectUtils.getBaseDataId(data, key))
                        .filter(id -> id > 0).collect(Collectors.toSet());
                if (WTCCollections.isEmpty(planIdSet)) {
                    continue;
                }
                HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
                QFilter filter = new QFilter("id", "in", planIdSet).and(commonFilter);
                Map<Long, List<DynamicObject>> foGroup = Arrays.stream(helper.query(SELECT_PLAN_PROPERTIES,
                        new QFilter[]{filter})).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
                result.put(key, foGroup);
            }
        }
        return result;
    }

    private void validateAllRulePlan(DynamicObject data, List<String> errMsgList,
                                     Map<String, Map<Long, List<DynamicObject>>> planMap, Date startDate, Date endDate) {
        // Every known plan kind whose key is a property of the row is checked, and each produces
        // at most one message.
        AttFileScheduleConfig[] planEnums = AttFileScheduleConfig.getAllRulePlanScheduleEnum();
        for (AttFileScheduleConfig planEnum : planEnums) {
            if(data.getDataEntityType().getProperties().containsKey(planEnum.getKey())){
                long planId = WTCDynamicObjectUtils.getBaseDataId(data,
                        planEnum.getKey());
                String errMsg = validatePlanDate(planId, startDate, endDate, planMap.get(planEnum.getKey()),
                        planEnum);
                if(HRStringUtils.isNotEmpty(errMsg)){
                    errMsgList.add(errMsg);
                }
            }
        }

    }

    private void validateScheduleRulePlan(DynamicObject data, List<String> errMsgList,
                                          Map<String, Map<Long, List<DynamicObject>>> planMap, Date startDate, Date endDate) {
        String entityName = data.getDataEntityType().getName();
        // The row's page decides its single plan kind; pages without one produce no messages.
        AttFileScheduleConfig scheduleEnum = AttFileScheduleConfig.getRulePlanScheduleEnumByPageNumber(entityName);
        if(null == scheduleEnum){
            return;
        }
        long planId = WTCDynamicObjectUtils.getBaseDataId(data, scheduleEnum.getKey());
        String errMsg = validatePlanDate(planId, startDate, endDate, planMap.get(scheduleEnum.getKey()), scheduleEnum);
        if(HRStringUtils.isNotEmpty(errMsg)){
            errMsgList.add(errMsg);
        }
    }

    private String validatePlanDate(long planId, Date startDate, Date endDate,
                                    Map<Long, List<DynamicObject>> planMap, AttFileScheduleConfig scheduleEnum) {
        // A row with no plan (id 0 or below), or with an end before its start, is not checked
        // here; a null end is treated as the maximum end date.
        if(planId <= 0){
            return null;
        }
        if(null == endDate) {
            endDate = WTCDateUtils.getMaxEndDate();
        }
        if(endDate.before(startDate)){
            return null;
        }
        String planName = scheduleEnum.getScheduleName();
        List<DynamicObject> planList = planMap.get(planId);
        // A plan missing from the loaded map, or one without an earliest effective date, produces
        // the data error message; when the plan is missing, the name falls back to the config's
        // schedule name.
        String name = HRCollUtil.isEmpty(planList) ? planName : planList.get(0).getString("name");
        if(HRCollUtil.isEmpty(planList)) {
            return AttFileBaseKDString.planDataErrorTips(name);
        }
        Date firstBsed = planList.get(0).getDate("firstbsed");
        if(null == firstBsed) {
            return AttFileBaseKDString.planDataErrorTips(name);
        }
        // A plan that takes effect after the row starts leaves the start of the row uncovered.
        // Example: row days 1–30 and firstbsed day 10 report days 1–9; row days 1–5 report days
        // 1–5.
        if(firstBsed.after(startDate)) {
            String start = WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate);
            Date minEnd = firstBsed.after(endDate) ? endDate : WTCDateUtils.getBeforeDate(firstBsed);
            String end = WTCInteDateUtil.formatDateBySysTzAndUserFmt(minEnd);
            // The QT and QF kinds use their own message template.
            if(AttFileScheduleConfig.QT.equals(scheduleEnum) || AttFileScheduleConfig.QF.equals(scheduleEnum)){
                return AttFileBaseKDString.planQTDateTips(start, end, name);
            } else {
                return AttFileBaseKDString.planDateTips(start, end, name);
            }
        }
        return null;
    }

    public boolean isIgnoreValidateType(String ignoreType) {
        // The ignore list is read from a system parameter as comma-separated values, and the match
        // is exact on the whole token with no trimming of spaces.
        Set<String> ignoreTypes = Arrays.stream(WTCAppContextHelper.getWTCParamWithSystemCompat()
                .getString("kd.wtc.wtp.attfile.schedule.ignore.validate.types", "")
                .split(",")).filter(Objects::nonNull).collect(Collectors.toSet());
        return ignoreTypes.contains(ignoreType);
    }
}
