/*
 * Checks the filter lists and lookups FormulaRuleService builds for account plans, account steps
 * and formula configs, by running each filter list over seeded rows. Scenes "1" and "2" select
 * rows by account type and mode, and dates decide which rows are in effect.
 */
package kd.wtc.wtp.business.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class FormulaRuleServiceTest {

    private static final Date DAY = new Date(1_700_000_000_000L);
    /**
     * One millisecond after DAY, so any row first effective at LATER is not yet in effect on DAY.
     */
    private static final Date LATER = new Date(DAY.getTime() + 1);

    private final FormulaRuleService service = new FormulaRuleService();
    private final HRBaseServiceHelper plans = new HRBaseServiceHelper("wtp_accountplan");
    private final HRBaseServiceHelper steps = new HRBaseServiceHelper("wtp_accountsteps");

    @BeforeEach
    void clearStore() {
        MemoryStore.clear();
    }

    @Test
    void plansOfASceneInEffectOnTheRuleDate() {
        // Arguments are date, type and mode: (A, A) matches scene "1" and (C, C) matches scene
        // "2". (C, A) matches neither, and the (A, A) plan at LATER is out by date.
        long custom = plan(DAY, "A", "A");
        long signCard = plan(DAY, "C", "C");
        plan(DAY, "C", "A");
        plan(LATER, "A", "A");

        assertEquals(set(custom), ids(plans, service.getAccountPlanFilter(DAY, "1")));
        assertEquals(set(signCard), ids(plans, service.getAccountPlanFilter(DAY, "2")));
        // A null date matches no plan.
        assertEquals(set(), ids(plans, service.getAccountPlanFilter(null, "1")));
    }

    @Test
    void stepsOfAPlanThatCalculateByRule() {
        // Steps differ by calrule ("1" or "0"), account type ("A,C", "A" or "C") and date.
        long first = step("Overtime", "1", "A,C", DAY);
        long manual = step("Manual", "0", "A", DAY);
        long late = step("Late", "1", "A", LATER);
        step("Unused", "1", "A", DAY);
        long sign = step("Sign", "1", "C", DAY);
        DynamicObject plan = plans.generateEmptyDynamicObject();
        // Three phases: first with manual, late with sign, and an empty phase. The step "Unused"
        // is never attached to the plan.
        for (long[] phase : new long[][]{{first, manual}, {late, sign}, {}}) {
            DynamicObject row = plan.getDynamicObjectCollection("entryentity").addNew();
            for (long step : phase) {
                row.getDynamicObjectCollection("subentryentity").addNew().set("stepid", steps.loadSingle(step));
            }
        }
        long planId = plans.save(plan).getLong("id");

        // Expected to hold first, late and sign keyed by id string: manual is out on calrule "0"
        // and unused is not in the plan. late stays although it is effective only at LATER.
        Map<String, LocaleString> options = service.getRelatedAndFilteredAndSortedAccountSteps(planId);

        Map<String, LocaleString> expected = new HashMap<>();
        expected.put(String.valueOf(first), new LocaleString("Overtime"));
        expected.put(String.valueOf(late), new LocaleString("Late"));
        expected.put(String.valueOf(sign), new LocaleString("Sign"));
        assertEquals(expected, options);
        // An unknown plan id gives an empty map.
        assertEquals(Collections.emptyMap(), service.getRelatedAndFilteredAndSortedAccountSteps(-1L));
        // On DAY late is out by date; without a scene sign is out too, and with scene "2" both
        // first (types A and C) and sign match.
        assertEquals(set(first), ids(steps, service.getAccountStepF7Filter(DAY, planId)));
        assertEquals(set(first, sign), ids(steps, service.getAccountStepF7Filter(DAY, planId, "2")));
    }

    @Test
    void formulaConfigsInEffectAndTheirResultItems() {
        HRBaseServiceHelper items = new HRBaseServiceHelper("wtbd_attitem");
        DynamicObject item = items.generateEmptyDynamicObject();
        item.set("name", "Pay");
        long pay = items.save(item).getLong("id");
        // The result item id is stored as a string: the saved item's id, empty, and an id 12345
        // that no row has.
        long withItem = formulaSet(String.valueOf(pay), DAY);
        long withoutItem = formulaSet("", DAY);
        long later = formulaSet("12345", LATER);
        HRBaseServiceHelper configs = new HRBaseServiceHelper("wtp_formulaset");

        Map<Long, DynamicObject> resultItems = service.getFormulaConfigResultItemMap(new Object[]{withItem, withoutItem, later});

        // Only the config with a stored item appears in the map.
        assertEquals(Collections.singleton(withItem), resultItems.keySet());
        assertEquals("Pay", resultItems.get(withItem).getString("name"));
        // On DAY both DAY configs match whether or not they have an item; a null date matches
        // none.
        assertEquals(set(withItem, withoutItem), ids(configs, service.getFormulaConfigFilter(DAY)));
        assertEquals(set(), ids(configs, service.getFormulaConfigFilter(null)));
    }

    private long plan(Date firstBsed, String accountType, String accountMode) {
        DynamicObject plan = plans.generateEmptyDynamicObject();
        plan.set("firstbsed", firstBsed);
        plan.set("accounttype", accountType);
        plan.set("accountmode", accountMode);
        return plans.save(plan).getLong("id");
    }

    private long step(String name, String calRule, String accountType, Date firstBsed) {
        DynamicObject step = steps.generateEmptyDynamicObject();
        step.set("name", name);
        step.set("calrule", calRule);
        step.set("accounttype", accountType);
        step.set("firstbsed", firstBsed);
        return steps.save(step).getLong("id");
    }

    private long formulaSet(String resultItemId, Date firstBsed) {
        HRBaseServiceHelper configs = new HRBaseServiceHelper("wtp_formulaset");
        DynamicObject config = configs.generateEmptyDynamicObject();
        config.set("resultitemid", resultItemId);
        config.set("firstbsed", firstBsed);
        return configs.save(config).getLong("id");
    }

    /**
     * Runs a filter list over a helper's table and collects the matching ids.
     */
    private static Set<Long> ids(HRBaseServiceHelper helper, List<QFilter> filters) {
        Set<Long> ids = new HashSet<>();
        for (DynamicObject row : helper.queryOriginalArray("id", filters.toArray(new QFilter[0]))) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    /**
     * Collects ids into a set so comparisons ignore order.
     */
    private static Set<Long> set(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }
}
