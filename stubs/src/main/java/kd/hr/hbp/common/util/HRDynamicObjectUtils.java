// Stand-in for the HR base module's data entity helpers.
package kd.hr.hbp.common.util;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public final class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    /**
     * Copies every value the source holds onto the target under the same name.
     */
    public static void copy(DynamicObject source, DynamicObject target) {
        for (Map.Entry<String, Object> entry : source.getValues().entrySet()) {
            target.set(entry.getKey(), entry.getValue());
        }
    }
}
