/*
 * Localized texts of the attendance-file and schedule transfer from an external HR source.
 */
package kd.wtc.wtp.common.transfer;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * Every method loads a text by a fixed key from the wtc-wtp-business resource project. Changing a
 * key string breaks its link to the stored translations, and the literal passed with each key is
 * the default text.
 */
public class WTPTransferResManager {

    private static final String PROJECT = "wtc-wtp-business";

    /**
     * The private constructor leaves only the static methods in use.
     */
    private WTPTransferResManager() {
    }

    public static String posEmpOrgRelLose() {
        return ResManager.loadKDString("档案生效日期未匹配到员工的任职经历。", "WTPTransferResManager_0", PROJECT);
    }

    public static String invokeServiceFail() {
        return ResManager.loadKDString("考勤档案服务调用失败。", "WTPTransferResManager_1", PROJECT);
    }

    public static String attFileSchVersionCutOff() {
        return ResManager.loadKDString("排班数据不连续，该人员排班均不转入。", "WTPTransferResManager_2", PROJECT);
    }

    public static String unPickAttFileVersion() {
        return ResManager.loadKDString("未匹配到覆盖排班生效期间的考勤档案版本。", "WTPTransferResManager_3", PROJECT);
    }

    /**
     * The message is placed into the single placeholder {0}, so failWithBeforeAttFile("X") ends
     * with X after the colon. The same holds for the two failWith methods below.
     */
    public static String failWithBeforeAttFile(String message) {
        return ResManager.loadKDString("该人员之前的考勤档案转入失败：{0}", "WTPTransferResManager_4", PROJECT, message);
    }

    public static String failWithFirstVersion(String message) {
        return ResManager.loadKDString("该考勤档案的首个版本转入失败：{0}", "WTPTransferResManager_5", PROJECT, message);
    }

    public static String failWithOtherVersion(String message) {
        return ResManager.loadKDString("该考勤档案的其他版本转入失败，已回滚：{0}", "WTPTransferResManager_6", PROJECT, message);
    }

    /**
     * Both dates are formatted as yyyy-MM-dd before substitution, so times of day are dropped and
     * only the days fill {0} and {1}.
     */
    public static String attFileVersionCutOff(Date from, Date to) {
        return ResManager.loadKDString("考勤档案版本在{0}至{1}期间断档。", "WTPTransferResManager_7", PROJECT,
                WTCDateUtils.date2Str(from, "yyyy-MM-dd"), WTCDateUtils.date2Str(to, "yyyy-MM-dd"));
    }

    /**
     * Formats the dates the same way as attFileVersionCutOff but uses its own key, for a break in
     * the file as a whole rather than in its versions.
     */
    public static String attFileCutOff(Date from, Date to) {
        return ResManager.loadKDString("考勤档案在{0}至{1}期间断档。", "WTPTransferResManager_8", PROJECT,
                WTCDateUtils.date2Str(from, "yyyy-MM-dd"), WTCDateUtils.date2Str(to, "yyyy-MM-dd"));
    }
}
