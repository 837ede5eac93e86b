// Stand-in for the attendance base module's licence service. It always refuses: every request is
// forbidden (a check answers forbidden, an apply or release throws the refusal), whoever it names.
// No setting turns this off. Its query of the persons' attendance files reads the store.
package kd.wtc.wtbs.business.license;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class CertService {

    public static final String FORBIDDEN = "forbidden";
    public static final String SHOW_MESSAGE = "showMessage";
    private static final String REFUSAL = "许可校验未通过：没有可用的考勤人员许可。";

    private CertService() {
    }

    /**
     * The attendance file versions (not the current rows) of the global persons that are not
     * discarded.
     */
    public static List<DynamicObject> getAttFileQueryRes(Set<Long> globalPersonIds, String properties) {
        QFilter filter = new QFilter("employee.globalperson", "in", globalPersonIds)
                .and("iscurrentversion", "=", Boolean.FALSE).and("usablestatus", "=", "0");
        return new ArrayList<>(new HRBaseServiceHelper("wtp_attfilebase")
                .queryOriginalCollection(properties, filter.toArray()));
    }

    public static Map<String, Object> certControl(String appId, String entity, List<Long> globalPersonIds,
                                                  CertControlType type) {
        return refuse(type);
    }

    public static Map<String, Object> certControlOfAttPerson(String appId, String entity, Set<Long> employeeIds,
                                                             CertControlType type) {
        return refuse(type);
    }

    private static Map<String, Object> refuse(CertControlType type) {
        if (type != CertControlType.VALIDATORANDAPPLYCHECK) {
            throw new KDBizException(REFUSAL);
        }
        Map<String, String> msg = new HashMap<>();
        msg.put("message", REFUSAL);
        msg.put(SHOW_MESSAGE, String.valueOf(true));
        Map<String, Object> result = new HashMap<>();
        result.put(FORBIDDEN, true);
        result.put("msg", msg);
        return result;
    }
}
