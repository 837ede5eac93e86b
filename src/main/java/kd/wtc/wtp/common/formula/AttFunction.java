package kd.wtc.wtp.common.formula;

/**
 * A custom function that formulas call: its Java method code and the packages it imports.
 */
public class AttFunction {

    private final String name;
    private final String executeCode;
    private final String importPackages;

    public AttFunction(String name, String executeCode, String importPackages) {
        this.name = name;
        this.executeCode = executeCode;
        this.importPackages = importPackages;
    }

    public String getName() {
        return name;
    }

    public String getExecuteCode() {
        return executeCode;
    }

    public String getImportPackages() {
        return importPackages;
    }

    @Override
    public String toString() {
        return name;
    }
}
