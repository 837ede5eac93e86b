// Stand-in for the host platform's field control: whether the field must be filled in.
package kd.bos.form.field;

public class FieldEdit {

    private final String key;
    private boolean mustInput;

    public FieldEdit(String key) {
        this.key = key;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
