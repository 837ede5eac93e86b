// Stand-in for the attendance base module's description of one field of generated metadata.
package kd.wtc.wtbs.common.meta.vo;

import java.util.List;

public class FieldParam {

    private String number;
    private String name;
    private String type;
    private String containerNumber;
    private String tableField;
    private FieldRule fieldRule;
    private int index;
    private String basedataNumber;
    private List<String> basedataRefProp;

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setContainerNumber(String containerNumber) {
        this.containerNumber = containerNumber;
    }

    public String getTableField() {
        return tableField;
    }

    public void setTableField(String tableField) {
        this.tableField = tableField;
    }

    public FieldRule getFieldRule() {
        return fieldRule;
    }

    public void setFieldRule(FieldRule fieldRule) {
        this.fieldRule = fieldRule;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getBasedataNumber() {
        return basedataNumber;
    }

    public void setBasedataNumber(String basedataNumber) {
        this.basedataNumber = basedataNumber;
    }

    public void setBasedataRefProp(List<String> basedataRefProp) {
        this.basedataRefProp = basedataRefProp;
    }
}
