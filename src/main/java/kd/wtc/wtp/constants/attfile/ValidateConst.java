/*
 * Constants shared by the validation steps of attendance-file operations: the preset validation
 * step records (wtp_validatestep) that check for business bills.
 */
package kd.wtc.wtp.constants.attfile;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public interface ValidateConst {

    /** 校验步骤-停止考勤后存在单据 */
    Long BILL_VALIDATETYPE_ID = 2077717913682324481L;

    /** 校验步骤-存在原始卡 */
    Long SIGNCARD_BILL_VALIDATESTEP_ID = 2077717913682324482L;

    /** 校验步骤-存在加班单 */
    Long OT_BILL_VALIDATESTEP_ID = 2077717913682324483L;

    /** 校验步骤-存在休假单 */
    Long VA_BILL_VALIDATESTEP_ID = 2077717913682324484L;

    /** 校验步骤-存在出差单 */
    Long TP_BILL_VALIDATESTEP_ID = 2077717913682324485L;

    /** 校验步骤-存在补签单 */
    Long SUP_BILL_VALIDATESTEP_ID = 2077717913682324486L;

    /** 校验单据的步骤 */
    Set<Long> BILL_VALIDATESTEP_ID_SET = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            SIGNCARD_BILL_VALIDATESTEP_ID, OT_BILL_VALIDATESTEP_ID, VA_BILL_VALIDATESTEP_ID,
            TP_BILL_VALIDATESTEP_ID, SUP_BILL_VALIDATESTEP_ID)));
}
