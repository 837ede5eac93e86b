/*
 * Builds the rows and objects the quota tests share. Details and deduct rules are saved through
 * HRBaseServiceHelper, while bills and requests are built in memory only. Every date comes from
 * day(), so a stored detail covering days 1 to 31 always spans a bill over days 2 to 3. The read
 * helpers stored, value and deals query back what a test has flushed.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.deduction.QTApplyReq;

/**
 * Quota data saved through the store's own calls, shared by the quota tests.
 */
public final class QTTestData {

    /**
     * Helpers on the detail table and the deal table, shared by the tests for seeding and reading
     * back.
     */
    public static final HRBaseServiceHelper DETAILS = new HRBaseServiceHelper("wtp_qtlinedetail");
    public static final HRBaseServiceHelper DEALS = new HRBaseServiceHelper("wtp_qtbilldeal");

    private QTTestData() {
    }

    /**
     * Midnight of the given day of January 2024.
     */
    public static Date day(int day) {
        // clear() resets the time fields of Calendar.getInstance(), so two calls for the same day
        // return equal Dates.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2024, Calendar.JANUARY, day);
        return calendar.getTime();
    }

    /**
     * A deduction rule in the unit over the quota types in that order, sorted by rules "field:rule".
     */
    public static void rule(long id, String unit, List<String> orderRules, long... qtTypeIds) {
        HRBaseServiceHelper rules = new HRBaseServiceHelper("wtp_qtdeductrule");
        DynamicObject rule = rules.generateEmptyDynamicObject();
        rule.set("id", id);
        rule.set("unit", unit);
        for (long qtTypeId : qtTypeIds) {
            // One quota-type row per id, in argument order.
            rule.getDynamicObjectCollection("qttypeentry").addNew().set("qttype", qtTypeId);
        }
        for (String orderRule : orderRules) {
            DynamicObject row = rule.getDynamicObjectCollection("entryentity").addNew();
            // Each rule is split on its first colon; a string with no colon throws
            // ArrayIndexOutOfBoundsException.
            row.set("sortfield", orderRule.split(":")[0]);
            row.set("sortrule", orderRule.split(":")[1]);
        }
        rules.save(rule);
    }

    /**
     * The code rule that numbers the bill deals.
     */
    public static void dealCodeRule() {
        HRBaseServiceHelper codeRules = new HRBaseServiceHelper("bos_coderule");
        DynamicObject codeRule = codeRules.generateEmptyDynamicObject();
        codeRule.set("bizobject", "wtp_qtbilldeal");
        codeRule.set("prefix", "QTD");
        codeRules.save(codeRule);
    }

    public static long detail(long id, long attFileBoId, long qtTypeId, String usable, String canBeOd) {
        // Returns the id the store reports for the saved row.
        return DETAILS.save(detailRow(id, attFileBoId, qtTypeId, usable, canBeOd)).getLong("id");
    }

    /**
     * An effective detail of days 1 to 31 with the given usable and overdraft values, not saved.
     */
    public static DynamicObject detailRow(long id, long attFileBoId, long qtTypeId, String usable, String canBeOd) {
        DynamicObject row = DETAILS.generateEmptyDynamicObject();
        row.set("id", id);
        row.set("number", "N" + id);
        row.set("attfilebo", attFileBoId);
        row.set("qttype", qtTypeId);
        // Every seeded detail has busstatus "0", and its own and usable values start equal.
        row.set("busstatus", "0");
        row.set("usestartdate", day(1));
        row.set("useenddate", day(31));
        row.set("ownvalue", new BigDecimal(usable));
        row.set("usablevalue", new BigDecimal(usable));
        row.set("canbeodvalue", new BigDecimal(canBeOd));
        return row;
    }

    public static DynamicObject stored(long detailId) {
        return DETAILS.loadSingle(detailId);
    }

    public static BigDecimal value(long detailId, String field) {
        // Throws NullPointerException if the row or the field is absent. Stripping zeros turns a
        // stored 2.00 into 2 so it equals new BigDecimal("2").
        return stored(detailId).getBigDecimal(field).stripTrailingZeros();
    }

    /**
     * A bill of one entry (id billId * 10) over days 2 to 3.
     */
    public static BillApply bill(long billId, long attFileBoId, long ruleId, String value) {
        BillApplyEntry entry = new BillApplyEntry();
        // The entry id is derived from the bill id, so bill 3 gets entry 30.
        entry.setEntryId(billId * 10);
        entry.setDeductionRuleId(ruleId);
        entry.setApplyValue(new BigDecimal(value));
        entry.setStartDate(day(2));
        entry.setEndDate(day(3));
        BillApply bill = new BillApply();
        bill.setId(billId);
        bill.setAttFileBoId(attFileBoId);
        bill.setEntryEntities(new ArrayList<>(Arrays.asList(entry)));
        return bill;
    }

    public static QTApplyReq req(String operateType, BillApply... bills) {
        QTApplyReq req = new QTApplyReq();
        req.setOperateType(operateType);
        req.setBillApplyList(Arrays.asList(bills));
        return req;
    }

    public static int deals(long billId) {
        // Counts the stored deal rows for the bill, loading only their ids.
        return DEALS.queryOriginalArray("id", new QFilter("billid", "=", billId).toArray()).length;
    }
}
