// Stand-in for the attendance base module's plug-in proxy factory: no extension plug-ins are
// registered here, so every proxy holds none.
package kd.wtc.wtbs.business.extplugin;

import java.util.Collections;

public final class WTCPluginProxyFactory {

    private WTCPluginProxyFactory() {
    }

    public static <T> WTCPluginProxy<T> create(Class<T> type, String extensionPoint) {
        return new WTCPluginProxy<>(Collections.emptyList());
    }
}
