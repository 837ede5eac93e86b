// Stand-in for the HR rule engine's default-result control: it holds the result JSON.
package kd.bos.ext.hr.ruleengine.controls;

public class DefaultResult {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
