/*
 * Loads the quota deduction rules (wtp_qtdeductrule) by their version ids: the unit, the quota
 * types of the deduction order (qttypeentry) and the sort rules of the details (entryentity).
 */
package kd.wtc.wtp.business.cumulate;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.cumulate.calculate.model.QTDeductRule;
import kd.wtc.wtp.business.cumulate.calculate.model.QTType;

public class QTService {

    private static final HRBaseServiceHelper deductRuleDao = new HRBaseServiceHelper("wtp_qtdeductrule");

    /**
     * 按版本id加载扣减规则
     *
     * @param ruleVIds 扣减规则版本id
     * @return key版本id，value扣减规则；不存在的id不返回
     */
    public static Map<Long, QTDeductRule> loadDeductRuleWithVId(Set<Long> ruleVIds) {
        Map<Long, QTDeductRule> res = new HashMap<>(16);
        if (WTCCollections.isEmpty(ruleVIds)) {
            return res;
        }
        for (DynamicObject dyn : deductRuleDao.loadDynamicObjectArray(new QFilter("id", "in", ruleVIds).toArray())) {
            QTDeductRule rule = new QTDeductRule();
            rule.setId(dyn.getLong("id"));
            rule.setUnit(dyn.getString("unit"));
            for (DynamicObject row : dyn.getDynamicObjectCollection("qttypeentry")) {
                rule.getDeductOrder().add(new QTType(row.getLong("qttype.id")));
            }
            for (DynamicObject row : dyn.getDynamicObjectCollection("entryentity")) {
                rule.getOrderRuleList().add(new QTDeductRule.OrderRule(row.getString("sortfield"), row.getString("sortrule")));
            }
            res.put(rule.getId(), rule);
        }
        return res;
    }
}
