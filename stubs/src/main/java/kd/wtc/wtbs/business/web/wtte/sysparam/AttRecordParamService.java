// Stand-in for the attendance base module's attendance record parameters: the wtte_attrecordparam
// row of the organisation (org, attefile, recaldate), or none.
package kd.wtc.wtbs.business.web.wtte.sysparam;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.wtte.common.model.AttRecordParam;

public final class AttRecordParamService {

    private AttRecordParamService() {
    }

    public static AttRecordParam getAttRecordParam(long orgId) {
        DynamicObject row = new HRBaseServiceHelper("wtte_attrecordparam").loadDynamicObject(new QFilter("org", "=", orgId));
        return row == null ? null : new AttRecordParam(row.getBoolean("attefile"), row.getDate("recaldate"));
    }
}
