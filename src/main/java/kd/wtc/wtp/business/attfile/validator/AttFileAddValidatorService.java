/*
 * The validation chain run when attendance files are added: the steps of its preset validator
 * record. Callers pass the employees' state info (lastBoAttStateInfoMap), their latest files
 * (attFileExistMap) and isAdd.
 */
package kd.wtc.wtp.business.attfile.validator;

import kd.wtc.wtp.business.validator.AbstractOpValidatorService;

public class AttFileAddValidatorService extends AbstractOpValidatorService {

    @Override
    protected Long getValidatorId() {
        return 2077717913682324487L;
    }
}
