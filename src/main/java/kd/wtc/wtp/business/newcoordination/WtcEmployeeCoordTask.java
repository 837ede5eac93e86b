/*
 * Scheduled-task entry for the same attendance coordination scene, supplying only the scene, app
 * and cloud identifiers the inherited task uses.
 */
package kd.wtc.wtp.business.newcoordination;

import kd.hr.hbp.business.coordination.impl.AbstractEmployeeCoordTask;

/**
 * @Description: 人事协同定时任务
 */
public class WtcEmployeeCoordTask extends AbstractEmployeeCoordTask {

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
