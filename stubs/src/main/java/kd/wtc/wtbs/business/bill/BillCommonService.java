// Stand-in for the attendance base module's bill helpers: the list parameter that opens a bill type's
// list for attendance files, carrying the request's filters as custom parameters.
package kd.wtc.wtbs.business.bill;

import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.wtc.wtbs.common.bill.OpenBillListParam;

public final class BillCommonService {

    private BillCommonService() {
    }

    public static ListShowParameter openBillList(OpenBillListParam param) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(param.getBillType().getFormId());
        parameter.setFormId("bos_list");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParam("attFileBoIdList", param.getAttFileBoIds());
        parameter.setCustomParam("applyType", param.getApplyType().getCode());
        parameter.setCustomParam("billStatus", param.getInitBillStatus());
        parameter.setCustomParam("billNo", param.getInitBillNo());
        parameter.setCustomParam("startDate", param.getStartDate());
        parameter.setCustomParam("endDate", param.getEndDate());
        parameter.setCustomParam("openSource", param.getOpenSource());
        parameter.setCustomParam("checkRightAppId", param.getCheckRightAppId());
        return parameter;
    }
}
