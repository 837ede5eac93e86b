/*
 * The validation chain run when attendance files are changed: the steps of its preset validator
 * record. Callers pass the files already refused (excludeFileBoIdSet) and the state info of the
 * files (frozeAllInfoMap).
 */
package kd.wtc.wtp.business.attfile.validator;

import kd.wtc.wtp.business.validator.AbstractOpValidatorService;

public class AttFileModifyValidatorService extends AbstractOpValidatorService {

    @Override
    protected Long getValidatorId() {
        return 2077717913682324488L;
    }
}
