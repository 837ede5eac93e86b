/*
 * Checks the filters that getIncDecConfCommonFilter builds for increase and decrease rules. Each
 * test saves rules that differ in suit type, control strategy and effective range relative to NOW.
 * The filters are then run against the rule entity, and the matching ids are compared. The cases
 * cover rules that are already chosen, rules of the wrong type, rules that have expired or are not
 * yet effective, and a null date.
 */
package kd.wtc.wtp.business.incrdecrrules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class IncDecRuleServiceTest {

    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    /**
     * One shared instant, so that every rule range and the query date are offsets from the same
     * moment.
     */
    private static final Date NOW = new Date();

    private final HRBaseServiceHelper rules = new HRBaseServiceHelper("wtbd_incdecrule");
    private final HRBaseServiceHelper org = new HRBaseServiceHelper("wtp_orgincdecrule");

    @BeforeEach
    void clearStore() {
        MemoryStore.clear();
    }

    @Test
    void keepsEffectiveSuitableRowsNotAlreadyChosen() {
        // Rule 1 is already referenced by a row of the entry, so it is expected to be excluded.
        DynamicObject chosen = rule(1L, "A", "1", -10, 10);
        rule(2L, "A", "1", -10, 10);
        // Rules 3 to 6 each differ from rule 2 in one way: control strategy "7", suit type "B", a
        // range that ended 20 days ago, or a range that starts in 5 days.
        rule(3L, "A", "7", -10, 10);
        rule(4L, "B", "1", -10, 10);
        rule(5L, "A", "1", -30, -20);
        rule(6L, "A", "1", 5, 10);
        DynamicObject bill = org.generateEmptyDynamicObject();
        DynamicObjectCollection entry = bill.getDynamicObjectCollection("incdecruleentry");
        entry.addNew().set("incdecrule", chosen);
        // A row with no rule set, which must not break the filter or add anything to it.
        entry.addNew();

        List<QFilter> filters = new IncDecRuleService().getIncDecConfCommonFilter(NOW, entry, "incdecrule", "A");

        assertEquals(new HashSet<>(Arrays.asList(2L)), ids(filters));
    }

    @Test
    void noRuleDateSelectsNothing() {
        rule(1L, "A", "1", -10, 10);
        DynamicObjectCollection entry = org.generateEmptyDynamicObject().getDynamicObjectCollection("incdecruleentry");

        // With a null date the filters match none of the rules.
        List<QFilter> filters = new IncDecRuleService().getIncDecConfCommonFilter(null, entry, "incdecrule", "A");

        assertEquals(new HashSet<>(), ids(filters));
    }

    private DynamicObject rule(long id, String suitType, String ctrlStrategy, int startDay, int endDay) {
        DynamicObject rule = rules.generateEmptyDynamicObject();
        rule.set("id", id);
        rule.set("suittype", suitType);
        rule.set("ctrlstrategy", ctrlStrategy);
        // startDay * DAY is int times long, so it is computed in long; for example, -10 gives ten
        // days before NOW.
        rule.set("firstbsed", new Date(NOW.getTime() + startDay * DAY));
        rule.set("bsed", new Date(NOW.getTime() + startDay * DAY));
        rule.set("bsled", new Date(NOW.getTime() + endDay * DAY));
        return rules.save(rule);
    }

    private Set<Long> ids(List<QFilter> filters) {
        Set<Long> ids = new HashSet<>();
        for (DynamicObject row : rules.queryOriginalArray("id", filters.toArray(new QFilter[0]))) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }
}
