// Stand-in for the attendance base module's typed page cache: values are kept as JSON in the view's page cache.
package kd.wtc.wtbs.common.util;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;

public class WTCPageCache {

    private final IFormView view;

    public WTCPageCache(IFormView view) {
        this.view = view;
    }

    public Object get(String key, Class<?> type) {
        String text = view.getPageCache().get(key);
        return text == null ? null : JSON.parseObject(text, type);
    }

    public void put(String key, Object value) {
        view.getPageCache().put(key, JSON.toJSONString(value));
    }
}
