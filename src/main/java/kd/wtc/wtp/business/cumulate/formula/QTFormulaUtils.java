/*
 * Provides the formula functions that read and change the duration-balance detail rows
 * (QTTieLineDetail) of a leave balance snapshot, plus a read function for affiliate admin org
 * rows. Each function takes the row array as a plain Object[] and a 1-based row number, validates
 * both, then appends, removes, copies, reads, writes or sorts rows. Fields are named either by a
 * label localized into the retrieval language from getLang() or by a fixed lowercase key, so every
 * field lookup depends on the shared retrievalMCConfig. Most writers change rows in place and
 * return the same array; add, copy, delete and sort return a new array.
 */
package kd.wtc.wtp.business.cumulate.formula;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.business.retrieval.service.RetrievalMCConfig;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.cumulate.calculate.util.CheckUtils;

/**
 <pre>
 假勤结余快照的公式函数工具类
 </pre>
 **/
public final class QTFormulaUtils {

    private static final Log logger = LogFactory.getLog(QTFormulaUtils.class);
    /**
     * Holds the language whose localized labels are accepted as field names. It is volatile so a
     * replacement made by reloadLangConfig is seen by getLang in other threads without locking on
     * reads.
     */
    private static volatile RetrievalMCConfig retrievalMCConfig  = RetrievalMCConfig.defaultConfig();

    /**
     * 给快照的时长结余明细子表添加一条记录
     * @param lineArr 定额明细数组
     * @param genValue 标准时长
     * @param genStartDate 开始日期
     * @param genEndDate 结束日期
     * @param ownValue 享有时长
     * @param noUseGenValue 超额生成不可用时长
     * @param ownOdValue 标准透支时长
     * @param useStartDate 使用开始日期
     * @param useEndDate 使用结束日期
     * @return 新的定额明细数组
     */
    public static Object[] addQTLineDetail(Object[] lineArr, BigDecimal genValue, Date genStartDate, Date genEndDate,
                                   BigDecimal ownValue, BigDecimal noUseGenValue, BigDecimal ownOdValue,
                                   Date useStartDate, Date useEndDate) {

        // The three required inputs are checked before any defaulting, because the optional values
        // below fall back to genValue and the gen dates.
        if (genValue == null || genStartDate == null || genEndDate == null) {
            logger.info("QTFormulaUtils addQTLineDetail fail:lineArr={},genValue={},genStartDate={},genEndDate={}," +
                            "ownValue={},noUseGenValue={},ownOdValue={},useStartDate={},useEndDate={}",
                    lineArr, genValue, genStartDate, genEndDate, ownValue, noUseGenValue,
                    ownOdValue, useStartDate, useEndDate);
            throw new KDBizException(ResManager.loadKDString("“标准时长”、“开始日期”、“结束日期”为必填项。",
                    "QTFormulaUtils_1", "wtc-wtp-business"));
        }

        // The optional inputs take defaults. For example, a call with only genValue 8 and the gen
        // dates gives ownValue 8, noUseGenValue 0, ownOdValue 0, and a use range equal to the gen
        // range.
        ownValue = ownValue == null ? genValue : ownValue;
        noUseGenValue = noUseGenValue == null ? BigDecimal.ZERO : noUseGenValue;
        ownOdValue = ownOdValue == null ? BigDecimal.ZERO : ownOdValue;
        useStartDate = useStartDate == null ? genStartDate : useStartDate;
        useEndDate = useEndDate == null ? genEndDate : useEndDate;

        // This runs after defaulting, so an omitted ownValue equals genValue and is not rejected
        // here. The message requires ownValue to be no larger than genValue, so ownValue 10 with
        // genValue 8 fails.
        if (CheckUtils.isLarge(ownValue, genValue)) {
            logger.info("QTFormulaUtils addQTLineDetail fail:lineArr={},genValue={},genStartDate={},genEndDate={}," +
                            "ownValue={},noUseGenValue={},ownOdValue={},useStartDate={},useEndDate={}",
                    lineArr, genValue, genStartDate, genEndDate, ownValue, noUseGenValue,
                    ownOdValue, useStartDate, useEndDate);
            throw new KDBizException(ResManager.loadKDString("“享有时长”应小于或等于“标准时长”。",
                    "QTFormulaUtils_2", "wtc-wtp-business"));
        }

        // The comparison is strict, so a start date equal to the end date passes. That means a
        // single-day range is valid.
        if (genStartDate.getTime() > genEndDate.getTime()) {
            logger.info("QTFormulaUtils addQTLineDetail fail:lineArr={},genValue={},genStartDate={},genEndDate={}," +
                            "ownValue={},noUseGenValue={},ownOdValue={},useStartDate={},useEndDate={}",
                    lineArr, genValue, genStartDate, genEndDate, ownValue, noUseGenValue,
                    ownOdValue, useStartDate, useEndDate);
            throw new KDBizException(ResManager.loadKDString("开始日期应早于或等于结束日期。",
                    "QTFormulaUtils_3", "wtc-wtp-business"));
        }

        // The use range is checked after defaulting. If both use dates are omitted, they copy the
        // gen range, which already passed the check above.
        if (useStartDate.getTime() > useEndDate.getTime()) {
            logger.info("QTFormulaUtils addQTLineDetail fail:lineArr={},genValue={},genStartDate={},genEndDate={}," +
                            "ownValue={},noUseGenValue={},ownOdValue={},useStartDate={},useEndDate={}",
                    lineArr, genValue, genStartDate, genEndDate, ownValue, noUseGenValue,
                    ownOdValue, useStartDate, useEndDate);
            throw new KDBizException(ResManager.loadKDString("“使用开始日期”应早于或等于“使用结束日期”。",
                    "QTFormulaUtils_4", "wtc-wtp-business"));
        }

        // By this point both values are non-null, because genValue was required and ownValue was
        // defaulted. The message states both must be positive.
        if (CheckUtils.isNonPositive(genValue) || CheckUtils.isNonPositive(ownValue)) {
            logger.info("QTFormulaUtils addQTLineDetail fail:lineArr={},genValue={},genStartDate={},genEndDate={}," +
                            "ownValue={},noUseGenValue={},ownOdValue={},useStartDate={},useEndDate={}",
                    lineArr, genValue, genStartDate, genEndDate, ownValue, noUseGenValue,
                    ownOdValue, useStartDate, useEndDate);
            throw new KDBizException(ResManager.loadKDString("“标准时长”与“享有时长”只能为正数。",
                    "QTFormulaUtils_5", "wtc-wtp-business"));
        }

        // Both remaining optional amounts default to zero, so omitting them always passes this
        // check and the next one.
        if (CheckUtils.isNegative(noUseGenValue)) {
            logger.info("QTFormulaUtils addQTLineDetail fail:lineArr={},genValue={},genStartDate={},genEndDate={}," +
                            "ownValue={},noUseGenValue={},ownOdValue={},useStartDate={},useEndDate={}",
                    lineArr, genValue, genStartDate, genEndDate, ownValue, noUseGenValue,
                    ownOdValue, useStartDate, useEndDate);
            throw new KDBizException(ResManager.loadKDString("“超额生成不可用时长”应为正值。",
                    "QTFormulaUtils_6", "wtc-wtp-business"));
        }

        if (CheckUtils.isNegative(ownOdValue)) {
            logger.info("QTFormulaUtils addQTLineDetail fail:lineArr={},genValue={},genStartDate={},genEndDate={}," +
                            "ownValue={},noUseGenValue={},ownOdValue={},useStartDate={},useEndDate={}",
                    lineArr, genValue, genStartDate, genEndDate, ownValue, noUseGenValue,
                    ownOdValue, useStartDate, useEndDate);
            throw new KDBizException(ResManager.loadKDString("标准透支时长不允许为负值。",
                    "QTFormulaUtils_7", "wtc-wtp-business"));
        }

        QTTieLineDetail line = new QTTieLineDetail();
        line.setGenStartDate(genStartDate);
        line.setGenEndDate(genEndDate);
        line.setUseStartDate(useStartDate);//非必录项默认值
        line.setUseEndDate(useEndDate);//非必录项默认值
        // Source and business status are always fixed here. The status text is loaded in the
        // retrieval language, the same one used to match field labels.
        line.setSource("DT-009");//非必录项默认值
        line.setBusstatus(QTFormulaKDString.EFFECT_STR.loadKDStringByLang(getLang()));//非必录项默认值
        line.setGenValue(genValue);
        line.setOwnValue(ownValue);
        line.setOwnOdValue(ownOdValue);
        line.setNoUseGenValue(noUseGenValue);

        // A new row starts with its usable amount equal to ownValue and its can-be-overdrawn
        // amount equal to ownOdValue. Used and frozen amounts are not set here.
        line.setUsableValue(ownValue);
        line.setCanBeOdValue(ownOdValue);

        // A null or empty input array gives a one-element array holding only the new row.
        if (lineArr == null || lineArr.length == 0) {
            return new QTTieLineDetail[]{line};
        }

        // The caller's array is never modified; a new array one slot longer is built. For example,
        // 2 existing rows produce a 3-element array with the new row at index 2.
        Object[] res = new QTTieLineDetail[lineArr.length + 1];
        System.arraycopy(lineArr, 0, res, 0, lineArr.length);

        res[lineArr.length] = line;

        return res;
    }

    /**
     * 给快照的时长结余明细子表删除指定行记录
     * @param lineArr 定额明细数组
     * @param rowNum 要删除的行数
     * @return 新的定额明细数组
     */
    public static Object[] delQTLineDetail(Object[] lineArr, Integer rowNum) {

        // Only a null array is rejected here. A row number out of range is not an error in this
        // method.
        if (lineArr == null) {
            throw new KDBizException(ResManager.loadKDString("“定额明细数组”入参不能为空。",
                    "QTFormulaUtils_41", "wtc-wtp-business"));
        }

        // Row number 0 means remove every row. The result is a new empty array, whatever the input
        // held.
        if (rowNum == 0) {
            lineArr = new QTTieLineDetail[0];
        }

        if (lineArr.length == 0) {
            return lineArr;
        }

        // Row numbers are 1-based. An out-of-range number returns the input array itself,
        // unchanged, instead of throwing.
        int delIdx = rowNum - 1;

        if ((delIdx < 0) || (delIdx >= lineArr.length)) {
            return lineArr;
        }

        // The chosen slot is set to null in the caller's array, and the non-null rows are then
        // packed into a shorter array. For example, 3 rows with rowNum 2 give [row1, row3], while
        // the caller's array now holds a null at index 1.
        lineArr[delIdx] = null;

        int i = 0;
        Object[] tmp = new QTTieLineDetail[lineArr.length - 1];
        for (Object line : lineArr) {
            if (line != null) {
                tmp[i++] = line;
            }
        }

        return tmp;
    }

    /**
     * 给快照的时长结余明细子表获取指定行、字段的值
     * @param lineArr 定额明细数组
     * @param rowNum 要读取的行数
     * @param fieldName 要读取值的字段名
     * @return 查询到的字段值
     */
    public static Object getQTLineDetailValue(Object[] lineArr, Integer rowNum, String fieldName) {

        // A null array is rejected without logging. The later checks log the inputs before
        // throwing.
        if (lineArr == null) {
            throw new KDBizException(ResManager.loadKDString("“定额明细数组”入参不能为空。",
                    "QTFormulaUtils_41", "wtc-wtp-business"));
        }

        if (rowNum == null) {
            logger.info("QTFormulaUtils getQTLineDetailValue fail:lineArr={},rowNum={},fieldName={}",
                    lineArr, rowNum, fieldName);
            throw new KDBizException(ResManager.loadKDString("所读取的行数不得为空。",
                    "QTFormulaUtils_20", "wtc-wtp-business", rowNum));
        }

        // Row numbers are 1-based, so 0 and negative values are rejected before the array length
        // is considered.
        if (rowNum <= 0) {
            logger.info("QTFormulaUtils getQTLineDetailValue fail:lineArr={},rowNum={},fieldName={}",
                    lineArr, rowNum, fieldName);
            throw new KDBizException(ResManager.loadKDString("所读取的行数值（%1$s）错误，应大于0。",
                    "QTFormulaUtils_8", "wtc-wtp-business", rowNum));
        }

        // An empty array is rejected even for row 1. Because of this order, the range check below
        // always compares against a non-empty array.
        if (lineArr.length == 0) {
            logger.info("QTFormulaUtils getQTLineDetailValue fail:lineArr={},rowNum={},fieldName={}",
                    lineArr, rowNum, fieldName);
            throw new KDBizException(ResManager.loadKDString("没有可读取的数据。",
                    "QTFormulaUtils_9", "wtc-wtp-business"));
        }

        // A row number above the row count is rejected. For example, rowNum 4 against 3 rows
        // fails, with both numbers shown in the message.
        if (rowNum > lineArr.length) {
            logger.info("QTFormulaUtils getQTLineDetailValue fail:lineArr={},rowNum={},fieldName={}",
                    lineArr, rowNum, fieldName);
            throw new KDBizException(ResManager.loadKDString("所读取的行数（%1$s）超出可读取的数据范围（%2$s）。",
                    "QTFormulaUtils_10", "wtc-wtp-business", rowNum, lineArr.length));
        }

        // Each field is matched against its label in the retrieval language or its fixed lowercase
        // key, and the first matching branch returns. "ID" is matched only literally. This branch
        // list must stay in step with getLineDetailValue and isValidField so that readable fields
        // are also sortable.
        int idx = rowNum - 1;
        Lang lang = getLang();
        QTTieLineDetail line = (QTTieLineDetail) lineArr[idx];
        if ("ID".equals(fieldName)) {
            return line.getId();
        } else if (QTFormulaKDString.GEN_VALUE.loadKDStringByLang(lang).equals(fieldName)
                || "genvalue".equals(fieldName)) {
            return line.getGenValue();
        } else if (QTFormulaKDString.OWN_VALUE.loadKDStringByLang(lang).equals(fieldName)
                || "ownvalue".equals(fieldName)) {
            return line.getOwnValue();
        } else if (QTFormulaKDString.NO_USE_GEN_VALUE.loadKDStringByLang(lang).equals(fieldName)
                || "nousegenvalue".equals(fieldName)) {
            return line.getNoUseGenValue();
        } else if (QTFormulaKDString.USABLE_VALUE.loadKDStringByLang(lang).equals(fieldName)
                 || "usablevalue".equals(fieldName)) {
            return line.getUsableValue();
        } else if (QTFormulaKDString.OWN_OD_VALUE.loadKDStringByLang(lang).equals(fieldName)
                || "ownodvalue".equals(fieldName)) {
            return line.getOwnOdValue();
        } else if (QTFormulaKDString.CAN_BE_OD_VALUE.loadKDStringByLang(lang).equals(fieldName)
                || "canbeodvalue".equals(fieldName)) {
            return line.getCanBeOdValue();
        } else if (QTFormulaKDString.USED_VALUE.loadKDStringByLang(lang).equals(fieldName)
                || "usedvalue".equals(fieldName)) {
            return line.getUsedValue();
        } else if (QTFormulaKDString.FREEZE_VALUE.loadKDStringByLang(lang).equals(fieldName)
                 || "freezevalue".equals(fieldName)) {
            return line.getFreezeValue();
        } else if (QTFormulaKDString.USE_OD_VALUE.loadKDStringByLang(lang).equals(fieldName)
                  || "useodvalue".equals(fieldName)) {
            return line.getUseOdValue();
        } else if (QTFormulaKDString.FROZEN_OD_VALUE.loadKDStringByLang(lang).equals(fieldName)
                   || "freezeodvalue".equals(fieldName)) {
            return line.getFrozenOdValue();
        } else if (QTFormulaKDString.CARRY_DOWNED_VALUE.loadKDStringByLang(lang).equals(fieldName)
                  || "carrydownedvalue".equals(fieldName)) {
            return line.getCarryDownedValue();
        } else if (QTFormulaKDString.PAST_VALUE.loadKDStringByLang(lang).equals(fieldName)
                 || "pastvalue".equals(fieldName)) {
            return line.getPastValue();
        } else if (QTFormulaKDString.SETTLEMENT_VALUE.loadKDStringByLang(lang).equals(fieldName)
                 || "settlementvalue".equals(fieldName)) {
            return line.getSettlementValue();
        } else if (QTFormulaKDString.GEN_START_DATE.loadKDStringByLang(lang).equals(fieldName)
                 || "genstartdate".equals(fieldName)) {
            // All four date fields are returned through WTCDateUtils.getZeroDate rather than as
            // stored.
            return WTCDateUtils.getZeroDate(line.getGenStartDate());
        } else if (QTFormulaKDString.GEN_END_DATE.loadKDStringByLang(lang).equals(fieldName)
                 || "genenddate".equals(fieldName)) {
            return WTCDateUtils.getZeroDate(line.getGenEndDate());
        } else if (QTFormulaKDString.USE_START_DATE.loadKDStringByLang(lang).equals(fieldName)
                 || "usestartdate".equals(fieldName)) {
            return WTCDateUtils.getZeroDate(line.getUseStartDate());
        } else if (QTFormulaKDString.USE_END_DATE.loadKDStringByLang(lang).equals(fieldName)
                 || "useenddate".equals(fieldName)) {
            return WTCDateUtils.getZeroDate(line.getUseEndDate());
        } else if (QTFormulaKDString.SOURCE.loadKDStringByLang(lang).equals(fieldName)
                 || "source".equals(fieldName)) {
            return line.getSource();
        } else if (QTFormulaKDString.BUS_STATUS.loadKDStringByLang(lang).equals(fieldName)
                 || "busstatus".equals(fieldName)) {
            return line.getBusstatus();
        }

        // Reaching this point means no branch matched. An unknown or null field name is logged and
        // rejected.
        logger.info("QTFormulaUtils getQTLineDetailValue fail:lineArr={},rowNum={},fieldName={}",
                lineArr, rowNum, fieldName);
        throw new KDBizException(ResManager.loadKDString("获取信息失败，定额明细中不存在此字段：%1$s。",
                "QTFormulaUtils_19", "wtc-wtp-business", fieldName));
    }

    /**
     * 给快照的时长结余明细子表修改指定行、字段的值
     * @param lineArr 定额明细数组
     * @param rowNum 要修改的行数
     * @param fieldName 要修改值的字段名
     * @param value 修改后的值
     * @return 新的定额明细数组
     */
    public static Object[] mdfQTLineDetail(Object[] lineArr, Integer rowNum, String fieldName, Object value) {

        // These validations mirror getQTLineDetailValue in the same order, with messages worded
        // for modification.
        if (lineArr == null) {
            throw new KDBizException(ResManager.loadKDString("“定额明细数组”入参不能为空。",
                    "QTFormulaUtils_41", "wtc-wtp-business"));
        }

        if (rowNum == null) {
            logger.info("QTFormulaUtils mdfQTLineDetail fail:lineArr={},rowNum={},fieldName={},value={}",
                    lineArr, rowNum, fieldName, value);
            throw new KDBizException(ResManager.loadKDString("所修改的行数不得为空。",
                    "QTFormulaUtils_21", "wtc-wtp-business"));
        }

        if (rowNum <= 0) {
            logger.info("QTFormulaUtils mdfQTLineDetail fail:lineArr={},rowNum={},fieldName={},value={}",
                    lineArr, rowNum, fieldName, value);
            throw new KDBizException(ResManager.loadKDString("所修改的行数值（%1$s）错误，应大于0。",
                    "QTFormulaUtils_11", "wtc-wtp-business", rowNum));
        }

        if (lineArr.length == 0) {
            logger.info("QTFormulaUtils mdfQTLineDetail fail:lineArr={},rowNum={},fieldName={},value={}",
                    lineArr, rowNum, fieldName, value);
            throw new KDBizException(ResManager.loadKDString("没有可修改的数据。",
                    "QTFormulaUtils_12", "wtc-wtp-business"));
        }

        if (rowNum > lineArr.length) {
            logger.info("QTFormulaUtils mdfQTLineDetail fail:lineArr={},rowNum={},fieldName={},value={}",
                    lineArr, rowNum, fieldName, value);
            throw new KDBizException(ResManager.loadKDString("所修改的行数值（%1$s）超出了最大值（%2$s）。",
                    "QTFormulaUtils_13", "wtc-wtp-business", rowNum, lineArr.length));
        }

        // The chosen row is updated in place, so the returned array is the very same instance that
        // was passed in.
        Lang lang = getLang();
        int idx = rowNum - 1;
        QTTieLineDetail line = (QTTieLineDetail) lineArr[idx];
        // Every cast below can throw ClassCastException. The catch turns it into a business error
        // naming the field.
        try {
            if ("ID".equals(fieldName)) {
                // The ID must be passed as a Long. An Integer such as 5 fails the cast and
                // produces the wrong-type message.
                line.setId((Long) value);
            } else if (QTFormulaKDString.GEN_VALUE.loadKDStringByLang(lang).equals(fieldName)
                    || "genvalue".equals(fieldName)) {
                // Numeric fields accept Integer, Long or BigDecimal through getBigDecimalValue.
                line.setGenValue(getBigDecimalValue(value));
            } else if (QTFormulaKDString.OWN_VALUE.loadKDStringByLang(lang).equals(fieldName)
                    || "ownvalue".equals(fieldName)) {
                line.setOwnValue(getBigDecimalValue(value));
            } else if (QTFormulaKDString.NO_USE_GEN_VALUE.loadKDStringByLang(lang).equals(fieldName)
                    || "nousegenvalue".equals(fieldName)) {
                line.setNoUseGenValue(getBigDecimalValue(value));
            } else if (QTFormulaKDString.OWN_OD_VALUE.loadKDStringByLang(lang).equals(fieldName)
                    || "ownodvalue".equals(fieldName)) {
                line.setOwnOdValue(getBigDecimalValue(value));
            } else if (QTFormulaKDString.USED_VALUE.loadKDStringByLang(lang).equals(fieldName)
                    || "usedvalue".equals(fieldName)) {
                line.setUsedValue(getBigDecimalValue(value));
            } else if (QTFormulaKDString.FREEZE_VALUE.loadKDStringByLang(lang).equals(fieldName)
                    || "freezevalue".equals(fieldName)) {
                line.setFreezeValue(getBigDecimalValue(value));
            } else if (QTFormulaKDString.USE_OD_VALUE.loadKDStringByLang(lang).equals(fieldName)
                    || "useodvalue".equals(fieldName)) {
                line.setUseOdValue(getBigDecimalValue(value));
            }else if (QTFormulaKDString.CD_INVALID_VALUE.loadKDStringByLang(lang).equals(fieldName)
                    || "fmcdinvalidvalue".equals(fieldName)) {
                // This field can be written here but is not among the fields the getter or the
                // sort can read. Conversely, usable, can-be-overdrawn and source values can be
                // read but have no writer in this method.
                line.setFmCdInvalidValue(getBigDecimalValue(value));
            } else if (QTFormulaKDString.FROZEN_OD_VALUE.loadKDStringByLang(lang).equals(fieldName)
                    || "freezeodvalue".equals(fieldName)) {
                line.setFrozenOdValue(getBigDecimalValue(value));
            } else if (QTFormulaKDString.CARRY_DOWNED_VALUE.loadKDStringByLang(lang).equals(fieldName)
                    || "carrydownedvalue".equals(fieldName)) {
                line.setCarryDownedValue(getBigDecimalValue(value));
            }else if (QTFormulaKDString.PAST_VALUE.loadKDStringByLang(lang).equals(fieldName)
                    || "pastvalue".equals(fieldName)) {
                line.setPastValue(getBigDecimalValue(value));
            } else if (QTFormulaKDString.SETTLEMENT_VALUE.loadKDStringByLang(lang).equals(fieldName)
                    || "settlementvalue".equals(fieldName)) {
                line.setSettlementValue(getBigDecimalValue(value));
            } else if (QTFormulaKDString.GEN_START_DATE.loadKDStringByLang(lang).equals(fieldName)
                    || "genstartdate".equals(fieldName)) {
                // Dates are stored as given. Unlike addQTLineDetail, nothing here checks that a
                // start date stays on or before its end date.
                line.setGenStartDate((Date) value);
            } else if (QTFormulaKDString.GEN_END_DATE.loadKDStringByLang(lang).equals(fieldName)
                    || "genenddate".equals(fieldName)) {
                line.setGenEndDate((Date) value);
            } else if (QTFormulaKDString.USE_START_DATE.loadKDStringByLang(lang).equals(fieldName)
                    || "usestartdate".equals(fieldName)) {
                line.setUseStartDate((Date) value);
            } else if (QTFormulaKDString.USE_END_DATE.loadKDStringByLang(lang).equals(fieldName)
                    || "useenddate".equals(fieldName)) {
                line.setUseEndDate((Date) value);
            } else if (QTFormulaKDString.BUS_STATUS.loadKDStringByLang(lang).equals(fieldName)
                    || "busstatus".equals(fieldName)) {
                line.setBusstatus((String) value);
            } else {
                // An unknown field throws KDBizException, not ClassCastException, so it passes
                // through the catch below unchanged.
                throw new KDBizException(ResManager.loadKDString("修改失败，定额明细不存在字段：%1$s。",
                        "QTFormulaUtils_18", "wtc-wtp-business", fieldName));
            }
        }catch (ClassCastException exp){
            logger.info("QTFormulaUtils mdfQTLineDetail fail:lineArr={},rowNum={},fieldName={},value={}",
                    lineArr, rowNum, fieldName, value);
            throw new KDBizException(ResManager.loadKDString("“%1$s”的值类型不正确，请调整公式后重试。",
                    "QTFormulaUtils_0", "wtc-wtp-business", fieldName));
        }
        return lineArr;
    }


    /**
     * Converts formula numbers to BigDecimal. Integer and Long are wrapped exactly; for example,
     * Integer 8 becomes BigDecimal 8.
     */
    private static BigDecimal getBigDecimalValue(Object value){
        if (value instanceof Integer){
            return new BigDecimal((Integer) value);
        }
        if (value instanceof Long){
            return new BigDecimal((Long) value);
        }

        // Any other type is cast directly. A null stays null, and a Double or String throws
        // ClassCastException, which mdfQTLineDetail reports as a wrong value type.
        return (BigDecimal)value;
    }



    /**
     * 获取跨挂靠行政组织信息指定行、字段的值
     * @param affiliateAdminOrgArr 跨挂靠行政组织信息数组
     * @param rowNum 要读取的行数
     * @param fieldName 要读取值的字段名
     * @return 查询到的字段值
     */
    public static Object getAffiliateAdminOrgValue(Object[] affiliateAdminOrgArr, Integer rowNum, String fieldName) {
        // Follows the same 1-based validation pattern as the detail getter, but these failures are
        // not logged.
        if (affiliateAdminOrgArr == null) {
            throw new KDBizException(ResManager.loadKDString("入参跨挂靠行政组织信息数组不能为空。",
                    "QTFormulaUtils_42", "wtc-wtp-business"));
        }

        // A null row number and a non-positive one share a single check and a single message.
        if (rowNum == null || rowNum <= 0) {
            throw new KDBizException(ResManager.loadKDString("所读取的跨挂靠行政组织信息行数（%1$s）应大于等于1。",
                    "QTFormulaUtils_14", "wtc-wtp-business", rowNum));
        }

        if (affiliateAdminOrgArr.length == 0) {
            throw new KDBizException(ResManager.loadKDString("没有可读取的跨挂靠行政组织信息。",
                    "QTFormulaUtils_15", "wtc-wtp-business"));
        }

        if (rowNum > affiliateAdminOrgArr.length) {
            throw new KDBizException(ResManager.loadKDString("所读取的行数（%1$s）超出可读取的跨挂靠行政组织信息数据范围（%2$s）。",
                    "QTFormulaUtils_16", "wtc-wtp-business", rowNum, affiliateAdminOrgArr.length));
        }

        // Only three fields exist on these rows, each reachable by a localized label or a
        // lowercase key. The element is cast to QTFOAffiliateAdminOrg on every read.
        int idx = rowNum - 1;
        Lang lang = getLang();
        if (QTFormulaKDString.AFFILIATE_ADMIN_ORG_NUMBER.loadKDStringByLang(lang).equals(fieldName)
                || "affiliateadminorgnumber".equals(fieldName)) {
            return ((QTFOAffiliateAdminOrg) affiliateAdminOrgArr[idx]).getNumber();
        } else if (QTFormulaKDString.START_DATE.loadKDStringByLang(lang).equals(fieldName)
                || "startdate".equals(fieldName)) {
            return ((QTFOAffiliateAdminOrg) affiliateAdminOrgArr[idx]).getStartDate();
        } else if (QTFormulaKDString.END_DATE.loadKDStringByLang(lang).equals(fieldName)
                || "enddate".equals(fieldName)) {
            return ((QTFOAffiliateAdminOrg) affiliateAdminOrgArr[idx]).getEndDate();
        }

        // An unmatched field name, including null, ends here.
        throw new KDBizException(ResManager.loadKDString("获取“跨挂靠行政组织信息”中不存在此字段：%1$s。",
                "QTFormulaUtils_17", "wtc-wtp-business", fieldName));
    }

    /**
     * 给快照的时长结余明细子表复制指定行记录到最后一行
     * @param lineArr 定额明细数组
     * @param srcLineArr 来源定额明细数组
     * @param rowNum 要复制的行数
     * @return 返回新的定额明细数组
     */
    public static Object[] copyQTLineDetail(Object[] lineArr, Object[] srcLineArr, Integer rowNum) {

        // A null target is treated as an empty array, so the copied row becomes the only row.
        lineArr = (lineArr == null ? new QTTieLineDetail[0] : lineArr);

        // Any unusable source or row number quietly returns the target, without adding a row or
        // throwing.
        if (srcLineArr == null || srcLineArr.length == 0 || rowNum == null || rowNum <= 0 || rowNum > srcLineArr.length) {
            return lineArr;
        }

        int idx = rowNum - 1;
        Object[] res = new QTTieLineDetail[lineArr.length + 1];
        System.arraycopy(lineArr, 0, res, 0, lineArr.length);
        // The target rows are copied into a new array one slot longer, and the last slot receives
        // deepCopy of the chosen source row. For example, a 2-row target, a 3-row source and
        // rowNum 3 give 3 rows ending with a copy of source index 2.
        res[lineArr.length] = ((QTTieLineDetail) srcLineArr[idx]).deepCopy();
        return res;
    }

    /**
     * 工具方法：输出数据信息到日志
     * @param prefix 前缀
     * @param obj 要打印日志的数据内容
     */
    public static void doLog(String prefix, Object obj) {
        // Hands the value to the logger as a placeholder argument, so its string form is produced
        // only if info logging is enabled.
        logger.info("QTFormulaUtils doLog:{}:data={}", prefix, obj);
    }

    /**
     * 工具方法：输出数组信息到日志
     * @param prefix 前缀
     * @param obj 要打印日志的数据内容
     */
    public static void doLogArr(String prefix, Object[] obj) {
        if (obj != null) {
            // The array is turned into a List before logging, because an Object[] prints only its
            // type and hash, while a List prints its elements.
            List<Object> collect = Arrays.stream(obj).collect(Collectors.toList());
            logger.info("QTFormulaUtils doLogArr:{}:data={}", prefix, collect);
            return;
        }
        logger.info("QTFormulaUtils doLogArr:{}:data=null", prefix);
    }


    /**
     * Sets an extension label/value pair on one detail row in place and returns the same array.
     * Row validation uses the modify rules in checkMdfLineArr.
     */
    public static Object[] modifyQTDetailExtField(Object[] lineArr, Integer rowNum, String label, String value){
        checkMdfLineArr(lineArr, rowNum);

        // Both the label and the value must be non-empty, as judged by HRStringUtils.isEmpty.
        if(HRStringUtils.isEmpty(label) || HRStringUtils.isEmpty(value)){
            throw new KDBizException(ResManager.loadKDString("扩展字段名称或者字段值不能为空。","QTFormulaUtils_47", "wtc-wtp-business"));
        }

        // Each string is limited to 255 characters; 256 is rejected.
        if(label.length() > 255 || value.length() > 255){
            throw new KDBizException(ResManager.loadKDString("扩展字段名称或者字段值超出限制，长度限制：255。","QTFormulaUtils_48", "wtc-wtp-business"));
        }

        QTTieLineDetail qtTieLineDetail = (QTTieLineDetail) lineArr[rowNum -1];
        // A missing sign list is replaced with a modifiable empty list, so the add call below
        // cannot fail on null or on an immutable list.
        if (qtTieLineDetail.getQtTieLineDetailSigns() == null) {
            qtTieLineDetail.setQtTieLineDetailSigns(WTCCollections.modifiableEmptyList());
        }
        // Collects every existing sign whose label matches, to decide between updating and
        // appending.
        List<QTTieLineDetailSign> detailSigns  = qtTieLineDetail.getQtTieLineDetailSigns().stream()
                .filter(sign -> WTCStringUtils.equals(label, sign.getLabel()))
                .collect(Collectors.toList());
        // When the label already occurs, only the last matching sign gets the new value. For
        // example, two "a" signs leave the first one untouched.
        if(!detailSigns.isEmpty()){
            detailSigns.get(detailSigns.size() -1).setValue(value);
        }else {
            // A new sign gets id 0 and links to the row through its bid, not its id.
            QTTieLineDetailSign sign = new QTTieLineDetailSign();
            sign.setId(0L);
            sign.setDetailId(qtTieLineDetail.getBid());
            sign.setLabel(label);
            sign.setValue(value);
            qtTieLineDetail.getQtTieLineDetailSigns().add(sign);
        }
        return lineArr;
    }



    /**
     * Shared validation for the extension-field writers. Unlike mdfQTLineDetail, an empty array is
     * rejected with the same message as a null one.
     */
    private static void checkMdfLineArr(Object[] lineArr, Integer rowNum) {
        if (lineArr == null || lineArr.length == 0) {
            throw new KDBizException(ResManager.loadKDString("“定额明细数组”入参不能为空。",
                    "QTFormulaUtils_41", "wtc-wtp-business"));
        }

        if (rowNum == null) {
            throw new KDBizException(ResManager.loadKDString("所修改的行数不得为空。",
                    "QTFormulaUtils_21", "wtc-wtp-business"));
        }

        if (rowNum <= 0) {
            throw new KDBizException(ResManager.loadKDString("所修改的行数值（%1$s）错误，应大于0。",
                    "QTFormulaUtils_11", "wtc-wtp-business", rowNum));
        }

        if (rowNum > lineArr.length){
            throw new KDBizException(ResManager.loadKDString("所修改的行数值（%1$s）超出了最大值（%2$s）。",
                    "QTFormulaUtils_13", "wtc-wtp-business", rowNum, lineArr.length));
        }
    }


    /**
     * Returns the value of the first sign whose label matches. It returns null when the row has no
     * sign list or no match, rather than throwing.
     */
    public static String getQTDetailExtField(Object[] lineArr, Integer rowNum, String label) {
        checkGetLineArr(lineArr, rowNum);

        QTTieLineDetail qtTieLineDetail = (QTTieLineDetail) lineArr[rowNum -1];
        if (qtTieLineDetail.getQtTieLineDetailSigns() != null){
            Optional<QTTieLineDetailSign> firstOp = qtTieLineDetail.getQtTieLineDetailSigns().stream()
                    .filter(sign -> WTCStringUtils.equals(label, sign.getLabel())).findFirst();
            if(firstOp.isPresent()){
                return firstOp.get().getValue();
            }
        }
        return null;
    }




    /**
     * Read-side version of checkMdfLineArr. It applies the same checks but uses the messages that
     * speak of reading.
     */
    private static void checkGetLineArr(Object[] lineArr, Integer rowNum) {
        if (lineArr == null || lineArr.length == 0) {
            throw new KDBizException(ResManager.loadKDString("“定额明细数组”入参不能为空。",
                    "QTFormulaUtils_41", "wtc-wtp-business"));
        }

        if (rowNum == null) {
            throw new KDBizException(ResManager.loadKDString("所读取的行数不得为空。",
                    "QTFormulaUtils_20", "wtc-wtp-business", rowNum));
        }

        if (rowNum <= 0) {
            throw new KDBizException(ResManager.loadKDString("所读取的行数值（%1$s）错误，应大于0。",
                    "QTFormulaUtils_8", "wtc-wtp-business", rowNum));
        }

        if (rowNum > lineArr.length) {
            throw new KDBizException(ResManager.loadKDString("所读取的行数（%1$s）超出可读取的数据范围（%2$s）。",
                    "QTFormulaUtils_10", "wtc-wtp-business", rowNum, lineArr.length));
        }


    }

    /**
     * Removes extension signs from one row in place and returns how many were removed.
     */
    public static int delQTDetailExtField(Object[] lineArr, Integer rowNum, String label) {
        checkMdfLineArr(lineArr, rowNum);

        QTTieLineDetail qtTieLineDetail = (QTTieLineDetail) lineArr[rowNum -1];
        // A null or empty sign list removes nothing and returns 0.
        if(WTCCollections.isEmpty(qtTieLineDetail.getQtTieLineDetailSigns())){
            return 0;
        }

         // The label "*" removes every sign by swapping in a new modifiable empty list. It returns
         // the previous size; for example, 3 signs return 3.
         if("*".equals(label)){
             int count = qtTieLineDetail.getQtTieLineDetailSigns().size();
             qtTieLineDetail.setQtTieLineDetailSigns(WTCCollections.modifiableEmptyList());

             return count;
         }
         // Matches are counted before removal, because removeIf reports only whether something was
         // removed, not how many. For example, two "a" signs and one "b" with label "a" return 2
         // and leave only "b".
         long count = qtTieLineDetail.getQtTieLineDetailSigns().stream()
                .filter(sign -> WTCStringUtils.equals(label, sign.getLabel()))
                .count();

        qtTieLineDetail.getQtTieLineDetailSigns().removeIf(sign -> WTCStringUtils.equals(label, sign.getLabel()));


        return (int) count;
    }


    /**
     * Returns the rows sorted by one or more field/direction pairs such as "genvalue DESC, ID
     * ASC".
     */
    public static  Object[] sortQTDetailArr(Object[] lineArr, String orderBy) {
        if (lineArr == null) {
            throw new KDBizException(ResManager.loadKDString("“定额明细数组”入参不能为空。",
                    "QTFormulaUtils_41", "wtc-wtp-business"));
        }

        // The order string is parsed and validated first, so a bad order string fails even when
        // the array is empty.
        String[][] orderBys = analyseOrderBy(orderBy);

        // The stream sorts into a new Object[] and leaves the input array untouched. Stream
        // sorting of an array is stable, so rows that tie on every key keep their input order.
        return Arrays.stream(lineArr)
                .map(obj -> (QTTieLineDetail) obj)
                .sorted((line1, line2) -> {
                    // Keys are applied in the order given, and the first key that differs decides.
                    // For example, with "genvalue DESC, ID ASC", rows with equal genvalue fall
                    // back to ascending ID.
                    for (String[] orders : orderBys) {
                        int compareTo = qtTieLineDetailCompareTo(line1, line2, orders[0], orders[1]);
                        if (compareTo != 0) {
                            return compareTo;
                        }
                    }

                    return 0;
                })
                .toArray();
    }

    /**
     * Compares one field of two rows. A null row is treated like a row whose field is null.
     */
    private static int qtTieLineDetailCompareTo(QTTieLineDetail line1, QTTieLineDetail line2, String fieldName, String orderBy) {
        Object value1 = line1 != null ? getLineDetailValue(line1, fieldName) : null;
        Object value2 = line2 != null ? getLineDetailValue(line2, fieldName) : null;

        // Any direction other than "DESC" counts as ascending, though analyseOrderBy only ever
        // passes ASC or DESC.
        int asc = "DESC".equals(orderBy) ? -1 : 1;
        if (value1 == null && value2 == null) {
            return 0;
        }

        // Nulls come first in ascending order and last in descending order. For example, with ASC
        // and value1 null, the result is -1, so the null row sorts first; with DESC it is 1.
        if (value1 == null) {
            return -asc;
        }

        if (value2 == null) {
            return asc;
        }

        // Values are BigDecimal, Long, String or Date, all Comparable. BigDecimal compareTo
        // ignores scale, so 8.0 and 8.00 tie.
        if (value1 instanceof Comparable) {
            return ((Comparable)value1).compareTo(value2) * asc;
        }

        // Values that are not Comparable are treated as equal, so that key has no effect on the
        // order.
        return 0;
    }


    /**
     * Same field mapping as getQTLineDetailValue, but without row validation or logging. Because
     * isValidField has already approved the names, this throw is reached only if the two lists
     * drift apart.
     */
    private static Object getLineDetailValue(QTTieLineDetail line, String fieldName) {
        Lang lang = getLang();
        if ("ID".equals(fieldName)) {
            return line.getId();
        } else if (QTFormulaKDString.GEN_VALUE.loadKDStringByLang(lang).equals(fieldName)
                || "genvalue".equals(fieldName)) {
            return line.getGenValue();
        } else if (QTFormulaKDString.OWN_VALUE.loadKDStringByLang(lang).equals(fieldName)
                || "ownvalue".equals(fieldName)) {
            return line.getOwnValue();
        } else if (QTFormulaKDString.NO_USE_GEN_VALUE.loadKDStringByLang(lang).equals(fieldName)
                || "nousegenvalue".equals(fieldName)) {
            return line.getNoUseGenValue();
        } else if (QTFormulaKDString.USABLE_VALUE.loadKDStringByLang(lang).equals(fieldName)
                 || "usablevalue".equals(fieldName)) {
            return line.getUsableValue();
        } else if (QTFormulaKDString.OWN_OD_VALUE.loadKDStringByLang(lang).equals(fieldName)
                || "ownodvalue".equals(fieldName)) {
            return line.getOwnOdValue();
        } else if (QTFormulaKDString.CAN_BE_OD_VALUE.loadKDStringByLang(lang).equals(fieldName)
                || "canbeodvalue".equals(fieldName)) {
            return line.getCanBeOdValue();
        } else if (QTFormulaKDString.USED_VALUE.loadKDStringByLang(lang).equals(fieldName)
                || "usedvalue".equals(fieldName)) {
            return line.getUsedValue();
        } else if (QTFormulaKDString.FREEZE_VALUE.loadKDStringByLang(lang).equals(fieldName)
                 || "freezevalue".equals(fieldName)) {
            return line.getFreezeValue();
        } else if (QTFormulaKDString.USE_OD_VALUE.loadKDStringByLang(lang).equals(fieldName)
                  || "useodvalue".equals(fieldName)) {
            return line.getUseOdValue();
        } else if (QTFormulaKDString.FROZEN_OD_VALUE.loadKDStringByLang(lang).equals(fieldName)
                   || "freezeodvalue".equals(fieldName)) {
            return line.getFrozenOdValue();
        } else if (QTFormulaKDString.CARRY_DOWNED_VALUE.loadKDStringByLang(lang).equals(fieldName)
                  || "carrydownedvalue".equals(fieldName)) {
            return line.getCarryDownedValue();
        } else if (QTFormulaKDString.PAST_VALUE.loadKDStringByLang(lang).equals(fieldName)
                 || "pastvalue".equals(fieldName)) {
            return line.getPastValue();
        } else if (QTFormulaKDString.SETTLEMENT_VALUE.loadKDStringByLang(lang).equals(fieldName)
                 || "settlementvalue".equals(fieldName)) {
            return line.getSettlementValue();
        } else if (QTFormulaKDString.GEN_START_DATE.loadKDStringByLang(lang).equals(fieldName)
                 || "genstartdate".equals(fieldName)) {
            return WTCDateUtils.getZeroDate(line.getGenStartDate());
        } else if (QTFormulaKDString.GEN_END_DATE.loadKDStringByLang(lang).equals(fieldName)
                 || "genenddate".equals(fieldName)) {
            return WTCDateUtils.getZeroDate(line.getGenEndDate());
        } else if (QTFormulaKDString.USE_START_DATE.loadKDStringByLang(lang).equals(fieldName)
                 || "usestartdate".equals(fieldName)) {
            return WTCDateUtils.getZeroDate(line.getUseStartDate());
        } else if (QTFormulaKDString.USE_END_DATE.loadKDStringByLang(lang).equals(fieldName)
                 || "useenddate".equals(fieldName)) {
            return WTCDateUtils.getZeroDate(line.getUseEndDate());
        } else if (QTFormulaKDString.SOURCE.loadKDStringByLang(lang).equals(fieldName)
                 || "source".equals(fieldName)) {
            return line.getSource();
        } else if (QTFormulaKDString.BUS_STATUS.loadKDStringByLang(lang).equals(fieldName)
                 || "busstatus".equals(fieldName)) {
            return line.getBusstatus();
        }

        throw new KDBizException(ResManager.loadKDString("获取信息失败，定额明细中不存在此字段：%1$s。",
                "QTFormulaUtils_19", "wtc-wtp-business", fieldName));
    }

    /**
     * Turns an order string into [field, direction] pairs. Null or empty input is rejected, and
     * "NULL" is shown in the message when the input is null.
     */
    private static String[][] analyseOrderBy(String orderBy) {
        if (HRStringUtils.isEmpty(orderBy)) {
            throw new KDBizException(ResManager.loadKDString("读取失败，无法识别排序条件：%1$s。",
                    "QTFormulaUtils_49", "wtc-wtp-business", orderBy == null ? "NULL" : orderBy));
        }

        // After trimming, runs of spaces are collapsed into one; a space is kept only when the
        // previous character is not a space. Only the space character is treated this way, not
        // tabs.
        String trim = orderBy.trim();
        StringBuilder sb = new StringBuilder(trim.length());
        for (int i = 0; i < trim.length(); i ++) {
            if (i <= 0 || trim.charAt(i) != ' ' || trim.charAt(i - 1) != ' ') {
                sb.append(trim.charAt(i));
            }
        }
        String standardStr = sb.toString();
        // Commas separate the keys. For example, "genvalue  desc , ID asc" becomes ["genvalue",
        // "DESC"] and ["ID", "ASC"].
        String[] groupOrderBys = standardStr.split(",");
        String[][] result = new String[groupOrderBys.length][2];

        for (int i = 0; i < groupOrderBys.length; i ++) {
            // Splits only at the first space. So "genvalue desc x" yields the direction "DESC X",
            // which then fails the ASC/DESC check.
            String[] strs = groupOrderBys[i].trim().split(" ", 2);

            // Directions are uppercased with Locale.ROOT, so "desc" is accepted and the result
            // does not depend on the default locale.
            if (strs.length == 2) {
                String sort = strs[1].toUpperCase(Locale.ROOT);
                result[i] = new String[]{strs[0], sort};
            }

            // Each slot of result starts as a two-null array rather than null. A key without a
            // direction therefore leaves a null field name, which fails isValidField, so a
            // direction is always required.
            if (result[i] == null || !isValidField(result[i][0])
                    || !StringUtils.equalsAny(result[i][1], "ASC","DESC")) {
                throw new KDBizException(ResManager.loadKDString("读取失败，无法识别排序条件：%1$s。",
                        "QTFormulaUtils_49", "wtc-wtp-business", groupOrderBys[i]));
            }
        }

        return result;
    }

    /**
     * Lists exactly the field names that the getters can read. It must be updated together with
     * getLineDetailValue whenever a readable field is added.
     */
    private static boolean isValidField(String fieldName) {
        Lang lang = getLang();
        if ("ID".equals(fieldName)) {
            return true;
        } else if (QTFormulaKDString.GEN_VALUE.loadKDStringByLang(lang).equals(fieldName)
                || "genvalue".equals(fieldName)) {
            return true;
        } else if (QTFormulaKDString.OWN_VALUE.loadKDStringByLang(lang).equals(fieldName)
                || "ownvalue".equals(fieldName)) {
            return true;
        } else if (QTFormulaKDString.NO_USE_GEN_VALUE.loadKDStringByLang(lang).equals(fieldName)
                || "nousegenvalue".equals(fieldName)) {
            return true;
        } else if (QTFormulaKDString.USABLE_VALUE.loadKDStringByLang(lang).equals(fieldName)
                 || "usablevalue".equals(fieldName)) {
            return true;
        } else if (QTFormulaKDString.OWN_OD_VALUE.loadKDStringByLang(lang).equals(fieldName)
                || "ownodvalue".equals(fieldName)) {
            return true;
        } else if (QTFormulaKDString.CAN_BE_OD_VALUE.loadKDStringByLang(lang).equals(fieldName)
                || "canbeodvalue".equals(fieldName)) {
            return true;
        } else if (QTFormulaKDString.USED_VALUE.loadKDStringByLang(lang).equals(fieldName)
                || "usedvalue".equals(fieldName)) {
            return true;
        } else if (QTFormulaKDString.FREEZE_VALUE.loadKDStringByLang(lang).equals(fieldName)
                 || "freezevalue".equals(fieldName)) {
            return true;
        } else if (QTFormulaKDString.USE_OD_VALUE.loadKDStringByLang(lang).equals(fieldName)
                  || "useodvalue".equals(fieldName)) {
            return true;
        } else if (QTFormulaKDString.FROZEN_OD_VALUE.loadKDStringByLang(lang).equals(fieldName)
                   || "freezeodvalue".equals(fieldName)) {
            return true;
        } else if (QTFormulaKDString.CARRY_DOWNED_VALUE.loadKDStringByLang(lang).equals(fieldName)
                  || "carrydownedvalue".equals(fieldName)) {
            return true;
        } else if (QTFormulaKDString.PAST_VALUE.loadKDStringByLang(lang).equals(fieldName)
                 || "pastvalue".equals(fieldName)) {
            return true;
        } else if (QTFormulaKDString.SETTLEMENT_VALUE.loadKDStringByLang(lang).equals(fieldName)
                 || "settlementvalue".equals(fieldName)) {
            return true;
        } else if (QTFormulaKDString.GEN_START_DATE.loadKDStringByLang(lang).equals(fieldName)
                 || "genstartdate".equals(fieldName)) {
            return true;
        } else if (QTFormulaKDString.GEN_END_DATE.loadKDStringByLang(lang).equals(fieldName)
                 || "genenddate".equals(fieldName)) {
            return true;
        } else if (QTFormulaKDString.USE_START_DATE.loadKDStringByLang(lang).equals(fieldName)
                 || "usestartdate".equals(fieldName)) {
            return true;
        } else if (QTFormulaKDString.USE_END_DATE.loadKDStringByLang(lang).equals(fieldName)
                 || "useenddate".equals(fieldName)) {
            return true;
        } else if (QTFormulaKDString.SOURCE.loadKDStringByLang(lang).equals(fieldName)
                 || "source".equals(fieldName)) {
            return true;
        } else if (QTFormulaKDString.BUS_STATUS.loadKDStringByLang(lang).equals(fieldName)
                 || "busstatus".equals(fieldName)) {
            return true;
        }

        return false;
    }

    /**
     * 重新加载检索语言配置
     */
    public static synchronized void reloadLangConfig() {
        // Swaps in a fresh default configuration. Later getLang calls then match field labels in
        // the newly configured language.
        retrievalMCConfig = RetrievalMCConfig.defaultConfig();
    }

    /**
     * 检索条件语言
     *
     * @return 语言
     */
    public static Lang getLang() {
        // Reads the shared configuration on every call, so each public function picks up a reload
        // made between calls.
        return Lang.from(retrievalMCConfig.getRetrievalLang());
    }
}
