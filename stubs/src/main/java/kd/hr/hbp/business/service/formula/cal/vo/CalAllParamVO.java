// Stand-in for the HR formula module's input of one calculation: formulas, functions, items by unique
// code, and each parameter id's item values.
package kd.hr.hbp.business.service.formula.cal.vo;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CalAllParamVO {

    private int loopLimit;
    private Map<String, Map<String, Object>> paramIdToParamMap = Collections.emptyMap();
    private List<FormulaVO> formulaVOList = Collections.emptyList();
    private List<FunctionVO> functionVOList = Collections.emptyList();
    private Map<String, CalItemVO> uniqueCodeCalItemMap = Collections.emptyMap();

    public void setLoopLimit(int loopLimit) {
        this.loopLimit = loopLimit;
    }

    public Map<String, Map<String, Object>> getParamIdToParamMap() {
        return paramIdToParamMap;
    }

    public void setParamIdToParamMap(Map<String, Map<String, Object>> paramIdToParamMap) {
        this.paramIdToParamMap = paramIdToParamMap;
    }

    public List<FormulaVO> getFormulaVOList() {
        return formulaVOList;
    }

    public void setFormulaVOList(List<FormulaVO> formulaVOList) {
        this.formulaVOList = formulaVOList;
    }

    public List<FunctionVO> getFunctionVOList() {
        return functionVOList;
    }

    public void setFunctionVOList(List<FunctionVO> functionVOList) {
        this.functionVOList = functionVOList;
    }

    public Map<String, CalItemVO> getUniqueCodeCalItemMap() {
        return uniqueCodeCalItemMap;
    }

    public void setUniqueCodeCalItemMap(Map<String, CalItemVO> uniqueCodeCalItemMap) {
        this.uniqueCodeCalItemMap = uniqueCodeCalItemMap;
    }
}
