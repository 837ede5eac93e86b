/*
 * Maps a bill group and a change-event id to a new ICoordination strategy. The group "9990_S" is
 * checked first, so its entry and terminate events get the roll-back strategies. Every other group
 * is chosen by event id alone.
 */
package kd.wtc.wtp.business.newcoordination.factory;

import kd.wtc.wtp.business.newcoordination.ICoordination;
import kd.wtc.wtp.business.newcoordination.impl.BecomeFormalCoordination;
import kd.wtc.wtp.business.newcoordination.impl.EntryCoordination;
import kd.wtc.wtp.business.newcoordination.impl.EntryRollBackCoordination;
import kd.wtc.wtp.business.newcoordination.impl.TerminateCoordination;
import kd.wtc.wtp.business.newcoordination.impl.TerminateRollBackCoordination;
import kd.wtc.wtp.business.newcoordination.impl.TransferCoordination;
import kd.wtc.wtp.constants.coordination.CoordinationConst;

/**
 *入调转离签离撤销不同操作的策略工厂
 */
public class CoordinationFactory {
    /**
     * 获取不同的实现类
     *
     * @param group       所有单据编码,如果存在差异,请自行添加实现类(如I,T(9990_S),Q...)
     * @param chgEventId  变动事件id
     * @return 对应的实现类,无匹配时为null
     */
    public ICoordination getCoordination(String group, long chgEventId) {
        // This check must come before the event checks. Otherwise a "9990_S" entry or terminate
        // would fall through to EntryCoordination or TerminateCoordination. Any other event in
        // this group gives null rather than a forward strategy.
        if ("9990_S".equals(group)) {
            if (chgEventId == CoordinationConst.ENTRY_EVENT) {
                return new EntryRollBackCoordination();
            } else if (chgEventId == CoordinationConst.TERMINATE_EVENT) {
                return new TerminateRollBackCoordination();
            } else {
                return null;
            }
        }
        if (chgEventId == CoordinationConst.ENTRY_EVENT) {
            return new EntryCoordination();
        }
        // Two distinct events share one strategy here.
        if (chgEventId == CoordinationConst.BECOME_FORMAL_EVENT
                || chgEventId == CoordinationConst.MODIFY_EVENT) {
            return new BecomeFormalCoordination();
        }
        if (chgEventId == CoordinationConst.TERMINATE_EVENT) {
            return new TerminateCoordination();
        }
        if (chgEventId == CoordinationConst.TRANSFER_EVENT) {
            return new TransferCoordination();
        }
        // Unknown events return null, so callers must null-check the result.
        return null;
    }
}
