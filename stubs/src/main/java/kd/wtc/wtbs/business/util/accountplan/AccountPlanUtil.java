// Stand-in for the attendance base module's account-plan helper: reads the plans in the store.
package kd.wtc.wtbs.business.util.accountplan;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.bos.orm.query.QFilter;

public final class AccountPlanUtil {

    private AccountPlanUtil() {
    }

    /**
     * The id of the default quota plan (account type "C"), or 0 when there is none.
     */
    public static long queryQuotaDefaultPlanId() {
        DynamicObject plan = new HRBaseServiceHelper("wtp_accountplan").queryOriginalOne("id",
                new QFilter[]{new QFilter("accounttype", "=", "C"), new QFilter("isdefault", "=", true)});
        return plan == null ? 0L : plan.getLong("id");
    }
}
