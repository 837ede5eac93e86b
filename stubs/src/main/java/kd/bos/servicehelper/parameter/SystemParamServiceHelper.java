// Stand-in for the host platform's system parameter service: application parameters are the store's
// bos_appparam rows (appid, org, paramkey, paramvalue).
package kd.bos.servicehelper.parameter;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;

public final class SystemParamServiceHelper {

    private SystemParamServiceHelper() {
    }

    /**
     * The value of the parameter {@code key} of the application at the organisation, or null.
     */
    public static Object loadAppParameterFromCache(AppParam appParam, String key) {
        QFilter filter = new QFilter("appid", "=", appParam.getAppId())
                .and("org", "=", appParam.getOrgId()).and("paramkey", "=", key);
        List<DynamicObject> params = MemoryStore.load("bos_appparam", filter.toArray(), null, 1);
        return params.isEmpty() ? null : params.get(0).get("paramvalue");
    }
}
