/*
 * Which attendance confirmation records to read: by ids, by attendance files, by type. Only records
 * in effect are read unless queryNotEffect is set.
 */
package kd.wtc.wtp.common.model.attconfirm;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;

/**
 * A plain bean that applies no defaults or checks of its own. An unset instance holds null ids, a
 * null file set, a null type and false for queryNotEffect, so the caller sets only the filters it
 * needs.
 */
public class AttConfirmRecordQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The setter keeps the caller's list reference rather than a copy, so later changes to that
     * list show through getIds.
     */
    private List<Long> ids;
    private Set<Long> attFileBoIdSet;
    private AttConRecordTypeEnum type;
    /**
     * This is a primitive boolean, so leaving it unset is the same as passing false.
     */
    private boolean queryNotEffect;

    public List<Long> getIds() {
        return ids;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

    public Set<Long> getAttFileBoIdSet() {
        return attFileBoIdSet;
    }

    public void setAttFileBoIdSet(Set<Long> attFileBoIdSet) {
        this.attFileBoIdSet = attFileBoIdSet;
    }

    public AttConRecordTypeEnum getType() {
        return type;
    }

    public void setType(AttConRecordTypeEnum type) {
        this.type = type;
    }

    public boolean isQueryNotEffect() {
        return queryNotEffect;
    }

    public void setQueryNotEffect(boolean queryNotEffect) {
        this.queryNotEffect = queryNotEffect;
    }
}
