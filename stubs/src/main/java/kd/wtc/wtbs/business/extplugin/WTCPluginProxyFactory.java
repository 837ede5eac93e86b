// Stand-in for the attendance base module's extension plug-in proxy factory.
package kd.wtc.wtbs.business.extplugin;

public final class WTCPluginProxyFactory {

    private WTCPluginProxyFactory() {
    }

    public static <T> WTCPluginProxy<T> create(Class<T> pluginType, String extensionPoint) {
        return new WTCPluginProxy<>(pluginType, extensionPoint);
    }
}
