// Stand-in for the attendance base module's language-dependent symbols: the separator of listed
// names in the default language.
package kd.wtc.wtbs.common.util;

public final class WTCSymbolMultiLanguageUtil {

    private WTCSymbolMultiLanguageUtil() {
    }

    public static String getCommonSymbol() {
        return "、";
    }
}
