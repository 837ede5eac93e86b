/*
 * A sub-event definition of an operation (a wtp_attfileeventinfo row) with, for a preset one, the
 * instance of its handler class.
 */
package kd.wtc.wtp.common.model.file.event;

import java.io.Serializable;

/**
 * T is the type of the handler instance kept in t. The row fields survive Java serialization, but
 * t is transient and reads null afterwards, so a deserialized model needs setT again before its
 * handler is used.
 */
public class AttFileEventInfoModel<T> implements Serializable {

    private long id;
    private String className;
    private String description;
    /**
     * enable and sysPreset are primitives, so an unset definition reads as disabled and not
     * preset.
     */
    private boolean enable;
    private boolean sysPreset;
    private String operateType;
    private String subEventType;
    /**
     * Stays null until setT is called. Nothing here creates it from className, so the caller must
     * fill it and keep it consistent with className.
     */
    private transient T t;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isSysPreset() {
        return sysPreset;
    }

    public void setSysPreset(boolean sysPreset) {
        this.sysPreset = sysPreset;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getSubEventType() {
        return subEventType;
    }

    public void setSubEventType(String subEventType) {
        this.subEventType = subEventType;
    }

    /**
     * Returns whatever setT stored, or null. The class does no casting or loading of its own.
     */
    public T getT() {
        return t;
    }

    public void setT(T t) {
        this.t = t;
    }
}
