// Stand-in for the attendance base module's bill application: one bill of a person with its entries.
package kd.wtc.wtbs.common.deduction;

import java.util.List;

public class BillApply {

    private long id;
    private long attFileBoId;
    private long parentId;
    private List<BillApplyEntry> entryEntities;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getParentId() {
        return parentId;
    }

    public List<BillApplyEntry> getEntryEntities() {
        return entryEntities;
    }

    public void setEntryEntities(List<BillApplyEntry> entryEntities) {
        this.entryEntities = entryEntities;
    }
}
