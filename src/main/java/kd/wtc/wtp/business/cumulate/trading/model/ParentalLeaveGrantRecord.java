/*
 * Serializable bean for one parental leave grant record, tied to a birth record, a quota type and
 * an employee file. It also holds the grant window, the cycle number, a status and the linked
 * quota line detail id. It has no logic beyond getters, setters and a text form.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 育儿假发放记录，根据人员的生育数据生成
 */
public class ParentalLeaveGrantRecord implements Serializable {
    /**
     * Fixed value; Java serialization checks serialized instances against it when they are read
     * back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed ids stay null until set, unlike childCount and periodNum, which are primitives and
     * read 0 when never set.
     */
    private Long id;
    /**
     * 员工id
     */
    private Long employeeId;
    /**
     * 人员档案
     */
    private Long attFileBoId;
    /**
     * 假期类型
     */
    private Long qtTypeId;
    /**
     * 生育信息id
     */
    private Long birthInfoId;
    /**
     * 当前分娩子女数量
     */
    private int childCount;
    /**
     * 分娩日期
     */
    private Date birthDate;
    /**
     * 第N循环周期 明细序号
     *
     * @see QTLineDetail#getPeriodNum()
     */
    private int periodNum;
    /**
     * 发放开始时间
     */
    private Date genStartDate;
    /**
     * 发放结束时间
     */
    private Date genEndDate;
    /**
     * 记录状态
     */
    private String status;
    /**
     * 关联的额度明细
     */
    private Long lineDetailId;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Long getQtTypeId() {
        return qtTypeId;
    }

    public void setQtTypeId(Long qtTypeId) {
        this.qtTypeId = qtTypeId;
    }

    public Long getBirthInfoId() {
        return birthInfoId;
    }

    public void setBirthInfoId(Long birthInfoId) {
        this.birthInfoId = birthInfoId;
    }

    /**
     * Number of children from the birth the record was made for; it also reads 0 when never set.
     */
    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public int getPeriodNum() {
        return periodNum;
    }

    public void setPeriodNum(int periodNum) {
        this.periodNum = periodNum;
    }

    /**
     * genStartDate and genEndDate are stored as given; nothing here keeps the start before the
     * end.
     */
    public Date getGenStartDate() {
        return genStartDate;
    }

    public void setGenStartDate(Date genStartDate) {
        this.genStartDate = genStartDate;
    }

    public Date getGenEndDate() {
        return genEndDate;
    }

    public void setGenEndDate(Date genEndDate) {
        this.genEndDate = genEndDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Null until a line detail id is set.
     */
    public Long getLineDetailId() {
        return lineDetailId;
    }

    public void setLineDetailId(Long lineDetailId) {
        this.lineDetailId = lineDetailId;
    }

    @Override
    public String toString() {
        // The text form is labelled "ParentalLeaveGrantRecordService" rather than the class name,
        // which matters when searching logs for it. The status is printed in quotes and the other
        // values bare.
        return "ParentalLeaveGrantRecordService{" +
                "id=" + id +
                ", employeeId=" + employeeId +
                ", attFileBoId=" + attFileBoId +
                ", qtTypeId=" + qtTypeId +
                ", birthInfoId=" + birthInfoId +
                ", childCount=" + childCount +
                ", birthDate=" + birthDate +
                ", periodNum=" + periodNum +
                ", genStartDate=" + genStartDate +
                ", genEndDate=" + genEndDate +
                ", status='" + status + '\'' +
                ", lineDetailId=" + lineDetailId +
                '}';
    }
}
