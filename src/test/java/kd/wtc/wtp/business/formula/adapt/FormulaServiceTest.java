/*
 * Checks how FormulaService runs stored formula configs against an in-memory store. Each test
 * clears the store, seeds the attendance items Hours and Pay, and saves formulas named F that
 * write Pay. The formulas read calc items through unique codes built by code(). Formula ids must
 * be registered with addFormulaIds before invokeFormula runs them for a file and day. Results come
 * back keyed by the file id as a string. The tests cover fetching a value from the attendance
 * file, a data provider overriding the input map, calc items with no source, missing functions,
 * code that does not compile, and configs that fail to load.
 */
package kd.wtc.wtp.business.formula.adapt;

import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.business.retrieval.service.RetrievalAttFileDateDimension;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.formula.adapt.result.WTCCalResultDetailVO;

class FormulaServiceTest {

    /**
     * The attendance file record saved in the first test runs from the day before DAY to the day
     * after, so DAY falls inside its range.
     */
    private static final LocalDate DAY = LocalDate.of(2024, 3, 5);
    /**
     * Serves both as the boid of the attendance file record and as the key of the result map.
     */
    private static final long FILE = 77L;

    private long hours;
    private long pay;

    @BeforeEach
    void seed() {
        // Clearing first keeps records saved by one test from showing up in another.
        MemoryStore.clear();
        hours = attItem("Hours");
        pay = attItem("Pay");
    }

    @Test
    void computesTheResultItemOfAFileOnADayAndTellsWhatItUses() {
        // A scene field with unique code "rate"; the formula refers to it by that code, not by an
        // attendance item code.
        DynamicObject rate = new HRBaseServiceHelper("wtbd_scenefieldcfg").loadSingle(
                save("wtbd_scenefieldcfg", "uniquecode", "rate", "type", "number", "name", "Rate"));
        DynamicObject fetchItem = new HRBaseServiceHelper("wtbd_retrievalconfig").generateEmptyDynamicObject();
        fetchItem.set("fetchsource", new HRBaseServiceHelper("wtbd_fetchsource").loadSingle(
                save("wtbd_fetchsource", "number", "wtp_attfilebase")));
        fetchItem.getDynamicObjectCollection("fetchfieldentry").addNew().set("fetchitem", rate);
        fetchItem.getDynamicObjectCollection("fetchfieldentry").get(0).set("field", "rate");
        new HRBaseServiceHelper("wtbd_retrievalconfig").save(fetchItem);
        save("wtp_attfilebase", "boid", FILE, "bsed", WTCDateUtils.toDate(DAY.minusDays(1)),
                "bsled", WTCDateUtils.toDate(DAY.plusDays(1)), "rate", new BigDecimal("1.5"));
        // The function's unique code "twice" is what the formula's function entry names; its Java
        // source returns the argument added to itself.
        save("hr_function", "uniquecode", "twice", "name", "twice", "importpackages", "import java.math.BigDecimal;",
                "executecode", "public BigDecimal twice(BigDecimal x) { return x.add(x); }");
        // The formula is Pay = twice(Hours) * rate; it lists the function twice and reads the calc
        // items Hours and rate.
        long id = formula(code(pay) + " = twice(" + code(hours) + ").multiply(rate);", "twice", code(hours), "rate");

        FormulaService service = new FormulaService();
        // The file-and-date dimension tells the service which attendance file record to read rate
        // from.
        service.addRetrievalDimension(Collections.singletonList(
                new RetrievalAttFileDateDimension(FILE, WTCDateUtils.toDate(DAY))));
        service.addFormulaIds(Collections.singleton(id));
        Map<String, WTCCalResultDetailVO> result = service.invokeFormula(Collections.singletonList(id),
                Collections.singletonMap(code(hours), 8), FILE, DAY);

        // Hours is 8 from the input map, twice(8) gives 16, and 16 * 1.5 gives 24; the result is
        // expected at six decimal places.
        assertEquals(new BigDecimal("24.000000"), result.get(String.valueOf(FILE)).getValue(code(pay)));
        List<Long> ids = Collections.singletonList(id);
        // Only Hours counts as a used attendance item, because rate is a scene field code rather
        // than an attendance item code.
        assertEquals(Collections.singletonMap(id, Collections.singleton(hours)), service.getUsedAttItemId(ids));
        assertEquals(Collections.singletonMap(pay, id), service.getResultAttItemId2FormulaIdMap(ids));
        assertEquals(Collections.singleton(pay), service.getUsedResultItemId(ids));
    }

    @Test
    void aRegisteredDataProviderComesBeforeTheRecordsValues() {
        long id = formula(code(pay) + " = " + code(hours) + ";", null, code(hours));
        FormulaService service = new FormulaService();
        // The provider ignores its arguments and always returns 10 for the Hours code.
        service.setDataProviderMap(Collections.singletonMap(code(hours), (unicode, context, dimension) -> 10));
        service.addFormulaIds(Collections.singleton(id));

        Object value = service.invokeFormula(Collections.singletonList(id), Collections.singletonMap(code(hours), 8),
                FILE, DAY).get(String.valueOf(FILE)).getValue(code(pay));

        // The result is 10, not the 8 from the input map, so the registered provider is consulted
        // before the passed values.
        assertEquals(new BigDecimal("10.000000"), value);
    }

    @Test
    void aCalcItemWithoutSourceFailsUnlessTheFormulaLoops() {
        // Both formulas read the calc item "nowhere", which has no fetch item or provider behind
        // it.
        long plain = formula(code(pay) + " = BigDecimal.ONE;", null, "nowhere");
        long loop = formula("for (int i = 0; i < 3; i++) { " + code(pay) + " = new BigDecimal(i); }", null, "nowhere");
        FormulaService service = new FormulaService();
        service.addFormulaIds(new java.util.HashSet<>(java.util.Arrays.asList(plain, loop)));

        KDBizException error = assertThrows(KDBizException.class, () -> service.invokeFormula(
                Collections.singletonList(plain), Collections.emptyMap(), FILE, DAY));
        assertEquals("公式中所使用唯一标识“nowhere”，取数项目中未找到。", error.getMessage());
        // The loop formula goes through without the error and keeps its last assignment, i = 2, so
        // Pay is 2.
        assertEquals(new BigDecimal("2.000000"), service.invokeFormula(Collections.singletonList(loop),
                Collections.emptyMap(), FILE, DAY).get(String.valueOf(FILE)).getValue(code(pay)));
    }

    @Test
    void reportsMissingFunctionsCodeThatDoesNotCompileAndConfigsThatDoNotLoad() {
        // References the function "gone", which was never saved as an hr_function.
        long missing = formula(code(pay) + " = gone();", "gone");
        // Executable code with nothing after the "=", so it cannot compile.
        long broken = formula(code(pay) + " = ;", null);
        DynamicObject bad = new HRBaseServiceHelper("wtp_formulaset").loadSingle(broken);
        bad.set("id", 0L);
        bad.set("resultitemid", "x");
        long unloadable = new HRBaseServiceHelper("wtp_formulaset").save(bad).getLong("id");
        FormulaService service = new FormulaService();
        // Only missing and broken are registered here; unloadable is registered separately below,
        // where its load failure is expected.
        service.addFormulaIds(new java.util.HashSet<>(java.util.Arrays.asList(missing, broken)));

        assertEquals("公式配置“F”所使用函数id“gone”不存在，请前往HR通用服务/函数配置确认函数是否被删除，或修改配置保存后重新核算。",
                assertThrows(KDBizException.class, () -> service.invokeFormula(Collections.singletonList(missing),
                        Collections.emptyMap(), FILE, DAY)).getMessage());
        assertEquals("解析中台公式时出现错误。", assertThrows(KDBizException.class, () -> service.invokeFormula(
                Collections.singletonList(broken), Collections.emptyMap(), FILE, DAY)).getMessage());
        // The load failure surfaces from addFormulaIds itself, and its message names the failing
        // config id.
        assertEquals("公式初始化异常：[" + unloadable + "]", assertThrows(KDBizException.class,
                () -> service.addFormulaIds(Collections.singleton(unloadable))).getMessage());
    }

    private long attItem(String name) {
        return save("wtbd_attitem", "name", name);
    }

    /**
     * The form in which a formula refers to an attendance item; used both in the code text and in
     * the calc item entries.
     */
    private static String code(long attItemId) {
        return "FM$B$wtbd_attitem$" + attItemId;
    }

    /**
     * A formula named F that writes the Pay item, with its function (or none) and the calc items it reads.
     */
    private long formula(String executeCode, String function, String... calItems) {
        DynamicObject config = new HRBaseServiceHelper("wtp_formulaset").generateEmptyDynamicObject();
        config.set("name", "F");
        config.set("executecode", executeCode);
        config.set("resultitemid", String.valueOf(pay));
        // Each calc item becomes one calitementry row; with no calc items passed, the entry stays
        // empty.
        for (String calItem : calItems) {
            config.getDynamicObjectCollection("calitementry").addNew().set("uniquecode", calItem);
        }
        if (function != null) {
            config.getDynamicObjectCollection("functionentry").addNew().set("uniquecode", function);
        }
        return new HRBaseServiceHelper("wtp_formulaset").save(config).getLong("id");
    }
}
