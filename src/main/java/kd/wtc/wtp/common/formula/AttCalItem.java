/*
 * Describes a calc item that a formula reads, as a value that never changes: every field is final
 * and is set once by the constructor. AttResultItem extends it unchanged to describe the items a
 * formula writes, so both kinds share one shape.
 */
package kd.wtc.wtp.common.formula;

import kd.wtc.wtbd.common.constants.retrieval.WTCDataTypeEnum;

/**
 * A calc item that a formula reads, by unique code, with its data type, length, scale and rounding mode.
 */
public class AttCalItem {

    private final String uniqueCode;
    private final String name;
    private final WTCDataTypeEnum dataType;
    private final int scale;
    private final int dataLength;
    private final String roundingMode;

    public AttCalItem(String uniqueCode, String name, WTCDataTypeEnum dataType, int scale, int dataLength,
                      String roundingMode) {
        this.uniqueCode = uniqueCode;
        this.name = name;
        this.dataType = dataType;
        this.scale = scale;
        this.dataLength = dataLength;
        this.roundingMode = roundingMode;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public String getName() {
        return name;
    }

    public WTCDataTypeEnum getDataType() {
        return dataType;
    }

    public int getScale() {
        return scale;
    }

    public int getDataLength() {
        return dataLength;
    }

    public String getRoundingMode() {
        return roundingMode;
    }

    @Override
    public String toString() {
        // Joins the unique code and the data type with a colon, so an item with code X and data
        // type T prints as X:T.
        return uniqueCode + ":" + dataType;
    }
}
