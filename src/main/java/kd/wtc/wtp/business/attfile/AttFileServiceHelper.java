/*
 * Looks up attendance-info records of the "wtp_attinfo" entity and trims employee-group filter
 * choices for list forms. Both query methods read records ordered by creation time and fold them
 * into maps, so a later row replaces an earlier one under the same key. The filter method runs
 * during filter-container initialisation and removes combo items in place. Callers reach the
 * shared instance through getInstance, which returns the bean resolved once when the class loads.
 */
package kd.wtc.wtp.business.attfile;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.predata.hbss.PreDataBizType;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * <h3>异动档案Service帮助类</h3>
 *
 */
public class AttFileServiceHelper {

    private static final Log LOG = LogFactory.getLog(AttFileServiceHelper.class);
    /**
     * Resolved once at class initialisation from the application context; empGroupFilterContainer
     * also goes through this instance rather than this.
     */
    private static final AttFileServiceHelper INS =
            WTCAppContextHelper.getBean(AttFileServiceHelper.class);
    private static final HRBaseServiceHelper ATT_INFO_HELPER = new HRBaseServiceHelper("wtp_attinfo");
    /**
     * 不参与授权的人员组业务对象的业务字段id与默认预置业务字段的id一致
     */
    private static final Set<Long> AUTH_EMP_GROUP_TYPE_IDS = ImmutableSetUtil.of(PreDataBizType.PD_104010L);

    public Set<Long> getAuthEmpGroupType() {
        return AUTH_EMP_GROUP_TYPE_IDS;
    }

    /**
     * 查询指定人员所有异动档案的配额起算日期
     * @param employeeIds 指定人员ID集合
     * @return Map<Long, Map<Long,Date>> 指定人员id->Map<异动档案id,配额起算日期>
     */
    public Map<Long, Map<Long, Date>> queryQuotaEarliestDateByEmployeeBoId(Collection<Long> employeeIds) {
        // 根据指定人员id查询异动信息
        DynamicObject[] attFileInfoDys = ATT_INFO_HELPER.queryOriginalArray(
                "id,attfile,employee,qtearliestdate", new QFilter[] {new QFilter("employee", "in", employeeIds)}, "createtime");
        // Rows arrive ordered by createtime, so for a repeated employee and att-file pair the last
        // put wins. For example, rows A then B for employee 1 and att-file 5 leave B's
        // qtearliestdate. Employees with no rows are absent from the result, not mapped to an
        // empty map.
        Map<Long,Map<Long,Date>> retMap = Maps.newHashMapWithExpectedSize(attFileInfoDys.length);
        for (DynamicObject attFileInfoDy : attFileInfoDys) {
            long employeeId = attFileInfoDy.getLong("employee");
            long attFileId = attFileInfoDy.getLong("attfile");
            Map<Long, Date> map = retMap.computeIfAbsent(employeeId, key -> Maps.newHashMap());
            map.put(attFileId, attFileInfoDy.getDate("qtearliestdate"));
        }
        return retMap;
    }

    /**
     * 查询指定人员的某些异动档案快照
     * @param employeeIds 指定人员id
     * @param attFileIds 异动档案id
     * @param selectProps 查询结果字段
     * @return Map<异动档案id->异动档案快照>
     */
    public Map<Long, DynamicObject> queryAttInfoDyMap(Collection<Long> employeeIds,
                                                      Collection<Long> attFileIds, String selectProps) {
        DynamicObject[] attFileInfoDys = ATT_INFO_HELPER.queryOriginalArray(selectProps, new QFilter[] {
                new QFilter("employee", "in", employeeIds),
                new QFilter("attfile", "in", attFileIds)
        }, "createtime");
        // Keyed only by attfile, so if several rows share an att-file id across the given
        // employees, the most recently created row is kept.
        Map<Long,DynamicObject> attInfoDyMap = Maps.newHashMapWithExpectedSize(attFileInfoDys.length);
        for (DynamicObject attFileInfoDy : attFileInfoDys) {
            long attFileId = attFileInfoDy.getLong("attfile");
            attInfoDyMap.put(attFileId, attFileInfoDy);
        }
        return attInfoDyMap;
    }

    /**
     * filterContainerInit时 人员分组的过滤数据根据人员组类型授权
     * @param args FilterContainerInitArgs
     * @param empGroupFieldName empGroupFieldName
     */
    public void empGroupFilterContainer(FilterContainerInitArgs args,  String empGroupFieldName){
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        for (FilterColumn commonFilterColumn : commonFilterColumns) {
            String fieldName = commonFilterColumn.getFieldName();
            if (empGroupFieldName.equals(fieldName)) {
                // Assumes the matching column is a CommonBaseDataFilterColumn; any other column
                // type with this field name would fail the cast. The returned list is edited in
                // place.
                List<ComboItem> comboItems = ((CommonBaseDataFilterColumn) commonFilterColumn).getComboItems();
                HRBaseServiceHelper empGroupServiceHelper = new HRBaseServiceHelper("hbss_empgroup");
                // 不查询无权参与授权的人员组业务对象
                DynamicObject[] empGroupDys = empGroupServiceHelper.queryOriginalArray("id", new QFilter[]{new QFilter("bussinessfield", "not in", AttFileServiceHelper.getInstance().getAuthEmpGroupType())});
                if (empGroupDys != null && empGroupDys.length > 0) {
                    // Ids are compared as strings because combo item values are strings.
                    Set<String> empGroupIds = Arrays.stream(empGroupDys).map(emp -> String.valueOf(emp.getLong("id"))).collect(Collectors.toSet());
                    //如果下拉框中含有无权的人员组,此处需要移除
                    comboItems.removeIf(next -> empGroupIds.contains(next.getValue()));
                }
            }
        }

    }

    public static AttFileServiceHelper getInstance() {
        return INS;
    }
}
