// Stand-in for the HR rule engine's result JSON: its list of results.
package kd.bos.ext.hr.ruleengine.infos;

import java.util.List;

public class RuleResultInfo {

    private List<ResultInfo> resultList;

    public List<ResultInfo> getResultList() {
        return resultList;
    }

    public void setResultList(List<ResultInfo> resultList) {
        this.resultList = resultList;
    }
}
