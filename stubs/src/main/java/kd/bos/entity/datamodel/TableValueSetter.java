// Stand-in for the host platform's batch of entry rows to create: field values by row index.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {

    private final List<Map<String, Object>> rows = new ArrayList<>();

    public TableValueSetter addRow() {
        rows.add(new LinkedHashMap<>());
        return this;
    }

    public void set(String key, Object value, int row) {
        while (rows.size() <= row) {
            rows.add(new LinkedHashMap<>());
        }
        rows.get(row).put(key, value);
    }

    List<Map<String, Object>> getRows() {
        return rows;
    }
}
