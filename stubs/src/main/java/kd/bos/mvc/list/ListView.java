// Stand-in for the host platform's list view: a form view over a list show parameter, whose bill
// form is also the entity it lists.
package kd.bos.mvc.list;

import kd.bos.form.MemoryFormView;
import kd.bos.list.ListShowParameter;

public class ListView extends MemoryFormView {

    public ListView(ListShowParameter parameter) {
        super(parameter, null);
    }

    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }

    public String getEntityTypeId() {
        return getBillFormId();
    }
}
