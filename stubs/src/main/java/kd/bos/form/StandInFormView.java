// Stand-in for the host platform's form view: a view over a model that a caller builds. It keeps
// one field control per key and records the notifications it was asked to show; there is no
// client to send form actions to.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.FieldEdit;

public class StandInFormView implements IFormView {

    private final IDataModel model;
    private final Map<String, FieldEdit> controls = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();

    public StandInFormView(IDataModel model) {
        this.model = model;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, FieldEdit::new);
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add(message);
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add(message);
    }

    @Override
    public void sendFormAction(IFormView view) {
    }

    public List<String> getNotifications() {
        return notifications;
    }
}
