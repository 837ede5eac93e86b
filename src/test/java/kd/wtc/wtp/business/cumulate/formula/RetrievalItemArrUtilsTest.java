/*
 * Drives RetrievalItemArrUtils with arrays whose rows are JSON object strings, reading one field
 * of one zero-based row, and grows an array by setting a value past its end. The read test also
 * fixes the exact messages for an out-of-range row, a missing field and a row that is neither a
 * map nor JSON text.
 */
package kd.wtc.wtp.business.cumulate.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;

class RetrievalItemArrUtilsTest {

    @Test
    void rowsOfMapsOrJsonAreReadByZeroBasedRow() {
        Object[] json = {"{\"a\":1,\"b\":true}", "{\"a\":2,\"b\":null}"};

        assertEquals(2, RetrievalItemArrUtils.getRetrievalItemArrLineDetailValue(json, 1, "a"));
        // Boolean true in the JSON comes back as the string "Y". A JSON null in row 1 comes back
        // as null and is not treated as a missing field.
        assertEquals("Y", RetrievalItemArrUtils.getRetrievalItemArrLineDetailValue(json, 0, "b"));
        assertNull(RetrievalItemArrUtils.getRetrievalItemArrLineDetailValue(json, 1, "b"));
        assertEquals("所读取的行数值（2）超出最大值（2）。", assertThrows(KDBizException.class,
                () -> RetrievalItemArrUtils.getRetrievalItemArrLineDetailValue(json, 2, "a")).getMessage());
        assertEquals("读取失败，不存在字段：c。", assertThrows(KDBizException.class,
                () -> RetrievalItemArrUtils.getRetrievalItemArrLineDetailValue(json, 0, "c")).getMessage());
        assertEquals("数组参数不符合规范：llegal input type:java.lang.Integer", assertThrows(KDBizException.class,
                () -> RetrievalItemArrUtils.getRetrievalItemArrLineDetailValue(new Object[]{1}, 0, "a")).getMessage());
    }

    @Test
    void settingAValueGrowsTheArrayWithEmptyMaps() {
        // Row index 2 needs three rows, so starting from null the array is created with length 3
        // and the two earlier rows are filled with empty maps.
        Object[] grown = RetrievalItemArrUtils.setArrayMapValue(null, 2, "a", 5);

        assertEquals(3, grown.length);
        assertEquals(5, ((Map<?, ?>) grown[2]).get("a"));
        assertEquals(0, ((Map<?, ?>) grown[0]).size());
        assertEquals(7, RetrievalItemArrUtils.getRetrievalItemArrLineDetailValue(
                RetrievalItemArrUtils.setArrayMapValue(grown, 0, "a", 7), 0, "a"));
    }
}
