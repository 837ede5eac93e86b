// Stand-in for the HR coordination framework's stages at which a scene's service sees verify bills
// (and, before they are saved, the rule parameters they come from).
package kd.hr.hbp.business.coordination.model;

public enum VerifBillStageEnum {
    BEFORE_PARAM_SAVE,
    AFTER_STRATEGY_EXECUTE,
    AFTER_CREATE
}
