// Stand-in for the HR base module's history pages: the page a version is revised on.
package kd.hr.hbp.common.constants.history;

public enum HisPageEnum {
    REVISE_VERSION_PAGE("revise");

    private final String page;

    HisPageEnum(String page) {
        this.page = page;
    }

    public String getPage() {
        return page;
    }
}
