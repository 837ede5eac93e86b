/*
 * Tests QTFormulaUtils, the formula helpers on quota detail rows held in Object arrays of
 * QTTieLineDetail. Rows are addressed by 1-based row number and fields by key or by label. The
 * helpers cover adding, copying, deleting, reading and modifying rows, sorting by a key list,
 * extension labels on a row, and affiliate organisation rows. Bad input is expected to fail with
 * KDBizException carrying an exact message, which assertMessage checks. Dates come from
 * QTTestData.day.
 */
package kd.wtc.wtp.business.cumulate.formula;

import static kd.wtc.wtp.business.cumulate.trading.QTTestData.day;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import kd.bos.exception.KDBizException;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailSign;

class QTFormulaUtilsTest {

    private static final BigDecimal EIGHT = new BigDecimal("8");

    @Test
    void rowsAreAddedCopiedAndDeleted() {
        // A null array starts a new one. copyQTLineDetail then appends a copy of row 1, so the
        // third row holds the same 8 standard value.
        Object[] rows = QTFormulaUtils.addQTLineDetail(null, EIGHT, day(1), day(31), null, null, null, null, null);
        rows = QTFormulaUtils.addQTLineDetail(rows, BigDecimal.ONE, day(2), day(3), null, null, null, null, null);
        rows = QTFormulaUtils.copyQTLineDetail(rows, rows, 1);
        assertEquals(3, rows.length);
        // BigDecimal.equals compares scale, so this pins values to six decimals: 8 comes back as
        // 8.000000.
        assertEquals(new BigDecimal("8.000000"), QTFormulaUtils.getQTLineDetailValue(rows, 3, "usablevalue"));
        assertEquals("DT-009", QTFormulaUtils.getQTLineDetailValue(rows, 1, "source"));
        assertEquals("生效", QTFormulaUtils.getQTLineDetailValue(rows, 1, "状态"));

        // Deleting row 2, the row with value 1, leaves the two 8 rows. Row 5 is past the end and
        // returns the same array, while row 0 is expected to give an empty array.
        Object[] left = QTFormulaUtils.delQTLineDetail(rows, 2);
        assertEquals(Arrays.asList(new BigDecimal("8.000000"), new BigDecimal("8.000000")),
                Arrays.stream(left).map(row -> ((QTTieLineDetail) row).getGenValue()).collect(Collectors.toList()));
        assertSame(left, QTFormulaUtils.delQTLineDetail(left, 5));
        assertEquals(0, QTFormulaUtils.delQTLineDetail(left, 0).length);
    }

    @Test
    void addRejectsInconsistentValues() {
        assertMessage("“享有时长”应小于或等于“标准时长”。", () -> QTFormulaUtils.addQTLineDetail(null, BigDecimal.ONE,
                day(1), day(2), EIGHT, null, null, null, null));
        assertMessage("开始日期应早于或等于结束日期。", () -> QTFormulaUtils.addQTLineDetail(null, EIGHT,
                day(2), day(1), null, null, null, null, null));
        assertMessage("“标准时长”与“享有时长”只能为正数。", () -> QTFormulaUtils.addQTLineDetail(null, BigDecimal.ZERO,
                day(1), day(2), null, null, null, null, null));
        assertMessage("标准透支时长不允许为负值。", () -> QTFormulaUtils.addQTLineDetail(null, EIGHT,
                day(1), day(2), null, null, BigDecimal.ONE.negate(), null, null));
    }

    @Test
    void valuesAreReadAndModifiedByLabelOrKey() {
        // Starting at noon checks that the stored start date loses its time of day and reads back
        // as day(1).
        Object[] rows = QTFormulaUtils.addQTLineDetail(null, EIGHT, noon(1), day(31), null, null, null, null, null);

        // Changes are made in place and the same array is returned. The int 9 is accepted for the
        // standard value and stored as 9.000000, but ID only takes a Long, so the int 5 is
        // rejected.
        assertSame(rows, QTFormulaUtils.mdfQTLineDetail(rows, 1, "标准时长", 9));
        QTFormulaUtils.mdfQTLineDetail(rows, 1, "ID", 5L);
        assertEquals(new BigDecimal("9.000000"), QTFormulaUtils.getQTLineDetailValue(rows, 1, "genvalue"));
        assertEquals(5L, QTFormulaUtils.getQTLineDetailValue(rows, 1, "ID"));
        assertEquals(day(1), QTFormulaUtils.getQTLineDetailValue(rows, 1, "genstartdate"));
        assertMessage("“ID”的值类型不正确，请调整公式后重试。", () -> QTFormulaUtils.mdfQTLineDetail(rows, 1, "ID", 5));
        assertMessage("修改失败，定额明细不存在字段：x。", () -> QTFormulaUtils.mdfQTLineDetail(rows, 1, "x", 5));
        // With one row, row 2 is out of range for both writing and reading, and row 0 is rejected
        // as not above zero.
        assertMessage("所修改的行数值（2）超出了最大值（1）。", () -> QTFormulaUtils.mdfQTLineDetail(rows, 2, "ID", 5L));
        assertMessage("所读取的行数值（0）错误，应大于0。", () -> QTFormulaUtils.getQTLineDetailValue(rows, 0, "ID"));
        assertMessage("所读取的行数（2）超出可读取的数据范围（1）。", () -> QTFormulaUtils.getQTLineDetailValue(rows, 2, "ID"));
        assertMessage("获取信息失败，定额明细中不存在此字段：x。", () -> QTFormulaUtils.getQTLineDetailValue(rows, 1, "x"));
    }

    @Test
    void rowsSortByEachKeyInTurn() {
        Object[] one = QTFormulaUtils.addQTLineDetail(null, BigDecimal.ONE, day(1), day(2), null, null, null, null, null);
        Object[] two = QTFormulaUtils.addQTLineDetail(one, EIGHT, day(1), day(2), null, null, null, null, null);
        Object[] rows = QTFormulaUtils.addQTLineDetail(two, EIGHT, day(1), day(2), null, null, null, null, null);
        QTFormulaUtils.mdfQTLineDetail(rows, 2, "ID", 2L);

        Object[] sorted = QTFormulaUtils.sortQTDetailArr(rows, " genvalue  desc , ID asc");

        assertEquals(Arrays.asList(rows[2], rows[1], rows[0]), Arrays.asList(sorted));
        // Extra spaces in the sort text are tolerated, but a key without asc or desc is rejected.
        assertMessage("读取失败，无法识别排序条件：genvalue。", () -> QTFormulaUtils.sortQTDetailArr(rows, "genvalue"));
    }

    @Test
    void extensionLabelsAreSetReadAndDeleted() {
        Object[] rows = QTFormulaUtils.addQTLineDetail(null, EIGHT, day(1), day(2), null, null, null, null, null);
        // Setting grade twice keeps the last value. Deleting grade removes one label, and "*" then
        // removes the one left, level.
        QTFormulaUtils.modifyQTDetailExtField(rows, 1, "grade", "A");
        QTFormulaUtils.modifyQTDetailExtField(rows, 1, "grade", "B");
        QTFormulaUtils.modifyQTDetailExtField(rows, 1, "level", "1");

        assertEquals("B", QTFormulaUtils.getQTDetailExtField(rows, 1, "grade"));
        assertNull(QTFormulaUtils.getQTDetailExtField(rows, 1, "other"));
        assertEquals(1, QTFormulaUtils.delQTDetailExtField(rows, 1, "grade"));
        assertEquals(1, QTFormulaUtils.delQTDetailExtField(rows, 1, "*"));
        assertMessage("扩展字段名称或者字段值不能为空。", () -> QTFormulaUtils.modifyQTDetailExtField(rows, 1, "grade", ""));
        assertMessage("“定额明细数组”入参不能为空。", () -> QTFormulaUtils.getQTDetailExtField(new Object[0], 1, "grade"));
    }

    @Test
    void affiliateOrgValuesAreReadByRow() {
        Object[] orgs = {new QTFOAffiliateAdminOrg("ORG-1", day(1), day(9))};

        assertEquals("ORG-1", QTFormulaUtils.getAffiliateAdminOrgValue(orgs, 1, "挂靠行政组织编码"));
        assertEquals(day(9), QTFormulaUtils.getAffiliateAdminOrgValue(orgs, 1, "enddate"));
        assertMessage("所读取的跨挂靠行政组织信息行数（0）应大于等于1。", () -> QTFormulaUtils.getAffiliateAdminOrgValue(orgs, 0, "enddate"));
        assertMessage("获取“跨挂靠行政组织信息”中不存在此字段：x。", () -> QTFormulaUtils.getAffiliateAdminOrgValue(orgs, 1, "x"));
    }

    @Test
    void ledgerDetailsBecomeFormulaRowsWithLabelsAndSixDecimals() {
        QTLineDetail src = new QTLineDetail();
        src.setId(7L);
        src.setBusstatus("1");
        src.setFreezeValue(new BigDecimal("2"));
        src.setUsedValue(new BigDecimal("1.0000004"));
        QTLineDetailSign sign = new QTLineDetailSign();
        sign.setLabel("grade");
        sign.setValue("A");
        src.getQtLineDetailSignList().add(sign);

        QTTieLineDetail row = new QTTieLineDetail(src);

        assertEquals(new BigDecimal("2.000000"), row.getFreezeValue());
        assertEquals(new BigDecimal("1.000000"), row.getUsedValue());
        assertEquals("失效", row.getBusstatus());
        assertEquals("1", row.getQTLineDetailBusStatus());
        assertEquals("A", QTFormulaUtils.getQTDetailExtField(new Object[]{row.deepCopy()}, 1, "grade"));
    }

    private static Date noon(int day) {
        // Keeps the date of day(day) but sets the hour to 12, so tests can check that the time of
        // day is dropped.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day(day));
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        return calendar.getTime();
    }

    private static void assertMessage(String message, Executable call) {
        // assertThrows also accepts subclasses of KDBizException. Only the message is compared
        // exactly.
        assertEquals(message, assertThrows(KDBizException.class, call).getMessage());
    }
}
