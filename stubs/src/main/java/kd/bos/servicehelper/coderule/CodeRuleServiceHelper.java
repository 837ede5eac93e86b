// Stand-in for the host platform's code-rule service: it numbers in process, per entity, in sequence.
package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

public final class CodeRuleServiceHelper {

    private static final Map<String, AtomicLong> SEQUENCES = new ConcurrentHashMap<>();

    private CodeRuleServiceHelper() {
    }

    /**
     * {@code count} new numbers of the entity, "entity-org-sequence".
     */
    public static String[] getBatchNumber(String entityNumber, DynamicObject dataEntity, String orgId, int count) {
        AtomicLong sequence = SEQUENCES.computeIfAbsent(entityNumber, k -> new AtomicLong());
        String[] numbers = new String[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = entityNumber + "-" + orgId + "-" + sequence.incrementAndGet();
        }
        return numbers;
    }
}
