/*
 * Checks how ExRefConfigHelper maps preset exception attributes to preset attendance items, with
 * two items seeded by id. The original-item lookup returns the loaded item row, while the
 * result-item lookup returns an id.
 */
package kd.wtc.wtp.business.ex.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttItem;
import kd.wtc.wtbs.common.predata.wtbd.PreDataExAttribute;

class ExRefConfigHelperTest {

    private final HRBaseServiceHelper items = new HRBaseServiceHelper("wtbd_attitem");

    @BeforeEach
    void clearStore() {
        MemoryStore.clear();
    }

    @Test
    void exceptionAttributeMapsToItsPresetItems() {
        // Only these two item rows exist, so the other lookups can succeed only by returning ids.
        item(PreDataAttItem.PD_EX_1090_S, "组织缺卡");
        item(PreDataAttItem.PD_EX_1130_S, "差值");

        // The attribute ending in 1040 maps to the row seeded for item 1090_S.
        assertEquals("组织缺卡", ExRefConfigHelper.getOriItemId(PreDataExAttribute.PD_1040_S).getString("name"));
        // The result mapping crosses over: 1040 gives item 1030_S, and 1030 gives item 1040_S.
        assertEquals(PreDataAttItem.PD_EX_1030_S, ExRefConfigHelper.getResultItemId(PreDataExAttribute.PD_1040_S));
        assertEquals(PreDataAttItem.PD_EX_1040_S, ExRefConfigHelper.getResultItemId(PreDataExAttribute.PD_1030_S));
        assertEquals("差值", ExRefConfigHelper.getDiffItem().getString("name"));
        // An attribute with no original mapping and an unknown id 1 both give null.
        assertNull(ExRefConfigHelper.getOriItemId(PreDataExAttribute.PD_1010_S));
        assertNull(ExRefConfigHelper.getOriItemId(1L));
        assertNull(ExRefConfigHelper.getResultItemId(1L));
    }

    private void item(Long id, String name) {
        DynamicObject item = items.generateEmptyDynamicObject();
        item.set("id", id);
        item.set("name", name);
        items.saveOne(item);
    }
}
