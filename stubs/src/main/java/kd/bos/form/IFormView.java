// Stand-in for the host platform's form view: the calls the project's form helpers make on it.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    String getPageId();

    IDataModel getModel();

    IPageCache getPageCache();

    void showForm(FormShowParameter parameter);

    IFormView getView(String pageId);

    <T> T getControl(String key);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void updateView();

    void updateView(String key);

    void sendFormAction(IFormView view);

    String getEntityId();

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    Object invokeOperation(String operationKey);
}
