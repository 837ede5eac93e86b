// Stand-in for the attendance base module's condition filter of an access rule.
package kd.wtc.wtbs.business.daterange.access;

import java.util.List;

public class AccessDto {

    private String conditionExpressStr;
    private String conditionExpressType;
    private List<Object> conditionExpressList;
    private List<Object> conditionList;
    private String conditionRuleId;

    public String getConditionExpressStr() {
        return conditionExpressStr;
    }

    public void setConditionExpressStr(String conditionExpressStr) {
        this.conditionExpressStr = conditionExpressStr;
    }

    public String getConditionExpressType() {
        return conditionExpressType;
    }

    public void setConditionExpressType(String conditionExpressType) {
        this.conditionExpressType = conditionExpressType;
    }

    public List<Object> getConditionExpressList() {
        return conditionExpressList;
    }

    public void setConditionExpressList(List<Object> conditionExpressList) {
        this.conditionExpressList = conditionExpressList;
    }

    public List<Object> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<Object> conditionList) {
        this.conditionList = conditionList;
    }

    public String getConditionRuleId() {
        return conditionRuleId;
    }

    public void setConditionRuleId(String conditionRuleId) {
        this.conditionRuleId = conditionRuleId;
    }
}
