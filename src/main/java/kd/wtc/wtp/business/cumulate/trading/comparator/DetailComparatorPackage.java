/*
 * Turns a deduction rule into an ordered chain of comparators and sorts quota line detail lists
 * with it. The constructor always builds the chain in reversed form. sort then applies each
 * comparator in turn as a full stable sort, so the last one applied decides the primary order and
 * earlier ones only break its ties. parse2Comparator maps each order rule's codes to a type or
 * date comparator.
 */
package kd.wtc.wtp.business.cumulate.trading.comparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.cumulate.calculate.model.QTDeductRule;
import kd.wtc.wtp.business.cumulate.calculate.model.QTType;
import kd.wtc.wtp.business.cumulate.trading.model.AffluentQTLineDetail;

/**
 * 额度明细列表的比较器打包
 */
public class DetailComparatorPackage {
    /**
     * Fixed at construction; the order of this list is the order in which sort applies the
     * comparators.
     */
    private final List<QTLineDetailComparator> comparatorList;

    public DetailComparatorPackage(QTDeductRule deductRule) {
        this.comparatorList = init(deductRule, true);
    }

    /**
     * 初始化比较器列表
     *
     * @param deductRule         消除规则
     * @param reversalComparator 是否按规则的逆序返回比较器
     * @return 比较器列表
     * <p>
     * 排序时按列表顺序依次做稳定排序，最后应用的比较器优先级最高。
     * 逆序时先加入创建时间ASC比较器，再按规则倒序加入，使第一条规则优先级最高；
     * 正序时按规则顺序加入，最后加入创建时间ASC比较器。
     */
    private List<QTLineDetailComparator> init(QTDeductRule deductRule, boolean reversalComparator) {
        List<Long> qtTypeId = deductRule.getDeductOrder().stream()
                .map(QTType::getId)
                .collect(Collectors.toList());
        List<QTDeductRule.OrderRule> orderRuleList = deductRule.getOrderRuleList();

        List<QTLineDetailComparator> comparatorList;
        if (WTCCollections.isEmpty(orderRuleList)) {
            // With no order rules, sorting is a single pass with the default comparator, and the
            // deduct order is not used.
            comparatorList = Collections.singletonList(new QTDefaultComparator());
        } else if (reversalComparator) {
            comparatorList = new ArrayList<>(orderRuleList.size());
            comparatorList.add(new QTDateAscComparator(ele -> ele.getSrc().getCreateTime()));
            // Example with rules [R1, R2]: the list becomes [createTime ASC, R2, R1]. After
            // sorting, R1 is the main key, R2 breaks its ties and creation time breaks the rest.
            for (int i = orderRuleList.size() - 1; i >= 0; i--) {
                QTDeductRule.OrderRule orderRule = orderRuleList.get(i);
                comparatorList.add(parse2Comparator(orderRule, qtTypeId));
            }
        } else {
            comparatorList = orderRuleList.stream()
                    .map(orderRule -> parse2Comparator(orderRule, qtTypeId))
                    .collect(Collectors.toList());
            comparatorList.add(new QTDateAscComparator(ele -> ele.getSrc().getCreateTime()));
        }
        return comparatorList;
    }

    public void sort(List<AffluentQTLineDetail> list) {
        for (QTLineDetailComparator comparator : this.comparatorList) {
            // List.sort is stable, which is what lets a later pass keep the order left by earlier
            // passes among elements it sees as equal.
            list.sort(comparator);
        }
    }

    /**
     * @param qtTypeId 消除顺序中的额度类型id
     */
    private static QTLineDetailComparator parse2Comparator(QTDeductRule.OrderRule orderRule, List<Long> qtTypeId) {
        String sortField = orderRule.getSortField();
        String sortRule = orderRule.getSortRule();

        QTLineDetailComparator comparator;
        // For the type field, descending order comes from a comparator built on the reversed
        // deduct order rather than from wrapping, so types outside that order still follow the
        // listed types.
        if ("A".equals(sortField)) {
            if ("A".equals(sortRule)) {
                return new QTTypeASCComparator(qtTypeId);
            } else {
                return new QTTypeDESCComparator(qtTypeId);
            }
        } else if ("B".equals(sortField)) {
            comparator = new QTDateAscComparator(ele -> ele.getSrc().getUseStartDate());
        } else if ("C".equals(sortField)) {
            comparator = new QTDateAscComparator(ele -> ele.getSrc().getUseEndDate());
        } else if ("D".equals(sortField)) {
            comparator = new QTDateAscComparator(ele -> ele.getSrc().getGenStartDate());
        } else if ("E".equals(sortField)) {
            comparator = new QTDateAscComparator(ele -> ele.getSrc().getGenEndDate());
        } else {
            // Any sort field other than "A" to "E" stops the whole chain from being built.
            throw new KDBizException("illegal deduct rule.entry");
        }

        if ("A".equals(sortRule)) {
            return comparator;
        } else {
            return new QTReversalComparator(comparator);
        }
    }
}
