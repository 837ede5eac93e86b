// Stand-in for the attendance base module's history snapshot service: one history row per object,
// saved in the history entity, holding the object's values and its id as boid.
package kd.wtc.wtbs.business.history.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public final class WTCSnapService {

    private WTCSnapService() {
    }

    public static void snapHisSave(MainEntityType hisType, HRBaseServiceHelper hisHelper, DynamicObjectCollection data) {
        DynamicObject[] snapshots = new DynamicObject[data.size()];
        for (int i = 0; i < snapshots.length; i++) {
            DynamicObject source = data.get(i);
            DynamicObject snapshot = new DynamicObject(hisType);
            HRDynamicObjectUtils.copy(source, snapshot, false);
            snapshot.set("boid", source.getPkValue());
            snapshots[i] = snapshot;
        }
        hisHelper.save(snapshots);
    }
}
