// Stand-in for the attendance base module's bean registry: one instance per class, made with its
// no-argument constructor.
package kd.wtc.wtbs.common.helper;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class WTCAppContextHelper {

    private static final Map<Class<?>, Object> BEANS = new ConcurrentHashMap<>();
    private static final Params PARAMS = new Params();

    private WTCAppContextHelper() {
    }

    public static <T> T getBean(Class<T> type) {
        return type.cast(BEANS.computeIfAbsent(type, WTCAppContextHelper::create));
    }

    /**
     * The bean of the named class, or null when no such class of the given type exists.
     */
    public static <T> T getBean(String className, Class<T> type) {
        Class<?> beanClass;
        try {
            beanClass = Class.forName(className);
        } catch (ClassNotFoundException | RuntimeException e) {
            return null;
        }
        return type.isAssignableFrom(beanClass) ? type.cast(getBean(beanClass)) : null;
    }

    /**
     * The project's parameters, read from the JVM's system properties.
     */
    public static Params getProjectParams() {
        return PARAMS;
    }

    /**
     * The module's parameters, read from the JVM's system properties.
     */
    public static Params getWTCParams() {
        return PARAMS;
    }

    /**
     * The module's parameters, the system's and the project's alike: the JVM's system properties.
     */
    public static Params getWTCParamWithSystemCompat() {
        return PARAMS;
    }

    public static Params getWTCParamWithProjectCompat() {
        return PARAMS;
    }

    private static Object create(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no bean for " + type.getName(), e);
        }
    }

    /**
     * Parameters by key; a key not set gives the default.
     */
    public static final class Params {

        public Integer getInteger(String key, int defaultValue) {
            return Integer.getInteger(key, defaultValue);
        }

        public int getIntValue(String key, int defaultValue) {
            return Integer.getInteger(key, defaultValue);
        }

        public long getLong(String key, long defaultValue) {
            return Long.getLong(key, defaultValue);
        }

        public String getString(String key, String defaultValue) {
            return System.getProperty(key, defaultValue);
        }

        public boolean getBoolean(String key, boolean defaultValue) {
            String value = System.getProperty(key);
            return value == null ? defaultValue : Boolean.parseBoolean(value);
        }
    }
}
