/*
 * Adapts the inherited employee coordination service to the attendance scene by hooking two points
 * of its flow. Before generation, it runs a business pre-check on the changed records for each
 * coordination object. It stores each record's outcome in the shared context and folds any
 * failures into one error map. Before verification bills are saved, it acts by stage: it marks
 * unsupported change events or object types with a fail message, flags bills that need no
 * handling, or fills empty bill numbers from the code rule. After that it always delegates to the
 * parent.
 */
package kd.wtc.wtp.business.newcoordination;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.util.SerializationUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.coordination.impl.AbstractEmployeeCoordService;
import kd.hr.hbp.business.coordination.model.EmployeeCoordContext;
import kd.hr.hbp.business.coordination.model.VerifBillDealResultEnum;
import kd.hr.hbp.business.coordination.model.VerifBillDealWayEnum;
import kd.hr.hbp.business.coordination.model.VerifBillStageEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtp.constants.coordination.CoordinationConst;

/**
 * @Description 考勤协同服务-外部勿调
 *
 */
public class WtcEmployeeCoordService extends AbstractEmployeeCoordService {

    /**
     * Used for per-object failures during generation and for debug output of bills marked as
     * needing no handling.
     */
    private static final Log LOG = LogFactory.getLog(WtcEmployeeCoordService.class);

    /**
     * Returns a map with success and message keys. An empty record array or an empty coordination
     * object map counts as success without calling the business service.
     */
    @Override
    protected Map<String, Object> beforeGenerate(DynamicObject[] changedRecords, EmployeeCoordContext employeeCoordContext) {
        Map<String, DynamicObject> objectMap = employeeCoordContext.getCoordObjectMap();
        if (null == changedRecords || changedRecords.length == 0 || WTCCollections.isEmpty(objectMap)) {
            return generateSuccess();
        }
        List<DynamicObject> changedRecordList = Arrays.asList(changedRecords);
        boolean isAllSuccess = true;
        List<String> messageList = new ArrayList<>(10);
        WtcEmployeeCoordBizService bizService = new WtcEmployeeCoordBizService();
        // Each coordination object runs the pre-check on its own, with the same changed record
        // list every time. A failure on one object is recorded and the loop moves on to the rest.
        for (Map.Entry<String, DynamicObject> entry : objectMap.entrySet()) {
            try {
                // 前置业务处理
                Map<String, Object> prevResult = bizService.beforeGenerate(changedRecordList);
                // A missing success key defaults to true. On failure the message is collected and
                // nothing is stored for this object.
                Boolean isSuccess = MapUtils.getBoolean(prevResult, "success", Boolean.TRUE);
                if (!isSuccess) {
                    isAllSuccess = false;
                    messageList.add(MapUtils.getString(prevResult, "message"));
                    continue;
                }
                // The data is read as a list of maps carrying chgrecordid, result and an optional
                // message. An empty or missing list means there is nothing to store for this
                // object.
                List<Map<String, Object>> data = (List)MapUtils.getObject(prevResult, "data");
                if (WTCCollections.isEmpty(data)) {
                    continue;
                }
                // 前置业务处理结果 在协同上下文中存储
                long objectId = entry.getValue().getLong("id");
                for (Map<String, Object> datum : data) {
                    Long chgRecordId = MapUtils.getLong(datum, "chgrecordid");
                    String dealResult = MapUtils.getString(datum, "result");
                    // Entries without a record id or a result are skipped, so only complete
                    // outcomes reach the context, keyed by record id and the current object's id.
                    if (chgRecordId == null || dealResult == null) {
                        continue;
                    }
                    String dealMessage = MapUtils.getString(datum, "message");
                    employeeCoordContext.prevBizResult(chgRecordId, objectId, dealResult, dealMessage);
                }
            } catch (Exception ex) {
                // 记录异常信息，继续处理其他协同对象
                isAllSuccess = false;
                // Only the exception message is kept, both in the log and in the returned error
                // text.
                LOG.info("[{}] beforeGenerate error. Exception message : {}", entry.getKey(), ex.getMessage());
                messageList.add(ex.getMessage());
            }
        }
        // Messages from all failed objects are joined with the platform line separator. For
        // example, two failures give a two-line message.
        if (!isAllSuccess) {
            return generateError(String.join(System.lineSeparator(), messageList));
        }
        return generateSuccess();
    }

    /**
     * Uses the same keys as the success map, with success set to false.
     */
    private Map<String, Object> generateError(String msg) {
        Map<String, Object> result = new HashMap<>(16);
        result.put("success", Boolean.FALSE);
        result.put("message", msg);
        return result;
    }

    /**
     * The message key is present but null.
     */
    private Map<String, Object> generateSuccess() {
        Map<String, Object> result = new HashMap<>(16);
        result.put("success", Boolean.TRUE);
        result.put("message", null);
        return result;
    }

    /**
     * Bills are changed in place for the stages handled here, and the parent's handling runs last
     * for every stage. An empty or null bill array returns before the parent is called.
     */
    @Override
    protected void beforeVerifBillSave(DynamicObject[] verifyBills, VerifBillStageEnum stage, EmployeeCoordContext context) {
        if (null == verifyBills || verifyBills.length == 0) {
            return;
        }
        switch (stage) {
            // 参数保存前标记不支持处理的单据
            case BEFORE_PARAM_SAVE:
                // Change records are fetched once for all bills and keyed by id, so each bill can
                // resolve its change event through its chgrecordid.
                Map<Long, DynamicObject> chgRecordMap = CoordinationService.getInstance()
                        .getChgRecordMap(Arrays.asList(verifyBills));
                //只处理白名单单据
                String whiteListStr = WTCAppContextHelper.getWTCParamWithProjectCompat()
                        .getString("kd.wtc.wtp.newcoordination.chgbjecttypeWhiteList",
                        "hrpi_terminationinfo,hrpi_empentrel,hrpi_assignment,hrpi_assignmentmag,hrpi_employee,hrpi_empposorgrel,hrpi_perserlen,hrpi_trialperiod");
                // The whitelist comes from an application parameter with a built-in default list
                // of object types. An empty value gives an empty whitelist, which makes every
                // modify-event bill that has an object type unsupported.
                List<String> whiteList = WTCStringUtils.isNotEmpty(whiteListStr) ? Arrays.asList(whiteListStr.split(",")) : Collections.emptyList();
                for (DynamicObject ruleParamDy : verifyBills) {
                    // 单据没有异常信息字段则不处理
                    if (!ruleParamDy.containsProperty("failmessage")) {
                        continue;
                    }
                    // 根据变动记录判断是否需要处理
                    long chgRecordId = ruleParamDy.getLong("chgrecordid");
                    // Bills whose change record was not found keep their current fail message.
                    if (!chgRecordMap.containsKey(chgRecordId)) {
                        continue;
                    }
                    long chgEventId = chgRecordMap.get(chgRecordId).getLong("chgcategory.chgevent.id");
                    // For the modify event, a bill whose object type is outside the whitelist gets
                    // a fail message and skips the event check below. Bills without a
                    // chgobjecttype property are not filtered by type.
                    if (chgEventId == CoordinationConst.MODIFY_EVENT && ruleParamDy.containsProperty("chgobjecttype") && !whiteList.contains(ruleParamDy.getString("chgobjecttype.number"))) {
                        //只处理白名单配置的业务对象类型
                        ruleParamDy.set("failmessage", "unsupported chgbjecttype for " + ruleParamDy.getString("chgobjecttype.number"));
                        continue;
                    }
                    // Bills under the part-time, expatriate or ARCLSEO_EVENT change events get a
                    // fail message. All other events leave failmessage untouched.
                    if (chgEventId == CoordinationConst.PART_TIME_EVENT
                        || chgEventId == CoordinationConst.EXPATRIATE_EVENT
                        || chgEventId == CoordinationConst.ARCLSEO_EVENT) {
                        // 兼职、外派及该类事件不支持处理
                        ruleParamDy.set("failmessage", "unsupported chgevent for " + chgEventId);
                    }
                }
                break;
            case AFTER_STRATEGY_EXECUTE:
                // 策略执行后处理无需处理项
                Map<Long, Long> chgeventMap = CoordinationService.getInstance()
                        .getChgEventId(Arrays.asList(verifyBills));
                List<Map<String, Object>> noNeedDealBillMapList = new ArrayList<>(verifyBills.length);
                for (DynamicObject verifyBill : verifyBills) {
                    long billId = verifyBill.getLong("id");
                    long chgEventId = chgeventMap.getOrDefault(billId, 0L);
                    if (!isNoNeedDeal(verifyBill, chgEventId)) {
                        continue;
                    }
                    verifyBill.set("dealway", VerifBillDealWayEnum.NO_NEED.getValue());
                    verifyBill.set("dealresult", VerifBillDealResultEnum.NO_NEED.getValue());
                    // The summary of each no-need bill is only used for the debug log below; it is
                    // neither returned nor stored.
                    Map<String, Object> noNeedDealBillMap = new HashMap<>(16);
                    noNeedDealBillMap.put("billId", billId);
                    noNeedDealBillMap.put("isPrimary", verifyBill.getBoolean("coordruleparam.isprimary_c"));
                    noNeedDealBillMap.put("group", verifyBill.getString("group"));
                    noNeedDealBillMap.put("chgEventId", chgEventId);
                    noNeedDealBillMapList.add(noNeedDealBillMap);
                }
                if (LOG.isDebugEnabled()) {
                    LOG.debug("noNeedDealBillMapList: {}", SerializationUtils.toJsonString(noNeedDealBillMapList));
                }
                break;
            case AFTER_CREATE:
                // Bill numbers are filled right after creation, before the parent's handling of
                // this stage.
                batchFillBillNo(verifyBills);
                break;
            default:
                break;
        }
        super.beforeVerifBillSave(verifyBills, stage, context);
    }

    /**
     * 批量填充协同校验单单号
     *
     * @param verifyBills 协同校验单集合
     */
    private void batchFillBillNo(DynamicObject[] verifyBills) {
        // 筛选待填充单号的协同校验单
        List<DynamicObject> emptyBillNoDyList = Arrays.stream(verifyBills)
                .filter(bill -> WTCStringUtils.isEmpty(bill.getString("billno"))).collect(Collectors.toList());
        // Bills that already have a number keep it. If no bill is empty, the code rule is not
        // called.
        if (WTCCollections.isEmpty(emptyBillNoDyList)) {
            return;
        }
        // 批量生成对应数量的编码
        String entityNumber = "wtp_empcoordverifbill";
        // A single code rule call asks for as many numbers as there are empty bills, with a blank
        // object of the verification bill entity as its data.
        String[] batchNumbers = CodeRuleServiceHelper.getBatchNumber(entityNumber,
                new HRBaseServiceHelper(entityNumber).generateEmptyDynamicObject(), null, emptyBillNoDyList.size());
        // If numbering returns nothing, the bills stay unnumbered and no error is raised.
        if (null == batchNumbers || batchNumbers.length == 0) {
            return;
        }
        // 给协同校验单填充编码
        for (int index = 0; index < emptyBillNoDyList.size(); index++) {
            DynamicObject emptyBillNoDy = emptyBillNoDyList.get(index);
            // Numbers are matched to bills by position. If fewer numbers come back than bills, for
            // example three bills and two numbers, the third bill stays empty.
            if (null == emptyBillNoDy || index >= batchNumbers.length) {
                continue;
            }
            emptyBillNoDy.set("billno", batchNumbers[index]);
        }
    }

    /**
     * 是否为无需处理的协同结果
     *
     * @param verifyBill 协同校验单
     * @param chgEventId 变动事件id
     * @return 无需处理为true,否则false
     */
    private boolean isNoNeedDeal(DynamicObject verifyBill, long chgEventId) {
        // 非主业务单据的考勤档案不需要处理
        if (!verifyBill.getBoolean("coordruleparam.isprimary_c") &&
                "wtp_attfilebase".equals(verifyBill.getString("coordbizobject.number"))) {
            // This check runs first, so a non-primary attendance file bill needs no handling
            // whatever its group or event.
            return true;
        }
        // 9990协同组仅处理入职、离职事件及事件为空的情况
        String group = verifyBill.getString("group");
        // Group 9990_S keeps only entry, termination and no-event bills. For example, a transfer
        // bill in this group needs no handling, while in other groups it would be handled.
        if ("9990_S".equals(group)) {
            return chgEventId != CoordinationConst.ENTRY_EVENT
                && chgEventId != CoordinationConst.TERMINATE_EVENT
                && chgEventId != 0;
        }
        // 目前除入职、调动、离职、转正、信息变更和事件为空外的所有事件直接无需处理
        return CoordinationConst.ENTRY_EVENT != chgEventId &&
                (CoordinationConst.TRANSFER_EVENT != chgEventId &&
                        (CoordinationConst.TERMINATE_EVENT != chgEventId &&
                                (CoordinationConst.BECOME_FORMAL_EVENT != chgEventId &&
                                        (CoordinationConst.MODIFY_EVENT != chgEventId &&
                                                chgEventId != 0))));
    }

    @Override
    protected String ruleParamEntityName() {
        return "wtp_empcoordruleparam";
    }

    /**
     * These scene, app and cloud identifiers match those of the event plugin and the scheduled
     * task.
     */
    @Override
    public String sceneNumber() {
        return "wtp_empcoordination";
    }

    @Override
    public String coordAppId() {
        return "wtp";
    }

    @Override
    public String coordCloudId() {
        return "wtc";
    }

}
