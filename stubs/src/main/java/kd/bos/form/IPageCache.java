// Stand-in for the host platform's page cache: strings kept per page.
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);
}
