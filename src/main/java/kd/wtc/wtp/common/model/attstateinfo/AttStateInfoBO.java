/*
 * The attendance state of one attendance file as read from wtp_attstateinfo: the account-to,
 * lock-to and storage-to dates, the frozen range, the exception window and the time from which
 * re-accounting is allowed. A null lockTo means the file is not locked.
 */
package kd.wtc.wtp.common.model.attstateinfo;

import java.io.Serializable;
import java.util.Date;

/**
 * A mutable bean with no validation. Every date starts null and infoExc starts false until a
 * setter runs, so a reader must treat null dates as "not set".
 */
public class AttStateInfoBO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The id is a primitive long and reads 0 until setId is called, whereas fileBoid is boxed and
     * reads null until set.
     */
    private long id;
    private Long fileBoid;
    private Date accountTo;
    private Date lockTo;
    private Date storageTo;
    private Date allowReaccountTime;
    private Date frozenStartDate;
    /**
     * The getter and setter keep the field's spelling, fronzenEnDate. Renaming the field or either
     * accessor changes the bean property name that callers go through.
     */
    private Date fronzenEnDate;
    /**
     * A primitive boolean that defaults to false when a reader never sets it.
     */
    private boolean infoExc;
    private Date excStartDate;
    private Date excEndDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getFileBoid() {
        return fileBoid;
    }

    /**
     * Takes a primitive long although the field is a Long, so passing a null Long here unboxes and
     * throws NullPointerException.
     */
    public void setFileBoid(long fileBoid) {
        this.fileBoid = fileBoid;
    }

    public Date getAccountTo() {
        return accountTo;
    }

    public void setAccountTo(Date accountTo) {
        this.accountTo = accountTo;
    }

    public Date getLockTo() {
        return lockTo;
    }

    public void setLockTo(Date lockTo) {
        this.lockTo = lockTo;
    }

    public Date getStorageTo() {
        return storageTo;
    }

    public void setStorageTo(Date storageTo) {
        this.storageTo = storageTo;
    }

    public Date getAllowReaccountTime() {
        return allowReaccountTime;
    }

    public void setAllowReaccountTime(Date allowReaccountTime) {
        this.allowReaccountTime = allowReaccountTime;
    }

    public Date getFrozenStartDate() {
        return frozenStartDate;
    }

    public void setFrozenStartDate(Date frozenStartDate) {
        this.frozenStartDate = frozenStartDate;
    }

    public Date getFronzenEnDate() {
        return fronzenEnDate;
    }

    public void setFronzenEnDate(Date fronzenEnDate) {
        this.fronzenEnDate = fronzenEnDate;
    }

    public boolean isInfoExc() {
        return infoExc;
    }

    public void setInfoExc(boolean infoExc) {
        this.infoExc = infoExc;
    }

    public Date getExcStartDate() {
        return excStartDate;
    }

    public void setExcStartDate(Date excStartDate) {
        this.excStartDate = excStartDate;
    }

    public void setExcEndDate(Date excEndDate) {
        this.excEndDate = excEndDate;
    }
}
