// Stand-in for the host platform's page cache: strings kept for one page.
package kd.bos.form;

public interface IPageCache {

    void put(String key, String value);

    String get(String key);
}
