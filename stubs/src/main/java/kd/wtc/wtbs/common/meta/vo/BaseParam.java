// Stand-in for the attendance base module's description of the metadata to generate: its number,
// name, application, parent, business unit and split table suffixes.
package kd.wtc.wtbs.common.meta.vo;

import java.util.Set;

public class BaseParam {

    private String metadataNumber;
    private String metadataName;
    private String appId;
    private String parentId;
    private String bizUnitId;
    private Set<String> suffixes;

    public static Builder builder() {
        return new Builder();
    }

    public String getMetadataNumber() {
        return metadataNumber;
    }

    public Set<String> getSuffixes() {
        return suffixes;
    }

    public void setSuffixes(Set<String> suffixes) {
        this.suffixes = suffixes;
    }

    public static class Builder {

        private final BaseParam param = new BaseParam();

        public Builder metadataNumber(String metadataNumber) {
            param.metadataNumber = metadataNumber;
            return this;
        }

        public Builder metadataName(String metadataName) {
            param.metadataName = metadataName;
            return this;
        }

        public Builder appId(String appId) {
            param.appId = appId;
            return this;
        }

        public Builder parentId(String parentId) {
            param.parentId = parentId;
            return this;
        }

        public Builder bizUnitId(String bizUnitId) {
            param.bizUnitId = bizUnitId;
            return this;
        }

        public BaseParam build() {
            return param;
        }
    }
}
