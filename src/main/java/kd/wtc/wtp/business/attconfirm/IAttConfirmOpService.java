/*
 * An operation on attendance confirmation records (confirm, push): it checks each record, applies
 * the operation to those that pass and reports the counts and tips.
 */
package kd.wtc.wtp.business.attconfirm;

import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult;

public interface IAttConfirmOpService {

    AttConfirmRecordOpResult opAttConfirmRecord(AttConfirmRecordOpParam param);
}
