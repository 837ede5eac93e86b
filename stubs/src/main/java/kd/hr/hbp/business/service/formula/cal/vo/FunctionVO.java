// Stand-in for the HR formula module's custom function: Java method code, and the packages or classes it
// imports (names separated by commas, semicolons or blanks; an "import" keyword is allowed).
package kd.hr.hbp.business.service.formula.cal.vo;

public class FunctionVO {

    private String name;
    private String executeCode;
    private String importPackages;

    public String getName() {
        return name;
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

    public String getImportPackages() {
        return importPackages;
    }

    public void setImportPackages(String importPackages) {
        this.importPackages = importPackages;
    }
}
