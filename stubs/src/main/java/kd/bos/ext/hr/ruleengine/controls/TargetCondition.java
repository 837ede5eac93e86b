// Stand-in for the HR rule engine's condition control: it holds the condition JSON.
package kd.bos.ext.hr.ruleengine.controls;

public class TargetCondition {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
