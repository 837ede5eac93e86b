/*
 * Localized texts of attendance files: the messages of their checks, locks, discards, roll-backs
 * and schedule revisions.
 */
package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

/**
 * Holds localized texts for attendance-file operations, all in project wtc-wtp-business and keyed
 * AttFileKDString_ plus an index from 0 to 33.
 */
public class AttFileKDString {

    /**
     * Every text of this class is looked up under this project.
     */
    private static final String PROJECT = "wtc-wtp-business";

    private AttFileKDString() {
    }

    /**
     * Builds the key from the index, so index 2 gives AttFileKDString_2, and forwards args for the
     * {n} placeholders. Each index is used by exactly one getter, so a new text takes the next
     * free index, 34.
     */
    private static String load(String text, int index, Object... args) {
        return ResManager.loadKDString(text, "AttFileKDString_" + index, PROJECT, args);
    }

    /**
     * Shown when another task holds the attendance file, so the caller should retry later.
     */
    public static String getLockTimeOut() {
        return load("考勤档案正被其他任务处理，请稍后再试。", 0);
    }

    public static String fileDiscardFail() {
        return load("档案废弃失败。", 1);
    }

    public static String fileRollbackOnly(String fileNumbers) {
        return load("档案{0}已回滚，排班未重新切割，请手动调整排班。", 2, fileNumbers);
    }

    public static String fileDiscarded() {
        return load("档案已废弃。", 3);
    }

    public static String discardLastFile(String number) {
        return load("只能废弃该人员最新的档案{0}。", 4, number);
    }

    public static String discardNoAuth() {
        return load("无该档案全部版本的权限，不能废弃。", 5);
    }

    /**
     * The two variants differ only in whether the name of the nearest attendance period is
     * included.
     */
    public static String discardBaseMsg1(String number, String periodName) {
        return load("废弃后档案{0}将恢复考勤，最近的考勤期间为{1}。", 6, number, periodName);
    }

    public static String discardBaseMsg2(String number) {
        return load("废弃后档案{0}将恢复考勤。", 7, number);
    }

    public static String discardNormalAtt1() {
        return load("恢复考勤的档案存在以下情况：", 8);
    }

    public static String discardAttPeriodLock() {
        return load("考勤期间已锁定。", 9);
    }

    public static String discardAttPushMsg() {
        return load("考勤数据已推送至薪资。", 10);
    }

    public static String discardNormalAttBase(String name, String number) {
        return load("废弃{0}的档案{1}。", 11, name, number);
    }

    public static String discardConfirm() {
        return load("确定要废弃吗？", 12);
    }

    /**
     * The M variant states the discard that coordination will cause; the S variant adds a question
     * asking whether to continue.
     */
    public static String discardNormalAttBaseByCoordinationM(String name, String numbers) {
        return load("入职撤回将废弃{0}的档案{1}。", 13, name, numbers);
    }

    public static String discardNormalAttBaseByCoordinationS(String name, String numbers) {
        return load("入职撤回将废弃{0}的档案{1}，确定要继续吗？", 14, name, numbers);
    }

    public static String getShiftPeriodOverlapTips(String date1, String date2) {
        return load("{0}与{1}的班次时段重叠。", 15, date1, date2);
    }

    public static String getNonAttFileAnyVersionDateRangeAuth() {
        return load("无该档案任何版本的权限。", 16);
    }

    /**
     * The array itself becomes the varargs argument, so dates[0] fills {0} and dates[1] fills {1};
     * the array must hold both bounds in that order.
     */
    public static String getNonAttFileVersionDateRangeAuth(Object[] dates) {
        return load("无{0}至{1}的档案版本权限。", 17, dates);
    }

    public static String planReviseVerifyTips(String scheduleName, String planName, String date) {
        return load("{0}{1}的生效日期{2}晚于修订的生效日期。", 18, scheduleName, planName, date);
    }

    public static String wsReviseVerifyTips(String wsName, String newDate, String schStart) {
        return load("工作日程表{0}在{1}至{2}之间没有数据。", 19, wsName, newDate, schStart);
    }

    public static String periodReviseVerifyTips(String periodName, String newDate, String schStart) {
        return load("考勤周期{0}在{1}至{2}之间没有数据。", 20, periodName, newDate, schStart);
    }

    public static String getEmployeeNullTips() {
        return load("人员为空。", 21);
    }

    public static String unPrimaryAssignmentTip(String date) {
        return load("{0}的任职不是主任职。", 22, date);
    }

    public static String getAttFileAndOrgBsedDateTips(String fileDate, String orgDate) {
        return load("档案生效日期{0}早于行政组织的生效日期{1}。", 23, fileDate, orgDate);
    }

    public static String getAttFileAndOrgBsedDateNotExistTips() {
        return load("档案生效日期时行政组织不存在。", 24);
    }

    public static String empPosOrgRelNotEffect() {
        return load("任职经历无效。", 25);
    }

    public static String stopStartDateTip(String startDate) {
        return load("停止考勤日期只能晚于档案开始日期{0}。", 26, startDate);
    }

    /**
     * The overloads differ in whether a file number is shown: this one names the file in {0} and
     * the lock date in {1}.
     */
    public static String getFileSchLockTips(String number, String lockTo) {
        return load("档案{0}的生效日期只能晚于已锁定至日期{1}。", 27, number, lockTo);
    }

    public static String getFileSchLockTips(String lockTo) {
        return load("生效日期只能晚于已锁定至日期{0}。", 28, lockTo);
    }

    /**
     * The placeholder indices are out of text order: row fills {1}, which comes first, and lockTo
     * fills {0}. With row 3 the text starts with 第3行.
     */
    public static String getFileSchLockTipsSeq(String lockTo, String row) {
        return load("第{1}行：生效日期只能晚于已锁定至日期{0}。", 29, lockTo, row);
    }

    public static String noFile() {
        return load("没有该员工的档案。", 30);
    }

    public static String pleaseNotice() {
        return load("请注意：", 31);
    }

    public static String rollbackAttPeriodLockCoordination(String periodName) {
        return load("考勤期间{0}已锁定。", 32, periodName);
    }

    /**
     * Unlike discardAttPushMsg, this text names the attendance period whose data was pushed to
     * payroll.
     */
    public static String discardAttPushCoordinationMsg(String periodName) {
        return load("考勤期间{0}的数据已推送至薪资。", 33, periodName);
    }
}
