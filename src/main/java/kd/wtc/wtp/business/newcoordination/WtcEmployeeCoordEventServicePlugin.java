/*
 * Subscribes the attendance coordination scene to business events: each received event's id is
 * passed to the inherited pull-and-generate step, which works with the pull job number, scene, app
 * and cloud identifiers returned here. The handler returns nothing to the event service.
 */
package kd.wtc.wtp.business.newcoordination;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.hr.hbp.business.coordination.impl.AbstractEmployeeCoordSubService;

/**
 * @Description: 考勤协同事件订阅拉取事件插件
 */
public class WtcEmployeeCoordEventServicePlugin extends AbstractEmployeeCoordSubService implements IEventServicePlugin {

    @Override
    public Object handleEvent(KDBizEvent evt) {
        triggerPullAndGenerate(evt.getEventId());
        return null;
    }

    @Override
    protected String pullJobNumber() {
        return "wtp_WtcEmployeeCoordTask_SKDJ_S";
    }

    @Override
    public String sceneNumber() {
        return "wtp_empcoordination";
    }

    @Override
    public String coordAppId() {
        return "wtp";
    }

    @Override
    public String coordCloudId() {
        return "wtc";
    }
}
