/*
 * A request to discard attendance files: the files, the option of the operation, and whether it
 * comes from HR coordination.
 */
package kd.wtc.wtp.common.model.file;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.OperateOption;

public class AttFileDiscardCheckModel implements Serializable {

    private List<Long> fileBoIds;
    private transient OperateOption option;
    private boolean fromCoordination;

    public List<Long> getFileBoIds() {
        return fileBoIds;
    }

    public void setFileBoIds(List<Long> fileBoIds) {
        this.fileBoIds = fileBoIds;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public boolean isFromCoordination() {
        return fromCoordination;
    }

    public void setFromCoordination(boolean fromCoordination) {
        this.fromCoordination = fromCoordination;
    }
}
