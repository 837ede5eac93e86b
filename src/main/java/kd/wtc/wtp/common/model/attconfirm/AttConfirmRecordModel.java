/*
 * One attendance confirmation record (wtam_attconrecord) as the confirm and push operations work on
 * it: the file and person it concerns, its range, receiver, status and confirmation, plus the
 * outcome of the current operation (opStatus TRUE passed, FALSE refused, null not run, with msg).
 */
package kd.wtc.wtp.common.model.attconfirm;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtp.common.enums.attconfirm.AttConRecordDataSourceEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordModeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;

/**
 * The class is serializable as a whole, so every field type must be serializable; the enums, Date,
 * String and boxed numbers here all are.
 */
public class AttConfirmRecordModel implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The record's primary key; as a primitive it reads 0 until set, never null.
     */
    private long id;
    /** 人员姓名 */
    private String name;
    /** 工号 */
    private String personNum;
    /** 考勤档案编号 */
    private String fileNumber;
    /** 考勤档案boid */
    private long attFile;
    /** 考勤档案版本id */
    private Long attFileVersion;
    /** 人员考勤期间id */
    private long perAttPeriod;
    /**
     * Together with endDate, this is the range the record covers; both stay null until set.
     */
    private Date startDate;
    private Date endDate;
    /** 接收人（用户id） */
    private Long receiver;
    /**
     * Boxed, so this field can be null, while the primitive ids cannot.
     */
    private Long pushRuleId;
    /**
     * Its getCode gives 1 for RULE and 2 for MANUAL.
     */
    private AttConRecordDataSourceEnum pushDataSource;
    private AttConRecordTypeEnum type;
    private AttConfirmDataStatusEnum dataStatus;
    /**
     * Null until set. AttConRecordStatusEnum.of also yields null for an unknown code, so a null
     * here can come from either case.
     */
    private AttConRecordStatusEnum status;
    /** 确认人，0为未确认 */
    private long conFirmer;
    private Date confirmTime;
    /**
     * RECEIVER_CONFIRM when the receiver confirmed, HR_CONFIRM when HR confirmed on the receiver's
     * behalf; null until set.
     */
    private AttConRecordModeEnum confirmMode;
    /** 确认后锁定考勤 */
    private boolean confirmLock;
    /**
     * Boxed id of the message sent for this record; null until one is set.
     */
    private Long msgId;
    /** 本次操作结果 */
    private Boolean opStatus;
    /** 本次操作提示 */
    private String msg;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPersonNum() {
        return personNum;
    }

    public void setPersonNum(String personNum) {
        this.personNum = personNum;
    }

    public String getFileNumber() {
        return fileNumber;
    }

    public void setFileNumber(String fileNumber) {
        this.fileNumber = fileNumber;
    }

    /**
     * Returns 0, not null, when no file was set, so a missing file must be tested against 0.
     */
    public long getAttFile() {
        return attFile;
    }

    public void setAttFile(long attFile) {
        this.attFile = attFile;
    }

    /**
     * Boxed, unlike attFile, so a record with no file version set gives null here rather than 0.
     */
    public Long getAttFileVersion() {
        return attFileVersion;
    }

    public void setAttFileVersion(Long attFileVersion) {
        this.attFileVersion = attFileVersion;
    }

    public long getPerAttPeriod() {
        return perAttPeriod;
    }

    public void setPerAttPeriod(long perAttPeriod) {
        this.perAttPeriod = perAttPeriod;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Null when no receiver user has been set; otherwise holds a user id.
     */
    public Long getReceiver() {
        return receiver;
    }

    public void setReceiver(Long receiver) {
        this.receiver = receiver;
    }

    public Long getPushRuleId() {
        return pushRuleId;
    }

    public void setPushRuleId(Long pushRuleId) {
        this.pushRuleId = pushRuleId;
    }

    public AttConRecordDataSourceEnum getPushDataSource() {
        return pushDataSource;
    }

    public void setPushDataSource(AttConRecordDataSourceEnum pushDataSource) {
        this.pushDataSource = pushDataSource;
    }

    public AttConRecordTypeEnum getType() {
        return type;
    }

    public void setType(AttConRecordTypeEnum type) {
        this.type = type;
    }

    public AttConfirmDataStatusEnum getDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(AttConfirmDataStatusEnum dataStatus) {
        this.dataStatus = dataStatus;
    }

    public AttConRecordStatusEnum getStatus() {
        return status;
    }

    public void setStatus(AttConRecordStatusEnum status) {
        this.status = status;
    }

    /**
     * A primitive, so a check for confirmation compares with 0 rather than with null.
     */
    public long getConFirmer() {
        return conFirmer;
    }

    public void setConFirmer(long conFirmer) {
        this.conFirmer = conFirmer;
    }

    public Date getConfirmTime() {
        return confirmTime;
    }

    public void setConfirmTime(Date confirmTime) {
        this.confirmTime = confirmTime;
    }

    public AttConRecordModeEnum getConfirmMode() {
        return confirmMode;
    }

    public void setConfirmMode(AttConRecordModeEnum confirmMode) {
        this.confirmMode = confirmMode;
    }

    /**
     * False unless set; a primitive boolean cannot be null.
     */
    public boolean isConfirmLock() {
        return confirmLock;
    }

    public void setConfirmLock(boolean confirmLock) {
        this.confirmLock = confirmLock;
    }

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    /**
     * Has three states: unboxing a null into a boolean throws NullPointerException, so callers
     * test with Boolean.TRUE.equals or Boolean.FALSE.equals.
     */
    public Boolean getOpStatus() {
        return opStatus;
    }

    public void setOpStatus(Boolean opStatus) {
        this.opStatus = opStatus;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Read together with opStatus to tell why the record did not pass.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }
}
