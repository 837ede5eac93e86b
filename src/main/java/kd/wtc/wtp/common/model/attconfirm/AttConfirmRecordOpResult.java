/*
 * The outcome of an operation on attendance confirmation records: counts, the unit and name to show
 * them with, and a tip for each record that did not pass.
 */
package kd.wtc.wtp.common.model.attconfirm;

import java.io.Serializable;
import java.util.List;

import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;

/**
 * A serializable summary of one operation. The counts are plain ints set one by one, and nothing
 * here keeps totalCount equal to successCount + failCount + noRunCount, so whoever fills it must
 * set all four consistently.
 */
public class AttConfirmRecordOpResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All counts start at 0.
     */
    private int totalCount;
    private int successCount;
    private int failCount;
    /**
     * Counts the records the operation did not run on, kept apart from those that failed.
     */
    private int noRunCount;
    private String unit;
    private String name;
    /**
     * Null until set, so a caller of the getter must handle null rather than expect an empty list.
     */
    private List<AttConfirmRecordTipsModel> attConfirmRecordTipsModels;
    /**
     * The operation that the counts describe.
     */
    private AttConfirmRecordOpEnum op;
    /**
     * A free-form string kept as given; no enum restricts its values here.
     */
    private String sourceType;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public int getNoRunCount() {
        return noRunCount;
    }

    public void setNoRunCount(int noRunCount) {
        this.noRunCount = noRunCount;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, so adding tips through it changes this result.
     */
    public List<AttConfirmRecordTipsModel> getAttConfirmRecordTipsModels() {
        return attConfirmRecordTipsModels;
    }

    public void setAttConfirmRecordTipsModels(List<AttConfirmRecordTipsModel> attConfirmRecordTipsModels) {
        this.attConfirmRecordTipsModels = attConfirmRecordTipsModels;
    }

    public void setOp(AttConfirmRecordOpEnum op) {
        this.op = op;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }
}
