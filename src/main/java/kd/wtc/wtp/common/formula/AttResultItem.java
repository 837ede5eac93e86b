package kd.wtc.wtp.common.formula;

import kd.wtc.wtbd.common.constants.retrieval.WTCDataTypeEnum;

/**
 * A result item (an attendance item) that a formula writes, with the unique code the formula names it by.
 */
public class AttResultItem extends AttCalItem {

    public AttResultItem(String uniqueCode, String name, WTCDataTypeEnum dataType, int scale, int dataLength,
                         String roundingMode) {
        super(uniqueCode, name, dataType, scale, dataLength, roundingMode);
    }
}
