/*
 * A quota deduction rule: which quota types a bill deducts from, and in what order.
 */
package kd.wtc.wtp.business.cumulate.calculate.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QTDeductRule implements Serializable {

    private long id;

    /**
     * 额度单位：D 天，H 小时
     */
    private String unit;

    /**
     * 消除顺序中的额度类型
     */
    private List<QTType> deductOrder = new ArrayList<>();

    /**
     * 明细的排序规则，第一条优先级最高
     */
    private List<OrderRule> orderRuleList = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public List<QTType> getDeductOrder() {
        return deductOrder;
    }

    public List<OrderRule> getOrderRuleList() {
        return orderRuleList;
    }

    @Override
    public String toString() {
        return "QTDeductRule{id=" + id + ", unit=" + unit + ", deductOrder=" + deductOrder + '}';
    }

    /**
     * One sort rule: the field ("A" type, "B" use start, "C" use end, "D" gen start, "E" gen end)
     * and its direction ("A" ascending, else descending).
     */
    public static class OrderRule implements Serializable {

        private final String sortField;
        private final String sortRule;

        public OrderRule(String sortField, String sortRule) {
            this.sortField = sortField;
            this.sortRule = sortRule;
        }

        public String getSortField() {
            return sortField;
        }

        public String getSortRule() {
            return sortRule;
        }
    }
}
