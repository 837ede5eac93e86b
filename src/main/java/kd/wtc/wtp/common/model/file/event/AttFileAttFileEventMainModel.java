/*
 * The main event of an operation on one attendance file (a wtp_attfileeventlog row).
 */
package kd.wtc.wtp.common.model.file.event;

public class AttFileAttFileEventMainModel extends AttFileEventModel {

    private String operateType;

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }
}
