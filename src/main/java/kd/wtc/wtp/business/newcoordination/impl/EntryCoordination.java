/*
 * Handles entry coordination by passing every bill in the array, in order, to
 * CoordinationOperateExecutor.doFileCoordination and returning its result list.
 */
package kd.wtc.wtp.business.newcoordination.impl;

import java.util.Arrays;
import java.util.List;

import kd.wtc.wtp.business.newcoordination.CoordinationResult;
import kd.wtc.wtp.business.newcoordination.execute.CoordinationOperateExecutor;
import kd.wtc.wtp.business.newcoordination.model.CoordVerifyBill;

/**
 * 入职协调类
 */
public class EntryCoordination  extends AbstractCoordination{


    /**
     * @param coordVerifyBills - 协调信息数据
     * @return java.util.List<kd.wtc.wtp.business.newcoordination.CoordinationResult>
     * @description 入职协调调整
     */
    @Override
    public List<CoordinationResult> doCoordination(CoordVerifyBill[] coordVerifyBills) {
        // Arrays.asList wraps the whole array as a list, so all bills are handed over, unlike the
        // classes here that pass only the first one.
        return CoordinationOperateExecutor.getInstance().doFileCoordination(Arrays.asList(coordVerifyBills));
    }
}
