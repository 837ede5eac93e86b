// Stand-in for the attendance base module's list of attendance-file schedule kinds. Each kind has
// the field that holds it on a file and on its schedule rows (its key), the entity of its rows
// ("wtp_attfile" + key), the entity of its plans (none for card and mode), its name, and whether
// its rows are a time history of their own (work schedule, period, card, mode) rather than rule
// plans. Schedule rows run from startdate to enddate.
package kd.wtc.wtbs.common.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public enum AttFileScheduleConfig {
    WS("wtbd_workschedule", "工作日程", true),
    PERIOD("wtp_attperiod", "考勤周期", true),
    ATT("wtp_attplan", "考勤规则方案", false),
    QT("wtp_qtplan", "定额方案", false),
    QF("wtp_qfplan", "定额规则方案", false),
    VP("wtp_vpplan", "休假方案", false),
    TP("wtp_tpplan", "出差方案", false),
    OTP("wtp_otpplan", "加班方案", false),
    EX("wtp_explan", "异常方案", false),
    AD("wtp_adplan", "补签方案", false),
    IDP("wtp_idpplan", "识别方案", false),
    FM("wtp_fmplan", "公式方案", false),
    CARD("", "考勤卡号", true),
    MODE("", "考勤方式", true),
    SWSHIFT("wtp_swshiftplan", "调班方案", false);

    private final String planKey;
    private final String scheduleName;
    private final boolean timeHis;

    AttFileScheduleConfig(String planKey, String scheduleName, boolean timeHis) {
        this.planKey = planKey;
        this.scheduleName = scheduleName;
        this.timeHis = timeHis;
    }

    public String getKey() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String getPageNumber() {
        return "wtp_attfile" + getKey();
    }

    public String getPlanKey() {
        return planKey;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public boolean isTimeHis() {
        return timeHis;
    }

    /**
     * The kinds whose plans an organisation's control strategy governs: all with plans.
     */
    public static List<AttFileScheduleConfig> getAllCtrlStrategyScheduleEnum() {
        return Arrays.stream(values()).filter(config -> !config.planKey.isEmpty()).collect(Collectors.toList());
    }

    public static AttFileScheduleConfig[] getAllRulePlanScheduleEnum() {
        return Arrays.stream(values()).filter(config -> !config.timeHis).toArray(AttFileScheduleConfig[]::new);
    }

    /**
     * Rule plans that extensions add: none are registered.
     */
    public static List<AttFileScheduleConfig> getExtRulePlanScheduleEnum() {
        return new ArrayList<>();
    }

    public static AttFileScheduleConfig getAttFileScheduleEnumByKey(String key) {
        return Arrays.stream(values()).filter(config -> config.getKey().equals(key)).findFirst().orElse(null);
    }

    public static AttFileScheduleConfig getAttFileScheduleEnumByPageId(String pageNumber) {
        return Arrays.stream(values()).filter(config -> config.getPageNumber().equals(pageNumber)).findFirst()
                .orElse(null);
    }

    public static AttFileScheduleConfig getRulePlanScheduleEnumByPageNumber(String pageNumber) {
        AttFileScheduleConfig config = getAttFileScheduleEnumByPageId(pageNumber);
        return config == null || config.timeHis ? null : config;
    }

    public static String getScheduleNameByPageNumber(String pageNumber) {
        AttFileScheduleConfig config = getAttFileScheduleEnumByPageId(pageNumber);
        return config == null ? "" : config.scheduleName;
    }

    public static boolean getIsTimeHisByPageNumber(String pageNumber) {
        AttFileScheduleConfig config = getAttFileScheduleEnumByPageId(pageNumber);
        return config != null && config.timeHis;
    }

    /**
     * The field of a schedule row's start (or end) date.
     */
    public static String getDateStrByPageNumber(boolean start, String pageNumber) {
        return start ? "startdate" : "enddate";
    }

    public static List<String> getAllPageNumber() {
        return Arrays.stream(values()).map(AttFileScheduleConfig::getPageNumber).collect(Collectors.toList());
    }

    /**
     * The pages of the time-history kinds (true) or of the rule plans (false).
     */
    public static List<String> getPageNumbers(boolean timeHis) {
        return Arrays.stream(values()).filter(config -> config.timeHis == timeHis)
                .map(AttFileScheduleConfig::getPageNumber).collect(Collectors.toList());
    }
}
