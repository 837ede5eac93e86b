// Stand-in for the HR base module's data entity helpers.
package kd.hr.hbp.common.util;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public final class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    /**
     * Copies every value the source holds onto the target under the same name.
     */
    public static void copy(DynamicObject source, DynamicObject target) {
        copy(source, target, Collections.emptySet());
    }

    /**
     * Copies every value the source holds onto the target except the ignored keys.
     */
    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreKeys) {
        for (Map.Entry<String, Object> entry : source.getValues().entrySet()) {
            if (!ignoreKeys.contains(entry.getKey())) {
                target.set(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Copies every value the source holds onto the target, without (false) or with its id.
     */
    public static void copy(DynamicObject source, DynamicObject target, boolean withId) {
        copy(source, target, withId ? Collections.emptySet() : Collections.singleton("id"));
    }
}
