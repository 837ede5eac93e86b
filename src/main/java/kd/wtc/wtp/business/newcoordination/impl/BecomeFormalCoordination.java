/*
 * Handles becoming-formal coordination by wrapping the first bill in a one-element list and
 * delegating to CoordinationOperateExecutor.doFileCoordination, whose result list is returned
 * unchanged.
 */
package kd.wtc.wtp.business.newcoordination.impl;

import java.util.Collections;
import java.util.List;

import kd.wtc.wtp.business.newcoordination.CoordinationResult;
import kd.wtc.wtp.business.newcoordination.execute.CoordinationOperateExecutor;
import kd.wtc.wtp.business.newcoordination.model.CoordVerifyBill;

/**
 * 转正协调类
 */
public class BecomeFormalCoordination extends AbstractCoordination{


    /**
     * @param coordVerifyBills - 协调信息参数
     * @return java.util.List<kd.wtc.wtp.business.newcoordination.CoordinationResult>
     * @description 协调调整执行转正信息
     */
    @Override
    public List<CoordinationResult> doCoordination(CoordVerifyBill[] coordVerifyBills) {
        // Only index 0 is read, so later bills in the array are not processed here, and an empty
        // array throws ArrayIndexOutOfBoundsException.
        return CoordinationOperateExecutor.getInstance().doFileCoordination(Collections.singletonList(coordVerifyBills[0]));
    }
}
