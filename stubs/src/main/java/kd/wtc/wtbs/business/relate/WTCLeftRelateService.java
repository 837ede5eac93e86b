// Stand-in for the attendance base module's left-tree list helper: whether the list was opened to
// show the common search bar on top, as its show parameter says.
package kd.wtc.wtbs.business.relate;

import kd.bos.form.IFormView;

public final class WTCLeftRelateService {

    private WTCLeftRelateService() {
    }

    public static boolean isShowTopCommonSearch(IFormView view) {
        return Boolean.TRUE.equals(view.getFormShowParameter().getCustomParam("is_show_top_common_search"));
    }
}
