/*
 * Tests the static helpers of the attendance period service against a blank wtp_attperiod bill
 * shown in a memory form view. Setup declares field controls for the date and day fields so that
 * their must-input flags can be read back. It also binds the view's model to the bill, so changes
 * made through bill.set are what the helpers see. The tests cover period-days and loop-type rules,
 * name and code generation, row validation, batch generation and its date stepping, rule-version
 * rewriting, and the entry quote status kept up by locking and unlocking files.
 */
package kd.wtc.wtp.business.attperiod;

import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.MemoryStore;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MemoryFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;

class AttPeriodServiceTest {

    private final HRBaseServiceHelper periods = new HRBaseServiceHelper("wtp_attperiod");
    private DynamicObject bill;
    private MemoryFormView view;

    @BeforeEach
    void newBill() {
        MemoryStore.clear();
        bill = periods.generateEmptyDynamicObject();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtp_attperiod");
        // Each control is created on demand by key, so getControl in the tests returns a FieldEdit
        // whose must-input state the service has set.
        for (String key : Arrays.asList("perioddate", "firstperioddate", "secondperioddate", "loopbegindate", "perioddays")) {
            MemoryFormView.declareControl("wtp_attperiod", key, () -> new FieldEdit(key));
        }
        // The empty anonymous subclass lets the model be created directly over bill.
        view = new MemoryFormView(parameter, new AbstractFormDataModel(bill) {
        });
    }

    @Test
    void setsUpTheBillFormAndPreviewsItsCodes() {
        // Loop type C with no period days cancels a save and shows the 1-999 message.
        bill.set("looptype", "C");
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(null);
        AttPeriodService.checkPeriodDays(args, "save", view);
        assertTrue(args.isCancel());
        assertEquals(Collections.singletonList("期间天数请输入1-999的正整数。"), view.getErrors());
        // With loop type A, the submit path fills perioddays with 1.
        bill.set("looptype", "A");
        AttPeriodService.checkPeriodDays(new BeforeDoOperationEventArgs(null), "submit", view);
        assertEquals(1L, bill.getLong("perioddays"));

        // Loop type B makes the second period date mandatory and leaves the period date optional.
        bill.set("looptype", "B");
        AttPeriodService.setLoopTypeMustInput(view, view.getModel());
        assertTrue(view.<FieldEdit>getControl("secondperioddate").isMustInput());
        assertFalse(view.<FieldEdit>getControl("perioddate").isMustInput());

        // Traced by the expected value: from number ATTPERIOD01, a two-digit serial and a create
        // time in May 2030, the preview becomes ATTPE, then 203005, then serial 01.
        bill.set("number", "ATTPERIOD01");
        bill.set("namemain", "A");
        bill.set("namepostfix", "");
        bill.set("serialnumber", 2);
        bill.set("createtime", date(2030, 5, 1));
        AttPeriodService.generatePeriodNameOrCode("number", view.getModel());
        assertEquals("ATTPE-203005-01", bill.getString("namedemo"));
        // An empty main name gives an empty prefix here.
        assertEquals("", AttPeriodService.getDefaultNamePrefix("", "AB 1"));
        // A serial length of 9 digits is refused with the overflow message.
        KDBizException tooMany = assertThrows(KDBizException.class,
                () -> AttPeriodService.generatePeriodCode("P", "M", "", 1, 9, main -> main));
        assertEquals("流水号位数超出限制，请重新设置。", tooMany.getMessage());
    }

    @Test
    void validatesPeriodRowsWithTheirOwnMessages() {
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("attperiodentry");
        // January has a deadline after its end, and February starts 2030-02-05 with a deadline
        // before its start; these mismatches drive the messages below.
        DynamicObject january = addRow(rows, "JAN", date(2030, 1, 1), date(2030, 1, 31), date(2030, 2, 5));
        DynamicObject february = addRow(rows, "FEB", date(2030, 2, 5), date(2030, 2, 28), date(2030, 2, 1));
        // Year 2029 lies outside January 2030's dates, so the year is named; month 03 then fails
        // in the same way.
        january.set("ascriptionyear", "2029");
        assertEquals("所属年份“2029”不在期间的开始日期和结束日期范围内。", AttPeriodService.checkYearMouthExist(rows));
        january.set("ascriptionyear", "2030");
        january.set("ascriptionmonth", "03");
        assertEquals("所属月份“03”不在期间的开始日期和结束日期范围内。", AttPeriodService.checkYearMouthExist(rows));
        // A rule first effective on 2030-02-10, set on February's row, which begins 2030-02-05, is
        // reported as row 2.
        DynamicObject rule = new HRBaseServiceHelper("wtp_mhsascription").generateEmptyDynamicObject();
        rule.set("firstbsed", date(2030, 2, 10));
        february.set("mhsa", rule);
        assertEquals("第2行“日期归属规则”的最早生效日期晚于期间开始日期。", AttPeriodService.checkDateAttributionRules(rows));

        // February starts 2030-02-05, leaving a gap after January ends on 2030-01-31, so the pair
        // is reported. Moving February's start to 2030-02-01 makes the rows contiguous and the
        // result null.
        assertEquals("FEB与JAN的日期存在重叠、不连续或未按期间降序方式填写。", AttPeriodService.calculateDateConflict(rows));
        february.set("begindate", date(2030, 2, 1));
        assertNull(AttPeriodService.calculateDateConflict(rows));
        assertEquals(Arrays.asList(Collections.singletonList("FEB"), Collections.singletonList("JAN"), Collections.emptyList()),
                AttPeriodService.validateAllEntryDeadLine(rows));
        assertFalse(AttPeriodService.validateIncreaseDate(rows));
        // February now ends on 2030-01-31, before its own start of 2030-02-01, so validateDate
        // fails.
        february.set("enddate", date(2030, 1, 31));
        assertFalse(AttPeriodService.validateDate(rows));

        // The first call records January's code in seen and reports no duplicate; the second call
        // finds the code already there.
        Map<String, Long> seen = new HashMap<>();
        assertFalse(AttPeriodService.validateDuplicateNameOrCode(january, "periodcode", seen));
        assertTrue(AttPeriodService.validateDuplicateNameOrCode(january, "periodcode", seen));
        // Hyphens, hash and brackets are accepted, but a leading space is not.
        assertTrue(AttPeriodService.validateCodeOrName("A-1#[x]"));
        assertFalse(AttPeriodService.validateCodeOrName(" A1"));
        // 10 to 20 January and 15 to 25 January overlap, so the section check returns false.
        assertFalse(AttPeriodService.validateBeginEndDateSection(date(2030, 1, 10), date(2030, 1, 20),
                date(2030, 1, 15), date(2030, 1, 25)));
    }

    @Test
    void batchGenerationNamesAMissingLoopTypeOrMonthStartAndDefaultRule() {
        // Tips accumulate in the view, so the second message is read at index 1.
        assertFalse(AttPeriodService.validateBeforeBatchAdd(view, view.getModel()));
        assertEquals("请先维护基本信息中的“循环类型”的值。", view.getTips().get(0));
        bill.set("looptype", "A");
        assertFalse(AttPeriodService.validateBeforeBatchAdd(view, view.getModel()));
        assertEquals("请先维护基本信息中的“期间起始日”、“默认日期归属规则”的值。", view.getTips().get(1));
    }

    @Test
    void checksAndPreparesBatchGeneration() {
        // Loop type B with a default rule still lacks both start days, and once they are set it
        // still lacks a serial length.
        bill.set("looptype", "B");
        bill.set("defaultmhsa", 77L);
        assertFalse(AttPeriodService.validateBeforeBatchAdd(view, view.getModel()));
        assertEquals("请先维护基本信息中的“首期间起始日”、“次期间起始日”的值。", view.getTips().get(0));
        bill.set("firstperioddate", "1");
        bill.set("secondperioddate", "16");
        assertFalse(AttPeriodService.validateBeforeBatchAdd(view, view.getModel()));
        assertEquals("非月循环的考勤周期需要填写流水号位数。", view.getTips().get(1));
        bill.set("serialnumber", 1);
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("attperiodentry");
        // The row with an empty period code is removed during validation, leaving the two filled
        // rows.
        rows.addNew().set("periodcode", "");
        addRow(rows, "FEB", date(2030, 2, 1), date(2030, 2, 28), null);
        addRow(rows, "JAN", date(2030, 1, 1), date(2030, 1, 31), null);
        assertTrue(AttPeriodService.validateBeforeBatchAdd(view, view.getModel()));
        assertEquals(2, rows.size());

        // The batch data carries the second period date and spans from the earliest begin,
        // 2030-01-01, to the latest end, 2030-02-28.
        Map<String, Object> data = AttPeriodService.setDataBeforeBatchAdd(bill, rows);
        assertEquals("16", data.get("secondperioddate"));
        assertEquals(date(2030, 1, 1), data.get("begindate"));
        assertEquals(date(2030, 2, 28), data.get("enddate"));

        // cycleHalfMonth returns a start and advances the calendar in place: first 2030-01-01,
        // then 2030-01-16 from the second period date of 16, after which the calendar rests on
        // 2030-02-01.
        Calendar begin = calendar(date(2030, 1, 1));
        assertEquals(date(2030, 1, 1), AttPeriodService.cycleHalfMonth(data, begin));
        assertEquals(date(2030, 1, 16), AttPeriodService.cycleHalfMonth(data, begin));
        assertEquals(date(2030, 2, 1), begin.getTime());
        Calendar end = Calendar.getInstance();
        // Stepping a month from 2030-01-31 lands on 2030-02-28, and end is set to 2030-02-27, the
        // day before the new begin.
        begin = calendar(date(2030, 1, 31));
        AttPeriodService.cycleMonth(begin, end, true);
        assertEquals(date(2030, 2, 28), begin.getTime());
        assertEquals(date(2030, 2, 27), end.getTime());
    }

    @Test
    void rewritesDateAttributionRuleVersionsToTheirBoid() {
        HRBaseServiceHelper rules = new HRBaseServiceHelper("wtp_mhsascription");
        // A non-current version of rule 77 is saved; the entry references that version's id and is
        // expected to be rewritten to boid 77.
        DynamicObject version = rules.generateEmptyDynamicObject();
        version.set("boid", 77L);
        version.set("iscurrentversion", "0");
        rules.save(version);
        DynamicObject entry = bill.getDynamicObjectCollection("attperiodentry").addNew();
        DynamicObject reference = rules.generateEmptyDynamicObject();
        reference.set("id", version.getLong("id"));
        entry.set("mhsa", reference);

        AttPeriodService.handleBoName(bill.getDynamicObjectCollection("attperiodentry"));

        assertEquals(77L, entry.getLong("mhsa.id"));
    }

    @Test
    void lockingFilesQuotesTheirEntriesAndUnlockingKeepsThoseOtherFilesLock() {
        // Two files share one period built over 2030 and 2031; B is locked to 2030-03-31 and A to
        // 2030-08-15.
        DynamicObject period = PeriodTestData.savePeriod(2030, 2031);
        long fileA = PeriodTestData.saveFile(1L, date(2030, 1, 1), period.getLong("id"));
        long fileB = PeriodTestData.saveFile(2L, date(2030, 1, 1), period.getLong("id"));
        Map<Long, Date> lockTo = new LinkedHashMap<>();
        lockTo.put(fileB, date(2030, 3, 31));
        lockTo.put(fileA, date(2030, 8, 15));

        AttStateInfoService.getInstance().lockTo(lockTo);

        // The first two of the four entries become quoted, and one history header and two history
        // entries are written.
        assertEquals(Arrays.asList("1", "1", "0", "0"), quoteStatus(period));
        assertEquals(1, new HRBaseServiceHelper("wtp_attperiodhis").count("wtp_attperiodhis", null));
        assertEquals(2, new HRBaseServiceHelper("wtp_attperiodentryhis").count("wtp_attperiodentryhis", null));

        // Unlocking A alone unquotes the second entry but keeps the first, which B's lock still
        // reaches. The entry-to-file lookup still lists both files for that first entry.
        AttStateInfoService.getInstance().unlockTo(new HashMap<>(Collections.singletonMap(fileA, null)));

        assertEquals(Arrays.asList("1", "0", "0", "0"), quoteStatus(period));
        assertEquals(Collections.singletonMap(period.getDynamicObjectCollection("attperiodentry").get(0).getLong("id"),
                        new java.util.HashSet<>(Arrays.asList(fileA, fileB))),
                AttPeriodService.getPeriodEntryFileIdMapByPeriodEntryId(Collections.singleton(
                        period.getDynamicObjectCollection("attperiodentry").get(0).getLong("id"))));
    }

    /**
     * Reloads the period and reads the entry quotestatus values in collection order.
     */
    private List<String> quoteStatus(DynamicObject period) {
        return periods.loadSingle(period.getLong("id")).getDynamicObjectCollection("attperiodentry").stream()
                .map(entry -> entry.getString("quotestatus")).collect(Collectors.toList());
    }

    /**
     * Adds a row that uses the same text as code and name; deadline may be null.
     */
    private static DynamicObject addRow(DynamicObjectCollection rows, String name, Date begin, Date end, Date deadline) {
        DynamicObject row = rows.addNew();
        row.set("periodcode", name);
        row.set("periodname", name);
        row.set("begindate", begin);
        row.set("enddate", end);
        row.set("deadline", deadline);
        return row;
    }

    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
