// Stand-in for the attendance base module's language-dependent symbols in the default language: the
// separator of listed names and the colon.
package kd.wtc.wtbs.common.util;

public final class WTCSymbolMultiLanguageUtil {

    private WTCSymbolMultiLanguageUtil() {
    }

    public static String getCommonSymbol() {
        return "、";
    }

    public static String getCaesuraSymbol() {
        return "、";
    }

    public static String getColonSymbol() {
        return "：";
    }
}
