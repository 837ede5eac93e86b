/*
 * Parses formula element codes of the form FM$B$<entity>$...$<id>. An attendance-item code yields
 * its trailing id, and accumulation items carry an extra accmt segment. A constant-parameter code,
 * or null, gives -1. Constant ids are read the same way, and a code without a numeric tail throws
 * NumberFormatException.
 */
package kd.wtc.wtp.business.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FormulaCalcUtilsTest {

    @Test
    void parsesTheRecordIdOfItemAndConstantCodes() {
        assertEquals(123L, FormulaCalcUtils.getAttItemBoIdByCode("FM$B$wtbd_attitem$123"));
        assertEquals(45L, FormulaCalcUtils.getAttItemBoIdByCode("FM$B$wtbd_attitem$accmt$45"));
        assertEquals(-1L, FormulaCalcUtils.getAttItemBoIdByCode("FM$B$wtbd_constparam$9"));
        assertEquals(-1L, FormulaCalcUtils.getAttItemBoIdByCode(null));
        assertEquals(9L, FormulaCalcUtils.getConstParamBoIdByCode("FM$B$wtbd_constparam$9"));
        assertThrows(NumberFormatException.class, () -> FormulaCalcUtils.getConstParamBoIdByCode("FM$B$x"));
    }

    @Test
    void classifiesCodesByEntityName() {
        assertTrue(FormulaCalcUtils.isConstParamCode("FM$B$wtbd_constparam$9"));
        assertFalse(FormulaCalcUtils.isConstParamCode(null));
        assertTrue(FormulaCalcUtils.isAccumulationCode("FM$B$wtbd_attitem$accmt$45"));
        // A leading X$ makes the accumulation check fail but still passes the attendance-item
        // check, so only the first check needs the code to start with the prefix.
        assertFalse(FormulaCalcUtils.isAccumulationCode("X$FM$B$wtbd_attitem$accmt$45"));
        assertTrue(FormulaCalcUtils.isAttItemCode("X$FM$B$wtbd_attitem$accmt$45"));
    }
}
