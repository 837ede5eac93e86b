// Stand-in for the extension SDK's base of an object that carries extension attributes in a map.
package kd.sdk.wtc.wtbs.common.model;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractExtendableObj implements Extendable {

    private final Map<String, Object> extAttributes = new HashMap<>();

    @Override
    public Map<String, Object> getExtAttributes() {
        return extAttributes;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getExtAttribute(String key) {
        return (T) extAttributes.get(key);
    }

    @Override
    public void setExtAttribute(String key, Object value) {
        extAttributes.put(key, value);
    }
}
