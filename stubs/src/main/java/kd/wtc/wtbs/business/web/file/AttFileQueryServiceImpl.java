// Stand-in for the attendance base module's query service of attendance files (wtp_attfilebase)
// over the in-memory store. A file is a current row (its id is the file's boid) and its dated
// versions (iscurrentversion false, each with its own id and the boid). The stand-in host knows no
// data permissions, so a permission check lets every file through.
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public class AttFileQueryServiceImpl {

    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        if (param.getBeCurrent() != null) {
            filters.add(new QFilter("iscurrentversion", "=", param.getBeCurrent()));
        }
        if (param.getAttStatus() != null) {
            filters.add(new QFilter("atttag.attendstatus", "=", param.getAttStatus().getCode()));
        }
        if (param.getHisStatus() != null) {
            filters.add(new QFilter("datastatus", "in", param.getHisStatus()));
        }
        filters.add(param.getUsableStatus() == null ? new QFilter("usablestatus", "!=", "-1")
                : new QFilter("usablestatus", "in", param.getUsableStatus()));
        if (param.getEmployeeSetIds() != null) {
            filters.add(new QFilter("employee", "in", param.getEmployeeSetIds()));
        }
        if (param.getEmployeeId() != null) {
            filters.add(new QFilter("employee", "=", param.getEmployeeId()));
        }
        if (param.getSetBoIds() != null) {
            filters.add(new QFilter("boid", "in", param.getSetBoIds()));
        }
        if (param.getBoId() != 0L) {
            filters.add(new QFilter("boid", "=", param.getBoId()));
        }
        if (param.getBoDelSetIds() != null) {
            filters.add(new QFilter("boid", "not in", param.getBoDelSetIds()));
        }
        if (param.getSetFileNumber() != null) {
            filters.add(new QFilter("number", "in", param.getSetFileNumber()));
        }
        if (param.getEndDate() != null) {
            filters.add(new QFilter("bsed", "<=", param.getEndDate()));
        }
        if (param.getStartDate() != null) {
            filters.add(new QFilter("bsled", ">=", param.getStartDate()));
        }
        filters.add(param.getqFilter());
        return query(param.isLoad() ? null : param.getProperties(), filters.toArray(new QFilter[0]), param.getOrderBy());
    }

    public DynamicObject queryOneAttFiles(AttFileQueryParam param) {
        List<DynamicObject> files = queryAttFiles(param);
        return files.isEmpty() ? null : files.get(0);
    }

    /**
     * The current row of the file.
     */
    public DynamicObject queryOneAttFile(String properties, long boId) {
        List<DynamicObject> files = query(properties, new QFilter[]{new QFilter("boid", "=", boId),
                new QFilter("iscurrentversion", "=", Boolean.TRUE)}, null);
        return files.isEmpty() ? null : files.get(0);
    }

    /**
     * The rows (current or versions) with the ids: whole rows when no properties are named.
     */
    public List<DynamicObject> queryAttFileByIds(String properties, List<?> ids) {
        return query(properties, new QFilter("id", "in", ids).toArray(), null);
    }

    private List<DynamicObject> query(String properties, QFilter[] filters, String orderBy) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attfilebase");
        if (HRStringUtils.isEmpty(properties)) {
            return new ArrayList<>(Arrays.asList(helper.loadDynamicObjectArray(filters, orderBy)));
        }
        return new ArrayList<>(helper.queryOriginalCollection(properties, filters, orderBy));
    }
}
