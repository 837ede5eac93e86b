// Stand-in for the host platform's form view: its model, its controls and what it tells the user.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {

    IDataModel getModel();

    <T> T getControl(String key);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void sendFormAction(IFormView view);
}
