// Stand-in for the HR coordination framework's service of a scene. Its generation turns change
// records (hpfs_chgrecord rows) into rule parameters (the scene's ruleParamEntityName() rows) and
// these into verify bills (rows of the scene's verify bill entity, hrcs_coordscene.verifbill), one
// per rule parameter and coordination object of the scene (hrcs_coordbizobject rows naming the
// scene), calling the scene's hooks at each stage; then the scene's business
// (hrcs_coordscene.bizservice) applies each bill that needs handling. A rule parameter takes the
// record's employee, assignment, effect time, change category, object type and primary flag; its
// bill takes the record's employee, position relation, effect time and group, and the record's
// other values, which carry the changed data under the bill's field names.
package kd.hr.hbp.business.coordination.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.coordination.api.EmployeeCoordBizService;
import kd.hr.hbp.business.coordination.model.EmployeeCoordContext;
import kd.hr.hbp.business.coordination.model.VerifBillDealResultEnum;
import kd.hr.hbp.business.coordination.model.VerifBillDealWayEnum;
import kd.hr.hbp.business.coordination.model.VerifBillStageEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public abstract class AbstractEmployeeCoordService {

    private static final Set<String> RECORD_KEYS = new HashSet<>(Arrays.asList("id", "event", "employee", "assignment",
            "effecttime", "chgcategory", "chgobjecttype", "isprimary", "isappend", "group"));

    protected abstract Map<String, Object> beforeGenerate(DynamicObject[] changedRecords, EmployeeCoordContext context);

    /**
     * The scene's own handling of the bills (or rule parameters) at a stage; none here.
     */
    protected void beforeVerifBillSave(DynamicObject[] verifyBills, VerifBillStageEnum stage, EmployeeCoordContext context) {
    }

    protected abstract String ruleParamEntityName();

    public abstract String sceneNumber();

    public abstract String coordAppId();

    public abstract String coordCloudId();

    /**
     * Generates the verify bills of the change records and applies those that need handling;
     * returns the bills. A refusal before generation throws its message.
     */
    public List<DynamicObject> generate(DynamicObject[] changedRecords) {
        DynamicObject scene = scene(sceneNumber());
        Map<String, DynamicObject> objects = new HashMap<>();
        for (DynamicObject object : new HRBaseServiceHelper("hrcs_coordbizobject").loadDynamicObjectArray(
                new QFilter("scene", "=", sceneNumber()).toArray())) {
            objects.put(object.getString("number"), object);
        }
        EmployeeCoordContext context = new EmployeeCoordContext(objects);
        Map<String, Object> before = beforeGenerate(changedRecords, context);
        if (!Boolean.TRUE.equals(before.get("success"))) {
            throw new KDBizException(String.valueOf(before.get("message")));
        }
        HRBaseServiceHelper params = new HRBaseServiceHelper(ruleParamEntityName());
        DynamicObject[] ruleParams = new DynamicObject[changedRecords.length];
        for (int i = 0; i < changedRecords.length; i++) {
            ruleParams[i] = ruleParam(params.generateEmptyDynamicObject(), changedRecords[i]);
        }
        beforeVerifBillSave(ruleParams, VerifBillStageEnum.BEFORE_PARAM_SAVE, context);
        params.save(ruleParams);

        HRBaseServiceHelper bills = new HRBaseServiceHelper(scene.getString("verifbill"));
        List<DynamicObject> billList = new ArrayList<>();
        for (int i = 0; i < changedRecords.length; i++) {
            if (!ruleParams[i].getString("failmessage").isEmpty()) {
                continue;
            }
            for (DynamicObject object : objects.values()) {
                billList.add(bill(bills.generateEmptyDynamicObject(), changedRecords[i], ruleParams[i], object));
            }
        }
        DynamicObject[] billArray = billList.toArray(new DynamicObject[0]);
        beforeVerifBillSave(billArray, VerifBillStageEnum.AFTER_STRATEGY_EXECUTE, context);
        beforeVerifBillSave(billArray, VerifBillStageEnum.AFTER_CREATE, context);
        bills.save(billArray);

        EmployeeCoordBizService bizService = instance(scene.getString("bizservice"));
        for (DynamicObject bill : billArray) {
            if (VerifBillDealWayEnum.NO_NEED.getValue().equals(bill.getString("dealway"))) {
                continue;
            }
            Map<String, Object> result = bizService.saveBizObject(bill);
            bill.set("dealresult", Boolean.TRUE.equals(result.get("success"))
                    ? VerifBillDealResultEnum.SUCCESS.getValue() : VerifBillDealResultEnum.FAIL.getValue());
            bill.set("message", result.get("message"));
            bills.save(bill);
        }
        return billList;
    }

    private static DynamicObject ruleParam(DynamicObject ruleParam, DynamicObject record) {
        ruleParam.set("chgrecordid", record.getLong("id"));
        ruleParam.set("employee", record.get("employee"));
        ruleParam.set("assignment", record.get("assignment"));
        ruleParam.set("effecttime_z", record.get("effecttime"));
        ruleParam.set("chgcategory_z", record.get("chgcategory"));
        ruleParam.set("chgobjecttype", record.get("chgobjecttype"));
        ruleParam.set("isprimary_c", record.getBoolean("isprimary"));
        ruleParam.set("failmessage", "");
        return ruleParam;
    }

    private static DynamicObject bill(DynamicObject bill, DynamicObject record, DynamicObject ruleParam, DynamicObject object) {
        bill.set("id", DB.genGlobalLongId());
        bill.set("coordruleparam", ruleParam);
        bill.set("coordbizobject", object);
        bill.set("group", record.getString("group"));
        bill.set("employeev", record.get("employee"));
        bill.set("bsed_r51", record.get("effecttime"));
        bill.set("dealway", VerifBillDealWayEnum.AUTO.getValue());
        bill.set("billno", "");
        HRDynamicObjectUtils.copy(record, bill, RECORD_KEYS);
        return bill;
    }

    static DynamicObject scene(String sceneNumber) {
        DynamicObject[] scenes = new HRBaseServiceHelper("hrcs_coordscene").loadDynamicObjectArray(
                new QFilter("number", "=", sceneNumber).toArray());
        if (scenes.length == 0) {
            throw new KDBizException("coordination scene not found: " + sceneNumber);
        }
        return scenes[0];
    }

    @SuppressWarnings("unchecked")
    static <T> T instance(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
