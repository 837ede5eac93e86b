/*
 * Checks the upgrade that rewrites the condition filters of chosen entry rows in wtp_qtgenconfig.
 * Each test adds entries under fixed ids to a config, saves it and runs the upgrade. It then reads
 * every entry's filter back into a map keyed by entry id. The first test also runs the upgrade a
 * second time and expects the whole map unchanged.
 */
package kd.wtc.wtp.business.task.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class QTGenConfigEntityUpgradeTest {

    /**
     * LISTED and LISTED_EMPTY are entry ids the upgrade acts on; UNLISTED is an id it must skip
     * even though its filter has the same text.
     */
    private static final long LISTED = 1666857589259995136L;
    private static final long LISTED_EMPTY = 1666795097661999104L;
    private static final long UNLISTED = 7L;
    /**
     * The old filter names three params in order; the expected rewrite turns workage, companyage
     * and age into three entries, each with a uniqueCode, a qualified param and retrievalWay "3".
     */
    private static final String OLD = "[{\"param\":\"workage\"},{\"param\":\"companyage\"},{\"param\":\"age\"}]";

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_qtgenconfig");

    @BeforeEach
    void clearStore() {
        MemoryStore.clear();
    }

    @Test
    void rewritesOnlyTheListedEntriesAndIsIdempotent() {
        DynamicObject config = helper.generateEmptyDynamicObject();
        addEntry(config, LISTED, OLD);
        // A listed entry with an empty filter is expected to stay empty rather than gain the
        // rewritten text.
        addEntry(config, LISTED_EMPTY, "");
        addEntry(config, UNLISTED, OLD);
        helper.save(config);

        assertTrue(new QTGenConfigEntityUpgrade().execute());

        Map<Long, String> filters = entryFilters();
        assertEquals("[{\"uniqueCode\":\"CT$A$A$3502_S\",\"param\":\"CT_1300_S.servicelen\",\"retrievalWay\":\"3\"},"
                + "{\"uniqueCode\":\"CT$A$A$3501_S\",\"param\":\"CT_1300_S.entservicelen\",\"retrievalWay\":\"3\"},"
                + "{\"uniqueCode\":\"CT$A$A$3503_S\",\"param\":\"CT_1300_S.hrpi_employee.age\",\"retrievalWay\":\"3\"}]",
                filters.get(LISTED));
        assertEquals("", filters.get(LISTED_EMPTY));
        assertEquals(OLD, filters.get(UNLISTED));

        // Running again must still report success and leave every filter as the first run left it,
        // so already rewritten text is not rewritten again.
        assertTrue(new QTGenConfigEntityUpgrade().execute());
        assertEquals(filters, entryFilters());
    }

    @Test
    void parentsWithoutListedEntriesAreLeftAlone() {
        DynamicObject config = helper.generateEmptyDynamicObject();
        addEntry(config, UNLISTED, OLD);
        helper.save(config);

        // Only an unlisted entry exists here, so success is reported with nothing changed.
        assertTrue(new QTGenConfigEntityUpgrade().execute());

        assertEquals(OLD, entryFilters().get(UNLISTED));
    }

    private static void addEntry(DynamicObject config, long id, String filter) {
        DynamicObject entry = config.getDynamicObjectCollection("entryentity").addNew();
        entry.set("id", id);
        entry.set("conditionfilter", filter);
    }

    private Map<Long, String> entryFilters() {
        Map<Long, String> filters = new HashMap<>();
        // Selecting entry-qualified fields from the parent yields one row per entry, so each entry
        // id appears once in the map.
        for (DynamicObject row : helper.queryOriginalArray("entryentity.id, entryentity.conditionfilter", null)) {
            filters.put(row.getLong("entryentity.id"), row.getString("entryentity.conditionfilter"));
        }
        return filters;
    }
}
