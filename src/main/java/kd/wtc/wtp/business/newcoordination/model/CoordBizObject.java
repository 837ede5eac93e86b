/*
 * A target of coordination rules: the entity or schedule page (key), the alias its fields carry on
 * the verify bill (bill field "<field>_<alias>"), and the target fields.
 */
package kd.wtc.wtp.business.newcoordination.model;

import java.io.Serializable;
import java.util.List;

public class CoordBizObject implements Serializable {

    private final String key;
    private final String alias;
    private final List<String> fields;

    public CoordBizObject(String key, String alias, List<String> fields) {
        this.key = key;
        this.alias = alias;
        this.fields = fields;
    }

    public String getAlias() {
        return alias;
    }

    public List<String> getFields() {
        return fields;
    }

    @Override
    public String toString() {
        return "CoordBizObject{key=" + key + ", alias=" + alias + ", fields=" + fields + "}";
    }
}
