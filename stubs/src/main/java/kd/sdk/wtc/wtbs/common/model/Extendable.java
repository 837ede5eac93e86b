// Stand-in for the extension SDK's contract of an object that carries extension attributes.
package kd.sdk.wtc.wtbs.common.model;

import java.util.Map;

public interface Extendable {

    Map<String, Object> getExtAttributes();

    <T> T getExtAttribute(String key);

    void setExtAttribute(String key, Object value);
}
