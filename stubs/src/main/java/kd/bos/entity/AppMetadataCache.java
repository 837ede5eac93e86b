// Stand-in for the host platform's application metadata cache: applications are the store's
// bos_devportal_bizapp rows, found by number.
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.orm.query.QFilter;

public final class AppMetadataCache {

    private AppMetadataCache() {
    }

    /**
     * The application of this number, or null when none is stored.
     */
    public static AppInfo getAppInfo(String appNumber) {
        List<DynamicObject> apps = MemoryStore.load("bos_devportal_bizapp", new QFilter("number", "=", appNumber).toArray(), null, 1);
        return apps.isEmpty() ? null : new AppInfo(apps.get(0).getString("id"));
    }
}
