/*
 * Handles transfer coordination by handing only the first bill, as a one-element list, to
 * CoordinationOperateExecutor.doFileCoordination and returning its results as they are.
 */
package kd.wtc.wtp.business.newcoordination.impl;

import java.util.Collections;
import java.util.List;

import kd.wtc.wtp.business.newcoordination.CoordinationResult;
import kd.wtc.wtp.business.newcoordination.execute.CoordinationOperateExecutor;
import kd.wtc.wtp.business.newcoordination.model.CoordVerifyBill;

public class TransferCoordination extends AbstractCoordination{




    /**
     * @param coordVerifyBills - 协调信息数据
     * @return java.util.List<kd.wtc.wtp.business.newcoordination.CoordinationResult>
     * @description 异动协调类
     */
    @Override
    public List<CoordinationResult> doCoordination(CoordVerifyBill[] coordVerifyBills) {
        // Bills after index 0 are not passed on, and an empty array fails with
        // ArrayIndexOutOfBoundsException before the executor is reached.
        return CoordinationOperateExecutor.getInstance().doFileCoordination(Collections.singletonList(coordVerifyBills[0]));
    }
}
