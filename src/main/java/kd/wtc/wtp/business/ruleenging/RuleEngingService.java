/*
 * Drives the rule-engine sub-page embedded in plan forms. It opens the wtp_ruleenging form inside
 * the parent, fills it from a saved brm_policy_edit policy, and checks conditions, results and
 * effective dates before an operation goes on. Opening passes the plan flag, rule-setting mode,
 * policy and copy flag as custom parameters; initViewAndEidtData later reads ruleset and policy
 * back from those same parameters, so the two must stay in step. RuleEngingHelper does the
 * queries, the wtp cache holds a per-day counter for rule names, and plan-specific checks go
 * through RuleEngineValidatorEnum.
 */
package kd.wtc.wtp.business.ruleenging;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.ext.hr.ruleengine.controls.DefaultResult;
import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.DateUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.toolkit.utils.SerializationUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.rulecontrol.RuleCusControlHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.cache.IWTCAppCache;
import kd.wtc.wtbs.common.cache.WTCCache;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.common.constants.RuleEngingConstants;
import kd.wtc.wtp.common.ruleengine.RuleEngineValidatorVo;

public class RuleEngingService implements RuleEngingConstants {

    private static final Log LOG = LogFactory.getLog(RuleEngingService.class);

    private static final String RULEENGING = "ruleenging";

    /**
     * Holder-class idiom: the JVM creates the single instance lazily, and once, when Instance is
     * first touched on the first getInstance call.
     */
    public static RuleEngingService getInstance() {
        return Instance.instance;
    }

    private static class Instance {

        private static RuleEngingService instance = new RuleEngingService();

    }

    //规则引擎编号
    public static String getCodeRuleNumber() {
        // Asks the coding-rule service for the next wtp_ruleenging number, handing it an empty new
        // record of that entity.
        ICodeRuleService coderule = (ICodeRuleService) ServiceFactory.getService(ICodeRuleService.class);
        MainEntityType wttePairTimeType = MetadataServiceHelper.getDataEntityType("wtp_ruleenging");
        DynamicObject pairTimeDynamicObject = new DynamicObject(wttePairTimeType);
        return coderule.getNumber("wtp_ruleenging", pairTimeDynamicObject, null);

    }

    public static String getRuleName() {
        // The name is WTC_RULE_ plus today's date as yyyy-MM-dd, followed by a four-character
        // code; the third name made on a day ends in 0003.
        String dateStr = "WTC_RULE_" + DateUtils.formatDate(new Date(), "yyyy-MM-dd");
        String code = getCountStr(dateStr);
        return dateStr + code;

    }

    /**
     * Keeps a per-day counter in the wtp cache under ruleenging plus the date prefix. A missing
     * value starts at 1; otherwise the stored code is parsed and incremented, so "0007" becomes 8
     * and is stored and returned as "0008".
     */
    private static String getCountStr(String dateStr) {
        IWTCAppCache wtcCache;
        String countStr;
        try {
            wtcCache = WTCCache.get("wtp");
            countStr = (String) wtcCache.get(RULEENGING + dateStr, String.class);
        } catch (Exception ex) {
            // If the cache can't be reached or read, returns the first four digits of a new global
            // id instead. That code is not stored, so it does not advance the counter.
            return String.valueOf(DB.genGlobalLongId()).substring(0, 4);
        }
        // Pads to at least four digits; from 10000 on, the code simply gets longer.
        DecimalFormat dft = new DecimalFormat("0000");
        int count;
        if (HRStringUtils.isEmpty(countStr)) {
            count = 1;
        } else {
            count = Integer.parseInt(countStr) + 1;
        }
        String code = dft.format(count);
        wtcCache.put(RULEENGING + dateStr, code);
        return code;
    }

    /**
     * 打开规则引擎
     * @param view
     * @param isAfterDo 传递给getFormStatus
     */
    public static void genShowRuleEngingPage(IFormView view,boolean isAfterDo) {
        DynamicObject pageDy = view.getModel().getDataEntity();
        Object policyid = pageDy.get("policyid");
        // The plan flag is derived from the opening form's id, so the embedded page knows which
        // plan type it serves.
        String planFlag = RuleEngingConstants.Plan.getPlanFlagByFormId(view.getFormShowParameter().getFormId());
        FormShowParameter parameters = new FormShowParameter();
        parameters.setFormId("wtp_ruleenging");
        // Shows the rule page inside the parent's flexpanelap1 container rather than as a separate
        // window.
        parameters.getOpenStyle().setTargetKey("flexpanelap1");
        parameters.getOpenStyle().setShowType(ShowType.InContainer);
        parameters.setShowTitle(false);
        parameters.setCustomParam("planFlag",planFlag);
        // The parent's setruleway value is passed on as ruleset; initViewAndEidtData loads policy
        // data only when it is "2".
        parameters.setCustomParam("ruleset",pageDy.getString("setruleway"));
        parameters.setCustomParam("policy",policyid);
        parameters.setCustomParam("iscopy", view.getFormShowParameter().getCustomParam("iscopy"));
        parameters.setStatus(getFormStatus(view,isAfterDo));
        parameters.setParentPageId(view.getPageId());
        view.showForm(parameters);
        // Records the child page id under childpageid in the parent's page cache, so later code on
        // this page can reach the embedded view.
        view.getPageCache().put("childpageid",parameters.getPageId());
    }

    /**
     * 生成新的方案id并清除空分录行
     *
     * @param model
     */
    public static void setPolicyNumberAndName(IDataModel model) {
        // Each call assigns a new global id as policyid, replacing any earlier value.
        long policyId=DB.genGlobalLongId();
        model.setValue("policyid", policyId);
        AbstractFormDataModel dataModel = (AbstractFormDataModel) model;
        // Empty entry rows are dropped inside the same beginInit/endInit bracket that
        // setViewAndEidtInitData uses when it rebuilds entries.
        dataModel.beginInit();
        dataModel.clearNoDataRow();
        dataModel.endInit();
    }

    public static void initViewAndEidtData(IFormView view, DefaultResult defaultResult) {
        FormShowParameter parameter = view.getFormShowParameter();
        String association = (String) parameter.getCustomParam("ruleset");
        // Only rule-setting mode "2" is backed by a stored policy. Any other mode, or a policy id
        // that finds no record, leaves the page as it was opened.
        if (!"2".equals(association)){
            return;
        }
        DynamicObject policyDy = RuleEngingHelper.queryRuleEngingByPlanId(parameter.getCustomParam("policy"));
        if (policyDy == null) {
            return;
        }
        setViewAndEidtInitData(policyDy,view,defaultResult);
    }

    private static void setViewAndEidtInitData(DynamicObject policyDy, IFormView view, DefaultResult defaultResult ) {
        DynamicObject pageDy = view.getModel().getDataEntity();
        // The scene id is read before the entries are rebuilt and is injected into every condition
        // and result; 0 leaves the JSON unchanged.
        long sceneId = WTCDynamicObjectUtils.getBaseDataId(pageDy,"scene");
        //设置方案名称
        pageDy.set("policy", policyDy.getString("name"));
        //设置是否返回默认值
        boolean isRetrunDefault = policyDy.getBoolean("retrundefault");
        pageDy.set("retrundefault", isRetrunDefault);
        String defaultResultStr = policyDy.getString("results");
        // The stored default result is pushed into the control only when the policy returns a
        // default, the text is non-empty and a control was passed; otherwise the control keeps its
        // value.
        if (isRetrunDefault && HRStringUtils.isNotEmpty(defaultResultStr) && defaultResult != null) {
            defaultResult.setValue(defaultResultStr);
        }

        //设置分录
        //清除之前分录数据
        view.getModel().deleteEntryData("entryrulelist");
        // Old rows were deleted just before, so the rebuilt list mirrors the policy exactly
        // instead of adding to what the page held.
        DynamicObjectCollection entryDys = policyDy.getDynamicObjectCollection("entryrulelist");
        TableValueSetter vs = new TableValueSetter();
        AbstractFormDataModel abstractFormDataModel = (AbstractFormDataModel) view.getModel();
        abstractFormDataModel.beginInit();
        for (int i = 0; i < entryDys.size(); i++) {
            DynamicObject entryDy = entryDys.get(i);
            // Each policy rule becomes one row, and i is passed as the row index so every field
            // lands on the row just added. The policy's ruledescription feeds the page field
            // ruledescript.
            TableValueSetter tableValueSetter = vs.addRow();
            tableValueSetter.set("rulenumber", entryDy.getString("rulenumber"), i);
            tableValueSetter.set("rulename", entryDy.getString("rulename"), i);
            tableValueSetter.set("ruledescript", entryDy.getString("ruledescription"), i);
            tableValueSetter.set("ruleenable", entryDy.getBoolean("ruleenable"), i);
            tableValueSetter.set("ruleorder", entryDy.getInt("ruleorder"), i);
            // 转换为前端显示格式
            // 给条件显示字段增加场景，并将条件显示字段属性值转换为中文
            String filterCondition = RuleCusControlHelper.convertDisplayData2Locale(setSceneId(entryDy.getString("filtercondition"), sceneId));
            tableValueSetter.set("filtercondition", filterCondition, i);
            String filterResult = RuleCusControlHelper.convertRuleResult2Locale(setSceneId(entryDy.getString("filterresult"), sceneId));
            tableValueSetter.set("filterresult", filterResult, i);
            // Previews are built from the converted, scene-tagged strings, not the raw stored
            // ones.
            tableValueSetter.set("filterconditionpreview", RulePreviewUtil.getConditionPreviewStr(filterCondition), i);
            tableValueSetter.set("filterresultpreview", RulePreviewUtil.getResultPreviewStr(filterResult), i);
        }
        // All rows are inserted in one batch while still in init mode, after empty rows are
        // dropped; updateView then redraws the entry grid.
        abstractFormDataModel.clearNoDataRow();
        abstractFormDataModel.batchCreateNewEntryRow("entryrulelist", vs);
        abstractFormDataModel.endInit();
        view.updateView("entryrulelist");
    }

   /**
     * 获取wtp应用缓存
     *
     * @return
     */
    public static IWTCAppCache getCache() {
        return WTCCache.get("wtp");
    }

    public static boolean checkRuleEngingEnableSet() {
        return false;
    }

    /**
     * Plan id 0 returns false without a query. Otherwise the result is true only when an
     * association exists and its ruleset is "2", the same mode initViewAndEidtData requires.
     */
    public static boolean checkRuleEngingAssociation(long id) {
        if (id == 0) {
            return false;
        }
        DynamicObject dy = RuleEngingHelper.queryPolicyDataByPlanId(id);
        return dy != null && "2".equals(dy.getString("ruleset"));
    }

    /**
     * 从表单反序列化一个DynamicObject
     * @param data 数据
     * @param formId 表单编号
     * @return DynamicObject
     */
    public static DynamicObject parseDynamicObjectJson(String data, String formId){
        // Starts from a new instance of the form's entity, so blank data yields an empty record
        // rather than null; otherwise the JSON is read into that instance.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(formId);
        DynamicObject dataEntity = (DynamicObject) entityType.createInstance();
        if(StringUtils.isNotBlank(data)) {
            DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(entityType);
            DcJsonSerializer jser = new DcJsonSerializer(binder);
            dataEntity = (DynamicObject) jser.deserializeFromString(data, dataEntity);
        }
        return dataEntity;
    }

    /**
     * 序列化一个DynamicObject
     * @param dataEntity 需要序列化的实体对象
     * @return String
     */
    public static String convertDynamicObjectToJson(DynamicObject dataEntity){
        DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(dataEntity.getDynamicObjectType());
        // Non-database properties and default values are both written, so the JSON also carries
        // unstored fields and fields still at their defaults.
        binder.setOnlyDbProperty(false);
        binder.setSerializeDefaultValue(true);
        DcJsonSerializer jser = new DcJsonSerializer(binder);
        return jser.serializeToString(dataEntity, null);
    }

    /**
     * 描述对规则结果的校验
     * @param view formView
     * @param args 操作参数
     * @param resultJson 规则结果json
     * @return 校验结果
     */
    public static boolean validRuleResult(IFormView view, BeforeDoOperationEventArgs args, String resultJson) {
        RuleValidateInfo info = RuleValidateUtil.validRuleResult(resultJson);
        return showErrorNotification(view, args, info);
    }

    /**
     * 描述对匹配条件的校验
     * @param view formView
     * @param args 操作参数
     * @param conditionJson 匹配条件json
     * @return 校验结果
     */
    public static boolean validCondition(IFormView view, BeforeDoOperationEventArgs args, String conditionJson) {
        RuleValidateInfo info = RuleValidateUtil.validCondition(conditionJson);
        return showErrorNotification(view, args, info);
    }

    /**
     * On failure, the operation is cancelled with the message list when event args are given, and
     * the error is shown on the view either way. The return value is the success flag, so true
     * means the caller may go on.
     */
    private static boolean showErrorNotification(IFormView view, BeforeDoOperationEventArgs args, RuleValidateInfo info) {
        if (!info.isSuccess()) {
            if (args != null) {
                args.setCancel(true);
                args.setCancelMessage(info.getMsgList().toString());
            }
            view.showErrorNotification(info.getMsgList().toString());
        }
        return info.isSuccess();
    }

    /**
     * 描述对规则结果默认值的校验
     * @param conditionJson 规则结果json
     * @return Map 校验结果消息
     */
    public static Map<String,Object> validDefaultResult(String conditionJson) {
        RuleValidateInfo ruleValidateInfo = RuleValidateUtil.validDefaultResult(conditionJson);
        // The map always holds two keys: isSuccess with the boolean and msg with the message list.
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(2);
        map.put("isSuccess", ruleValidateInfo.isSuccess());
        map.put("msg", ruleValidateInfo.getMsgList());
        return map;
    }

    /**
     * 获取打开规则引擎页面的操作状态
     * @param view 当前视图对象
     * @param isAfterDo 是否是在插件后置操作中进行显示
     * @return OperationStatus 操作状态
     */
    public static OperationStatus getFormStatus(IFormView view,boolean isAfterDo) {
        OperationStatus status;
        FormShowParameter formShowParameter = view.getFormShowParameter();
        // For bill forms, edit or add-new status opens the rule page editable and any other status
        // opens it read-only. Other forms pass their own status through unchanged.
        if (formShowParameter instanceof BillShowParameter) {
            BillShowParameter billShowParameter = (BillShowParameter) formShowParameter;
            BillOperationStatus billStatus = billShowParameter.getBillStatus();
            if (billStatus == BillOperationStatus.EDIT || billStatus == BillOperationStatus.ADDNEW) {
                status = OperationStatus.EDIT;
            } else {
                status = OperationStatus.VIEW;
            }

        } else {
            status = formShowParameter.getStatus();
        }
        return status;
    }

    /**
     * 描述 做规则引擎对规则有效期的校验
     * @param resultJson
     * @param bsed
     * @param ruleFormId
     * @param planName
     * @param tipTitle
     * @return String 校验结果消息
     */
    public static String compareBsedWithPlanFirstBsed(String resultJson, Date bsed, String ruleFormId, String planName, String tipTitle ) {
        // Any missing input skips the check; an empty string is also what a passing check returns.
        if(bsed == null || HRStringUtils.isEmpty(ruleFormId) || HRStringUtils.isEmpty(resultJson)){
            return "";
        }
            RuleResultInfo ruleResultInfo = SerializationUtils.fromJsonString(resultJson, RuleResultInfo.class);
            // Keeps only result entries whose param contains ruleFormId. The first entry's value
            // is read as comma-separated ids, so "101,102" queries those two records; a
            // non-numeric piece makes Long.valueOf throw.
            List<ResultInfo> collect = ruleResultInfo.getResultList().stream().filter(
                    resultInfo -> resultInfo.getParam().contains(ruleFormId)
            ).collect(Collectors.toList());
            if (collect.isEmpty()) {
                return "";
            }
            String value = collect.get(0).getValue();
            HRBaseServiceHelper helper = new HRBaseServiceHelper(ruleFormId);
            String[] idArrays = value.split(",");
            List<Long> idList = Arrays.stream(idArrays).map(Long::valueOf).collect(Collectors.toList());
            DynamicObject[] ruleDataDys = helper.queryOriginalArray("firstbsed, name", new QFilter[]{
                    new QFilter("id", "in", idList)
            });

            for (DynamicObject ruleDataDy : ruleDataDys) {
                Date firstBsed = ruleDataDy.getDate("firstbsed");
                // A record with no firstbsed counts as starting on bsed, so it never fails. The
                // first record whose earliest effective date falls after bsed produces a message
                // built from tipTitle, its name and planName.
                firstBsed = firstBsed == null ? bsed : firstBsed;
                if (bsed.compareTo(firstBsed) < 0) {
                    return String.format(ResManager.loadKDString("%1$s“%2$s”的最早生效日期晚于当前%3$s的生效日期。", "RuleEngingService_1", "wtc-wtp-business"), tipTitle, ruleDataDy.getString("name"), planName);
                }
            }

        return "";
    }

    /**
     * 各规则引擎类的自定义校验
     * @Param resultJson 规则引擎运行结果
     * @Param planflag 实施方案标识
     * @Param bsed 有效开始时间
     * @retuen 校验失败消息
     */
    public String customValidator(String resultJson, String planFlag, Date startDate) {
        // An empty or unknown plan flag has no validator and returns an empty string, meaning no
        // error.
        RuleEngineValidatorEnum engineValidatorEnum = RuleEngineValidatorEnum.getEnumByPlanType(planFlag);
        if(engineValidatorEnum != null){
            RuleEngineValidator validator;
            try {
                // The validator is created by reflection from the enum's class name, so it needs
                // an accessible no-argument constructor. A failure is logged and returned as a
                // fixed error text instead of being thrown.
                Class<?> validatorClass = Class.forName(engineValidatorEnum.getClassName());
                validator = (RuleEngineValidator) validatorClass.newInstance();
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
               LOG.error("ruleenine.customvalidator error.", e);
                return "ruleenine.customvalidator error.";
            }
            RuleEngineValidatorVo engineValidatorVo = new RuleEngineValidatorVo();
            engineValidatorVo.setBsed(startDate);
            // The result JSON is parsed only once a validator exists. The validator gets the
            // result list plus the start date carried in a RuleEngineValidatorVo.
            RuleResultInfo ruleResultInfo = SerializationUtils.fromJsonString(resultJson, RuleResultInfo.class);
            List<ResultInfo> resultInfoList = ruleResultInfo.getResultList();
            return validator.validator(resultInfoList, engineValidatorVo);
        }
        return "";
    }

    /**
     * @Desc 将场景id放入条件或结果中
     * @Param jsonObjStr json串
     **/
    public static String setSceneId(String jsonObjStr, long sceneId) {
        try {
            // Empty JSON or scene id 0 is returned untouched. Otherwise a ruleEngineSceneId entry
            // holding the id as a string is added: scene 42 gives "ruleEngineSceneId":"42",
            // replacing any earlier value.
            if(HRStringUtils.isEmpty(jsonObjStr) || sceneId == 0) {
                return jsonObjStr;
            }
            Map<String,Object> objMap = SerializationUtils.fromJsonString(jsonObjStr, Map.class);
            objMap.put("ruleEngineSceneId", String.valueOf(sceneId));
            return SerializationUtils.toJsonString(objMap);
        }catch (Exception ex ) {
            LOG.info("setSceneNumber.conditionStr:{}", jsonObjStr);
            LOG.warn("setSceneNumber.conditionStr.warn",ex);
            return jsonObjStr;
        }
    }

}
