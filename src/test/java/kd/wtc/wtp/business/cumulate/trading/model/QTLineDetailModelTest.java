/*
 * Checks the query filter that DetailLogicKey builds, by running it over three stored detail rows.
 * Rows 1 and 2 differ only in period number (3 and 4), and row 3 differs only in quota type.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class QTLineDetailModelTest {

    private final HRBaseServiceHelper details = new HRBaseServiceHelper("wtp_qtlinedetail");

    @BeforeEach
    void clearStore() {
        MemoryStore.clear();
    }

    @Test
    void logicKeyFiltersOnTheCycleOnlyWhenItIsSet() {
        detail(1L, 100L, 5L, 7L, 3);
        detail(2L, 100L, 5L, 7L, 4);
        detail(3L, 100L, 6L, 7L, 3);

        // The full key matches only row 1.
        assertEquals(new HashSet<>(Arrays.asList(1L)), ids(new DetailLogicKey(100L, 5L, 7L, 3)));
        // With 0 as the third value, rows 1 and 2 both match although their period numbers are 3
        // and 4, so neither the cycle nor the period number is filtered. Row 3 still fails on
        // type.
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L)), ids(new DetailLogicKey(100L, 5L, 0L, 3)));
    }

    private void detail(long id, long attFileBoId, long qtTypeId, long cycleId, int periodNum) {
        DynamicObject row = details.generateEmptyDynamicObject();
        row.set("id", id);
        row.set("attfilebo", attFileBoId);
        row.set("qttype", qtTypeId);
        row.set("periodcircleid", cycleId);
        row.set("periodnum", periodNum);
        details.save(row);
    }

    private Set<Long> ids(DetailLogicKey key) {
        Set<Long> ids = new HashSet<>();
        // Runs the key's filter over the table and collects the matching ids.
        for (DynamicObject row : details.queryOriginalArray("id", key.toQFilter().toArray())) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }
}
