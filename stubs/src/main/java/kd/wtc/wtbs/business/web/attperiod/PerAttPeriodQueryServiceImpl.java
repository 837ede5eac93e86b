// Stand-in for the attendance base module's query service of person attendance periods
// (wtp_perattperiod) over the in-memory store.
package kd.wtc.wtbs.business.web.attperiod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;

public class PerAttPeriodQueryServiceImpl {

    private static final PerAttPeriodQueryServiceImpl INSTANCE = new PerAttPeriodQueryServiceImpl();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_perattperiod");

    public static PerAttPeriodQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    public List<DynamicObject> queryPerAttPeriodDy(PerAttPeriodQueryParam param) {
        String properties = HRStringUtils.isEmpty(param.getProperties()) ? "id" : param.getProperties();
        return new ArrayList<>(helper.queryOriginalCollection(properties, filters(param), "begindate"));
    }

    /**
     * The periods, each named by its attendance period entry.
     */
    public List<PerAttPeriod> queryPerAttPeriodEntity(PerAttPeriodQueryParam param) {
        List<PerAttPeriod> periods = new ArrayList<>();
        DynamicObjectCollection rows = helper.queryOriginalCollection(
                "fileboid,attperiodentry,begindate,enddate,laststorage,firstnotstorage", filters(param), "begindate");
        Map<Long, String> names = new HashMap<>();
        for (DynamicObject entry : new HRBaseServiceHelper("wtp_attperiodentry").queryOriginalCollection("id,periodname",
                new QFilter("id", "in", rows.stream().map(row -> row.getLong("attperiodentry")).collect(Collectors.toList())).toArray())) {
            names.put(entry.getLong("id"), entry.getString("periodname"));
        }
        for (DynamicObject row : rows) {
            PerAttPeriod period = new PerAttPeriod();
            period.setFileBoId(row.getLong("fileboid"));
            period.setAttPeriodId(row.getLong("attperiodentry"));
            period.setPerAttBeginDate(row.getDate("begindate"));
            period.setPerAttEndDate(row.getDate("enddate"));
            period.setLastStorage(row.getBoolean("laststorage"));
            period.setFirstNotStorage(row.getBoolean("firstnotstorage"));
            period.setPerAttPeriodName(names.get(row.getLong("attperiodentry")));
            periods.add(period);
        }
        return periods;
    }

    /**
     * The business status, the files, and periods overlapping [startDate, endDate] where given.
     */
    private static QFilter[] filters(PerAttPeriodQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        if (param.getBusiStatus() != null) {
            filters.add(new QFilter("businessstatus", "=", param.getBusiStatus()));
        }
        if (param.getAttFileBoIdSet() != null) {
            filters.add(new QFilter("fileboid", "in", param.getAttFileBoIdSet()));
        }
        if (param.getEndDate() != null) {
            filters.add(new QFilter("begindate", "<=", param.getEndDate()));
        }
        if (param.getStartDate() != null) {
            filters.add(new QFilter("enddate", ">=", param.getStartDate()));
        }
        return filters.toArray(new QFilter[0]);
    }
}
