// Stand-in for the host platform's service locator. The code-rule server cannot be had, so its
// service here numbers each entity's rows in turn: entity number, "-", a six-digit counter.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.coderule.api.ICodeRuleService;

public final class ServiceFactory {

    private static final Map<String, AtomicLong> NUMBERS = new ConcurrentHashMap<>();

    private static final ICodeRuleService CODE_RULE_SERVICE = (entityNumber, dataEntity, orgId) ->
            String.format("%s-%06d", entityNumber, NUMBERS.computeIfAbsent(entityNumber, k -> new AtomicLong()).incrementAndGet());

    private ServiceFactory() {
    }

    public static Object getService(Class<?> type) {
        if (type == ICodeRuleService.class) {
            return CODE_RULE_SERVICE;
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }
}
