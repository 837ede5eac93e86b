/*
 * Plugs the attendance app into the HR employee coordination framework. Matching and saving
 * delegate to the shared CoordinationService. The before-generate step goes to a handler from
 * newBeforeGenerateHandler, and revoke validation always succeeds. The last four methods return
 * fixed identifiers for the target bill, scene, app and cloud.
 */
package kd.wtc.wtp.business.newcoordination;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.coordination.api.EmployeeCoordBizService;
import kd.hr.hbp.business.coordination.api.ext.CoordBizBeforeGenerateHandler;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class WtcEmployeeCoordBizService implements EmployeeCoordBizService {
    private static final Log LOG = LogFactory.getLog(WtcEmployeeCoordBizService.class);

    /**
     * 如果核查单实体在业务数据模型未找到的字段，是否支持保留
     *
     * @param verifBill       核查单实体
     * @param keepOldFieldMap 允许保留老值字段key值
     */
    @Override
    public Map<String, List<DynamicObject>> matchExistBizObjectProp(DynamicObject verifBill,
                                                                    Map<String, List<String>> keepOldFieldMap) {
        // Only the keys of keepOldFieldMap are used, as the entity list; the value lists are not
        // read.
        return CoordinationService.getInstance().matchBizObject(verifBill, new ArrayList<>(keepOldFieldMap.keySet()));
    }

    /**
     * 从业务数据库匹配对应的数据，返回数据DynamicObject
     *
     * @param verifyBill 核查单实体
     * @param entityList 实体数组
     */
    @Override
    public Map<String, List<DynamicObject>> matchExistBizObject(DynamicObject verifyBill, List<String> entityList) {
        return CoordinationService.getInstance().matchBizObject(verifyBill, entityList);
    }

    /**
     * 保存核查单对应的业务数据
     *
     * @param verifBill 核查单实体
     */
    @Override
    public Map<String, Object> saveBizObject(DynamicObject verifBill) {
        // Wraps the single bill in an array; saveBizObjects processes only its first element.
        return CoordinationService.getInstance().saveBizObjects(new DynamicObject[]{verifBill});
    }

    /**
     * 异动记录落库前的处理
     *
     * @param chgRecords 异动记录列表
     * @return 处理结果
     */
    @Override
    public Map<String, Object> beforeGenerate(List<DynamicObject> chgRecords) {
        // A new handler is created for each call, so no handler state carries over between
        // batches.
        CoordBizBeforeGenerateHandler handler = newBeforeGenerateHandler();
        return handler.beforeGenerate(chgRecords);
    }

    /**
     * 异动记录作废前的处理，始终返回成功
     *
     * @param chgRecordId 异动记录id
     * @return 处理结果
     */
    @Override
    public Map<String, Object> revokeValidate(Long chgRecordId) {
        // chgRecordId is not inspected; every revoke gets a map with "success" set to true.
        Map<String,Object> result = Maps.newHashMapWithExpectedSize(8);
        result.put("success",true);
        return result;
    }

    /**
     * 获取信息项对应的受影响业务数据过滤条件
     *
     * @param fullFiledKeys 信息项完整key值
     * @param orgId         组织信息
     * @param ctrlStrategy  数据管控策略
     * @return 响应所有受影响业务key值信息
     */
    @Override
    public Map<String, List<QFilter>> matchFilesForField(List<String> fullFiledKeys, Long orgId, String ctrlStrategy) {
        if (LOG.isDebugEnabled()){
            LOG.debug("call matchFilesForField fullFiledKeys : {}, orgId : {}, ctrlStrategy : {}",
                    fullFiledKeys,orgId,ctrlStrategy);
        }
        return WtpEmployeeCoordHelper.matchFilesForField(fullFiledKeys, orgId, ctrlStrategy);
    }

    /**
     * 目标单据标识
     */
    @Override
    public String bizObjectNumber() {
        // The fixed strings below identify the target bill, scene, app and cloud to the
        // coordination framework.
        return "wtp_attfilebase";
    }

    /**
     * 场景标识码
     */
    @Override
    public String sceneNumber() {
        return "wtp_empcoordination";
    }

    /**
     * 协同小应用id标识
     */
    @Override
    public String coordAppId() {
        return "wtp";
    }

    /**
     * 协同云id标识
     */
    @Override
    public String coordCloudId() {
        return "wtc";
    }
}
