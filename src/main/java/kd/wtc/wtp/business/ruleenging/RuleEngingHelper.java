/*
 * Reads and writes the records that link a plan to its rule-engine policy. queryPolicyDataByPlanId
 * finds the association that saveRuleAssociation writes, and its policyid can then be passed to
 * queryRuleEngingByPlanId to load the policy itself. Every method builds a fresh
 * HRBaseServiceHelper for one entity and keeps no state.
 */
package kd.wtc.wtp.business.ruleenging;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.common.constants.RuleEngingConstants;

/**
 * 规则引擎相关query-QueryHelper
 *
 */
public class RuleEngingHelper  implements RuleEngingConstants {


    private static final String PAGE_BRMSCENE = "brm_scene" ;

    public static DynamicObject queryScene(String sceneNumber){
        HRBaseServiceHelper helper = new HRBaseServiceHelper(PAGE_BRMSCENE);
        return helper.loadDynamicObject(new QFilter("number", "=", sceneNumber));
    }

    public static DynamicObject queryPolicyDataByPlanId(long planId){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_ruleassociation");
        return helper.loadOne("policyid, ruleset", new QFilter[]{
                new QFilter("planid", "=", planId)
        });
    }

    /**
     * Filters brm_policy_edit on its own id, so callers pass a policy id, as initViewAndEidtData
     * does with the policy custom parameter.
     */
    public static DynamicObject queryRuleEngingByPlanId(Object policyId){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("brm_policy_edit");
        return helper.loadDynamicObject(new QFilter[]{
                new QFilter("id", "=", policyId)
        });
    }

    /**
     * Builds a new association from the page: the page's id becomes planid, and its policyid and
     * ruleset are copied across before the single save.
     */
    public static void saveRuleAssociation(DynamicObject pageDy) {
        DynamicObject ruleAssociationDy = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtp_ruleassociation"));
        ruleAssociationDy.set("planid", pageDy.getLong("id"));
        ruleAssociationDy.set("policyid", pageDy.getLong("policyid"));
        ruleAssociationDy.set("ruleset", pageDy.getString("ruleset"));
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_ruleassociation");
        helper.saveOne(ruleAssociationDy);
    }

    /**
     * 查询应用标识
     * @param number
     * @return
     */
    public static String queryAppIdByNumber(String number) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_devportal_bizapp");
        DynamicObject dy = helper.queryOriginalOne("id", new QFilter[]{
                new QFilter("number", "=", number)
        });
        if (dy != null) {
            return dy.getString("id");
        }
        // Returns the string "0" rather than null when no application has that number.
        return "0";
    }
}
