/*
 * Handles termination coordination through the shared executor. The first bill is wrapped with
 * Collections.singletonList, and CoordinationOperateExecutor.doFileCoordination produces the
 * result list returned here.
 */
package kd.wtc.wtp.business.newcoordination.impl;

import java.util.Collections;
import java.util.List;

import kd.wtc.wtp.business.newcoordination.CoordinationResult;
import kd.wtc.wtp.business.newcoordination.execute.CoordinationOperateExecutor;
import kd.wtc.wtp.business.newcoordination.model.CoordVerifyBill;

/**
 * 离职协调类
 */
public class TerminateCoordination  extends AbstractCoordination{



    /**
     * @param coordVerifyBills - 协调信息数据
     * @return java.util.List<kd.wtc.wtp.business.newcoordination.CoordinationResult>
     * @description 离职协调调整数据
     */
    @Override
    public List<CoordinationResult> doCoordination(CoordVerifyBill[] coordVerifyBills) {
        // Only index 0 is passed on, so further bills are ignored, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        return CoordinationOperateExecutor.getInstance().doFileCoordination(Collections.singletonList(coordVerifyBills[0]));
    }
}
