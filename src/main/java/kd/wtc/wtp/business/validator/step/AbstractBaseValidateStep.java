/*
 * Sets the fixed order every validation step runs in: validate calls the initData hook, then the
 * subclass's doValidate, then releaseInitData, all on the same ValidateResult. Subclasses also
 * carry a failRemove flag, set through setFailRemove.
 */
package kd.wtc.wtp.business.validator.step;

import kd.wtc.wtp.business.validator.ValidateResult;
import kd.wtc.wtp.constants.attfile.ValidateConst;

public abstract class AbstractBaseValidateStep implements ValidateConst {
    protected boolean failRemove;

    protected void initData(ValidateResult validateContext){}

    protected abstract void doValidate(ValidateResult validateContext);

    /**
     * The calls are not in a finally block, so an exception from doValidate skips releaseInitData.
     */
    public void validate(ValidateResult validateContext){
        this.initData(validateContext);
        this.doValidate(validateContext);
        releaseInitData(validateContext);
    }

    protected void releaseInitData(ValidateResult validateContext){}

    public void setFailRemove(boolean failRemove) {
        this.failRemove = failRemove;
    }
}
