// Stand-in for the attendance base data's retrieval service, over the store. A unique code given to it is
// a scene field (wtbd_scenefieldcfg, by uniquecode), typed by that field's type; its retrieval config
// (wtbd_retrievalconfig whose fetchfieldentry names the field as fetchitem) names the source entity
// (fetchsource.number) and the field path to read. For each attendance-file/date dimension the value is
// read from the source row of that file (boid) in effect on the day (bsed <= day <= bsled).
package kd.wtc.wtbd.business.retrieval.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.common.constants.retrieval.WTCDataTypeEnum;

public class RetrievalService<D extends RetrievalAttFileDateDimension> {

    private static final HRBaseServiceHelper FIELD_HELPER = new HRBaseServiceHelper("wtbd_scenefieldcfg");
    private static final HRBaseServiceHelper CONFIG_HELPER = new HRBaseServiceHelper("wtbd_retrievalconfig");

    private final List<D> dimensions = new ArrayList<>();
    private final Set<String> unicodes = new LinkedHashSet<>();
    private final Map<String, WTCDataTypeEnum> unicodeTypes = new HashMap<>();
    private final Map<String, Object> data = new HashMap<>();

    public synchronized void addRetrievalDimension(List<D> dims) {
        dimensions.addAll(dims);
    }

    public synchronized void addRetrievalUnicode(Set<String> codes) {
        unicodes.addAll(codes);
    }

    /**
     * Types the unique codes given so far and reads their values for the dimensions given so far; both
     * lists are then used up.
     */
    public synchronized void retrievalData() {
        for (String unicode : unicodes) {
            DynamicObject field = FIELD_HELPER.loadDynamicObject(new QFilter("uniquecode", "=", unicode));
            if (field == null) {
                continue;
            }
            unicodeTypes.put(unicode, WTCDataTypeEnum.of(field.getString("type")));
            DynamicObject config = CONFIG_HELPER.loadDynamicObject(
                    new QFilter("fetchfieldentry.fetchitem.id", "=", field.getLong("id")));
            if (config == null) {
                continue;
            }
            HRBaseServiceHelper source = new HRBaseServiceHelper(config.getString("fetchsource.number"));
            for (DynamicObject fieldEntry : config.getDynamicObjectCollection("fetchfieldentry")) {
                if (fieldEntry.getLong("fetchitem.id") == field.getLong("id")) {
                    for (D dimension : dimensions) {
                        DynamicObject row = source.loadDynamicObject(new QFilter[]{
                                new QFilter("boid", "=", dimension.getAttFileBoId()),
                                new QFilter("bsed", "<=", dimension.getOwnDate()),
                                new QFilter("bsled", ">=", dimension.getOwnDate())});
                        data.put(key(dimension, unicode), row == null ? null : row.get(fieldEntry.getString("field")));
                    }
                }
            }
        }
        dimensions.clear();
        unicodes.clear();
    }

    public synchronized Map<String, WTCDataTypeEnum> getUnicodeTypes() {
        return new HashMap<>(unicodeTypes);
    }

    /**
     * The value read for the unique code in the dimension, or null when none was read.
     */
    public synchronized Object getData(RetrievalAttFileDateDimension dimension, String unicode) {
        return data.get(key(dimension, unicode));
    }

    private static String key(RetrievalAttFileDateDimension dimension, String unicode) {
        Date day = dimension.getOwnDate();
        return dimension.getAttFileBoId() + "|" + (day == null ? null : day.getTime()) + "|" + unicode;
    }
}
