// Stand-in for the HR formula module's formula to calculate: its id, name and execute code.
package kd.hr.hbp.business.service.formula.cal.vo;

public class FormulaVO {

    private String id;
    private String name;
    private String executeCode;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExecuteCode() {
        return executeCode;
    }

    public void setExecuteCode(String executeCode) {
        this.executeCode = executeCode;
    }
}
