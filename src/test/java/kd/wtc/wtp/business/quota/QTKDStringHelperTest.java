/*
 * Checks that QTKDStringHelper returns its texts with placeholders such as {0}{1} left in place
 * for the caller to format.
 */
package kd.wtc.wtp.business.quota;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class QTKDStringHelperTest {

    @Test
    void textsKeepTheirPlaceholdersForTheCallerToFill() {
        assertEquals("请先录入“定额类型”。", QTKDStringHelper.qtType());
        assertEquals("定额标准时长：{0}{1}", QTKDStringHelper.getBaseResultStr());
    }
}
