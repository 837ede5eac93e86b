// Stand-in for the attendance base module's cache of one application.
package kd.wtc.wtbs.common.cache;

public interface IWTCAppCache {

    <T> T get(String key, Class<T> type);

    void put(String key, Object value);
}
