// Stand-in for the host platform's embedded form control: the child view it shows.
package kd.bos.form.control.embedform;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class EmbedForm extends Control {

    private final IFormView childFormView;

    public EmbedForm(String key, IFormView childFormView) {
        super(key);
        this.childFormView = childFormView;
    }

    public IFormView getChildFormView(boolean create) {
        return childFormView;
    }
}
