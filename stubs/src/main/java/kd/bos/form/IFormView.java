// Stand-in for the host platform's form view.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {

    String getPageId();

    IPageCache getPageCache();

    IDataModel getModel();

    void setVisible(Boolean visible, String... keys);

    void showForm(FormShowParameter parameter);
}
