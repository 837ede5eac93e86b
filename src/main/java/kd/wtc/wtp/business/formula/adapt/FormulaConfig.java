package kd.wtc.wtp.business.formula.adapt;

/**
 * The configuration of a formula service; the default one is all there is.
 */
public class FormulaConfig {

    public static FormulaConfig defaultConfig() {
        return new FormulaConfig();
    }

    @Override
    public String toString() {
        return "FormulaConfig{}";
    }
}
