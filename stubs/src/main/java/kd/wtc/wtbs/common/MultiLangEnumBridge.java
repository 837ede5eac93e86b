// Stand-in for the attendance base module's multi-language text: it holds the default text with its
// resource key and project.
package kd.wtc.wtbs.common;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.lang.Lang;

public class MultiLangEnumBridge {

    private final String text;
    private final String key;
    private final String project;

    public MultiLangEnumBridge(String text, String key, String project) {
        this.text = text;
        this.key = key;
        this.project = project;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, key, project);
    }

    public String loadKDStringByLang(Lang lang) {
        return loadKDString();
    }
}
