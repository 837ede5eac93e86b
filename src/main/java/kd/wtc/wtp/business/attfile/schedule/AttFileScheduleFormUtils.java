/*
 * Opens modal add or edit forms over a list view for attendance-file schedule rows, and looks up
 * stored attendance-file data. Both form methods cast the view to ListView to get the bill form id
 * and make the list page the parent. They pass the attendance file, the isBaseSche flag and the
 * row through custom parameters that the opened form reads. modifyOp finds the attendance file by
 * querying the list's own entity, while addOp takes it from the caller.
 */
package kd.wtc.wtp.business.attfile.schedule;

import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisPageEnum;
import kd.wtc.wtbs.business.relate.WTCLeftRelateService;

public class AttFileScheduleFormUtils {

    /**
     * pkValue picks the mode: with it the form opens in EDIT on that row, and without it in
     * ADDNEW. For example, boId=5 with pkValue=null gives pk 5 and isAddNew "false", yet still
     * ADDNEW status. It also forwards isHavePlan from the list's own show parameters.
     */
    public static void addOp(IFormView view, Object boId,String isBaseSche,Object pkValue,Object attFileBoId) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(((ListView) view).getBillFormId());
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setParentPageId(view.getPageId());

        if (Objects.nonNull(boId)) {
            if(Objects.isNull(pkValue)){
                parameter.setPkId(boId);
            }else{
                parameter.setPkId(pkValue);
            }
            parameter.setCustomParam("isAddNew", "false");
        } else {
            parameter.setCustomParam("isAddNew", "true");
        }
        parameter.setCustomParam("attfileid", attFileBoId);
        parameter.setCustomParam("isBaseSche", isBaseSche);
        if(pkValue!=null){
            parameter.setCustomParam("rowid", pkValue);
            parameter.setStatus(OperationStatus.EDIT);
        }else {
            parameter.setCustomParam("isHavePlan",view.getFormShowParameter().getCustomParam("isHavePlan"));
            parameter.setStatus(OperationStatus.ADDNEW);
        }
        // This is always "edit", whatever status was chosen above.
        parameter.setCustomParam("operation", "edit");
        view.showForm(parameter);
    }

    public static void modifyOp(IFormView view, Object pkId) {
        // 编辑表单参数
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(((ListView) view).getBillFormId());
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setParentPageId(view.getPageId());
        parameter.setStatus(OperationStatus.EDIT);
        parameter.setPkId(pkId);
        // The attendance file is read from the stored row, so pkId must identify an existing
        // record of the list's entity.
        Object attFileId = getAttFileBoId((ListView) view, pkId);
        parameter.setCustomParam("attfileid", attFileId);
        parameter.setCustomParam("isBaseSche", "false");
        parameter.setCustomParam("rowid", pkId);
        parameter.setCustomParam("operation", "editrule");
        parameter.setCustomParam("hisPage", HisPageEnum.REVISE_VERSION_PAGE.getPage());
        // 是否显示上方公共搜索栏
        if (WTCLeftRelateService.isShowTopCommonSearch(view))
            parameter.setCustomParam("is_show_top_common_search", Boolean.TRUE);
        view.showForm(parameter);
    }

    private static Object getAttFileBoId(ListView view, Object pkId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(view.getEntityTypeId());
        DynamicObject dynamicObject = helper.queryOne("boid,attfileid", pkId);
        // The dotted path returns the id of the referenced attendance file, not the referenced
        // object itself.
        return dynamicObject.get("attfileid.id");
    }

    public static DynamicObject queryAttFileDyByBoid(Long boid){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attfilebase");
        QFilter qFilter = new QFilter("boid","=",boid);
        // Only the version flagged as current is matched, so older versions with the same boid are
        // excluded.
        qFilter.and(new QFilter("iscurrentversion","=", Boolean.TRUE));
        return helper.loadDynamicObject(qFilter);
    }
}
