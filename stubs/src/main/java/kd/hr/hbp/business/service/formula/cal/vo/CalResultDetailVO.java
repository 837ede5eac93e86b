// Stand-in for the HR formula module's result of one parameter id: each item's value, by unique code,
// after the formulas ran.
package kd.hr.hbp.business.service.formula.cal.vo;

import java.util.Map;

public class CalResultDetailVO {

    private final Map<String, Object> values;

    public CalResultDetailVO(Map<String, Object> values) {
        this.values = values;
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
