// Stand-in for the attendance base module's project parameters: each is a JVM system property.
package kd.wtc.wtbs.common.helper;

public final class ProjectParams {

    static final ProjectParams INSTANCE = new ProjectParams();

    private ProjectParams() {
    }

    public int getIntValue(String key, int defaultValue) {
        return Integer.getInteger(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
