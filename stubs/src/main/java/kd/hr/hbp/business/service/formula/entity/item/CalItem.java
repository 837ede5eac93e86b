// Stand-in for the HR formula module's calc item: a tree node that a formula can read.
package kd.hr.hbp.business.service.formula.entity.item;

import kd.hr.hbp.business.service.formula.enums.CalItemTypeEnum;
import kd.hr.hbp.business.service.formula.enums.DataTypeEnum;

public class CalItem extends TreeNodeItem {

    private boolean checkHourMinSec;
    private CalItemTypeEnum itemType;
    private DataTypeEnum parentDataType;
    private String parentUniqueCode;
    private String arrIndex;
    private String fieldNum;

    public boolean isCheckHourMinSec() {
        return checkHourMinSec;
    }

    public void setCheckHourMinSec(boolean checkHourMinSec) {
        this.checkHourMinSec = checkHourMinSec;
    }

    public CalItemTypeEnum getItemType() {
        return itemType;
    }

    public void setItemType(CalItemTypeEnum itemType) {
        this.itemType = itemType;
    }

    public void setParentDataType(DataTypeEnum parentDataType) {
        this.parentDataType = parentDataType;
    }

    public String getParentUniqueCode() {
        return parentUniqueCode;
    }

    public void setParentUniqueCode(String parentUniqueCode) {
        this.parentUniqueCode = parentUniqueCode;
    }

    public String getArrIndex() {
        return arrIndex;
    }

    public void setArrIndex(String arrIndex) {
        this.arrIndex = arrIndex;
    }

    public String getFieldNum() {
        return fieldNum;
    }

    public void setFieldNum(String fieldNum) {
        this.fieldNum = fieldNum;
    }
}
