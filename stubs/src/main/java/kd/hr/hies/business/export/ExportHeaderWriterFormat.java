// Stand-in for the HR import-export module's layout of one exported sheet header: the entity, its
// properties and fields, where its columns start, and the headers that follow it.
package kd.hr.hies.business.export;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExportHeaderWriterFormat {

    private final String enityName;
    private final Map<String, Object> properties = new LinkedHashMap<>();
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private final List<ExportHeaderWriterFormat> next = new ArrayList<>();
    private int startColNumber;

    public ExportHeaderWriterFormat(String enityName) {
        this.enityName = enityName;
    }

    public String getEnityName() {
        return enityName;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    public List<ExportHeaderWriterFormat> getNext() {
        return next;
    }

    public int getStartColNumber() {
        return startColNumber;
    }

    public void setStartColNumber(int startColNumber) {
        this.startColNumber = startColNumber;
    }
}
