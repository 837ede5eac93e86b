/*
 * Provides static helpers for the attendance period form, plus two instance operations that lock
 * or unlock period entries. The form helpers check loop-type settings, build sample period codes
 * from a prefix, main part, postfix and serial number, and validate the period entry rows: dates,
 * deadlines, code format and overlaps. They return localized messages or booleans to the caller.
 * lockAttPeriod and unLockAttPeriod read each attendance file's lock date and fetch its period
 * schedules. They then change the quotestatus of overlapping entries on the wtp_attperiod bills
 * through getSavePeriodDy, and save the bills with header and entry history snapshots in one
 * transaction. cycleMonth and cycleHalfMonth move a caller-supplied Calendar forward, so repeated
 * calls step one period at a time.
 */
package kd.wtc.wtp.business.attperiod;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.wtc.wtbs.business.history.service.WTCSnapService;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.ArrayUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.constants.attperiod.AttPeriodConstants;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * 考勤周期common service
 */
public class AttPeriodService implements AttPeriodConstants {

    /**
     * Used for the parse warning in checkYearMouthExist, the timing lines in
     * getPeriodEntryFileIdMap and every quotestatus change in getSavePeriodDy.
     */
    private static final Log LOG = LogFactory.getLog(AttPeriodService.class);
    /**
     * Loop type codes held in the looptype field; checkPeriodDays, setLoopTypeMustInput,
     * loopTypeRelationCheck and setDataBeforeBatchAdd all switch on these three values.
     * LOOPTYPE_MONTH is also reused as the name-main code that selects the yyyyMM format in
     * generatePeriodNameOrCode.
     */
    private static final String LOOPTYPE_MONTH = "A";
    private static final String LOOPTYPE_HALF_MONTH = "B";
    private static final String LOOPTYPE_DAYS = "C";
    /**
     * Maximum number of leading characters of the bill number kept by getDefaultNamePrefix before
     * the separator is appended.
     */
    private static final int INT_FIVE = 5;
    /**
     * Separator appended after the default name prefix, so a number "AB" yields the prefix "AB-".
     */
    private static final String CHART_SPIT = "-";
    /**
     * Helpers for the period bill and its history entity; the lock and unlock operations save
     * through the first and pass the second to WTCSnapService.
     */
    private static final HRBaseServiceHelper ATTPERIODHELPER = new HRBaseServiceHelper("wtp_attperiod");
    private static final HRBaseServiceHelper ATTPERIODHISHELPER = new HRBaseServiceHelper("wtp_attperiodhis");
    /**
     * Entry fields compared by attperiodEntryEqualValues; an entry whose values differ from the
     * stored row in any of these gets a row in the entry history.
     */
    private static final Set<String> ENTRY_UPDATE_NAMES = ImmutableSetUtil.of("periodname","quotestatus","begindate","enddate","mhsa","ascriptionyear","ascriptionmonth");
    private static final String WTP_ATTPERIODENTRYHIS = "wtp_attperiodentryhis";
    /**
     * Accepts 0 to 50 characters drawn from letters, digits and the listed symbols. The pipe
     * characters inside the brackets are matched literally, so '|' is accepted as well.
     */
    private static final String NUMBER_REGULAR_EXPRESSION = "^[a-z0-9A-Z|@|#|\\$|%|\\^|\\*|\\&|\\[|\\]|\\-|_|\\.]{0,50}$";
    /**
     * Matches one or more non-blank tokens separated by whitespace runs, so a value with leading
     * or trailing whitespace fails. Example: "a b" matches, " ab" does not.
     */
    private static final String SPECIAL_CHARACTERS_EXPRESSION = "^[^\\s]+(\\s+[^\\s]+){0,50}$";
    /**
     * Values written to the entry quotestatus field: lockAttPeriod writes "1" and unLockAttPeriod
     * writes "0". removeLockedData can put "1" back.
     */
    private static final String QUOTE_STATUS_TRUE = "1";
    private static final String QUOTE_STATUS_FALSE = "0";

    /**
     * Schedule properties loaded for the unlock and intersection queries: the schedule's own start
     * and end, the attendance file's start and end, and the period id. getSavePeriodDy and
     * getPeriodEntryFileIdMap read these.
     */
    private static final String ATT_FILE_ID_QUERY = "id,attfileid,attfileid.id,"
            + "attfileid.startdate,attfileid.enddate,startdate,enddate,period.id,attfilevid";
    private static final String ID = "id";

    private static final String MHSA = "mhsa";

    private static final String  ISCURRENTVERSION = "iscurrentversion";

    /**
     * 保存或提交时检查周期天数
     */
    public static void checkPeriodDays(BeforeDoOperationEventArgs args, String operateKey, IFormView view) {
        // Only the save, submit and submit-effect operations are checked; other operation keys
        // pass through untouched.
        if ("save".equals(operateKey) || "submiteffect".equals(operateKey)
                || "submit".equals(operateKey)) {
            DynamicObject dataEntity = view.getModel().getDataEntity();
            long periodDays = dataEntity.getLong("perioddays");
            String loopType = dataEntity.getString("looptype");
            // The 1 to 999 range applies only to the fixed-days loop type. For example, looptype C
            // with perioddays 0 or 1000 shows the error and cancels the operation.
            boolean flag = LOOPTYPE_DAYS.equals(loopType) && (periodDays < 1 || periodDays > 999);
            if (flag) {
                view.showErrorNotification(
                        ResManager.loadKDString("\u671f\u95f4\u5929\u6570\u8bf7\u8f93\u51651-999\u7684\u6b63\u6574\u6570\u3002", "AttPeriodService_0", "wtc-wtp-business", new Object[0]));
                args.setCancel(true);
                return;
            }
            // Reached only when the range check passed, so a zero here comes from the month or
            // half-month types. It is normalized to 1 in the model before the save continues.
            if (periodDays == 0) {
                periodDays = 1;
                view.getModel().setValue("perioddays", periodDays);
            }

        }
    }

    /**
     * 根据考勤周期的属性填充周期编码/周期名称
     *
     * @param key       触发的字段标识
     * @param dataModel 数据模型
     */
    public static void generatePeriodNameOrCode(String key, IDataModel dataModel) {
        // Builds a preview code into namedemo and stores the chosen prefix, using the header's
        // prefix, main part, postfix and serial-number width as a first row (seq 0) would see
        // them. Without the entry collection nothing is changed.
        DynamicObject data = dataModel.getDataEntity();
        DynamicObjectCollection dy = dataModel.getEntryEntity("attperiodentry");
        if (Objects.isNull(dy)) {
            return;
        }
        // 修改编码且首行分录尚无周期编码时，按编码生成默认前缀，否则沿用已有前缀
        String namePrefix = ("number".equals(key) && (dy.size() == 0 || (dy.size() > 0 && StringUtils.isEmpty(dy.get(0).getString("periodcode")))))
        										? getDefaultNamePrefix("", data.getString("number")) : data.getString("nameprefix");
        String nameMain = data.getString("namemain");
        String namePostfix = data.getString("namepostfix");
        int serialNumber = data.getInt("serialnumber");
        // 以创建时间生成名称主体，无创建时间时取当前时间
        AtomicReference<Date> date = new AtomicReference<>(new Date());
        Date dateTemp = data.getDate("createtime");
        if (dateTemp != null) {
            date.set(dateTemp);
        }
        // Example: prefix "ATTPE-", namemain "A", empty postfix and serialnumber 2 give the
        // prefix, the create time as yyyyMM, then "-01". Any other namemain uses yyyyMMdd.
        String name = generatePeriodCode(namePrefix, nameMain, namePostfix, serialNumber, 0, nameMainStr -> {
            String nameStr = "";
            if (LOOPTYPE_MONTH.equals(nameMainStr)) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMM");
                nameStr = simpleDateFormat.format(date.get());
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                nameStr = simpleDateFormat.format(date.get());
            }
            return nameStr;
        });
        // namedemo receives only the preview; nothing is written to the entry rows here.
        dataModel.setValue("namedemo", name);
        dataModel.setValue("nameprefix", namePrefix);
    }

    /**
     * 生成周期编码
     *
     * @param namePrefix    名称前缀
     * @param nameMain      名称主体
     * @param namePostfix   名称后缀
     * @param serialNumber  流水号位数
     * @param seq           行号
     * @param namePrefixGen 名称主体生成器
     * @return 周期编码
     */
    public static String generatePeriodCode(String namePrefix, String nameMain, String namePostfix, int serialNumber, int seq,
                                            IAttPeriodNameMain namePrefixGen) {
        // 根据生成器生成名称主体
        nameMain = namePrefixGen.generateNameMain(nameMain);
        // seq is the zero-based row position and the serial number is one-based, so the first row
        // gets 1.
        int number = seq + 1;
        StringBuilder name = new StringBuilder();
        name.append(namePrefix).append(nameMain).append(namePostfix);
        // A zero width means no serial suffix at all, so the code is just prefix, main part and
        // postfix with no dash.
        if (serialNumber == 0) {
            return name.toString();
        }
        // Example: width 2 and seq 4 give number 5, checked against the limit and then padded to
        // "05", so the code ends in "-05".
        number = checkOutSerialNumber(number, serialNumber);
        name.append('-');
        name.append(generateSerialNumber(serialNumber, number));
        return name.toString();
    }

    /**
     * Caps the serial number by width: width 2 allows up to 99, and any other width allows up to
     * 9. A larger number throws a localized KDBizException. Example: width 1 and row seq 9 give
     * number 10, which exceeds 9 and throws.
     */
    private static int checkOutSerialNumber(int number, int serialNumber) {
        //流水号最大值
        int maxNum = 9;
        if (serialNumber == 2) {
            maxNum = 99;
        }

        if (number > maxNum) {
            throw new KDBizException(
                    ResManager.loadKDString("\u6d41\u6c34\u53f7\u4f4d\u6570\u8d85\u51fa\u9650\u5236\uff0c\u8bf7\u91cd\u65b0\u8bbe\u7f6e\u3002", "AttPeriodService_1", "wtc-wtp-business", new Object[0]));
        }

        // Once the limit check has passed, the number lies between 1 and maxNum. This step
        // therefore keeps it unchanged (7 % 9 = 7) and maps the exact limit back to itself (9 % 9
        // = 0, so 9).
        if (number % maxNum == 0) {
            number = maxNum;
        } else {
            number %= maxNum;
        }
        return number;
    }

    /**
     * 校验年份月份是否在开始日期和结束日期中间
     */
    public static String checkYearMouthExist(DynamicObjectCollection dynamicObjectCollection) {
        // Rows are checked in order and the first failing row's message is returned. An empty
        // string means no problem was found, or that checking stopped early on the conditions
        // below.
        for (DynamicObject dynamic : dynamicObjectCollection) {
            Date beginDate = dynamic.getDate("begindate");
            Date endDate = dynamic.getDate("enddate");
            //所属年份视图
            String ascriptionYear = dynamic.getString("ascriptionyearview");
            //所属月份
            String ascriptionMonth = dynamic.getString("ascriptionmonth");
            // With a date missing, an empty year view and empty month end the whole scan with an
            // empty string, so later rows are not examined. Otherwise the caller is told to fill
            // in both dates first.
            if (beginDate == null || endDate == null) {
                if (!StringUtils.isNotEmpty(ascriptionYear) && !StringUtils.isNotEmpty(ascriptionMonth)) {
                    return "";
                }
                return ResManager.loadKDString("\u8bf7\u5148\u586b\u5199\u5f00\u59cb\u65e5\u671f\u548c\u7ed3\u675f\u65e5\u671f\u3002", "AttPeriodPlugin_18", "wtc-wtp-business", new Object[0]);
            }
            //开始日期的年份字符串形式
            String beginDateStr = HRDateTimeUtils.format(beginDate, "yyyy");
            //结束日期的年份字符串形式
            String endDateStr = HRDateTimeUtils.format(endDate, "yyyy");
            //所属年份
            String yearView = dynamic.getString("ascriptionyear");
            // An empty ascription year also ends the scan with an empty string.
            if (StringUtils.isEmpty(yearView)) {
                return "";
            }
            int yearViewInter = Integer.parseInt(yearView);
            // The ascription year must lie within the years of the begin and end dates, inclusive.
            // Example: a period spanning the last week of one year and the first weeks of the next
            // accepts either year.
            if (yearViewInter < Integer.parseInt(beginDateStr) || yearViewInter > Integer.parseInt(endDateStr)) {
                return ResManager.loadKDString("\u6240\u5c5e\u5e74\u4efd\u201c%1$s\u201d\u4e0d\u5728\u671f\u95f4\u7684\u5f00\u59cb\u65e5\u671f\u548c\u7ed3\u675f\u65e5\u671f\u8303\u56f4\u5185\u3002", "AttPeriodPlugin_5", "wtc-wtp-business", new Object[]{yearView});
            }

            Date dateMouth = null;
            Date parseBeginDate = null;
            Date lastDateMouth = null;
            // Three bounds are built: the last moment of the end date's month, the first day of
            // the ascription year-month, and the first day of the begin date's month. Comparing at
            // month level means any day inside the begin month counts as covered.
            try {

                // 结束时间日期月份的最后一天
                lastDateMouth = WTCDateUtils.getDayLastDate(WTCDateUtils.getLastDayOfMonth(Integer.parseInt(endDateStr),
                        Integer.parseInt(HRDateTimeUtils.format(endDate, "MM"))));
                //所属年份和月份拼接字符串转化成日期格式
                dateMouth = HRDateTimeUtils.parseDate(yearView + "-" + ascriptionMonth, "yyyy-MM");
                //开始日期转化为字符串
                String beginDateString = HRDateTimeUtils.format(beginDate, "yyyy-MM");
                parseBeginDate = HRDateTimeUtils.parseDate(beginDateString, "yyyy-MM");
            } catch (ParseException ex) {
                // On a parse failure the month bounds stay null; the month check below is skipped
                // for this row and scanning continues.
                LOG.warn("AttPeriodService.checkYearMouthExist  error:{}", ex.getMessage());
            }

            // The ascription month passes when its first day is not before the begin month's first
            // day and not after the end month's last moment. Example: a period from the 26th of
            // month 1 to the 25th of month 2 accepts month 1 or 2 and rejects month 3.
            if (null != dateMouth && (HRDateTimeUtils.dayBefore(dateMouth, parseBeginDate) || HRDateTimeUtils.dayBefore(lastDateMouth, dateMouth))) {
                return ResManager.loadKDString("\u6240\u5c5e\u6708\u4efd\u201c%1$s\u201d\u4e0d\u5728\u671f\u95f4\u7684\u5f00\u59cb\u65e5\u671f\u548c\u7ed3\u675f\u65e5\u671f\u8303\u56f4\u5185\u3002", "AttPeriodPlugin_6", "wtc-wtp-business", new Object[]{ascriptionMonth});
            }

        }
        return "";
    }

    /**
     * 校验日期归属规则
     */
    public static String checkDateAttributionRules(DynamicObjectCollection dynamicObjects) {
        // Walks the rows in order and stops with an empty string at the first row lacking a begin
        // date.
        int dynamicObjectsSize = dynamicObjects.size();
        for (int i = 0; i < dynamicObjectsSize; i++) {
            DynamicObject dynamic = dynamicObjects.get(i);
            // 开始日期
            Date beginDate  = dynamic.getDate("begindate");
            if (null == beginDate) {
                return "";
            }

            DynamicObject mhsa = dynamic.getDynamicObject(MHSA);
            if (null != mhsa) {
                Date firstbsed = mhsa.getDate("firstbsed");
                // A date-attribution rule whose earliest effective date falls after the row's
                // begin date yields a message carrying the 1-based row number (i + 1).
                if (null != firstbsed && firstbsed.after(beginDate)) {
                    return ResManager.loadKDString("\u7b2c%s\u884c\u201c\u65e5\u671f\u5f52\u5c5e\u89c4\u5219\u201d\u7684\u6700\u65e9\u751f\u6548\u65e5\u671f\u665a\u4e8e\u671f\u95f4\u5f00\u59cb\u65e5\u671f\u3002", "AttPeriodPlugin_7", "wtc-wtp-business", new Object[]{i + 1});
                }
            }
        }

        return "";
    }

    /**
     * 生成流水号
     *
     * @param length 流水号位数
     * @param number 流水号
     * @return 流水号
     */
    public static String generateSerialNumber(int length, int number) {
        // Left-pads the number with zeros. The loop adds up to length - 1 zeros and stops early
        // once number / 10 reaches length - 1. Examples: length 2 and number 5 give "05"; length 2
        // and number 12 give "12" because 12 / 10 = 1 stops the padding; length 1 never pads.
        if (length == 0) {
            return "";
        }
        StringBuilder serialNumber = new StringBuilder();
        for (int i = 0; i < length - 1; i++) {
            if (number / 10 >= length - 1) {
                break;
            }
            serialNumber.append('0');
        }
        serialNumber.append(number);
        return serialNumber.toString();
    }

    /**
     * 设置周期开始日期等是否必填
     *
     * @param view      表单视图
     * @param dataModel 数据模型
     */
    public static void setLoopTypeMustInput(IFormView view, IDataModel dataModel) {
        // Makes required exactly the header fields the selected loop type uses, and clears the
        // flag on the rest. Month needs perioddate; half-month needs both start days; fixed-days
        // needs loopbegindate and perioddays.
        FieldEdit periodDate = view.getControl("perioddate");
        FieldEdit firstPeriodDate = view.getControl("firstperioddate");
        FieldEdit secondPeriodDate = view.getControl("secondperioddate");
        FieldEdit loopBeginDate = view.getControl("loopbegindate");
        FieldEdit periodNumber = view.getControl("perioddays");
        String loopType = dataModel.getDataEntity().getString("looptype");
        // Switching on a null looptype string throws a NullPointerException; an unknown code
        // leaves every flag as it was.
        switch (loopType) {
            case LOOPTYPE_MONTH:
                periodDate.setMustInput(true);
                firstPeriodDate.setMustInput(false);
                secondPeriodDate.setMustInput(false);
                loopBeginDate.setMustInput(false);
                periodNumber.setMustInput(false);
                break;
            case LOOPTYPE_HALF_MONTH:
                periodDate.setMustInput(false);
                firstPeriodDate.setMustInput(true);
                secondPeriodDate.setMustInput(true);
                loopBeginDate.setMustInput(false);
                periodNumber.setMustInput(false);
                break;
            case LOOPTYPE_DAYS:
                periodDate.setMustInput(false);
                firstPeriodDate.setMustInput(false);
                secondPeriodDate.setMustInput(false);
                loopBeginDate.setMustInput(true);
                periodNumber.setMustInput(true);
                break;
            default:
                break;
        }
    }

    /**
     * 计算总天数
     * @param beginDate 开始日期
     * @param endDate 完结日期
     * @return 相差天数
     */
    public static int calculateTotalDays(Date beginDate, Date endDate) {
        // Delegates entirely to WTCDateUtils.daysBetween; argument order is passed through
        // unchanged.
        return WTCDateUtils.daysBetween(beginDate, endDate);
    }

    /**
     * 校验所有分录的期间截止日期
     * @param dynamicObjectCollection 含有所有分录的分录实体
     * @return 返回一个长度为三的list 第零位存放截止日期不晚于本周期结束日期的周期名称集合，第一位存放截止日期不早于下一周期截止日期的周期名称集合
     *         第二位存放截止日期不早于下一周期结束日期+1天的周期名称集合
     */
    public static List<List<String>> validateAllEntryDeadLine(DynamicObjectCollection dynamicObjectCollection) {
        // A null entry makes validateDeadLineInternal check every valid row instead of one.
        return validateDeadLineInternal(dynamicObjectCollection, null);
    }
    /**
     * 校验单个分录的期间截止日期
     * @param dynamicObjectCollection 含有所有分录的分录实体
     * @param entry 需校验的分录
     * @return 返回一个长度为三的list 第零位存放截止日期不晚于本周期结束日期的周期名称集合，第一位存放截止日期不早于下一周期截止日期的周期名称集合
     *         第二位存放截止日期不早于下一周期结束日期+1天的周期名称集合
     */
    public static List<List<String>> validateSingleEntryDeadLine(DynamicObjectCollection dynamicObjectCollection, DynamicObject entry) {
        // The whole collection is still needed, because the entry is judged against its neighbour
        // by end date.
        return validateDeadLineInternal(dynamicObjectCollection, entry);
    }

    private static List<List<String>> validateDeadLineInternal(final DynamicObjectCollection dynamicObjectCollection, final DynamicObject entry) {
        // Only complete rows survive getSortedPeriods, ordered by end date. Each period code is
        // mapped to its position, so a row's neighbour is found by code rather than by object
        // identity.
        DynamicObject[] sortedByEndDatePeriod = getSortedPeriods(dynamicObjectCollection);
        // When two rows share a period code, the merge keeps the later index, so both lookups
        // resolve to the row that sorts later.
        Map<String, Integer> number2index = IntStream.range(0, sortedByEndDatePeriod.length).boxed()
                .collect(Collectors.toMap(i -> sortedByEndDatePeriod[i].getString("periodcode"), i -> i, (e, r) -> r));
        List<String> beforeCurEndDate = new ArrayList<>(10);
        List<String> afterDeadLine = new ArrayList<>(10);
        List<String> beforeEndDate = new ArrayList<>(10);
        // In full mode every row is checked and names collect across rows. In single mode only the
        // given entry is checked, and it is skipped if its code is not among the sorted rows.
        if (entry == null) {
            for (DynamicObject dynamicObject : sortedByEndDatePeriod) {
                extractedDeadLineCheckResult(dynamicObject, number2index, sortedByEndDatePeriod, beforeCurEndDate, afterDeadLine, beforeEndDate);
            }
        } else {
            extractedDeadLineCheckResult(entry, number2index, sortedByEndDatePeriod, beforeCurEndDate, afterDeadLine, beforeEndDate);
        }

        // Result order is fixed: [0] deadlines not after the period's own end date, [1] deadlines
        // not before the next period's deadline, [2] deadlines not before the day after the next
        // period ends.
        return getSortedDeadLineCheckResults(beforeCurEndDate, afterDeadLine, beforeEndDate);
    }

    private static List<List<String>> getSortedDeadLineCheckResults(List<String> beforeCurEndDate, List<String> afterDeadLine, List<String> beforeEndDate) {
        // Capacity 4 is only a sizing hint; exactly three lists are added.
        List<List<String>> result = new ArrayList<>(4);
        result.add(beforeCurEndDate);
        result.add(afterDeadLine);
        result.add(beforeEndDate);
        return result;
    }

    /**
     * Rows filtered out by getSortedPeriods have no index and are ignored. A deadline at or before
     * the last moment of the row's end date goes to the first list. Otherwise the row is compared
     * with its adjacent neighbour.
     */
    private static void extractedDeadLineCheckResult(DynamicObject dynamicObject, Map<String, Integer> number2index, DynamicObject[] sortedByEndDatePeriod, List<String> beforeCurEndDate, List<String> beforeDeadLine, List<String> beforeEndDate) {
        if (number2index.get(dynamicObject.getString("periodcode")) == null) {
            return;
        }
        int curPeriodIndex = number2index.get(dynamicObject.getString("periodcode"));
        int length = number2index.size();
        DynamicObject curPeriod = sortedByEndDatePeriod[curPeriodIndex];
        Date curPeriodEndDate = curPeriod.getDate("enddate");
        Date curPeriodBeginDate = curPeriod.getDate("begindate");
        Date curPeriodDeadLine = curPeriod.getDate("deadline");
        // getDayLastDate moves the end date to the end of that day, so a deadline on the end date
        // itself still counts as not after. The contains test keeps names unique; a name already
        // recorded falls through to the neighbour checks instead.
        if (!curPeriodDeadLine.after(WTCDateUtils.getDayLastDate(curPeriodEndDate)) && !beforeCurEndDate.contains(dynamicObject.getString("periodname"))) {
            beforeCurEndDate.add(dynamicObject.getString("periodname"));
        } else {
            // The next row by end date is used whenever one exists; the previous-row branch is
            // reached only for the last row.
            if (curPeriodIndex + 1 <= length - 1) {
                DynamicObject nextPeriod = sortedByEndDatePeriod[curPeriodIndex + 1];
                Date nextPeriodBeginDate = nextPeriod.getDate("begindate");
                // Neighbours are compared only when daysBetween of the end date and the next begin
                // date is exactly 1, meaning the periods are contiguous. A gap or overlap skips
                // the deadline ordering checks.
                if (WTCDateUtils.daysBetween(curPeriodEndDate, nextPeriodBeginDate) == 1) {
                    Date nextPeriodDeadLine = nextPeriod.getDate("deadline");
                    Date nextPeriodEndDate = nextPeriod.getDate("enddate");
                    checkBeforeDeadLineEndDate(dynamicObject, beforeDeadLine, beforeEndDate, curPeriodDeadLine, nextPeriodDeadLine, nextPeriodEndDate);
                }
            } else if (curPeriodIndex - 1 >= 0) {
                // For the last row the roles shift: the previous period is judged against this
                // one, so the name recorded is the previous period's.
                DynamicObject perviousPeriod = sortedByEndDatePeriod[curPeriodIndex - 1];
                Date perviousPeriodEndDate = perviousPeriod.getDate("enddate");
                if (WTCDateUtils.daysBetween(perviousPeriodEndDate, curPeriodBeginDate) == 1) {
                    Date perviousPeriodDeadLine = perviousPeriod.getDate("deadline");
                    checkBeforeDeadLineEndDate(perviousPeriod, beforeDeadLine, beforeEndDate, perviousPeriodDeadLine, curPeriodDeadLine, curPeriodEndDate);
                }
            }
        }
    }

    /**
     * Sorts one deadline into at most one list. If it is not before the next deadline, it goes to
     * the second list; otherwise, if it is not before the next end date plus one day, it goes to
     * the third. Example: the next period ends on the 25th with its deadline on the 28th; a
     * current deadline on the 27th misses the first test and lands in the third list.
     */
    private static void checkBeforeDeadLineEndDate(DynamicObject dynamicObject, List<String> beforeDeadLine, List<String> beforeEndDate, Date curPeriodDeadLine, Date nextPeriodDeadLine, Date nextPeriodEndDate) {
        if (!curPeriodDeadLine.before(nextPeriodDeadLine) && !beforeDeadLine.contains(dynamicObject.getString("periodname"))) {
            beforeDeadLine.add(dynamicObject.getString("periodname"));
        } else {
            if (!curPeriodDeadLine.before(WTCDateUtils.addDays(nextPeriodEndDate, 1))
                    && !beforeEndDate.contains(dynamicObject.getString("periodname"))) {
                beforeEndDate.add(dynamicObject.getString("periodname"));
            }
        }
    }

    /**
     * 校验前一期间的截止日期是否大于下一期间的截止日期
     * @param dynamicObjectCollection 含截止日期实体的分录集合（要求此集合去除了无效行）
     * @return 截止日期均严格递增时返回true
     */
    public static boolean validateIncreaseDate(DynamicObjectCollection dynamicObjectCollection) {
        //先排序
        DynamicObject[] sortedByEndDatePeriod = getSortedPeriods(dynamicObjectCollection);

        // Positions are recorded by period code so each row can find its successor in the end-date
        // order.
        Map<String, Integer> number2index = new HashMap<>(sortedByEndDatePeriod.length);
        for (int i = 0; i < sortedByEndDatePeriod.length; i++) {
            number2index.put(sortedByEndDatePeriod[i].getString("periodcode"), i);
        }

        // Returns false on the first row whose successor's deadline is not strictly later. Equal
        // deadlines on consecutive periods therefore fail. An empty or single-row input returns
        // true.
        for (DynamicObject dynamicObject : sortedByEndDatePeriod) {
            if (number2index.get(dynamicObject.getString("periodcode")) + 1 < sortedByEndDatePeriod.length) {
                DynamicObject nextPeriod = sortedByEndDatePeriod[number2index.get(dynamicObject.getString("periodcode")) + 1];
                Date nextPeriodDeadLine = nextPeriod.getDate("deadline");
                if (!nextPeriodDeadLine.after(dynamicObject.getDate("deadline"))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Keeps only rows with begin, end and deadline dates plus a non-empty code and name, and whose
     * end date is strictly after the begin date. A one-day row with equal dates is dropped. The
     * rest are ordered by ascending end date.
     */
    public static DynamicObject[] getSortedPeriods(DynamicObjectCollection dynamicObjectCollection) {
        return dynamicObjectCollection.stream()
                .filter(dynamicObject -> dynamicObject.get("enddate") != null && dynamicObject.get("begindate") != null)
                .filter(dynamicObject -> dynamicObject.get("deadline") != null)
                .filter(dynamicObject -> HRStringUtils.isNotEmpty(dynamicObject.getString("periodcode")))
                .filter(dynamicObject -> HRStringUtils.isNotEmpty(dynamicObject.getString("periodname")))
                .filter(dynamicObject -> dynamicObject.getDate("enddate").after(dynamicObject.getDate("begindate")))
                .sorted((o1, o2) -> o1.getDate("enddate").after(o2.getDate("enddate")) ? 1 : -1).toArray(DynamicObject[]::new);
    }

    /**
     * 校验日期重叠、不连续或未按期间降序方式填写
     *
     * @param dynamicObjectCollection 周期分录集合
     * @return 提示信息
     */
    public static String calculateDateConflict(DynamicObjectCollection dynamicObjectCollection) {
        // Works on a clone, so the caller's row order is untouched. Rows are sorted by begin date,
        // newest first, with null begin dates last; each row is then compared with the one after
        // it, which should end the day before it begins.
        DynamicObjectCollection cloneObjectCollection = (DynamicObjectCollection) dynamicObjectCollection.clone();
        cloneObjectCollection.sort(
                Comparator.comparing(co -> co.getDate("begindate"), Comparator.nullsLast(Comparator.reverseOrder())));
        List<String> discontionList = new ArrayList<>(10);
        List<String> overlapList = new ArrayList<>(10);
        Calendar calendar = Calendar.getInstance();
        // Starts at 1 because each step pairs row i-1, the later period, with row i, the earlier
        // one.
        for (int i = 1; i < cloneObjectCollection.size(); i++) {
            Date thisBeginDate = cloneObjectCollection.get(i-1).getDate("begindate");
            Date lastEndDate = cloneObjectCollection.get(i).getDate("enddate");
            // The expected end of the earlier row is the later row's begin date minus one calendar
            // day.
            calendar.setTime(thisBeginDate);
            calendar.add(Calendar.DATE, -1);
            String periodName = cloneObjectCollection.get(i).getString("periodname");
            String lastPeriodName = cloneObjectCollection.get(i-1).getString("periodname");
            String conflictInfo = String.format(ResManager.loadKDString("%1$s\u4e0e%2$s", "AttPeriodService_16", "wtc-wtp-business", new Object[0]), lastPeriodName, periodName);
            // An earlier row ending before that day leaves a gap, and one ending after it
            // overlaps. Example: the later row begins on the 26th, so an earlier end on the 25th
            // passes, the 24th is a gap, and the 27th is an overlap.
            if (HRDateTimeUtils.dayAfter(calendar.getTime(), lastEndDate)) {
                discontionList.add(conflictInfo);
            }
            if (HRDateTimeUtils.dayBefore(calendar.getTime(), lastEndDate)) {
                overlapList.add(conflictInfo);
            }
        }
        // Gaps are reported before overlaps, and only one list is reported. Both use the same
        // localized message with the pair descriptions joined by commas.
        if (!CollectionUtils.isEmpty(discontionList)) {
            String conflictInfo = String.join(",", discontionList);
            return ResManager.loadKDString("%s\u7684\u65e5\u671f\u5b58\u5728\u91cd\u53e0\u3001\u4e0d\u8fde\u7eed\u6216\u672a\u6309\u671f\u95f4\u964d\u5e8f\u65b9\u5f0f\u586b\u5199\u3002", "AttPeriodService_3", "wtc-wtp-business",
                    conflictInfo);
        }
        if (!CollectionUtils.isEmpty(overlapList)) {
            String conflictInfo = String.join(",", overlapList);
            return ResManager.loadKDString("%s\u7684\u65e5\u671f\u5b58\u5728\u91cd\u53e0\u3001\u4e0d\u8fde\u7eed\u6216\u672a\u6309\u671f\u95f4\u964d\u5e8f\u65b9\u5f0f\u586b\u5199\u3002", "AttPeriodService_3", "wtc-wtp-business",
                    conflictInfo);
        }
        // Null, not an empty string, signals that no conflict was found.
        return null;
    }

    /**
     * 校验开始日期与结束日期
     *
     * @param dynamicObjectCollection 周期分录集合
     * @return 存在结束日期早于开始日期的分录时返回false
     */
    public static Boolean validateDate(DynamicObjectCollection dynamicObjectCollection) {
        // Every row is scanned, with no early exit. A row whose end equals its begin passes; only
        // an end strictly earlier than the begin gives false.
        Boolean result = Boolean.TRUE;
        for (DynamicObject data : dynamicObjectCollection) {
            // 开始日期
            Date beginDate = data.getDate("begindate");
            // 结束日期
            Date endDate = data.getDate("enddate");
            if (endDate.getTime() < beginDate.getTime()) {
                result = Boolean.FALSE;
            }
        }
        return result;
    }

    /**
     * 判断周期编码（名称）是否重复
     *
     * @param perpertyName 编码或名称的属性标识
     * @param map          已出现的值及其行号
     * @return 重复时返回true
     */
    public static Boolean validateDuplicateNameOrCode(DynamicObject dynamic, String perpertyName, Map<String, Long> map) {
        // The map is shared across calls for one collection: the first occurrence of a value is
        // recorded with its seq, and any later row with the same value reports true. A null value
        // is a key like any other, so two rows without a value also count as duplicates.
        String value = dynamic.getString(perpertyName);
        Long seq = dynamic.getLong("seq");
        if (map.containsKey(value)) {
            return Boolean.TRUE;
        }
        map.put(value, seq);
        return Boolean.FALSE;
    }

    /**
     * 校验批量生成之前的必填项
     *
     * @param view      表单视图
     * @param dataModel 数据模型
     * @return 校验通过时返回true
     */
    public static Boolean validateBeforeBatchAdd(IFormView view, IDataModel dataModel) {

        // The checks run in order and the first failure shows a tip and returns false: required
        // header fields, serial width, entry dates, then the deadline float value. Blank entry
        // rows are deleted along the way.
        DynamicObject dynamicObject = dataModel.getDataEntity();
        String loopType = dynamicObject.getString("looptype");
        Boolean isDeadLine = dynamicObject.getBoolean("isdeadline");
        Boolean tag = Boolean.TRUE;
        List<String> emptyFiles = new ArrayList<>(10);
        if (loopType == null) {
            String fileStr = ResManager.loadKDString("\u201c\u5faa\u73af\u7c7b\u578b\u201d", "AttPeriodService_5", "wtc-wtp-business", new Object[0]);
            emptyFiles.add(fileStr);
            tag = Boolean.FALSE;
        } else {
            // 默认日期归属规则
            String defaultmhsa = dynamicObject.getString("defaultmhsa");
            // The loop-type check may already have set tag to false; the default rule check below
            // can only add to the missing list, never restore true.
            tag = loopTypeRelationCheck(loopType, emptyFiles, dynamicObject, view);

            if (defaultmhsa == null) {
                String fileStr = ResManager.loadKDString("\u201c\u9ed8\u8ba4\u65e5\u671f\u5f52\u5c5e\u89c4\u5219\u201d", "AttPeriodService_6", "wtc-wtp-business", new Object[0]);
                emptyFiles.add(fileStr);
                tag = Boolean.FALSE;
            }
        }
        // Missing field labels are joined with the platform's common symbol into one tip. When
        // only the half-month equal-days rule failed, the list is empty and the tip shown inside
        // loopTypeRelationCheck is the only message.
        if (!tag) {
            if (!CollectionUtils.isEmpty(emptyFiles)) {
                view.showTipNotification(ResManager.loadKDString("\u8bf7\u5148\u7ef4\u62a4\u57fa\u672c\u4fe1\u606f\u4e2d\u7684%s\u7684\u503c\u3002", "AttPeriodService_7", "wtc-wtp-business",
                        String.join(WTCSymbolMultiLanguageUtil.getCommonSymbol(), emptyFiles)));
            }
            return tag;
        }
        int serialNumber = dynamicObject.getInt("serialnumber");
        // A zero serial width is allowed only for the month loop type; other types need the serial
        // to keep their period codes distinct.
        if (serialNumber == 0 && !LOOPTYPE_MONTH.equals(loopType)) {
            view.showTipNotification(ResManager.loadKDString("\u975e\u6708\u5faa\u73af\u7684\u8003\u52e4\u5468\u671f\u9700\u8981\u586b\u5199\u6d41\u6c34\u53f7\u4f4d\u6570\u3002", "AttPeriodService_8", "wtc-wtp-business", new Object[0]));
            return Boolean.FALSE;
        }
        DynamicObjectCollection dynamicObjectCollection = dataModel.getEntryEntity("attperiodentry");
        // Blank rows are collected by index and skipped. The first non-blank row lacking a begin
        // or end date stops the method before any deletion happens.
        if (!CollectionUtils.isEmpty(dynamicObjectCollection)) {
            List<Integer> emptyEntity = new ArrayList<>(dynamicObjectCollection.size());
            for (DynamicObject entity : dynamicObjectCollection) {
                if (isEmptyEntry(entity)) {
                    emptyEntity.add(dynamicObjectCollection.indexOf(entity));
                    continue;
                }
                if (entity.get("begindate") == null || entity.get("enddate") == null) {
                    view.showTipNotification(ResManager.loadKDString("\u8bf7\u5148\u7ef4\u62a4\u5df2\u6dfb\u52a0\u671f\u95f4\u7684\u5f00\u59cb\u65e5\u671f\u548c\u7ed3\u675f\u65e5\u671f", "AttPeriodService_9", "wtc-wtp-business", new Object[0]));
                    return Boolean.FALSE;
                }
            }
            // Deletion runs once with all collected indexes, and sendFormAction then pushes the
            // changed entry grid to the client.
            if (!CollectionUtils.isEmpty(emptyEntity)) {
                Integer[] index = new Integer[emptyEntity.size()];
                emptyEntity.toArray(index);
                dataModel.deleteEntryRows("attperiodentry", ArrayUtils.toPrimitive(index));
                view.sendFormAction(view);
            }
        }
        // 校验是否启用截止时间
        if (isDeadLine && (dataModel.getDataEntity().get("floatvalue") == null || dataModel.getDataEntity().getInt("floatvalue") == 0)) {
            // Reached when the deadline limit is enabled and the float value is absent or zero.
            view.showTipNotification(ResManager.loadKDString("\u542f\u7528\u622a\u6b62\u65f6\u95f4\u9650\u5236\u540e\uff0c\u8bf7\u5148\u7ef4\u62a4\u622a\u6b62\u65f6\u95f4\u6d6e\u52a8\u6570\u503c\u3002", "AttPeriodService_17", "wtc-wtp-business", new Object[0]));
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    /**
     * Adds a label to emptyFiles for each missing field the loop type needs and returns false if
     * any check failed. Equal first and second start days for the half-month type produce their
     * own tip instead of a label.
     */
    private static Boolean loopTypeRelationCheck(String loopType, List<String> emptyFiles, DynamicObject dynamicObject, IFormView view) {
        Boolean tag;
        tag = Boolean.TRUE;
        switch (loopType) {
            case LOOPTYPE_MONTH:
                // 期间起始日
                String periodDate = dynamicObject.getString("perioddate");
                if (periodDate == null) {
                    String fileStr = ResManager.loadKDString("\u201c\u671f\u95f4\u8d77\u59cb\u65e5\u201d", "AttPeriodService_10", "wtc-wtp-business", new Object[0]);
                    emptyFiles.add(fileStr);
                    tag = Boolean.FALSE;
                }
                break;
            case LOOPTYPE_HALF_MONTH:
                // 首期间起始日
                String firstPeriodDate = dynamicObject.getString("firstperioddate");
                // 次期间起始日
                String secondPeriodDate = dynamicObject.getString("secondperioddate");
                if (StringUtils.isEmpty(firstPeriodDate)) {
                    String fileStr = ResManager.loadKDString("\u201c\u9996\u671f\u95f4\u8d77\u59cb\u65e5\u201d", "AttPeriodService_11", "wtc-wtp-business", new Object[0]);
                    emptyFiles.add(fileStr);
                    tag = Boolean.FALSE;
                }
                if (StringUtils.isEmpty(secondPeriodDate)) {
                    String fileStr = ResManager.loadKDString("\u201c\u6b21\u671f\u95f4\u8d77\u59cb\u65e5\u201d", "AttPeriodService_12", "wtc-wtp-business", new Object[0]);
                    emptyFiles.add(fileStr);
                    tag = Boolean.FALSE;
                }
                // The equality test uses the raw strings, so the two start days must differ as
                // stored text.
                if (StringUtils.isNotEmpty(firstPeriodDate) && firstPeriodDate.equals(secondPeriodDate)) {
                    view.showTipNotification(
                            ResManager.loadKDString("\u201c\u9996\u671f\u95f4\u8d77\u59cb\u65e5\u201d\u4e0e\u201c\u6b21\u671f\u95f4\u8d77\u59cb\u65e5\u201d\u4e0d\u80fd\u4e3a\u540c\u4e00\u5929\u3002", "AttPeriodService_13", "wtc-wtp-business", new Object[0]));
                    tag = Boolean.FALSE;
                }
                break;
            // The fixed-days case has no break, but it only falls into the default branch, which
            // breaks, so the result is unaffected.
            case LOOPTYPE_DAYS:
                // 循环基准起始日期
                Date loopBeginDate = dynamicObject.getDate("loopbegindate");
                // 期间天数
                int periodNumber = dynamicObject.getInt("perioddays");
                if (loopBeginDate == null) {
                    String fileStr = ResManager.loadKDString("\u201c\u5faa\u73af\u57fa\u51c6\u8d77\u59cb\u65e5\u671f\u201d", "AttPeriodService_14", "wtc-wtp-business", new Object[0]);
                    emptyFiles.add(fileStr);
                    tag = Boolean.FALSE;
                }
                if (periodNumber == 0) {
                    String fileStr = ResManager.loadKDString("\u201c\u671f\u95f4\u5929\u6570\u201d", "AttPeriodService_15", "wtc-wtp-business", new Object[0]);
                    emptyFiles.add(fileStr);
                    tag = Boolean.FALSE;
                }
            default:
                break;
        }
        return tag;
    }

    /**
     * 判断这个entity是否为一个无效行
     *
     * @param entity 周期分录
     * @return 校验字段均为空时返回true
     */
    public static boolean isEmptyEntry(DynamicObject entity) {
        // A row counts as blank only when all six listed fields are empty according to
        // HRObjectUtils.isEmpty. Other properties of the entry are ignored.
        DataEntityPropertyCollection propertyCollection = entity.getDataEntityType().getProperties();
        AtomicBoolean tag = new AtomicBoolean(true);
        List<String> checkProperty = Arrays.asList("periodcode", "periodname", "begindate", "enddate", "ascriptionyearview", "ascriptionmonth");
        propertyCollection.forEach(property -> {
            if (checkProperty.contains(property.getName())) {
                if (!HRObjectUtils.isEmpty(entity.get(property.getName()))) {
                    // The return inside the lambda ends only the current property's iteration; the
                    // flag, once false, stays false.
                    tag.getAndSet(false);
                    return;
                }
            }
        });
        return tag.get();
    }

    /**
     * 设置批量生成周期后的单据头实体数据
     *
     * @param dynamicObject           单据头实体
     * @param dynamicObjectCollection 周期分录集合
     * @return 单据头数据
     */
    public static Map<String, Object> setDataBeforeBatchAdd(DynamicObject dynamicObject, DynamicObjectCollection dynamicObjectCollection) {
        // Copies the header settings used by batch generation into a map keyed by field name. Only
        // the start-day fields that match the loop type are included.
        Map<String, Object> data = new HashMap<>(16);

        // 默认日期归属规则
        long defaultRule = dynamicObject.getLong("defaultmhsa.id");
        // 各属性赋值
        data.put("defaultmhsa", defaultRule);
        String loopType = dynamicObject.getString("looptype");
        Long orgId = dynamicObject.getLong("createorg.id");
        data.put("looptype", loopType);
        data.put("createorg", orgId);
        // A null looptype makes this switch throw; validateBeforeBatchAdd rejects that case
        // beforehand.
        switch (loopType) {
            case LOOPTYPE_MONTH:
                // 期间起始日
                String periodDate = dynamicObject.getString("perioddate");
                data.put("perioddate", periodDate);
                break;
            case LOOPTYPE_HALF_MONTH:

                // 首期间起始日
                String firstPeriodDate = dynamicObject.getString("firstperioddate");
                // 次期间起始日
                String secondPeriodDate = dynamicObject.getString("secondperioddate");
                data.put("firstperioddate", firstPeriodDate);
                data.put("secondperioddate", secondPeriodDate);
                break;
            case LOOPTYPE_DAYS:

                // 循环基准起始日期
                Date loopBeginDate = dynamicObject.getDate("loopbegindate");
                data.put("loopbegindate", loopBeginDate);
                break;
            default:
                break;
        }

        // 期间天数
        int periodNumber = dynamicObject.getInt("perioddays");
        data.put("perioddays", periodNumber);
        data.put("attperiodentry", dynamicObjectCollection);
        data.put("nameprefix", dynamicObject.getString("nameprefix"));
        data.put("namemain", dynamicObject.getString("namemain"));
        data.put("namepostfix", dynamicObject.getString("namepostfix"));
        data.put("serialnumber", dynamicObject.getInt("serialnumber"));
        // The collection passed in is sorted in place by begin date, which the caller sees. The
        // range then runs from the first row's begin date to the last row's end date in that
        // order.
        if (!CollectionUtils.isEmpty(dynamicObjectCollection)) {
            // 根据开始日期对周期集合进行排序
            dynamicObjectCollection.sort(Comparator.comparing(ao -> ao.getDate("begindate")));
            Date beginDate = dynamicObjectCollection.get(0).getDate("begindate");
            Date endDate = dynamicObjectCollection.get(dynamicObjectCollection.size() - 1).getDate("enddate");
            data.put("begindate", beginDate);
            data.put("enddate", endDate);
        }
        return data;
    }

    /**
     * 获取date中的天
     */
    public static String getDateDay(Date date) {

        // Pattern "d" gives the day without padding, such as "5" rather than "05", and
        // validateDayIsEqual compares against that form.
        SimpleDateFormat sdf = new SimpleDateFormat("d");

        return sdf.format(date);
    }

    /**
     * 获取date月份最后一天
     */
    public static Date getDateLastDay(Date date) {
        // 设置日历类各字段的值，获取date日期所属的月份
        Calendar calendar = Calendar.getInstance();
        // Example: for the 31st of a 31-day month, adding one month clamps to the next month's
        // last day. Setting day 1 and subtracting a day lands back on the 31st. Any day of a month
        // gives that month's last day.
        calendar.setTime(date);
        // 在日历类中增加一个月
        calendar.add(Calendar.MONTH, 1);
        // 把日历类的号数设置成下月第一天
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // 减去一天即为date所属月份的最后一天
        calendar.add(Calendar.DATE, -1);
        return calendar.getTime();
    }

    /**
     * 验证date日期是否为day日
     */
    public static boolean validateDayIsEqual(Date date, String day) {

        // "31" is read as the last day of the month, so the 30th of a 30-day month or the last day
        // of February matches it. Other values must equal the unpadded day exactly.
        if ("31".equals(day)) {
            //判断date是否为月末最后一天
            if (isMonthLastDay(date)) {
                return true;
            }
        } else if (getDateDay(date).equals(day)) {
            return true;
        }
        return false;
    }

    /**
     * 判断传入的日期date是否为月末的一天
     */
    public static boolean isMonthLastDay(Date date) {
        // A date is the last of its month when the following day is day 1.
        Calendar c = getDayOfMonth(date, 1);
        return c.get(Calendar.DATE) == 1;
    }

    /**
     * 获取date日期前一天
     */
    public static Date getYesterday(Date date) {
        Calendar c = getDayOfMonth(date, -1);
        return c.getTime();
    }

    /**
     * 获取date日期后一天
     */
    public static Date getTomorrow(Date date) {
        Calendar c = getDayOfMonth(date, 1);
        return c.getTime();
    }

    /**
     * 获取date和amount所组成的日期
     */
    private static Calendar getDayOfMonth(Date date, int amount) {
        // Uses the default time zone and locale, and adds calendar days, so month and year
        // boundaries roll over.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        //增减amount天日期
        c.add(Calendar.DATE, amount);
        return c;
    }

    /**
     * 根据锁账日期锁定相关主周期及周期分录
     *
     * @param lockTo 需求锁定的考勤档案id及其锁账日期
     */
    public void lockAttPeriod(Map<Long, Date> lockTo) {

        // Files passed with a null lock date get the lockTo stored in their attendance state info.
        // Files without state info keep null and are skipped in the loop below.
        List<Long> collect = lockTo.entrySet().stream().filter(unlockTo -> unlockTo.getValue() == null).map(Map.Entry::getKey).collect(Collectors.toList());
        if (!collect.isEmpty()) {
            List<AttStateInfoBO> stateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(collect);
            // The collected map replaces the entries for every returned file, including any that
            // already had a date. Files are looked up only for the null entries, so in practice
            // only those change.
            lockTo.putAll(stateInfoBOS.stream().collect(HashMap::new, (map1, item) -> {
                Date date = map1.put(item.getFileBoid(), item.getLockTo());
            }, HashMap::putAll));
        }

        // 获取考勤档案id set
        Set<Long> fileBoidSet = lockTo.keySet();

        // 获取考勤档案对应的所有期间需求排班
        Map<Long, List<DynamicObject>> periodScheduleMap = AttFileScheduleServiceImpl.getInstance()
                .queryAttFileSchedule(fileBoidSet, AttFileScheduleConfig.PERIOD, false);
        // Receives the period bills whose entries changed; getSavePeriodDy fills it and it is the
        // only thing saved.
        DynamicObjectCollection currentCollection = new DynamicObjectCollection();
        List<DynamicObject> periodEntryList = Lists.newArrayListWithExpectedSize(16);

        for (Map.Entry<Long, Date> mapEntry : lockTo.entrySet()) {

            Long boId = mapEntry.getKey();
            Date lockDate = mapEntry.getValue();

            List<DynamicObject> schedulePeriodList = periodScheduleMap.get(boId);

            // Files still without a lock date, or with no period schedules, contribute nothing.
            if (null == lockDate || CollectionUtils.isEmpty(schedulePeriodList)) {
                continue;
            }

            schedulePeriodList.forEach(dynamicObject -> {

                // Schedules ending on or before the lock date are locked whole.
                if (dynamicObject.getDate("enddate").compareTo(lockDate) <= 0) {
                    // 确认锁定周期
                    periodEntryList.add(dynamicObject);
                }

                // A schedule that spans the lock date is cut so that it ends on the lock date, in
                // memory only. getSavePeriodDy then marks only the entries that overlap up to the
                // lock date. A schedule ending exactly on the lock date meets both conditions.
                if (dynamicObject.getDate("enddate").compareTo(lockDate) >= 0 && dynamicObject.getDate("startdate").compareTo(lockDate) <= 0) {
                    // 修改周期结束日期 锁定
                    dynamicObject.set("enddate", lockDate);
                    periodEntryList.add(dynamicObject);
                }
            });
        }

        // Passing "1" puts getSavePeriodDy in lock mode; no map is needed because lock mode
        // records nothing for later correction.
        getSavePeriodDy(currentCollection, periodEntryList, QUOTE_STATUS_TRUE, null);

        // The bill save, header history and entry history run in one required transaction. Any
        // throwable marks it for rollback and is rethrown as a KDBizException with an empty error
        // code, so none of the three writes persists alone.
        try (TXHandle handle = TX.required()) {
            try {
                snapEntryHisSaveHis(currentCollection.stream().toArray(DynamicObject[]::new));
                ATTPERIODHELPER.save(currentCollection);
                MainEntityType hisEntityType = MetadataServiceHelper.getDataEntityType("wtp_attperiodhis");
                WTCSnapService.snapHisSave(hisEntityType, ATTPERIODHISHELPER, currentCollection);
            } catch (Throwable throwable) {
                handle.markRollback();
                throw new KDBizException(throwable, new ErrorCode("", throwable.getMessage()));
            }
        }
    }

    /**
     * 根据锁账日期解锁相关主周期及周期分录
     *
     * @param unLockTo 需求解锁的考勤档案id及其锁账日期
     */
    public void unLockAttPeriod(Map<Long, Date> unLockTo) {

        // Null lock dates are filled from attendance state info as in lockAttPeriod. Here a date
        // still null after that means the file is fully unlocked rather than skipped.
        List<Long> collect = unLockTo.entrySet().stream().filter(unlockTo -> unlockTo.getValue() == null).map(Map.Entry::getKey).collect(Collectors.toList());
        if (!collect.isEmpty()) {
            List<AttStateInfoBO> stateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(collect);
            unLockTo.putAll(stateInfoBOS.stream().collect(HashMap::new, (map1, item) -> {
                Date date = map1.put(item.getFileBoid(), item.getLockTo());
            }, HashMap::putAll));
        }
        // 获取考勤档案id set
        Set<Long> fileBoidSet = unLockTo.keySet();
        // 获取考勤档案对应的所有期间需求排班
        AttFileScheduleQueryParam attFileScheduleQueryParam = new AttFileScheduleQueryParam();
        // Loads ATT_FILE_ID_QUERY so the schedules carry the file's start and end dates, which the
        // first-entry test in getSavePeriodDy reads.
        attFileScheduleQueryParam.setFileBoIdSet(fileBoidSet);
        attFileScheduleQueryParam.setProperties(ATT_FILE_ID_QUERY);
        Map<Long, List<DynamicObject>> periodScheduleMap = AttFileScheduleServiceImpl.getInstance()
                .queryAttFileSchedule(AttFileScheduleConfig.PERIOD, attFileScheduleQueryParam);
        DynamicObjectCollection currentCollection = new DynamicObjectCollection();

        Map<Long, Set<Long>> updateDate = Maps.newHashMapWithExpectedSize(16);
        List<DynamicObject> periodEntryList = Lists.newArrayListWithExpectedSize(16);
        for (Map.Entry<Long, Date> mapEntry : unLockTo.entrySet()) {

            Long fileBoid = mapEntry.getKey();
            Date lockDate = mapEntry.getValue();
            List<DynamicObject> schedulePeriodList = periodScheduleMap.get(fileBoid);
            if (CollectionUtils.isEmpty(schedulePeriodList)) {
                continue;
            }

            // With no lock date at all, every schedule of the file is released as it stands.
            if (null == lockDate) {
                // 全解
                periodEntryList.addAll(schedulePeriodList);
                continue;
            }
            //解锁日期加一天
            Date finalLockDate = WTCDateUtils.addDays(lockDate, 1);
            // Released range starts the day after the lock date. Example: lock date on the 15th
            // gives the 16th; a schedule from the 20th is released whole, and one from the 10th to
            // the 20th is moved to start on the 16th, in memory only.
            schedulePeriodList.forEach(dynamicObject -> {
                // 解锁周期起始日期大于等于锁账日期加一
                if (dynamicObject.getDate("startdate").compareTo(finalLockDate) >= 0) {
                    // 确认解锁周期
                    periodEntryList.add(dynamicObject);
                }

                // A schedule starting exactly on the day after the lock date meets both
                // conditions.
                if (dynamicObject.getDate("startdate").compareTo(finalLockDate) <= 0 &&
                        dynamicObject.getDate("enddate").compareTo(finalLockDate) >= 0) {
                    // 修改周期起始日期 解锁
                    dynamicObject.set("startdate", finalLockDate);
                    periodEntryList.add(dynamicObject);
                }
            });
        }


        // Unlock mode sets matching entries to "0" and records, per entry id, which files were
        // released, so removeLockedData can tell them apart from other files.
        getSavePeriodDy(currentCollection, periodEntryList, QUOTE_STATUS_FALSE, updateDate);

        // Must run after getSavePeriodDy and before the save: it restores "1" on entries still
        // covered by another file's lock, on the same bill objects that are about to be saved.
        removeLockedData(currentCollection, updateDate);

        // Same transaction pattern as in lockAttPeriod, so a partial unlock is never committed.
        try (TXHandle handle = TX.required()) {
            try {
                snapEntryHisSaveHis(currentCollection.stream().toArray(DynamicObject[]::new));
                ATTPERIODHELPER.save(currentCollection);
                MainEntityType hisEntityType = MetadataServiceHelper.getDataEntityType("wtp_attperiodhis");
                WTCSnapService.snapHisSave(hisEntityType, ATTPERIODHISHELPER, currentCollection);
            } catch (Throwable throwable) {
                handle.markRollback();
                throw new KDBizException(throwable, new ErrorCode("", throwable.getMessage()));
            }
        }
    }

    /**
     * For each entry just released, finds every attendance file whose schedule and validity both
     * intersect the entry and removes the files being unlocked. If any remaining file is locked to
     * a date on or after the entry's begin date, the entry is set back to "1".
     */
    private void removeLockedData(DynamicObjectCollection currentCollection, Map<Long, Set<Long>> updateDate) {

        if (currentCollection == null || currentCollection.isEmpty()) {
            return;
        }

        Set<Long> removePeriodEntryIdSet = Sets.newHashSetWithExpectedSize(16);

        HRBaseServiceHelper attPeriodEntryHelper = new HRBaseServiceHelper("wtp_attperiodentry");
        // Only the entries recorded in updateDate are loaded. Since periodEntryFileIdMap is built
        // from these, every key it has is also in updateDate.
        DynamicObject[] attPeriodEntryArr = attPeriodEntryHelper
                .queryOriginalArray("id,masterid,begindate,enddate",
                        new QFilter[] { new QFilter(ID, "in", updateDate.keySet())});
        Map<Long, Set<Long>> periodEntryFileIdMap = getPeriodEntryFileIdMap(attPeriodEntryArr);
        Map<Long, DynamicObject> attPeriodEntryMap = Arrays.stream(attPeriodEntryArr)
                .collect(Collectors.toMap(d -> d.getLong(ID), Function.identity(), (o1, o2) -> o1));

        List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance()
                .queryAttStateInfoByBoid(periodEntryFileIdMap.values().stream().flatMap(Collection::stream)
                        .collect(Collectors.toList()));
        // A null lockTo is stored as a null value; the loop treats such files as unlocked.
        Map<Long, Date> lockToMap = attStateInfoBOS.stream().collect(HashMap::new, (map, item) -> {
            Date date = map.put(item.getFileBoid(), item.getLockTo());
        }, HashMap::putAll);

        for (Map.Entry<Long, Set<Long>> entries : periodEntryFileIdMap.entrySet()) {

            Set <Long> fileBoIdSet = entries.getValue();
            Long entryId = entries.getKey();
            Set <Long> updateDateFileBoId = updateDate.get(entryId);
            // Files being released for this entry must not keep it locked, so only the other files
            // are checked below.
            fileBoIdSet.removeAll(updateDateFileBoId);

            if (!CollectionUtils.isEmpty(fileBoIdSet)) {
                // 计入该期间分录的其他考勤档案已锁定到分录开始日期之后时，该期间分录保持引用状态

                DynamicObject periodEntry = attPeriodEntryMap.get(entryId);

                for (Long fileBoId : fileBoIdSet) {
                    Date lockDate = lockToMap.get(fileBoId);
                    // Example: an entry beginning on the 1st shared with another file locked to
                    // the 10th stays "1", since 1st ≤ 10th. Had that file been locked only before
                    // the 1st, the entry would stay released.
                    if (lockDate != null && periodEntry.getDate("begindate").compareTo(lockDate) <= 0) {
                        removePeriodEntryIdSet.add(periodEntry.getLong(ID));
                    }
                }
            }

        }

        // Matching is by entry id across all bills in the save collection, so a restored entry is
        // corrected wherever it appears.
        if (!CollectionUtils.isEmpty(removePeriodEntryIdSet)) {
            for (DynamicObject dynamicObject : currentCollection) {
                DynamicObjectCollection attPeriodEntry = dynamicObject.getDynamicObjectCollection("attperiodentry");
                for (DynamicObject periodEntry : attPeriodEntry) {
                    if (removePeriodEntryIdSet.contains(periodEntry.getLong(ID))) {
                        periodEntry.set("quotestatus", QUOTE_STATUS_TRUE);
                    }
                }
            }
        }
    }

    // 获取期间分录计入周期的考勤档案id
    public static Map<Long, Set<Long>> getPeriodEntryFileIdMapByPeriodEntryId(Set<Long> periodEntryIdSet) {

        // An empty or null id set returns an immutable empty map without querying.
        if (CollectionUtils.isEmpty(periodEntryIdSet)) {
            return Collections.emptyMap();
        }

        // 获取期间分录数据对应的主数据
        HRBaseServiceHelper attPeriodEntryHelper = new HRBaseServiceHelper("wtp_attperiodentry");
        DynamicObject[] attPeriodEntryArr = attPeriodEntryHelper
                .queryOriginalArray("id,masterid,begindate,enddate",
                        new QFilter[] {new QFilter(ID, "in", periodEntryIdSet)});

        return getPeriodEntryFileIdMap(attPeriodEntryArr);
    }

    /**
     * Builds a map from entry id to the attendance files counted in it. The entries are grouped by
     * their period, and that period's schedules are loaded. A file is recorded for an entry when
     * both the schedule's range and the file's own validity overlap the entry's dates, inclusive
     * at both ends.
     */
    private static Map<Long, Set<Long>> getPeriodEntryFileIdMap(DynamicObject[] attPeriodEntryArr) {
        long start = System.currentTimeMillis();
        LOG.info("AttPeriodService.getPeriodEntryFileIdMap start {}", start);
        Map<Long, Set<Long>> periodEntryAndFileIdMap = Maps.newHashMapWithExpectedSize(16);
        // 根据期间分录数据对应的主数据分类
        Map<Long, List<DynamicObject>> attPeriodEntryMap = Arrays.stream(attPeriodEntryArr)
                .collect(Collectors.groupingBy(d -> d.getLong("masterid")));
        // The distinct period ids become the filter for the schedule query, so only schedules of
        // these periods are read.
        Set<Long> periodIdSet = Arrays.stream(attPeriodEntryArr)
                .map(dynamicObject -> dynamicObject.getLong("masterid"))
                .collect(Collectors.toSet());
        AttFileScheduleQueryParam attFileScheduleQueryParam = new AttFileScheduleQueryParam();
        attFileScheduleQueryParam.setProperties(ATT_FILE_ID_QUERY);
        attFileScheduleQueryParam.setLoad(Boolean.FALSE);
        // setLoad(false) and the fixed property list are handed to the schedule service as given;
        // only the properties in ATT_FILE_ID_QUERY are read below.
        attFileScheduleQueryParam.setqFilter(new QFilter("period", "in", periodIdSet));
        // 获取到期间分录集合对应的期间需求排班
        List<DynamicObject> filePeriodScheme = AttFileScheduleServiceImpl.getInstance()
                .queryAttFileScheduleByList(AttFileScheduleConfig.PERIOD, attFileScheduleQueryParam);
        // 期间需求排班根据考勤档案分类
        Map<Long, List<DynamicObject>> filePeriodSchemeMap = filePeriodScheme.stream()
                .collect(Collectors.groupingBy(d -> d.getLong("attfileid.id")));
        // Grouping by file means each file id is added once per entry, however many of its
        // schedules touch that entry.
        for (Map.Entry<Long, List<DynamicObject>> entries : filePeriodSchemeMap.entrySet()) {
            Long fileBoId = entries.getKey();
            for (DynamicObject periodScheme : entries.getValue()) {

                Date bsedDate = periodScheme.getDate("startdate");
                Date blsedDate = periodScheme.getDate("enddate");
                Date startDate = periodScheme.getDate("attfileid.startdate");
                Date endDate = periodScheme.getDate("attfileid.enddate");
                // A file without both start and end dates cannot be tested for overlap, so its
                // schedule is skipped.
                if (startDate == null || endDate == null) {
                    // 数据异常 直接跳过 无需进行下一步校验
                    continue;
                }

                long periodId = periodScheme.getLong("period.id");
                List<DynamicObject> periodEntryArr = attPeriodEntryMap.get(periodId);
                if (CollectionUtils.isEmpty(periodEntryArr)) {
                    // 无对应期间分录 直接跳过
                    continue;
                }

                for (DynamicObject periodEntry : periodEntryArr) {
                    Date periodEntryBegin = periodEntry.getDate("begindate");
                    Date periodEntryEnd = periodEntry.getDate("enddate");
                    // Two ranges miss each other when one starts after the other ends. Example: a
                    // schedule from the 1st to the 10th and an entry from the 11th to the 20th do
                    // not intersect and are skipped.
                    if (bsedDate.compareTo(periodEntryEnd) > 0 || blsedDate.compareTo(periodEntryBegin) < 0) {
                        // 需求生效区间与期间分录无交集
                        continue;
                    }

                    if (startDate.compareTo(periodEntryEnd) > 0 || endDate.compareTo(periodEntryBegin) < 0) {
                        // 考勤档案生效区间与期间分录无交集
                        continue;
                    }

                    // 记录与该期间分录相交的考勤档案
                    Set<Long> fileIdSet = periodEntryAndFileIdMap.get(periodEntry.getLong(ID));
                    // The set is created on first use per entry, and later files are added to it.
                    if (CollectionUtils.isEmpty(fileIdSet)) {
                        fileIdSet = Sets.newHashSetWithExpectedSize(16);
                        fileIdSet.add(fileBoId);
                        periodEntryAndFileIdMap.put(periodEntry.getLong(ID), fileIdSet);
                    } else {
                        fileIdSet.add(fileBoId);
                    }
                }

            }

        }

        long end = System.currentTimeMillis();
        LOG.info("AttPeriodService.getPeriodEntryFileIdMap end {},consuming {}", end, end - start);
        return periodEntryAndFileIdMap;
    }

    /**
     * Loads the period bills referenced by the schedules, skipping period id 0. It then changes
     * the quotestatus of each bill's entries overlapping a schedule's dates and adds every bill
     * that changed to currentCollection. updateData is read only in unlock mode, so callers may
     * pass null for lock mode.
     */
    private void getSavePeriodDy(DynamicObjectCollection currentCollection, List<DynamicObject> periodEntryList,
                                 String quoteStatus, Map<Long, Set<Long>> updateData) {
        // Duplicate bill ids from the load collapse to the first, so every schedule of the same
        // period edits one shared bill object.
        Map<Long, DynamicObject> periodMap = Arrays
                .stream(ATTPERIODHELPER.loadDynamicObjectArray((Object[]) periodEntryList.stream()
                        .map(dy -> dy.getLong("period.id")).filter(dy -> dy != 0).toArray(Long[]::new)))
                .collect(Collectors.toMap(dy -> dy.getLong(ID), Function.identity(), (o1, o2) -> o1));
        // With no bill found, nothing is added and the callers save an empty collection.
        if (periodMap.isEmpty()) {
            return;
        }

        for (DynamicObject periodEntry : periodEntryList) {
            Date startDate = periodEntry.getDate("startdate");
            Date endDate = periodEntry.getDate("enddate");
            Date fileStartDate = periodEntry.getDate("attfileid.startdate");
            // A schedule is the file's first when it starts exactly on the file's start date. In
            // unlock mode that releases every overlapping entry, including one that began before
            // the schedule.
            boolean firstEntry = fileStartDate != null && fileStartDate.compareTo(startDate) == 0;
            DynamicObject period = periodMap.get(periodEntry.getLong("period.id"));

            if (period == null) {
                continue;
            }

            DynamicObjectCollection attPeriodEntry = period.getDynamicObjectCollection("attperiodentry");

            boolean updateQuoteStatus = false;
            // Lock mode: each entry that is not yet "1" and overlaps the schedule's range,
            // inclusive, becomes "1". Entries already locked are left as they are, so they do not
            // mark the bill as changed.
            if (QUOTE_STATUS_TRUE.equals(quoteStatus)) {
                for (DynamicObject dy : attPeriodEntry) {
                    if (!QUOTE_STATUS_TRUE.equals(dy.getString("quotestatus")) && dy.getDate("begindate").compareTo(endDate) <= 0
                            && dy.getDate("enddate").compareTo(startDate) >= 0) {
                        dy.set("quotestatus", quoteStatus);
                        updateQuoteStatus = true;
                        LOG.info("quoteStatus Changed quoteStatus = {},periodEntryId = {}", quoteStatus, dy.getLong(ID));
                    }
                }

            } else {

                for (DynamicObject dy : attPeriodEntry) {

                    // Unlock mode uses the same inclusive overlap, applied to entries not already
                    // "0".
                    boolean update = !QUOTE_STATUS_FALSE.equals(dy.getString("quotestatus"))
                            && dy.getDate("begindate").compareTo(endDate) <= 0 && dy.getDate("enddate").compareTo(startDate) >= 0;

                    // Outside a first schedule, only entries starting on or after the schedule's
                    // start are released. An entry that straddles the moved start, and so contains
                    // the lock date, stays locked.
                    if (update && (firstEntry || dy.getDate("begindate").compareTo(startDate) >= 0)) {
                        dy.set("quotestatus", quoteStatus);

                        // Records which file released this entry, so removeLockedData can later
                        // ignore that file when checking the other files' locks.
                        Set<Long> updateDataFileBoIdSet = updateData.get(dy.getLong(ID));
                        if (CollectionUtils.isEmpty(updateDataFileBoIdSet)) {
                            updateDataFileBoIdSet = Sets.newHashSetWithExpectedSize(16);
                            updateDataFileBoIdSet.add(periodEntry.getLong("attfileid.id"));
                            updateData.put(dy.getLong(ID), updateDataFileBoIdSet);
                        } else {
                            updateDataFileBoIdSet.add(periodEntry.getLong("attfileid.id"));
                        }

                        updateQuoteStatus = true;
                        LOG.info("quoteStatus Changed quoteStatus = {},periodEntryId = {}", quoteStatus, dy.getLong(ID));

                    }
                }
            }

            // A bill changed by several schedules is added once.
            if (updateQuoteStatus && !currentCollection.contains(period)) {
                currentCollection.add(period);
            }
        }
    }


    /**
     * 对期间单据进行分录快照
     * @param dataEntities 期间单据
     */
    public static void snapEntryHisSaveHis(DynamicObject[] dataEntities) {
        // Writes entry-level history per bill. For a bill already stored, only entries that are
        // new or differ in the tracked fields are written; for an unsaved bill, every entry is
        // written.
        if (dataEntities == null) {
            return;
        }
        Arrays.stream(dataEntities).forEach(dynamic -> {
            Long id = (Long) dynamic.getPkValue();
            DynamicObjectCollection dynamicObjectCollection = dynamic.getDynamicObjectCollection("attperiodentry");
            if (dynamicObjectCollection != null) {
                DynamicObjectCollection currentCollection;
                HRBaseServiceHelper filePeriodEntry = new HRBaseServiceHelper("wtp_attperiod");
                // 库中已存在时只记录有变化的分录，否则全部写历史
                if (id != null && filePeriodEntry.isExists(id)) {
                    // The stored bill is loaded to compare entries by primary key; duplicate keys
                    // keep the first stored row.
                    DynamicObject dynamicObject = filePeriodEntry.loadSingle(id);
                    DynamicObjectCollection dynamicObjectDbCollection = dynamicObject.getDynamicObjectCollection("attperiodentry");
                    Map<Long, DynamicObject> map = new HashMap<>(dynamicObjectDbCollection.size());
                    map.putAll(dynamicObjectDbCollection.stream().collect(
                            Collectors.toMap(key -> (Long) key.getPkValue(), value -> value, (o1, o2) -> o1)));
                    // An entry with no stored counterpart compares as unequal, so new entries are
                    // always written.
                    currentCollection = dynamicObjectCollection.stream().filter(ob -> (ob.getPkValue() != null || (Long) ob.getPkValue() != 0L)
                            && !attperiodEntryEqualValues(ob,
                            map.get((Long) ob.getPkValue()))).collect(Collectors.toCollection(DynamicObjectCollection::new));
                } else {
                    // A clone is handed to the history save, so the bill's own entry collection is
                    // not passed to it.
                    currentCollection = (DynamicObjectCollection) dynamicObjectCollection.clone();
                }
                if (!CollectionUtils.isEmpty(currentCollection)) {
                    MainEntityType hisEntityType = MetadataServiceHelper.getDataEntityType(WTP_ATTPERIODENTRYHIS);
                    HRBaseServiceHelper hisHelper = new HRBaseServiceHelper(WTP_ATTPERIODENTRYHIS);
                    WTCSnapService.snapHisSave(hisEntityType, hisHelper, currentCollection);
                }
            }
        });
    }


    /**
     * 处理考勤归属规则名称
     *
     * @param dynamicObjectCollection 周期分录集合
     */
    public static void handleBoName(DynamicObjectCollection dynamicObjectCollection) {

        // Rewrites each entry's date-attribution rule reference from a version id to its boid.
        // Only rules whose version row has iscurrentversion "0" are changed.
        if (CollectionUtils.isEmpty(dynamicObjectCollection)) {
            return;
        }

        HRBaseServiceHelper wtpmhsHelper = new HRBaseServiceHelper("wtp_mhsascription");

        Set<Long> idSets = dynamicObjectCollection.stream().map(dynamicObject -> dynamicObject.getDynamicObject(MHSA))
                .filter(Objects::nonNull).map(d -> d.getLong(ID)).collect(Collectors.toSet());

        QFilter qFilter1 = new QFilter(ID, "in", idSets);

        // Filtering on "0" restricts the query to rule rows that are not the current version;
        // references to current versions keep their ids.
        QFilter qFilter2 = new QFilter(ISCURRENTVERSION, "=", "0");

        DynamicObject[] dynamicObjects = wtpmhsHelper.loadDynamicObjectArray(new QFilter[] {qFilter1, qFilter2});

        if (null == dynamicObjects || 0 == dynamicObjects.length) {
            return;
        }

        // Maps version id to boid for the rows found; entries referencing ids not in the map are
        // left as they are.
        Map<Long, Long> ruleIdBoIdMap = new HashMap<>(16);

        for (DynamicObject obj : dynamicObjects) {
            Long boId = obj.getLong("boid");
            Long id = obj.getLong(ID);
            ruleIdBoIdMap.put(id, boId);
        }

        for (DynamicObject obj : dynamicObjectCollection) {
            DynamicObject mhsa = obj.getDynamicObject(MHSA);
            if (null != mhsa) {
                Long id = mhsa.getLong(ID);
                Long boId = ruleIdBoIdMap.get(id);
                if (boId != null) {
                    // id替换成boId
                    mhsa.set(ID, boId);
                }

                obj.set(MHSA, mhsa);
            }
        }

    }

    /**
     * Returns false when the stored row is absent or any field in ENTRY_UPDATE_NAMES differs by
     * Objects.equals. Fields outside that set never count as a change.
     */
    private static Boolean attperiodEntryEqualValues(DynamicObject oneObject, DynamicObject twoObject) {
        AtomicReference<Boolean> flag = new AtomicReference<>(Boolean.TRUE);
        if (Objects.isNull(twoObject)) {
            flag.set(Boolean.FALSE);
            return flag.get();
        }
        DataEntityPropertyCollection dataEntityPropertyCollection = oneObject.getDataEntityType().getProperties();
        dataEntityPropertyCollection.stream().forEach(property -> {
            String propertyName = property.getName();
            if (ENTRY_UPDATE_NAMES.contains(propertyName) && !Objects.equals(oneObject.get(propertyName), twoObject.get(propertyName))) {
                flag.set(Boolean.FALSE);
                // This return ends only the current property's iteration; the flag stays false for
                // the rest of the scan.
                return;
            }
        });
        return flag.get();
    }


    /**
     * 校验开始日期和结束日期的区间是否合理
     *
     * @return true可以插入，false不可以插入
     */
    public static boolean validateBeginEndDateSection(Date beginTemp, Date endTemp, Date beginDate, Date endDate) {

        // Rejects the new range when either its begin or its end date falls within the existing
        // span, inclusive; only these two endpoints are tested. Example: existing 10th to 20th; a
        // new range from the 15th to the 25th is rejected, while one from the 21st to the 30th
        // passes.
        if (beginTemp == null || endTemp == null) {
            //如果beginTemp为空说明表格中无数据
            return true;
        }

        //要插入的开始日期落在已有期间段上
        if (beginDate.getTime() >= beginTemp.getTime() && beginDate.getTime() <= endTemp.getTime()) {
            return false;
        }
        //结束日期落在已有期间段上时不可插入
        return endDate.getTime() < beginTemp.getTime() || endDate.getTime() > endTemp.getTime();
    }

    /**
     * 校验周期编码/周期名称 仅允许英文（不区分大小写）数字 特殊字符：“@”、“#”、“$”、“%”、“^”、“*”、“&”、“[”、“]”、“-”、“_”、“.”
     *
     * @return true可以插入，false不可以插入
     */
    public static boolean validateCodeOrName(String value) {
        // Leading or trailing whitespace is rejected before the character check runs.
        if (!validateSpecialCharacters(value)) {
            return false;
        }

        if (HRStringUtils.isNotEmpty(value)) {
            // The trim is a no-op after the whitespace check. A value with an internal space
            // passes that check but fails this pattern, since space is not among the allowed
            // characters.
            value = value.trim();
            return (Pattern.matches(NUMBER_REGULAR_EXPRESSION, value));
        }
        return true;
    }

    /**
     * 校验周期编码/周期名称 首尾不允许有空白字符
     *
     * @return true可以插入，false不可以插入
     */
    public static boolean validateSpecialCharacters(final String value) {
        // An empty or null value passes, leaving required-field checks to the caller.
        if (HRStringUtils.isEmpty(value)) {
            return true;
        }

        Pattern compile = Pattern.compile(SPECIAL_CHARACTERS_EXPRESSION);
        Matcher matcher = compile.matcher(value);

        // find() with ^ and $ anchors and no MULTILINE flag behaves like a full match here.
        return matcher.find();
    }

    /**
     * 截取周期名前缀
     *
     * @param namePrefix 已有前缀
     * @param number     编码
     * @return 前缀
     */
    public static String getDefaultNamePrefix(final String namePrefix, final String number) {
        // An existing prefix always wins; the bill number is used only when no prefix is set.
        if (HRStringUtils.isNotEmpty(namePrefix)) {
            return namePrefix;
        }
        if (HRStringUtils.isEmpty(number)) {
            return number;
        }

        // A number that fails validateCodeOrName gives an empty prefix rather than one containing
        // disallowed characters.
        if (!validateCodeOrName(number)) {
            return "";
        }

        // Example: "ATTPERIOD01" gives "ATTPE-", and "AB" gives "AB-".
        return number.length() <= INT_FIVE ? number + CHART_SPIT : number.substring(0, INT_FIVE) + CHART_SPIT;
    }

    /**
     * Returns the current start and mutates both calendars. beginCalendar moves one month ahead to
     * become the next start, and endCalendar is set to the day before it, the current period's
     * end. Example: a start on the 15th gives an end on the 14th of the next month.
     */
    public static Date cycleMonth(Calendar beginCalendar, Calendar endCalendar, boolean isLastDay) {
        // 赋值开始时间
        Date beginDate = beginCalendar.getTime();
        // 在开始时间基础上的一个月
        beginCalendar.add(Calendar.MONTH, 1);
        // 处理大月小月的情况，按月末循环时取该月最后一天
        if (isLastDay) {
            // With isLastDay the next start snaps to the final day of the month just reached.
            // Example: a start on the 31st of a 31-day month moves to the 30th of a 30-day month,
            // and that period ends on the 29th.
            int actualMaximum = beginCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            beginCalendar.set(Calendar.DATE, actualMaximum);
        }
        // 赋值结束日期
        endCalendar.setTime(beginCalendar.getTime());
        endCalendar.add(Calendar.DATE, -1);
        return beginDate;
    }


    /**
     * Returns the current start and moves beginCalendar to the next half-month start. The move
     * depends on whether the current day matches the first start day and on whether that day is
     * smaller than the second.
     */
    public static Date cycleHalfMonth(Map<String, Object> data, Calendar beginCalendar) {
        // 赋值开始时间
        Date beginDate = beginCalendar.getTime();
        // 获取首期间起始日
        String firstPeriodDate = (String) data.get("firstperioddate");
        // 获取次期间起始日
        String secondPeriodDate = (String) data.get("secondperioddate");
        boolean monthTemp = true;
        // When the first start day is larger, such as first 16 and second 1, the second half
        // begins in the following month.
        if (Integer.parseInt(firstPeriodDate) > Integer.parseInt(secondPeriodDate)) {
            monthTemp = false;
        }
        // 将当前时间跟首期间起始日和次期间起始日比较，判断如何确定下一期间开始时间
        if (validateDayIsEqual(beginDate, firstPeriodDate)) {
            //首期起始日=开始日期的天
            if (monthTemp) {
                // 首期间<次期间
                // 那么下一期间开始时间还是本月，判断次期间是否为31号，需要判断date所在月份的最后一天是什么时候
                if ("31".equals(secondPeriodDate)) {
                    // 下一期间开始时间为本月最后一天
                    beginCalendar.setTime(getDateLastDay(beginDate));
                } else {
                    // Example: first 1 and second 16, starting on the 1st; the next start is the
                    // 16th of the same month.
                    beginCalendar.set(Calendar.DATE, Integer.parseInt(secondPeriodDate));
                }
            } else {
                // 首期间>次期间
                // 下一期间开始时间为下个月的次期间起始日，先加一个月再设置日期
                beginCalendar.add(Calendar.MONTH, 1);
                // Example: first 16 and second 1, starting on the 16th; one month is added and the
                // day set to 1, giving the 1st of the next month.
                beginCalendar.set(Calendar.DATE, Integer.parseInt(secondPeriodDate));
            }
        } else {
            // 首期起始日！=开始日期的天
            if (monthTemp) {
                // 首期间<次期间
                // 那么下一期间为下一月首期间的起始日
                beginCalendar.add(Calendar.MONTH, 1);
                // Example: first 1 and second 16, starting on the 16th; the day does not match the
                // first start day, so the next start is the 1st of the following month.
                beginCalendar.set(Calendar.DATE, Integer.parseInt(firstPeriodDate));
            } else {
                // 首期间>次期间
                // 那么下一期间为本月的首期间起始日
                if ("31".equals(firstPeriodDate)) {
                    // 首期间起始日为31日，此时开始时间为本月最后一天
                    beginCalendar.setTime(getDateLastDay(beginDate));
                } else {
                    // 设置下一期间为本月的首期间起始日
                    beginCalendar.set(Calendar.DATE, Integer.parseInt(firstPeriodDate));
                }
            }
        }
        return beginDate;
    }

}
