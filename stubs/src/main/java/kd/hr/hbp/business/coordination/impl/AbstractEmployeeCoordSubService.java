// Stand-in for the HR coordination framework's subscriber of a scene to business events: pulling
// and generating for an event starts the scene's job at once, the scheduled job (a sch_job row:
// number, taskclassname) whose number pullJobNumber() gives, with the event's id as the job's
// "eventid" parameter.
package kd.hr.hbp.business.coordination.impl;

import java.util.Collections;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public abstract class AbstractEmployeeCoordSubService {

    protected abstract String pullJobNumber();

    public abstract String sceneNumber();

    public abstract String coordAppId();

    public abstract String coordCloudId();

    protected void triggerPullAndGenerate(Long eventId) {
        DynamicObject[] jobs = new HRBaseServiceHelper("sch_job").loadDynamicObjectArray(
                new QFilter("number", "=", pullJobNumber()).toArray());
        if (jobs.length == 0) {
            throw new KDBizException("job not found: " + pullJobNumber());
        }
        AbstractTask task = AbstractEmployeeCoordService.instance(jobs[0].getString("taskclassname"));
        task.execute(RequestContext.get(), Collections.singletonMap("eventid", eventId));
    }
}
