/*
 * Builds the employment data that attendance files are created and refreshed from, and runs the
 * related lookups. Job-detail records are loaded by id and each is wrapped in a FileSaveDto.
 * initFileByFileSaveDto and updateFileEmpDataByFileSaveDto then copy that DTO into a file
 * DynamicObject through setDataEntity. setDataEntity writes through the data model when one is
 * given, and onto the object directly otherwise. Other methods query primary job details that
 * match assignment ids, assignment management records and files by boid, and map each file to the
 * newest file of its employee.
 */
package kd.wtc.wtp.business.attfile;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.person.AssignmentMagQuery;
import kd.wtc.wtbs.business.person.JobDetailsQuery;
import kd.wtc.wtbs.business.person.WTCAssignmentQuerySupport;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.predata.hbss.PreDataOtClassify;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.common.model.file.FileSaveDto;

/**
 * <h1>考勤档案上核心人员属性获取的服务</h1>
 */
public class AttFileCoreDataService {


    /**
     * The instance comes from the application context rather than being constructed, so callers
     * get the bean the container manages.
     */
    public static AttFileCoreDataService getInstance() {
        return WTCAppContextHelper.getBean(AttFileCoreDataService.class);
    }

    /**
     * 生成FileSaveDto(此对象在签订考勤档案处理的方法中传递.)
     *
     * @param empPosOrgRelIdList 任职记录ID清单
     * @return 任职记录ID到FileSaveDto的映射
     */
    public Map<Long, FileSaveDto> getFileSaveDtoMapByEmpIds(List<Long> empPosOrgRelIdList) {
        // Null or empty input returns an immutable empty map, so callers must not add entries to
        // the result.
        if (CollectionUtils.isEmpty(empPosOrgRelIdList)) {
            return Collections.emptyMap();
        }

        // Comma-separated property list handed to the job-detail query; it decides which fields
        // the returned records carry.
        String empLongFullProperties = "id,"
                + "assignment.id,"
                + "assignment.number,"
                + "assignment.country.id,"
                + "assignment.persongroup.id,"
                + "assignment.orgtype.id,"
                + "assignment.isprimary,"
                + "employee.id,"
                + "employee.name,"
                + "employee.gender.id,"
                + "employee.empnumber,"
                + "postype.id,"
                + "posstatus.id,"
                + "isprimary,"
                + "startdate,"
                + "enddate,"
                + "company.id,"
                + "adminorg.id,"
                + "position.id,"
                + "job.id,"
                + "workplace.id,"
                + "contractworkplace.id,"
                + "timeseq,"
                + "orgrelseq,"
                + "isdeleted";

        //批量查询任职记录
        Map<Long, DynamicObject> jobDetailMap = WTCAssignmentQuerySupport.queryJobDetailsMapByIds(new HashSet<>(empPosOrgRelIdList), empLongFullProperties);

        //获取员工信息
        Map<Long, FileSaveDto> fileSaveDtoHashMap = Maps.newHashMapWithExpectedSize(jobDetailMap.size());
        // Input ids pass through a HashSet, so duplicates are queried once, and ids with no record
        // are simply absent from the result. For example, input [5, 5, 9] where only 5 exists
        // gives a map with the single key 5.
        for (DynamicObject empPosOrgRelDyn : jobDetailMap.values()) {

            //创建FileSaveDto
            FileSaveDto fileSaveDto = new FileSaveDto();
            // The DTO is filled from the loaded record, and the map key is that record's own id.
            fileSaveDto.setEmpPosOrgReByDyn(empPosOrgRelDyn);

            //按任职记录ID放入结果
            fileSaveDtoHashMap.put(empPosOrgRelDyn.getLong("id"), fileSaveDto);
        }
        return fileSaveDtoHashMap;
    }

    /**
     * <h2>根据考勤FileSaveDto 初始化考勤档案</h2>
     * 针对新插入的档案
     *
     * @param fileSaveDto        考勤档案基础信息
     * @param fileDynamicObject  档案DynamicObject
     * @param model              若当前有模型上下文需要传入
     */
    public void initFileByFileSaveDto(FileSaveDto fileSaveDto, DynamicObject fileDynamicObject, IDataModel model) {

        // Every field goes through setDataEntity, so the model, when present, receives the value
        // instead of the object. Both name and textname take the person name.
        setDataEntity(model,fileDynamicObject, "empnumber", fileSaveDto.getPersonNumber());
        setDataEntity(model,fileDynamicObject, "name", fileSaveDto.getPersonName());
        setDataEntity(model,fileDynamicObject, "textname", fileSaveDto.getPersonName());

        // The employee reference is an object with only its id set; a null or 0 id yields null and
        // clears the field.
        setDataEntity(model,fileDynamicObject, "employee", getDy("hrpi_employee", fileSaveDto.getEmployeeId()));
        // Employment fields are shared with the refresh path, so new files and refreshed files get
        // the same rules.
        updateFileEmpDataByFileSaveDto(fileSaveDto, fileDynamicObject, model);

        // bsed is overwritten on every call, for new and existing files alike.
        setDataEntity(model,fileDynamicObject, "bsed", fileSaveDto.getEmpStartDate());

        // An id of 0 marks a file that has not been saved yet. Only then are startdate and enddate
        // set, so an existing file keeps its own validity dates.
        if (0L == fileDynamicObject.getLong("id")) {
            //新增数据需要初始化人员的变动日期.
            setDataEntity(model,fileDynamicObject, "startdate", fileSaveDto.getEmpStartDate());
            // The end date is set to the helper's maximum end date, which leaves the new record
            // open-ended.
            setDataEntity(model,fileDynamicObject, "enddate", WTCHisServiceHelper.getMaxEndDate());
        }
    }

    /**
     * <h2>根据FileSaveDto刷新档案的任职信息</h2>
     *
     * @param fileSaveDto       考勤档案基础信息
     * @param fileDynamicObject 档案DynamicObject
     * @param model             模型上下文
     */
    public void updateFileEmpDataByFileSaveDto(FileSaveDto fileSaveDto, DynamicObject fileDynamicObject, IDataModel model) {

        // assignment is always overwritten; a DTO without an assignment id clears it.
        setDataEntity(model, fileDynamicObject, "assignment", getDy("hrpi_assignment", fileSaveDto.getAssignmentId()));
        // workplace, affiliateadminorg, dependency and persongroup are filled only when the file
        // has no value yet, so values already on the file are kept. Workplace additionally needs a
        // non-null DTO id. Hrworkplace, set below, is overwritten every time from the same DTO
        // value.
        if (HRObjectUtils.isEmpty(fileDynamicObject.getDynamicObject("workplace")) && fileSaveDto.getWorkPlaceId() != null) {

            setDataEntity(model, fileDynamicObject, "workplace", getDy("hbss_workplace", fileSaveDto.getWorkPlaceId()));
        }
        // No null check on the admin org id is needed here, because getDy returns null for a null
        // or 0 id and the field simply stays empty.
        if (HRObjectUtils.isEmpty(fileDynamicObject.getDynamicObject("affiliateadminorg"))) {
            setDataEntity(model, fileDynamicObject, "affiliateadminorg", getDy("haos_adminorghrf7", fileSaveDto.getAdminOrgId()));
        }
        // A base-data id of 0 is treated as "not set"; only then is the DTO value applied, and
        // only if it is non-null.
        if (WTCDynamicObjectUtils.getBaseDataId(fileDynamicObject, "dependency") == 0L && fileSaveDto.getDependency() != null) {
            setDataEntity(model, fileDynamicObject, "dependency", getDy("bd_country", fileSaveDto.getDependency()));
        }
        if (WTCDynamicObjectUtils.getBaseDataId(fileDynamicObject, "persongroup") == 0L && fileSaveDto.getPersonGroup() != null) {
            setDataEntity(model, fileDynamicObject, "persongroup", getDy("hbss_employeegroup", fileSaveDto.getPersonGroup()));
        }
        // Each of these fields is replaced unconditionally, so a DTO id that is null or 0 clears
        // the existing value on the file.
        setDataEntity(model, fileDynamicObject, "company", getDy("haos_adminorghrf7", fileSaveDto.getCompanyId()));
        setDataEntity(model, fileDynamicObject, "adminorg", getDy("haos_adminorghrf7", fileSaveDto.getAdminOrgId()));
        setDataEntity(model, fileDynamicObject, "position", getDy("hbpm_positionhrf7", fileSaveDto.getPositionId()));
        setDataEntity(model, fileDynamicObject, "job", getDy("hbjm_jobhr", fileSaveDto.getJobId()));
        setDataEntity(model, fileDynamicObject, "agreedlocation", getDy("hbss_workplace", fileSaveDto.getAgreedLocation()));
        setDataEntity(model, fileDynamicObject, "empposorgrel", getDy("hrpi_empposorgrel", fileSaveDto.getEmpPosOrgRelId()));
        setDataEntity(model, fileDynamicObject, "postype", getDy("hbss_postype", fileSaveDto.getPostypeId()));
        setDataEntity(model, fileDynamicObject, "hrworkplace", getDy("hbss_workplace", fileSaveDto.getWorkPlaceId()));
    }


    /**
     * 初始化只带ID的DynamicObject，ID为空或0时返回null。
     *
     * @param entity 实体名
     * @param id     ID
     * @return DynamicObject
     */
    private DynamicObject getDy(String entity, Long id) {
        // Null and 0 both count as "no reference"; callers rely on this to clear fields instead of
        // pointing them at id 0.
        DynamicObject dy = null;
        if (id == null || 0L == id) {
            return null;
        }
        // A new helper is created on every call for the given entity name, and only the id is set
        // on the generated object here.
        HRBaseServiceHelper affiliateAdminOrgHelper = new HRBaseServiceHelper(entity);
        dy = affiliateAdminOrgHelper.generateEmptyDynamicObject();
        dy.set("id", id);
        return dy;
    }

    /**
     * <h2>设置当前DY的值</h2>
     *
     * @param fileDataEntity 档案数据实体
     * @param key            key
     * @param value          value
     * @param model           模型上下文，有的话以此为准
     */
    private void setDataEntity(IDataModel model, DynamicObject fileDataEntity, String key, Object value) {
        // When a model is supplied, the passed entity is not written directly; the model is taken
        // as authoritative.
        if (model != null) {
            model.setValue(key, value);
            return;
        }
        fileDataEntity.set(key, value);
    }

    /**
     * 根据员工id和组织任职id,查询符合条件的任职记录.如果存在返回第一条任职记录的id,否则返回0.
     * 如果有多条符合条件,取第一条返回.
     *
     * @param employeeId   员工Id
     * @param assignmentId 任职id
     * @return 任职记录id
     */
    public long queryNotOnJobEmpposrelIdByAssignmentId(long employeeId, long assignmentId) {

        // The single ids are wrapped into singleton collections so the batch query can be reused,
        // and the result is looked up by assignment id.
        Map<Long, List<DynamicObject>> jobDetailDysMap = queryNotOnJobEmpposrelIdByAssignmentIds(Collections.singleton(employeeId),
                Collections.singleton(assignmentId));

        List<DynamicObject> jobDetailDys = jobDetailDysMap.get(assignmentId);
        if (WTCCollections.isNotEmpty(jobDetailDys)) {
            // If several records match, the first one in the returned list is used, so the choice
            // follows the query's result order.
            return jobDetailDys.get(0).getLong("id");
        }

        return 0L;
    }

    /**
     *
     * @param employeeIds 员工范围
     * @param assignmentIds 窄化到此任职条件的任职
     * @return 按任职id分组的任职记录
     */
    public Map<Long, List<DynamicObject>> queryNotOnJobEmpposrelIdByAssignmentIds(Collection<Long> employeeIds,
            Collection<Long> assignmentIds) {
        // Only primary job records of the given employees are queried, and only the id, employee
        // and assignment fields are loaded.
        JobDetailsQuery jobDetailsQuery = JobDetailsQuery.of(new HashSet<>(employeeIds));
        jobDetailsQuery.setSelectFields("id,employee.id,assignment.id");
        jobDetailsQuery.setPrimaryJob(true);

        // All filters are combined: assignment in the given ids, isquitassignment equal to "1",
        // the post-state class shown, and records not deleted.
        QFilter[] filterArray = new QFilter[]{
                new QFilter("assignment", "in", assignmentIds),
                new QFilter("isquitassignment", "=", "1"),
                new QFilter("posstatus.poststatecls", "=", 1030L),
                new QFilter("isdeleted", "=", Boolean.FALSE)};
        jobDetailsQuery.setFilterArray(filterArray);
        Map<Long, List<DynamicObject>> jobDetailDysMap = WTCAssignmentQuerySupport.queryJobDetailsMapByEmployeeBoIds(jobDetailsQuery);

        // The per-employee lists are flattened and regrouped by assignment.id. Assignments with no
        // matching record do not appear as keys, and callers get null from get().
        return  jobDetailDysMap.values().stream()
                .flatMap(Collection::stream)
                .collect(Collectors.groupingBy(dy -> dy.getLong("assignment.id")));


    }


    /**
     * <h2>通过条件获取归属任职</h2>
     *
     * @param employeeIds  员工的ids
     * @param assignmentIds 用于过滤的任职参数
     * @return 员工对应归属任职map
     */
    public Map<Long, List<DynamicObject>> getAssignmentMagMap(Set<Long> employeeIds, Set<Long> assignmentIds) {
        // The query is restricted to the given employees and assignments, the admin-org
        // classification, primary records and assignment status "1" or "3". Results come keyed as
        // returned by the support query, ordered by employee, then start date, then end date.
        AssignmentMagQuery assignmentMagQuery = AssignmentMagQuery.of(employeeIds);
        assignmentMagQuery.setSelectFields("id,employee.id,assignment,startdate,enddate");
        assignmentMagQuery.setOrgTypeId(PreDataOtClassify.OTCLASSIFY_ADMINORG);
        assignmentMagQuery.setPrimary(Boolean.TRUE);
        assignmentMagQuery.setAssignmentIds(assignmentIds);
        assignmentMagQuery.setOrderBy("employee.id,startdate,enddate");
        assignmentMagQuery.setAssignmentStatus(Sets.newHashSet("1", "3"));
        return WTCAssignmentQuerySupport.queryAssignmentMagMapByEmployeeBoIds(assignmentMagQuery);
    }


    /**
     * <h2>获取每个档案对应员工的最新档案</h2>
     *
     * @param dataEntities 全量最新档案.
     * @return Map<Long, DynamicObject> key档案BoId lastFile:最新档案
     */
    public Map<Long, DynamicObject> getEmployeeLastFileMap(List<DynamicObject> dataEntities) {
        // The result is keyed by each file's boid, not by employee id.
        Map<Long, DynamicObject> boToLastBoMap = Maps.newHashMapWithExpectedSize(dataEntities.size());
        // Employee ids are collected from the input so that all files of those employees are
        // loaded, including files not passed in.
        Set<Long> employeeIdSet = dataEntities.stream().map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet());
        Map<Long, List<DynamicObject>> fileMapByPersonId = AttFileCheckService.getInstance().getEmployeeFileMap(employeeIdSet);
        for (Map.Entry<Long, List<DynamicObject>> entryFile : fileMapByPersonId.entrySet()) {
            Long employeeId = entryFile.getKey();
            // Entries with a null or 0 employee id, or with no files, are skipped, so their files
            // get no mapping.
            if (employeeId == null || employeeId == 0 || WTCCollections.isEmpty(entryFile.getValue())) {
                continue;
            }
            List<DynamicObject> filesByPerson = entryFile.getValue();
            // The employee's list is sorted in place by startdate ascending and then reversed,
            // which leaves the newest file at index 0.
            filesByPerson.sort(Comparator.comparing(dy -> dy.getDate("startdate")));
            Collections.reverse(filesByPerson);
            // Every file of the employee, the newest one included, maps to that newest file. For
            // example, boid 11 starting earlier and boid 12 starting later both map to the object
            // of boid 12.
            WTCCollectionIndexUtil.getEleFromList(filesByPerson, 0).ifPresent(ele -> {
                for (DynamicObject attFileDy : entryFile.getValue()) {
                    boToLastBoMap.put(attFileDy.getLong("boid"), ele);
                }
            });
        }
        return boToLastBoMap;
    }

    /**
     * <h2>获取默认操作执行器</h2>
     *
     * @return OperationServiceImpl
     */
    public OperationServiceImpl getOperationService() {
        // A new OperationServiceImpl is returned on each call; nothing is cached.
        return new OperationServiceImpl();
    }

    /**
     * 根据主档案id获取该档案 考勤档案 的基础属性信息
     *
     * @param fileBoIds 考勤档案id
     * @param authCheck 是否校验权限
     * @return 考勤档案的基础属性信息
     */
    public List<DynamicObject> getAttFileByFileBoId(Collection<Long> fileBoIds, boolean authCheck) {
        // Uses no exclusion set, the default property list and beCurrent set to false.
        return getAttFileByFileBoId(fileBoIds, null, authCheck, null, Boolean.FALSE);
    }

    /**
     * 根据主档案id获取该档案 考勤档案 的基础属性信息
     *
     * @param fileBoIds 考勤档案id
     * @param authCheck 是否校验权限
     * @return 考勤档案的基础属性信息
     */
    private List<DynamicObject> getAttFileByFileBoId(Collection<Long> fileBoIds, Set<Long> notInFileBoIdSet, boolean authCheck, String baseProperties, Boolean beCurrent) {
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setSetBoIds(new HashSet<>(fileBoIds));
        attFileQueryParam.setBeCurrent(beCurrent);
        // A null or empty property string falls back to AttFileQueryParam.baseProperties.
        if (WTCStringUtils.isEmpty(baseProperties)) {
            attFileQueryParam.setProperties(AttFileQueryParam.baseProperties);
        } else {
            attFileQueryParam.setProperties(baseProperties);
        }
        // The exclusion set is applied only when it is non-empty; otherwise no boid is excluded.
        if(WTCCollections.isNotEmpty(notInFileBoIdSet)){
            attFileQueryParam.setBoDelSetIds(notInFileBoIdSet);
        }
        attFileQueryParam.setAuthCheck(authCheck);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }
}
