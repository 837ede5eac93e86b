/*
 * Declares the per-event coordination step: doCoordination receives wrapped verify bills and
 * returns results, of which CoordinationService reads only the first.
 */
package kd.wtc.wtp.business.newcoordination;

import java.util.List;

import kd.wtc.wtp.business.newcoordination.model.CoordVerifyBill;
import kd.wtc.wtp.constants.coordination.CoordinationConst;

/**
 * 不同异动类型关注的逻辑
 */
public interface ICoordination extends CoordinationConst {
    List<CoordinationResult> doCoordination(CoordVerifyBill[] coordVerifyBills);
}
