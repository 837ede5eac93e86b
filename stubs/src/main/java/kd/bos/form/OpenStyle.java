// Stand-in for the host platform's open style of a form: where and how it is shown, and its
// size.
package kd.bos.form;

public class OpenStyle {

    private String targetKey;
    private ShowType showType;
    private StyleCss inlineStyleCss;

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public StyleCss getInlineStyleCss() {
        return inlineStyleCss;
    }

    public void setInlineStyleCss(StyleCss inlineStyleCss) {
        this.inlineStyleCss = inlineStyleCss;
    }
}
