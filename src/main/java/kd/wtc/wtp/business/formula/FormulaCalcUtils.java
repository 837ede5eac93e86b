/*
 * Static checks and parsers for formula unique codes. A code is classified by the entity name it
 * contains, and its record id is the numeric text after the last '$'.
 */
package kd.wtc.wtp.business.formula;

/**
 * 公式计算工具类
 */
public class FormulaCalcUtils {

    /**
     * Example: for "FM$B$wtbd_attitem$123" the split gives the last segment "123", which returns
     * 123. Accumulation codes also contain the item entity name, so their last segment is parsed
     * too. Codes that are not item codes give -1.
     */
    public static Long getAttItemBoIdByCode(String uniqueCode) {
        if (isAttItemCode(uniqueCode)) {
            String[] split = uniqueCode.split("\\$");
            String boId = split[split.length - 1];
            return Long.parseLong(boId);
        }
        return -1L;
    }

    /**
     * Unlike the item variant, this runs no type check: a null code throws, and a non-numeric last
     * segment throws NumberFormatException.
     */
    public static Long getConstParamBoIdByCode(String uniqueCode) {
        String[] split = uniqueCode.split("\\$");
        String boId = split[split.length - 1];
        return Long.parseLong(boId);
    }

    public static boolean isAttItemCode(String uniqueCode) {
        if (uniqueCode != null) {
            return uniqueCode.contains("wtbd_attitem");
        }
        return false;
    }

    public static boolean isConstParamCode(String uniqueCode) {
        if (uniqueCode != null) {
            return uniqueCode.contains("wtbd_constparam");
        }
        return false;
    }

    /**
     * Unlike the other checks this one anchors at the start, so it is a narrower case of an
     * attendance item code.
     */
    public static boolean isAccumulationCode(String uniqueCode) {
        if (uniqueCode != null) {
            return uniqueCode.startsWith("FM$B$wtbd_attitem$accmt$");
        }
        return false;
    }

}
