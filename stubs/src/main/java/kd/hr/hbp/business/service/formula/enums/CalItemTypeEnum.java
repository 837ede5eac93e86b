// Stand-in for the HR formula module's kinds of calc items.
package kd.hr.hbp.business.service.formula.enums;

public enum CalItemTypeEnum {
    BASE_DATA
}
