// Stand-in for the host platform's language enumeration.
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US, zh_TW;

    /**
     * The language of the given name; an unknown or empty name gives the default language.
     */
    public static Lang from(String name) {
        for (Lang lang : values()) {
            if (lang.name().equalsIgnoreCase(name)) {
                return lang;
            }
        }
        return zh_CN;
    }
}
