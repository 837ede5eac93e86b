// Stand-in for the host platform's state of a data entity: which properties (by ordinal) count as changed
// by the user, and whether the entity was loaded from the database.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.BitSet;

public class DataEntityState implements Serializable {

    private final BitSet bizChanged = new BitSet();
    private boolean fromDatabase;

    public void setBizChanged(int ordinal, boolean changed) {
        bizChanged.set(ordinal, changed);
    }

    public boolean isBizChanged(int ordinal) {
        return bizChanged.get(ordinal);
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    boolean isFromDatabase() {
        return fromDatabase;
    }
}
