/*
 * Shared base for the coordination classes in this package. Subclasses implement doCoordination
 * and may call checkDataForAutoRollBack, which asks CoordinationHelper whether a bill may be
 * rolled back automatically and turns its key/message pair into a CoordinationResult.
 */
package kd.wtc.wtp.business.newcoordination.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.util.third.tuple.Pair;
import kd.wtc.wtp.business.newcoordination.CoordinationResult;
import kd.wtc.wtp.business.newcoordination.ICoordination;
import kd.wtc.wtp.business.newcoordination.helper.CoordinationHelper;

/**
 * 协调类抽象类
 */
public abstract class AbstractCoordination implements ICoordination{


    /**
     * @param verifyBillDy - 协调单动态实体
     * @return kd.wtc.wtp.business.newcoordination.CoordinationResult
     * @description 检查数据是否满足自动化回滚
     */
    protected CoordinationResult checkDataForAutoRollBack(DynamicObject verifyBillDy){
        // A null pair from the helper means no objection, so the result is a success with no
        // message. Otherwise the pair's value becomes the message even when success stays true,
        // and callers keep it as a notice.
        CoordinationResult result = new CoordinationResult();
        Pair<String, String> checkResultPair = CoordinationHelper.getInstance().checkDataForAutoRollBack(verifyBillDy);
        if (null == checkResultPair){
            result.setSuccess(true);
            return result;
        }
        // 结果标识为"1"时不可自动回滚
        result.setSuccess(!"1".equals(checkResultPair.getKey()));
        result.setMessage(checkResultPair.getValue());
        return result;
    }
}
