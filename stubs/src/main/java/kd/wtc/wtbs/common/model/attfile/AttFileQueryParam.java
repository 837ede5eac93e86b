// Stand-in for the attendance base module's query of attendance files: current versions only or
// all, whether the user's permission is checked, the order and the properties to read.
package kd.wtc.wtbs.common.model.attfile;

public class AttFileQueryParam {

    private boolean beCurrent;
    private boolean authCheck = true;
    private String orderBy;
    private String properties;

    public boolean isBeCurrent() {
        return beCurrent;
    }

    public void setBeCurrent(boolean beCurrent) {
        this.beCurrent = beCurrent;
    }

    public boolean isAuthCheck() {
        return authCheck;
    }

    public void setAuthCheck(boolean authCheck) {
        this.authCheck = authCheck;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
}
