/*
 * Checks how FormulaSetService builds the formula element tree, the subtrees of dynamic items and
 * the result item lists of each scene. The input rows are seeded scene fields, scene rules,
 * attendance items, constant parameters and retrieval configs. Tree nodes and result items are
 * flattened into pipe-joined strings by node() and result(), so a whole list is compared in one
 * assertion, order included.
 */
package kd.wtc.wtp.business.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.hr.hbp.business.service.formula.entity.item.ResultItem;
import kd.hr.hbp.business.service.formula.entity.item.TreeNodeItem;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class FormulaSetServiceTest {

    /**
     * The service is the shared instance from getInstance.
     */
    private final FormulaSetService service = FormulaSetService.getInstance();
    private DynamicObject formulaSet;
    private long hours;
    private long late;
    private long annual;
    private long elsewhere;

    @BeforeEach
    void seed() {
        MemoryStore.clear();
        // An id of 0 lets the store assign one, and boid is set to the same value.
        hours = attItem(0L, "Hours", false, false, false, 1L);
        // Late is preset, original and disabled ("0").
        late = attItem(0L, "Late", true, true, false, 1L);
        // The preset quota item keeps its fixed id, which shows as 3101 in the expected strings.
        attItem(FormulaSetService.PRESET_QT_RESULTITEM_ID, "Quota", true, false, false, 1L);
        annual = attItem(0L, "Annual", false, false, true, 1L);
        // Elsewhere belongs to org 2, while the formula set and the other items use org 1.
        elsewhere = attItem(0L, "Elsewhere", false, false, false, 2L);
        formulaSet = new HRBaseServiceHelper("wtp_formulaset").generateEmptyDynamicObject();
        formulaSet.set("createorg", 1L);
    }

    @Test
    void buildsTheAttendanceCalcElementTree() {
        // Root has parent 0, which the expected strings render as null.
        field(10L, "Root", 0L, "R", 0, null, null);
        long[] fixed = {1071L, 1072L, 1073L, 1074L, 1075L, 1076L};
        for (int i = 0; i < fixed.length; i++) {
            // Categories 1071 to 1076 take indexes 1 to 6. Only the first is parented to Basic
            // (11); the others have parent 0.
            field(fixed[i], "Cat" + (i + 1), i == 0 ? 11L : 0L, "C" + (i + 1), i + 1, null, null);
        }
        DynamicObject basic = field(11L, "Basic", 10L, "B", 7, null, null);
        DynamicObject shift = field(20L, "Shift", 11L, "S", 8, "shift", "date");
        // rule() gives the first field the display name "Shift date" only for id 1070, and the
        // expected Shift node carries that name.
        rule(FormulaSetService.PRESET_RETRIEVALRULE_AE_1070_S, basic, shift);
        DynamicObject param = new HRBaseServiceHelper("wtbd_constparam").generateEmptyDynamicObject();
        set(param, "name", "Hours", "number", "P1", "type", "NUMBER", "enable", "1", "status", "C",
                "iscurrentversion", true, "createorg", 1L);
        long paramId = new HRBaseServiceHelper("wtbd_constparam").save(param).getLong("id");

        List<String> tree = service.getCalItemList("1", formulaSet).get().stream().map(FormulaSetServiceTest::node)
                .collect(Collectors.toList());

        // Expected order: the fields first, then the items and the parameter. Hours sits under
        // 1074, Late under 1072, the parameter under 1075 (its name joined to a type label and a
        // category name) and Annual under 1076 with the accmt code. Neither Quota nor Elsewhere
        // appears in the tree.
        assertEquals(Arrays.asList("10|Root|null|R|null|null", "1071|Cat1|11|C1|null|null",
                "1072|Cat2|null|C2|null|null", "1073|Cat3|null|C3|null|null", "1074|Cat4|null|C4|null|null",
                "1075|Cat5|null|C5|null|null", "1076|Cat6|null|C6|null|null", "11|Basic|10|B|null|null",
                "20|Shift date|11|shift|DATE|null",
                hours + "|Hours|1074|FM$B$wtbd_attitem$" + hours + "|NUM|null",
                late + "|Late|1072|FM$B$wtbd_attitem$" + late + "|NUM|null",
                paramId + "|Hours_数值_Cat5|1075|FM$B$wtbd_constparam$" + paramId + "|NUM|null",
                annual + "|Annual|1076|FM$B$wtbd_attitem$accmt$" + annual + "|OBJECT|null"), tree);
    }

    @Test
    void dynamicItemsTakeTheirSourceAndFieldsFromTheRetrievalConfigs() {
        field(10L, "Root", 0L, "R", 0, null, null);
        DynamicObject basic = field(11L, "Basic", 10L, "B", 1, null, null);
        // Person is a single dynamic object and Rates an array of dynamic objects, both under
        // Basic.
        DynamicObject person = field(30L, "Person", 11L, "P", 2, "person", "dynamic_object");
        DynamicObject rates = field(31L, "Rates", 11L, "T", 3, "rates", "array_dynamic");
        rule(FormulaSetService.PRESET_RETRIEVALRULE_QE_1080_S, basic, person, rates);
        DynamicObject file = new HRBaseServiceHelper("wtp_attfilebase").generateEmptyDynamicObject();
        set(file, "rate", BigDecimal.ONE, "bsed", new Date());
        new HRBaseServiceHelper("wtp_attfilebase").save(file);
        retrievalConfig(person, "person", null);
        // Person's config has one field with a null data type; Rates' config has rate (BigDecimal)
        // and bsed (Date).
        long config = retrievalConfig(rates, "rate", "BigDecimal", "bsed", "Date");

        List<String> tree = service.initItemTree("2", formulaSet).stream().map(FormulaSetServiceTest::node)
                .collect(Collectors.toList());

        // Node ids of subfields join the config id, the source entity and the field name; config 5
        // gives 5$wtp_attfilebase$rate.
        String sub = config + "$wtp_attfilebase$";
        // The Rates subfields come right after Root and are named "field_Rates". Person takes
        // wtp_attfilebase as its entity number, and Rates has none.
        assertEquals(Arrays.asList("10|Root|null|R|null|null", sub + "rate|rate_Rates|31|" + sub + "rate|NUM|null",
                sub + "bsed|bsed_Rates|31|" + sub + "bsed|DATE|null", "11|Basic|10|B|null|null",
                "30|Person|11|person|DYNAMIC_OBJECT|wtp_attfilebase", "31|Rates|11|rates|ARRAY_DYNAMIC|null"), tree);
    }

    @Test
    void listsTheResultItemsOfAScene() {
        List<String> attendance = service.getSlResultItemList("1").get().stream().map(FormulaSetServiceTest::result)
                .collect(Collectors.toList());
        List<String> quota = service.getSlResultItemList("2").get().stream().map(FormulaSetServiceTest::result)
                .collect(Collectors.toList());

        // Scene "1" lists Hours, Quota, Annual and Elsewhere, all with length 19 and scale 6, and
        // leaves out Late. Elsewhere is listed despite its org 2.
        assertEquals(Arrays.asList(hours + "|Hours|FM$B$wtbd_attitem$" + hours + "|NUM|19|6",
                "3101|Quota|FM$B$wtbd_attitem$3101|NUM|19|6",
                annual + "|Annual|FM$B$wtbd_attitem$accmt$" + annual + "|OBJECT|19|6",
                elsewhere + "|Elsewhere|FM$B$wtbd_attitem$" + elsewhere + "|NUM|19|6"), attendance);
        // Scene "2" lists only the quota item, under an FM$A$A code with length and scale 0.
        assertEquals(Arrays.asList("3101|Quota|FM$A$A$3101_S|ARRAY_OBJECT|0|0"), quota);
        // An unknown scene gives an empty Optional.
        assertFalse(service.getSlResultItemList("3").isPresent());
    }

    @Test
    void fillsAResultItemThatIsNoStoredRowFromTheSceneResultItems() {
        AbstractFormDataModel model = new AbstractFormDataModel(formulaSet) {
        };

        service.checkAndFillResultItem(model, annual, "1");
        // Captured before the second call, which clears the field again.
        DynamicObject filled = formulaSet.getDynamicObject("resultitem");
        service.checkAndFillResultItem(model, late, "1");

        assertEquals("Annual|FM$B$wtbd_attitem$accmt$" + annual + "|OBJECT",
                filled.getString("name") + "|" + filled.getString("uniquecode") + "|" + filled.getString("datatype"));
        // Late is not in scene "1"'s result list, and afterwards the result item is null.
        assertNull(formulaSet.getDynamicObject("resultitem"));
    }

    private static String node(TreeNodeItem item) {
        // Fields are id, name, parent id, unique code, data type and entity number, in that order.
        return item.getId() + "|" + item.getName() + "|" + item.getParentId() + "|" + item.getUniqueCode() + "|"
                + item.getDataType() + "|" + item.getEntityNumber();
    }

    private static String result(ResultItem item) {
        return item.getId() + "|" + item.getName() + "|" + item.getUniqueCode() + "|" + item.getDataType() + "|"
                + item.getDataLength() + "|" + item.getScale();
    }

    /**
     * Every flag and the org are written on one row; only "Late" is disabled.
     */
    private long attItem(long id, String name, boolean sysPreset, boolean original, boolean accumulation, long org) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_attitem");
        DynamicObject item = helper.generateEmptyDynamicObject();
        set(item, "id", id, "boid", id, "name", name, "number", name.toUpperCase(), "issyspreset", sysPreset,
                "isorginattitem", original, "isaccumulation", accumulation, "status", "C", "iscurrentversion", true,
                "enable", name.equals("Late") ? "0" : "1", "createorg", org);
        return helper.save(item).getLong("id");
    }

    private static DynamicObject field(long id, String name, long parent, String number, int index, String code,
                                       String type) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_scenefieldcfg");
        DynamicObject field = helper.generateEmptyDynamicObject();
        set(field, "id", id, "name", name, "parent", parent, "numberx", number, "longnumber", "R." + number,
                "index", index, "uniquecode", code, "type", type);
        return helper.save(field);
    }

    /**
     * The scene rule: one input category with its fields, the first shown under another name.
     */
    private static void rule(long id, DynamicObject category, DynamicObject... fields) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_scenerulecfg");
        DynamicObject rule = helper.generateEmptyDynamicObject();
        rule.set("id", id);
        DynamicObject entry = rule.getDynamicObjectCollection("entryentity").addNew();
        entry.set("inputobject", category);
        for (DynamicObject field : fields) {
            DynamicObject sub = entry.getDynamicObjectCollection("subentryentity").addNew();
            sub.set("fieldid", field);
            // An empty display name is stored for every other field.
            sub.set("fielddisplayname", field == fields[0] && id == 1070L ? "Shift date" : "");
        }
        helper.save(rule);
    }

    private static long retrievalConfig(DynamicObject item, String... fieldAndTypes) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_retrievalconfig");
        DynamicObject config = helper.generateEmptyDynamicObject();
        // The fetch source is an unsaved row that only carries the number wtp_attfilebase.
        DynamicObject source = new HRBaseServiceHelper("wtbd_fetchsource").generateEmptyDynamicObject();
        source.set("number", "wtp_attfilebase");
        config.set("fetchsource", source);
        // Takes field and type in pairs with a 1-based seq, so the second pair gets seq 2; an odd
        // count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fieldAndTypes.length; i += 2) {
            set(config.getDynamicObjectCollection("fetchfieldentry").addNew(), "seq", i / 2 + 1, "fetchitem", item,
                    "field", fieldAndTypes[i], "fieldname", fieldAndTypes[i], "datatype", fieldAndTypes[i + 1]);
        }
        return helper.save(config).getLong("id");
    }

    private static void set(DynamicObject row, Object... keyValues) {
        // Keys sit at even positions and must be Strings, or the cast throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
    }
}
