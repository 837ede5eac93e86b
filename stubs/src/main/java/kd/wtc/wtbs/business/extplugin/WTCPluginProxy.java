// Stand-in for the attendance base module's extension plug-in proxy: no plug-ins are registered, so it
// holds only the plug-in type and the extension point it was made for.
package kd.wtc.wtbs.business.extplugin;

public class WTCPluginProxy<T> {

    private final Class<T> pluginType;
    private final String extensionPoint;

    WTCPluginProxy(Class<T> pluginType, String extensionPoint) {
        this.pluginType = pluginType;
        this.extensionPoint = extensionPoint;
    }

    @Override
    public String toString() {
        return "WTCPluginProxy{" + pluginType.getName() + ", " + extensionPoint + '}';
    }
}
