// Stand-in for the attendance base module's integration with payroll: the list of pay attendance
// push tasks, opened over the view.
package kd.wtc.wtbs.business.web.integration;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class AttIntegrationServiceImpl {

    private static final AttIntegrationServiceImpl INSTANCE = new AttIntegrationServiceImpl();

    public static AttIntegrationServiceImpl getInstance() {
        return INSTANCE;
    }

    public void jumpPayAttPushTask(IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtis_payattpushtask");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }
}
