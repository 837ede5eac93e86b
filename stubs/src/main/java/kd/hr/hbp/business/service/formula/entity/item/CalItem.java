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

    public void setCheckHourMinSec(boolean checkHourMinSec) {
        this.checkHourMinSec = checkHourMinSec;
    }

    public void setItemType(CalItemTypeEnum itemType) {
        this.itemType = itemType;
    }

    public void setParentDataType(DataTypeEnum parentDataType) {
        this.parentDataType = parentDataType;
    }

    public void setParentUniqueCode(String parentUniqueCode) {
        this.parentUniqueCode = parentUniqueCode;
    }

    public void setArrIndex(String arrIndex) {
        this.arrIndex = arrIndex;
    }

    public void setFieldNum(String fieldNum) {
        this.fieldNum = fieldNum;
    }
}
