// Stand-in for the HR formula module's calc or result item of a calculation: its unique code, name, data
// type (a retrieval type name such as "number"), length, scale and rounding mode (a RoundingMode name).
package kd.hr.hbp.business.service.formula.cal.vo;

public class CalItemVO {

    private String uniqueCode;
    private String name;
    private String dataType;
    private int scale;
    private int dataLength;
    private String roundingMode;

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public String getRoundingMode() {
        return roundingMode;
    }

    public void setRoundingMode(String roundingMode) {
        this.roundingMode = roundingMode;
    }
}
