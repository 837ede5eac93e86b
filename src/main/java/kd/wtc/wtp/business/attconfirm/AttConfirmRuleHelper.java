/*
 * Drives the embedded person-range subform of an attendance confirmation rule form. setPersonRange
 * opens the person-filter form inside the parent's "flexperscope" container, saves the child page
 * id in the page cache under a key the caller chooses, and preloads any condition already stored
 * for the record. beforeDoOperation must later be given the same cache key, because it uses that
 * cached page id to reach the child view, read the condition JSON and check it before save or
 * submit. afterDoOperation disables a field on a newly added row and refreshes the view after
 * status-changing operations. One shared instance is handed out through a lazily created holder.
 */
package kd.wtc.wtp.business.attconfirm;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.rulecontrol.ConditionValidateService;
import kd.wtc.wtbs.business.rulecontrol.entity.RuleValidateInfo;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;

/**
 * @Description: 考勤事项确认规则辅助类
 */
public class AttConfirmRuleHelper {

    private static final Log LOG = LogFactory.getLog(AttConfirmRuleHelper.class);

    /**
     * 单例模式
     */
    private static class SingletonInstance {
        /**
         * The JVM initialises the nested holder class only on the first getInstance call, so the
         * helper is built once, lazily, with thread-safe initialisation.
         */
        private static final AttConfirmRuleHelper SINGLETON = new AttConfirmRuleHelper();
    }

    /**
     * 单例的实例化方法，提供全局访问点
     */
    public static AttConfirmRuleHelper getInstance() {
        return AttConfirmRuleHelper.SingletonInstance.SINGLETON;
    }

    public void setPersonRange(IFormView view, IDataModel model, IPageCache pageCache, String pageCacheStr, String metaEntity, long id) {
        // At most one stored filter row is fetched, matched on both the entity number and the
        // record id; conditions is null when none exists.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtbd_perfilterconfig");
        QFilter qFilter = new QFilter("metanumber", "=", metaEntity);
        QFilter filter = new QFilter("basedataid", "=", id);
        DynamicObject conditions = hrBaseServiceHelper.queryOne("conditions", new QFilter[]{qFilter, filter});
        FormShowParameter formShowParameter = new FormShowParameter();
        // The child form first takes the parent's open status, then is forced to VIEW when the
        // parent data's status field holds anything other than "A", so the range cannot be edited
        // there.
        formShowParameter.setStatus(view.getFormShowParameter().getStatus());
        formShowParameter.setFormId("wtbd_personfilter");
        formShowParameter.getOpenStyle().setTargetKey("flexperscope");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        if (!"A".equals(model.getDataEntity().get("status"))) {
            formShowParameter.setStatus(OperationStatus.VIEW);
        }
        view.showForm(formShowParameter);
        // The page id is only known after showForm, and beforeDoOperation needs it to find this
        // child view again.
        String pageId = formShowParameter.getPageId();
        pageCache.put(pageCacheStr, pageId);
        // With no stored row, the condition control keeps its default value, as for a new rule.
        if(Objects.nonNull(conditions)){
            IFormView childView = view.getView(pageId);
            TargetCondition targetCondition = childView.getControl("targetconditionap");
            targetCondition.setValue(conditions.getString("conditions"));
        }
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args, IPageCache pageCache, IFormView view, String pageCacheId) {
        // Only save, submit and submitandaudit are checked; every other operation passes through
        // untouched.
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        boolean contains = Arrays.asList("save", "submit", "submitandaudit").contains(operateKey);
        if (!contains) {
            return;
        }
        String childPageId = pageCache.get(pageCacheId);
        IFormView childView = view.getView(childPageId);
        TargetCondition targetCondition = childView.getControl("targetconditionap");
        String value = targetCondition.getValue();
        FormOperate formOperate = (FormOperate) args.getSource();
        // The raw condition JSON, possibly null, is handed to the server-side operation as the
        // variable "targetCondition" before any check runs.
        formOperate.getOption().setVariableValue("targetCondition", value);
        // 校验规则集合是否可以使用
        if (value != null) {
            // This is a substring test on the raw JSON, so any occurrence of the operator anywhere
            // in the condition cancels the operation.
            if (value.contains("is_or_isSub")) {
                view.showTipNotification(ResManager.loadKDString("暂不支持“等于/...的下级”，请重新选择其他选项。", "AttConfirmRuleHelper_1", "wtc-wtp-formplugin"));
                args.setCancel(true);
                return;
            }
            RuleConditionInfo accessDto = WTCSerializationUtils.fromJsonString(value, RuleConditionInfo.class);
            List<ConditionExpressInfo> conditionExpressList = accessDto.getConditionExpressList();
            // A condition that parses but holds no expressions gets the same message as a missing
            // one.
            if (CollectionUtils.isEmpty(conditionExpressList)) {
                view.showTipNotification(ResManager.loadKDString("请按要求填写“人员范围”。", "AttConfirmRuleHelper_2", "wtc-wtp-formplugin"));
                args.setCancel(true);
                return;
            }
            RuleValidateInfo ruleValidateInfo = ConditionValidateService.validCondition(value);
            if (!ruleValidateInfo.isSuccess()) {
                // All validation messages are joined with no separator into one tip.
                view.showTipNotification(String.join("", ruleValidateInfo.getMsgList()));
                args.setCancel(true);
            }
        } else {
            view.showTipNotification(ResManager.loadKDString("请按要求填写“人员范围”。","AttConfirmRuleHelper_2", "wtc-wtp-formplugin"));
            args.setCancel(true);
        }
    }


    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs, IPageCache pageCache, IFormView view, IDataModel model, String pageCacheId) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        List<String> operate = Arrays.asList("save", "submit", "submitandaudit", "audit");
        List<String> otherOperate = Arrays.asList("unsubmit", "unaudit");
        // Disables "recipientplugin" on the last row of "pussetentity". For example, with 3 rows
        // after the add, row index 2 is disabled; with no rows, index 0 is passed.
        if ("pusnewentry".equals(operateKey)) {
            int size = model.getEntryEntity("pussetentity").size();
            if (size == 0) {
                view.setEnable(Boolean.FALSE, size, new String[]{"recipientplugin"});
            } else {
                view.setEnable(Boolean.FALSE, size - 1, new String[]{"recipientplugin"});
            }
        }
        if (otherOperate.contains(operateKey) || operate.contains(operateKey)) {
            // The refresh runs only when the operation succeeded, so a failed save or audit leaves
            // the displayed data as it was.
            if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                view.updateView();
            }
        }
    }


}
