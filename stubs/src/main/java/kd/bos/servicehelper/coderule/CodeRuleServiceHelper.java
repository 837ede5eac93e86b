// Stand-in for the host platform's code-rule service over the in-memory store. A code rule is a
// bos_coderule row naming the entity (bizobject), a prefix and the last serial number used; a
// number is the prefix followed by the next serial. An entity without a rule gets no numbers.
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class CodeRuleServiceHelper {

    private static final HRBaseServiceHelper RULES = new HRBaseServiceHelper("bos_coderule");

    private CodeRuleServiceHelper() {
    }

    /**
     * The next {@code count} numbers of the entity's code rule, or null when it has none.
     */
    public static synchronized String[] getBatchNumber(String entityNumber, DynamicObject dataEntity, String orgId,
                                                       int count) {
        DynamicObject rule = RULES.loadDynamicObject(new QFilter("bizobject", "=", entityNumber));
        if (rule == null) {
            return null;
        }
        long serial = rule.getLong("serial");
        String[] numbers = new String[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = rule.getString("prefix") + (serial + i + 1);
        }
        rule.set("serial", serial + count);
        RULES.save(rule);
        return numbers;
    }

    /**
     * Fills the "number" of each row from the entity's code rule; without a rule the rows keep theirs.
     */
    public static void injectNumbers(String entityNumber, DynamicObjectCollection rows) {
        String[] numbers = rows.isEmpty() ? null : getBatchNumber(entityNumber, null, null, rows.size());
        for (int i = 0; numbers != null && i < numbers.length; i++) {
            rows.get(i).set("number", numbers[i]);
        }
    }
}
