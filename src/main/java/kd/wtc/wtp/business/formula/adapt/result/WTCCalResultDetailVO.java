package kd.wtc.wtp.business.formula.adapt.result;

import java.util.HashMap;
import java.util.Map;

import kd.hr.hbp.business.service.formula.cal.vo.CalResultDetailVO;

/**
 * The result of a formula calculation for one attendance file: each item's value by unique code.
 */
public class WTCCalResultDetailVO {

    private final Map<String, Object> values;

    private WTCCalResultDetailVO(Map<String, Object> values) {
        this.values = values;
    }

    public static WTCCalResultDetailVO of(CalResultDetailVO detail) {
        return new WTCCalResultDetailVO(new HashMap<>(detail.getValues()));
    }

    public Object getValue(String uniqueCode) {
        return values.get(uniqueCode);
    }

    @Override
    public String toString() {
        return String.valueOf(values);
    }
}
