// Stand-in for the attendance base module's query service of attendance files (wtp_attfilebase)
// over the in-memory store. The stand-in host knows no data permissions, so a permission check
// lets every file through.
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
    private static final HRBaseServiceHelper FILES = new HRBaseServiceHelper("wtp_attfilebase");

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * The file versions of the ids: whole rows when no properties are named, else those properties.
     */
    public List<DynamicObject> queryAttFileByIds(String properties, List<?> ids) {
        QFilter[] filters = new QFilter("id", "in", ids).toArray();
        return Arrays.asList(properties == null ? FILES.loadDynamicObjectArray(filters)
                : FILES.queryOriginalArray(properties, filters));
    }

    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        if (param.isBeCurrent()) {
            filters.add(new QFilter("iscurrentversion", "=", Boolean.TRUE));
        }
        String properties = HRStringUtils.isEmpty(param.getProperties()) ? "id" : param.getProperties();
        return new ArrayList<>(new HRBaseServiceHelper("wtp_attfilebase")
                .queryOriginalCollection(properties, filters.toArray(new QFilter[0]), param.getOrderBy()));
    }
}
