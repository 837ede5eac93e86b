/*
 * Carries the options for loading line details: the fields to select, attendance file bo ids,
 * quota type ids, a date range with its query type, and an extra filter. An instance can only be
 * made through the nested Builder, because the constructor is private. Callers chain the builder
 * setters in any order and finish with build(). After that, the object exposes getters only.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.List;
import java.util.Set;

import kd.bos.orm.query.QFilter;

/**
 * 装载线明细参数类
 *
 */
public class LoadLineDetailParam {
    private String selectField;

    private Set<Long> attFileBoIds;
    private List<Long> qtTypeIdList;

    private DateRange range;
    /**
     * Stays 0 when rangeQueryType is never called on the builder, because it is a primitive int.
     */
    private int rangeQueryType;

    private QFilter customFilter;

    public String getSelectField() {
        return selectField;
    }

    public Set<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public List<Long> getQtTypeIdList() {
        return qtTypeIdList;
    }

    public DateRange getRange() {
        return range;
    }

    public int getRangeQueryType() {
        return rangeQueryType;
    }

    public QFilter getCustomFilter() {
        return customFilter;
    }

    /**
     * Assigns the builder's references directly, so the set, the list and the filter are shared
     * with whoever passed them in, and later changes to them show through this object.
     */
    private LoadLineDetailParam(Builder builder) {
        this.selectField = builder.selectField;
        this.attFileBoIds = builder.attFileBoIds;
        this.qtTypeIdList = builder.qtTypeIdList;
        this.range = builder.range;
        this.rangeQueryType = builder.rangeQueryType;
        this.customFilter = builder.customFilter;
    }

    public static class Builder {
        private String selectField;

        private Set<Long> attFileBoIds;
        private List<Long> qtTypeIdList;

        private DateRange range;
        private int rangeQueryType;

        private QFilter customFilter;

        public Builder selectField(String selectField) {
            this.selectField = selectField;
            return this;
        }

        public Builder attFileBoIds(Set<Long> attFileBoIds) {
            this.attFileBoIds = attFileBoIds;
            return this;
        }

        public Builder qtTypeIdList(List<Long> qtTypeIdList) {
            this.qtTypeIdList = qtTypeIdList;
            return this;
        }

        public Builder range(DateRange range) {
            this.range = range;
            return this;
        }

        public Builder rangeQueryType(int rangeQueryType) {
            this.rangeQueryType = rangeQueryType;
            return this;
        }

        public Builder customFilter(QFilter customFilter) {
            this.customFilter = customFilter;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current values, so one builder can
         * produce several objects.
         */
        public LoadLineDetailParam build() {
            return new LoadLineDetailParam(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }
}
