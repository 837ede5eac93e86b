// Stand-in for the HR coordination framework's scheduled task of a scene: it pulls the change
// records (hpfs_chgrecord rows) that the scene has not pulled yet, those of the event that the
// job's "eventid" parameter names or else all, keeps each in the scene's queue
// (hrcs_coordchgrecord rows: scene, chgrecord, status "0" pulled, "1" generated, "2" refused, and
// the refusal's message), and has the scene's service (hrcs_coordscene.service) generate and apply
// their verify bills.
package kd.hr.hbp.business.coordination.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public abstract class AbstractEmployeeCoordTask extends AbstractTask {

    public abstract String sceneNumber();

    public abstract String coordAppId();

    public abstract String coordCloudId();

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) {
        AbstractEmployeeCoordService service = AbstractEmployeeCoordService.instance(
                AbstractEmployeeCoordService.scene(sceneNumber()).getString("service"));
        HRBaseServiceHelper queue = new HRBaseServiceHelper("hrcs_coordchgrecord");
        List<Long> pulled = new ArrayList<>();
        for (DynamicObject row : queue.queryOriginalArray("chgrecord", new QFilter("scene", "=", sceneNumber()).toArray())) {
            pulled.add(row.getLong("chgrecord"));
        }
        QFilter filter = new QFilter("id", "not in", pulled);
        if (params != null && params.get("eventid") != null) {
            filter.and(new QFilter("event", "=", params.get("eventid")));
        }
        DynamicObject[] records = new HRBaseServiceHelper("hpfs_chgrecord").loadDynamicObjectArray(filter.toArray());
        if (records.length == 0) {
            return;
        }
        DynamicObject[] rows = new DynamicObject[records.length];
        for (int i = 0; i < records.length; i++) {
            rows[i] = queue.generateEmptyDynamicObject();
            rows[i].set("scene", sceneNumber());
            rows[i].set("chgrecord", records[i].getLong("id"));
            rows[i].set("status", "0");
        }
        queue.save(rows);
        String status = "1";
        String message = "";
        try {
            service.generate(records);
        } catch (KDBizException refused) {
            status = "2";
            message = refused.getMessage();
        }
        for (DynamicObject row : rows) {
            row.set("status", status);
            row.set("message", message);
        }
        queue.save(rows);
    }
}
