/*
 * Sorts three wrapped details with DetailComparatorPackage under a deduct rule whose type order is
 * 10 then 20. Order rules are written as "field:rule" strings and kept as they stand. The expected
 * id orders show how the first rule decides, and what happens with no rule or an unknown field.
 */
package kd.wtc.wtp.business.cumulate.trading.comparator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.wtc.wtp.business.cumulate.calculate.model.QTDeductRule;
import kd.wtc.wtp.business.cumulate.calculate.model.QTType;
import kd.wtc.wtp.business.cumulate.trading.QTTestData;
import kd.wtc.wtp.business.cumulate.trading.model.AffluentQTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

class DetailComparatorPackageTest {

    /**
     * Fields are id, type, end day and creation day: 1 is (20, 10, 2), 2 is (10, 20, 3) and 3 is
     * (10, 10, 1).
     */
    private final List<AffluentQTLineDetail> details = new ArrayList<>(Arrays.asList(
            detail(1L, 20L, 10, 2), detail(2L, 10L, 20, 3), detail(3L, 10L, 10, 1)));

    @Test
    void theFirstOrderRuleDecidesAndCreationTimeBreaksTies() {
        // sort works in place on the shared list, so each later call starts from the order the
        // previous call left.
        assertEquals(Arrays.asList(2L, 3L, 1L), sorted("C:B"));
        assertEquals(Arrays.asList(1L, 3L, 2L), sorted("A:B", "D:A"));
        // With no order rule the expected order 3, 1, 2 follows creation days 1, 2, 3.
        assertEquals(Arrays.asList(3L, 1L, 2L), sorted());
        // An unknown field letter is rejected with KDBizException.
        assertEquals("illegal deduct rule.entry", assertThrows(KDBizException.class, () -> sorted("Z:A")).getMessage());
    }

    private List<Long> sorted(String... orderRules) {
        QTDeductRule rule = new QTDeductRule();
        rule.getDeductOrder().addAll(Arrays.asList(new QTType(10L), new QTType(20L)));
        for (String orderRule : orderRules) {
            rule.getOrderRuleList().add(new QTDeductRule.OrderRule(orderRule.split(":")[0], orderRule.split(":")[1]));
        }
        new DetailComparatorPackage(rule).sort(details);
        return details.stream().map(ele -> ele.getSrc().getId()).collect(Collectors.toList());
    }

    private static AffluentQTLineDetail detail(long id, long qtTypeId, int useEndDay, int createDay) {
        QTLineDetail detail = new QTLineDetail();
        detail.setId(id);
        detail.setQtTypeId(qtTypeId);
        detail.setUseEndDate(QTTestData.day(useEndDay));
        // The gen start date and the create time are both set to the creation day.
        detail.setGenStartDate(QTTestData.day(createDay));
        detail.setCreateTime(QTTestData.day(createDay));
        return new AffluentQTLineDetail(detail);
    }
}
