// Stand-in for the attendance base module's storage rule of a generated field: its type, scale and
// split table suffix.
package kd.wtc.wtbs.common.meta.vo;

public class FieldRule {

    private final String type;
    private final int scale;
    private String suffix;

    public FieldRule(String type, int scale, String suffix) {
        this.type = type;
        this.scale = scale;
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
