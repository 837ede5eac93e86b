/*
 * Runs the attendance side of employee change coordination. Matching wraps a verify bill and finds
 * the attendance file records for its change date. Saving resolves the bill's change event through
 * hpfs_chgcategory and picks an ICoordination by group and event. It then runs that implementation
 * under a per-employee distributed lock. Save outcomes always come back as a map with "success"
 * and "message" rather than as thrown exceptions. The other public methods are shared lookups for
 * coordination code: change events, the HR business unit, field groups, schedule rows per
 * attendance file and change records.
 */
package kd.wtc.wtp.business.newcoordination;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.predata.hbss.PreDataBizType;
import kd.wtc.wtbs.common.predata.hbss.PreDataObjectType;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.newcoordination.factory.CoordinationFactory;
import kd.wtc.wtp.business.newcoordination.model.CoordBizObject;
import kd.wtc.wtp.business.newcoordination.model.CoordVerifyBill;
import kd.wtc.wtp.common.kdstring.CoordinationKDString;
import kd.wtc.wtp.constants.coordination.CoordinationConst;

/**
 * Implements CoordinationConst so constants such as ENTRY_EVENT and TERMINATE_EVENT are usable
 * unqualified.
 */
public class CoordinationService implements CoordinationConst {
    private static final Log LOG = LogFactory.getLog(CoordinationService.class);
    /**
     * Fetched from the application context once at class load; getInstance hands this same bean to
     * callers such as WtcEmployeeCoordBizService.
     */
    private static final CoordinationService INSTANCE = WTCAppContextHelper.getBean(CoordinationService.class);
    public static CoordinationService getInstance(){ return INSTANCE; }
    /**
     * Shared query helper for hpfs_chgcategory, used by getChgEventId to turn a bill's change
     * category into its standard change event id.
     */
    private static final HRBaseServiceHelper CATEGORY_HELPER = new HRBaseServiceHelper("hpfs_chgcategory");

    /**
     * Serves both matchExistBizObject and matchExistBizObjectProp; copying entityList into a
     * HashSet drops duplicate entity names before the lookup.
     */
    public Map<String, List<DynamicObject>> matchBizObject(DynamicObject verifyBill, List<String> entityList){
        CoordVerifyBill coordVerifyBill = new CoordVerifyBill();
        // 核查单
        coordVerifyBill.setVerifyBillDy(verifyBill);
        // 获取核查单异动日期后最近的人员考勤档案变更记录
        return coordVerifyBill.getOriginAttFileDyMap(coordVerifyBill.getChangeDate(),new HashSet<>(entityList));
    }


    /**
     * Expects at least one bill; only the element at index 0 is processed and any further elements
     * are ignored.
     */
    public Map<String,Object> saveBizObjects(DynamicObject[] verifBills){
        // 当前一次只操作一个核查单
        // 如需批量操作，此处需考虑批量并发入参的优先级处理（比如并发传入 ['X_EVT01','X_EVT02'] 和 ['X_EVT02','X_EVT01']）
        // 以及一批核查单更新同一条人员考勤档案的顺序
        return saveBizObject(verifBills[0]);
    }

    /**
     * Returns a map with "success" and "message" on every path. Exceptions are caught and turned
     * into failure entries, so callers need not catch. The steps run in a fixed order: resolve the
     * event, reject unsupported 9990_S cases, lock the employee, find the implementation, then run
     * it.
     */
    private Map<String,Object> saveBizObject(DynamicObject verifyBill){
        Map<String,Object> result = Maps.newHashMapWithExpectedSize(16);
        result.put("success",true);

        Map<Long, Long> billIdAndChgEventIdMap = getChgEventId(Collections.singletonList(verifyBill));
        // getChgEventId stores an entry for every bill id, with 0 when the bill's category has no
        // hpfs_chgcategory row, so this lookup yields a number; 0 stops processing here.
        long chgEventId = billIdAndChgEventIdMap.get(verifyBill.getLong("id"));
        if(chgEventId == 0){
            result.put("success",false);
            result.put("message",ResManager.loadKDString("找不到变动类型。","CoordinationService_6","wtc-wtp-business"));
            return result;
        }

        String group = verifyBill.getString("group");
        // 9990_S 组且事件非入职、离职时，提示手动执行后进行确认标记。
        if("9990_S".equals(group) && (chgEventId != ENTRY_EVENT && chgEventId != TERMINATE_EVENT) ){
            result.put("success",false);
            result.put("message",ResManager.loadKDString("请手动执行后进行确认标记。","CoordinationService_4","wtc-wtp-business"));
            return result;
        }

        // 按员工加锁后执行协同处理
        long employeeId = WTCDynamicObjectUtils.getBaseDataId(verifyBill,"employeev");
        // The lock key is per employee, e.g. employee 42 gives "CoordinationTask-42", so two bills
        // for one employee cannot coordinate at once while different employees proceed in
        // parallel; try-with-resources closes the lock on every exit, including the early return
        // below.
        try(DLock lock = DLock.create("CoordinationTask-"+employeeId)) {
            // tryLock is given 30 * 1000 = 30000; when it returns false no coordination runs and
            // the busy message is returned instead.
            if (lock.tryLock(30 * 1000)) {
                // 根据不同的异动行为找到实现类
                ICoordination coordination = WTCAppContextHelper.getBean(CoordinationFactory.class).getCoordination(group,chgEventId);
                if(coordination == null){
                    result.put("success",false);
                    result.put("message",
                            ResManager.loadKDString("未找到对应的协同服务，处理失败，请联系系统管理员。","CoordinationService_1","wtc-wtp_business"));
                    return result;
                }
                /// 包装实体参数
                CoordVerifyBill coordVerifyBill = new CoordVerifyBill();
                coordVerifyBill.setVerifyBillDy(verifyBill);
                coordVerifyBill.setChgEventId(chgEventId);
                // 执行协同逻辑并取第一条结果，无结果时返回未知错误

                List<CoordinationResult> results = coordination.doCoordination(new CoordVerifyBill[]{coordVerifyBill});
                CoordinationResult defaultResult = new CoordinationResult();
                defaultResult.setSuccess(false);
                defaultResult.setMessage(CoordinationKDString.sysUnKnowError());
                CoordinationResult coordinationResult = WTCCollections.isNotEmpty(results) ? results.get(0) : defaultResult;
                result.put("success",coordinationResult.isSuccess());
                result.put("message",coordinationResult.getMessage());
            }else{
                result.put("success",false);
                result.put("message",ResManager.loadKDString("该员工有正在处理中的协同任务，请稍后重试。","CoordinationService_2","wtc-wtp_business"));
            }
        } catch (KDBizException kdBizException){
            LOG.warn("saveBizObject.fail.kdBizException.warn",kdBizException);
            result.put("success",false);
            result.put("message",kdBizException.getMessage());
        } catch (Exception exception){
            if (LOG.isInfoEnabled()){
                LOG.info("协同处理异常",exception);
            }
            LOG.warn("saveBizObject.fail.warn",exception);
            result.put("success",false);
            result.put("message",ResManager.loadKDString("处理异常，请联系系统管理员。","CoordinationService_3","wtc-wtp_business"));
        }
        return result;
    }

    /**
     * 根据行政组织查询员工管理关系策略获取组织
     * @param adminOrg 行政组织
     * @return 响应
     */
    public Long getOrgIdByEmpPosOrgRel(Long adminOrg){
        // Asks for the HR business unit of adminOrg under one business type and one object type.
        // It returns only when the reply has exactly one entry whose hrBuId is non-null and
        // non-zero. Otherwise it throws KDBizException, e.g. for an empty reply, two entries or
        // hrBuId 0.
        Set<Long> attMgrSet = Collections.singleton(PreDataBizType.PD_104010L);
        Map<Long,Set<Long>> newOrgIdBusinessTypeMap = Maps.newHashMapWithExpectedSize(1);
        newOrgIdBusinessTypeMap.put(adminOrg,attMgrSet);

        List<Map<String, Long>> newStrategyMap = invokeHRMPIHRCSStrategyService(newOrgIdBusinessTypeMap,PreDataObjectType.PD_1010L);
        if (LOG.isDebugEnabled()){
            LOG.debug("call invokeHRMPIHRCSStrategyService newOrgIdBusinessTypeMap : {} newStrategyMap : {}",
                    SerializationUtils.toJsonString(newOrgIdBusinessTypeMap),SerializationUtils.toJsonString(newStrategyMap));
        }

        // Non-empty together with size at most 1 means exactly one entry.
        if (!WTCCollections.isEmpty(newStrategyMap) && newStrategyMap.size() <= 1){
            Long orgId = newStrategyMap.get(0).get("hrBuId");
            if (null != orgId && orgId != 0){
                return orgId;
            }
            throw new KDBizException(ResManager.loadKDString("根据行政组织查询员工管理关系策略获取组织失败，请查看相关数据。","CoordinationHelper_5","wtc-wtp-business"));
        }
        throw new KDBizException(ResManager.loadKDString("根据行政组织查询员工管理关系策略获取组织失败，请查看相关数据。","CoordinationHelper_5","wtc-wtp-business"));
    }


    /**
     * 根据组织 和 事务类型 批量获取员工管理关系策略中的HR业务单元
     */
    private List<Map<String, Long>> invokeHRMPIHRCSStrategyService(Map<Long, Set<Long>> orgId2BusinessType,
                                                                    Long businessObjectId) {
        // Remote call to getHrBuByBusinessType of the hrcs app's IHRCSStrategyService; the reply
        // is cast unchecked, so each element is taken as a String-to-Long map from which "hrBuId"
        // is read.
        return (List<Map<String, Long>>) WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSStrategyService", "getHrBuByBusinessType",
                new Object[]{ orgId2BusinessType, businessObjectId });
    }


    /**
     * 根据实体和ID获取对应实体DY
     * @param entityName 实体名称
     * @param id 对应ID
     * @return 数据结果
     */
    public DynamicObject getDy(String entityName,Long id){
        // Builds a new in-memory object of the entity with only id set; nothing is read from the
        // database, so all other properties keep their defaults.
        DynamicObject dy = BusinessDataServiceHelper.newDynamicObject(entityName);
        dy.set("id",id);
        return dy;
    }

    /**
     * 刷新实体对象数据，主要用于获取关联引用实体对象值
     * @param dynamicObjects 数据集合
     * @param key 字段key值
     */
    public void refreshDataFromDb(List<DynamicObject> dynamicObjects,String key){
        if (WTCCollections.isEmpty(dynamicObjects)){
            return;
        }
        // The property is looked up on the first element's type, so all elements must share one
        // entity type that contains key.
        IDataEntityProperty property = dynamicObjects.get(0).getDataEntityType().getProperties().get(key);
        // Only base data properties are refreshed; for any other property type the list is left
        // untouched.
        if (property instanceof BasedataProp){
            String baseEntityId = ((BasedataProp) property).getBaseEntityId();
            Object[] pkIds = dynamicObjects.stream()
                    .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy,key)).toArray();
            // One cached load covers every referenced id instead of one load per element; objects
            // whose id has no loaded entry keep their current value.
            Map<Object, DynamicObject> basedataMap = BusinessDataServiceHelper.loadFromCache(pkIds, baseEntityId);
            for (DynamicObject dynamicObject : dynamicObjects) {
                long baseDataId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject,key);
                DynamicObject baseDataDy = basedataMap.get(baseDataId);
                if (null != baseDataDy){
                    dynamicObject.set(key,baseDataDy);
                }
            }
        }
    }

    /**
     * 获取核查单id 与 核查单变动事件id 的映射
     * @param files 人员考勤档案基础列表
     * @return 处理结果
     */
    public Map<String, Long> getBillNoToChgEventMap(List<DynamicObject> files){
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_empcoordverifbill");
        // Only rows with sourcetype "C" and non-empty sourcedata count, and sourcedata is parsed
        // as a bill id, so a non-numeric value throws NumberFormatException.
        Set<Long> billIdSet = files.stream()
                .filter(dy -> WTCStringUtils.isNotEmpty(dy.getString("sourcedata")) && "C".equals(dy.getString("sourcetype")))
                .map(dy -> dy.getString("sourcedata"))
                .map(Long::valueOf)
                .collect(Collectors.toSet());
        // The result is keyed by the bill id as a string and holds the change event of the bill's
        // coordruleparam.chgcategory_z, as getChgEventId maps it.
        return getChgEventId(Arrays.asList(hrBaseServiceHelper.queryOriginalArray(
                        "id,billno,coordruleparam.chgcategory_z",
                        new QFilter[]{new QFilter("id","in",billIdSet)})))
                .entrySet().stream().collect(Collectors.toMap(entry -> String.valueOf(entry.getKey()), Map.Entry::getValue));
    }

    public List<AttFileScheduleConfig> getAttFileScheduleEnumList(){
        // Returns every AttFileScheduleConfig constant in declaration order, e.g. for passing all
        // schedule kinds to queryAttFileBoSchDyMap.
        return Arrays.stream(AttFileScheduleConfig.values()).collect(Collectors.toList());
    }

    /**
     * 查询fileBoIds满足fileScheduleEnums条件的schBoList
     *
     * @param fileBoIds         考勤档案基础id集合
     * @param fileScheduleEnums 考勤档案子表枚举集合
     * @return 结果
     */
    public Map<AttFileScheduleConfig, Map<Long, List<DynamicObject>>> queryAttFileBoSchDyMap(Collection<Long> fileBoIds, List<AttFileScheduleConfig> fileScheduleEnums){
        Map<AttFileScheduleConfig, Map<Long, List<DynamicObject>>> scheduleEnumFileBoSchDyMap = Maps.newHashMapWithExpectedSize(fileScheduleEnums.size());

        for (AttFileScheduleConfig fileScheduleEnum : fileScheduleEnums) {
            // A new parameter object is built per kind, each with its own copy of the id set, so
            // no parameter object is reused across kinds.
            AttFileScheduleQueryParam attFileScheduleQueryParam = new AttFileScheduleQueryParam();
            attFileScheduleQueryParam.setLoad(Boolean.TRUE);
            attFileScheduleQueryParam.setFileBoIdSet(new HashSet<>(fileBoIds));
            // One query per schedule kind; the outer map ends up as kind to attendance file base
            // id to that file's rows.
            Map<Long, List<DynamicObject>> fileBoSchDyMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(fileScheduleEnum, attFileScheduleQueryParam);
            scheduleEnumFileBoSchDyMap.put(fileScheduleEnum,fileBoSchDyMap);
        }

        return scheduleEnumFileBoSchDyMap;
    }

    /**
     * 将目标数据的任职及组织关系相关字段重新赋值到修复数据对象
     * @param updateAttFileCurrentDatum 目标数据
     * @param needReviseFile 修复数据对象
     */
    public void reSetEmpPosOrgRelData(DynamicObject updateAttFileCurrentDatum,DynamicObject needReviseFile){
        // Overwrites twelve assignment and organisation fields on needReviseFile with the values
        // of updateAttFileCurrentDatum; all other fields of needReviseFile stay as they were.
        needReviseFile.set("assignment", updateAttFileCurrentDatum.get("assignment"));
        needReviseFile.set("workplace", updateAttFileCurrentDatum.get("workplace"));
        needReviseFile.set("hrworkplace", updateAttFileCurrentDatum.get("hrworkplace"));
        needReviseFile.set("position", updateAttFileCurrentDatum.get("position"));
        needReviseFile.set("adminorg", updateAttFileCurrentDatum.get("adminorg"));
        needReviseFile.set("company", updateAttFileCurrentDatum.get("company"));
        needReviseFile.set("job", updateAttFileCurrentDatum.get("job"));
        needReviseFile.set("agreedlocation", updateAttFileCurrentDatum.get("agreedlocation"));
        needReviseFile.set("empposorgrel", updateAttFileCurrentDatum.get("empposorgrel"));
        needReviseFile.set("postype", updateAttFileCurrentDatum.get("postype"));
        needReviseFile.set("dependency", updateAttFileCurrentDatum.get("dependency"));
        needReviseFile.set("persongroup", updateAttFileCurrentDatum.get("persongroup"));
    }

    public Map<String, CoordBizObject> getFieldRelateMap(){
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("hrcs_coordbizobject");
        // Reads the field group entries of one fixed hrcs_coordbizobject record as flat rows, one
        // per field entry, and folds them into a map from key to CoordBizObject.
        DynamicObject[] dynamicObjects = helper.queryOriginalArray(
                "fieldgroupentry.groupnumber,fieldgroupentry.fieldentry.fieldnumber,fieldgroupentry.alias,fieldgroupentry.fieldentry.isfieldgroup,fieldgroupentry.fieldentry.realfields,fieldgroupentry.fieldentry.fieldalias",
                new QFilter[]{new QFilter("id","=",2215967708082604032L)});
        Map<String, CoordBizObject> retMap = Maps.newHashMap();
        for (DynamicObject dynamicObject : dynamicObjects) {
            // A row flagged as a field group becomes its own entry keyed by its field number, with
            // realfields split on commas, e.g. "a,b" gives fields [a, b]. A null realfields skips
            // the row, and a later row with the same field number replaces the earlier one.
            if (dynamicObject.getBoolean("fieldgroupentry.fieldentry.isfieldgroup")) {
                if (dynamicObject.getString("fieldgroupentry.fieldentry.realfields") != null) {
                    retMap.put(dynamicObject.getString("fieldgroupentry.fieldentry.fieldnumber"),
                            new CoordBizObject(dynamicObject.getString("fieldgroupentry.fieldentry.fieldnumber"), dynamicObject.getString("fieldgroupentry.fieldentry.fieldalias"),
                                    Lists.newArrayList(dynamicObject.getString("fieldgroupentry.fieldentry.realfields").split(","))));
                }
            } else {
                // Ordinary fields are grouped by group number: the first row of a group creates
                // the entry with the group alias, and each row appends its field number, e.g. rows
                // (G1, f1) and (G1, f2) give G1 with [f1, f2].
                retMap.computeIfAbsent(dynamicObject.getString("fieldgroupentry.groupnumber"),
                        key -> new CoordBizObject(key, dynamicObject.getString("fieldgroupentry.alias"), new ArrayList<>())).getFields().
                        add(dynamicObject.getString("fieldgroupentry.fieldentry.fieldnumber"));
            }
        }
        if (LOG.isDebugEnabled()){
            LOG.debug("CoordinationService.getFieldRelateMap:{}",retMap);
        }
        return  retMap;
    }

    /**
     * 批量获取核查单异动事务类实体id,这里与标准的异动事务类并不相同，需要查询CATEGORY_HELPER
     * @param verifyBillList 核查单对象集合
     * @param idKey 唯一主键的key值
     * @param categoryKey 核查单异动事务类的key值
     * @return 核查单id以及核查单异动事务类的id的映射关系
     */
    public Map<Long,Long> getChgEventId(List<DynamicObject> verifyBillList,String idKey,String categoryKey){
        // An empty or null list returns an empty map without querying.
        if (WTCCollections.isEmpty(verifyBillList)){
            return Collections.emptyMap();
        }
        // 核查单id–>核查单异动事务类的映射关系
        Map<Long, Long> billIdAndCategoryIdMap = verifyBillList.stream().collect(Collectors.toMap(dy -> dy.getLong(idKey)
                , dy -> WTCDynamicObjectUtils.getBaseDataId(dy, categoryKey), (e1, e2) -> e2));
        // Distinct category ids, so one query covers all bills sharing a category.
        Set<Long> chgCategorySet = new HashSet<>(billIdAndCategoryIdMap.values());

        // 查询核查单异动事务类实体的上属标准事务类的id关系
        DynamicObjectCollection categoryDyList = CATEGORY_HELPER.queryOriginalCollection("id,chgevent.id",
                new QFilter[]{new QFilter("id", "in", chgCategorySet)});
        Map<Long, Long> billIdAndChgEventIdMap = Maps.newHashMapWithExpectedSize(verifyBillList.size());
        // 核查单异动事务类实体的id与异动事务类的实体id的映射
        Map<Long, Long> categoryIdAndChgEventIdMap = categoryDyList.stream()
                .collect(Collectors.toMap(dy -> dy.getLong("id"),
                        dy -> dy.getLong("chgevent.id"), (e1, e2) -> e2));

        // Joins the two maps in memory, e.g. bills 10 (category 7) and 11 (category 8), with only
        // category 7 mapped to event 3, give {10: 3, 11: 0}; every bill id gets an entry.
        for (Map.Entry<Long, Long> entry : billIdAndCategoryIdMap.entrySet()) {
            Long categoryId = entry.getValue();
            Long chgEventId = categoryIdAndChgEventIdMap.get(categoryId);
            billIdAndChgEventIdMap.put(entry.getKey(), null != chgEventId ? chgEventId : 0L);
        }
        return billIdAndChgEventIdMap;
    }

    /**
     * 批量获取核查单异动事务类实体id,这里与标准的异动事务类并不相同，需要查询CATEGORY_HELPER
     * @param verifyBillList 核查单对象集合
     * @return 核查单id以及核查单异动事务类的id的映射关系
     */
    public Map<Long,Long> getChgEventId(List<DynamicObject> verifyBillList){
        // Uses the verify bill's "id" field and its coordruleparam.chgcategory_z category field.
        return getChgEventId(verifyBillList,"id","coordruleparam.chgcategory_z");
    }

    /**
     * 获取核查单异动事务类实体id，这里与标准的异动事务类并不相同，需要查询CATEGORY_HELPER
     * @param verifyBill 核查单
     * @return 核查单异动事务类id
     */
    public Long getChgEventId(DynamicObject verifyBill){
        // Never null: the map always has an entry for this bill's id, holding 0 when no change
        // event was found.
        return getChgEventId(Collections.singletonList(verifyBill),"id","coordruleparam.chgcategory_z")
                .get(verifyBill.getLong("id"));
    }

    /**
     * 对人员考勤档案按照开始日期降序排列
     * @param attFileList 考勤档案
     */
    public void sortAttFileList(List<DynamicObject> attFileList){
        if (WTCCollections.isNotEmpty(attFileList)){
            // Sorts in place, newest startdate first; every element needs a non-null startdate,
            // otherwise compareTo throws.
            attFileList.sort((o1, o2) -> o2.getDate("startdate").compareTo(o1.getDate("startdate")));
        }
    }

    /**
     * 获取执行参数中chgrecordid对应的实体对象map
     * @param engineParamList 执行参数集合
     * @return 结构为：异动记录id–>异动记录实体的map
     */
    public Map<Long,DynamicObject> getChgRecordMap(List<DynamicObject> engineParamList){
        if (WTCCollections.isEmpty(engineParamList)){
            return Collections.emptyMap();
        }
        // Distinct change record ids from the engine parameters, so each record is queried once.
        Set<Long> chgRecordIds = engineParamList.stream().map(dy -> dy.getLong("chgrecordid")).collect(Collectors.toSet());
        if (WTCCollections.isEmpty(chgRecordIds)){
            return Collections.emptyMap();
        }
        HRBaseServiceHelper chgRecordHelper = new HRBaseServiceHelper("hpfs_chgrecord");
        // Loads only id, isappend and the category's chgevent.id; the result is keyed by record
        // id, and duplicate rows keep the later one.
        DynamicObjectCollection chgRecordDyList = chgRecordHelper.queryOriginalCollection("id,isappend,chgcategory.chgevent.id",
                new QFilter[]{new QFilter("id", "in", chgRecordIds)});
        return chgRecordDyList.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy,(e1, e2) -> e2));
    }


}
