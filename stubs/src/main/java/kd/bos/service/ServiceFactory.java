// Stand-in for the host platform's service locator. The code-rule server cannot be had, so its
// service here hands on to the code-rule stand-in, which numbers by the entity's bos_coderule row.
package kd.bos.service;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

public final class ServiceFactory {

    private static final ICodeRuleService CODE_RULE_SERVICE = (entityNumber, dataEntity, orgId) -> {
        String[] numbers = CodeRuleServiceHelper.getBatchNumber(entityNumber, dataEntity, orgId, 1);
        return numbers == null ? null : numbers[0];
    };

    private ServiceFactory() {
    }

    public static Object getService(Class<?> type) {
        if (type == ICodeRuleService.class) {
            return CODE_RULE_SERVICE;
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }
}
