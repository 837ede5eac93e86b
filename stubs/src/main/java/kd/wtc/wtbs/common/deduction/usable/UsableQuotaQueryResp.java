// Stand-in for the attendance base module's usable-quota answer of one query.
package kd.wtc.wtbs.common.deduction.usable;

import java.util.List;

public class UsableQuotaQueryResp {

    private long id;
    private long attFileBoId;
    private long attFileVId;
    private long personId;
    private List<UsableQuotaQueryResult> result;

    public void setId(long id) {
        this.id = id;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public void setAttFileVId(long attFileVId) {
        this.attFileVId = attFileVId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public List<UsableQuotaQueryResult> getResult() {
        return result;
    }

    public void setResult(List<UsableQuotaQueryResult> result) {
        this.result = result;
    }
}
