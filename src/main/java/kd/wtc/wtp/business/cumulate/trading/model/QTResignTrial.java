/*
 * Holds the trial result for one line detail when an employee resigns: the line, type, number,
 * organisation and attendance file it concerns, its usable, depart and past values, a mode string,
 * and whether the trial succeeded. Instances are meant to be made with the nested builder, which
 * gathers values and copies each one into a new object in build(); setters then allow later edits.
 * Success is a flag that starts true. The builder's errorMsg turns it false, but the instance's
 * setErrorMsg leaves it alone, so marking failure after building also needs setSuccess(false).
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class QTResignTrial implements Serializable {
    /**
     * Fixed version id keeps serialized instances compatible while the field layout stays the
     * same.
     */
    private static final long serialVersionUID = 1L;

    private Long qtLineDetail;
    private Long qtType;
    private String qtNumber;
    private Long org;

    private Long attFile;

    private Long attFileBo;

    private BigDecimal usableValue;
    private BigDecimal departValue;
    private BigDecimal pastValue;

    private String dpMode;

    /**
     * Starts true so a result built without any error counts as successful.
     */
    private boolean isSuccess = true;
    private String errorMsg;


    public static QTResignTrialBuilder builder() {
        return new QTResignTrialBuilder();
    }

    /**
     * Mutable builder with the same fields; each setter returns the builder so calls can be
     * chained, and build() creates a fresh object on every call.
     */
    public static class QTResignTrialBuilder {
        private Long qtLineDetail;
        private Long qtType;
        private Long org;
        private String qtNumber;
        private Long attFile;

        private Long attFileBo;

        private String dpMode;

        private BigDecimal usableValue;
        private BigDecimal departValue;
        private BigDecimal pastValue;
        private String errorMsg;

        /**
         * Mirrors the outer default; only errorMsg(...) clears it.
         */
        private boolean isSuccess = true;

        public QTResignTrialBuilder qtLineDetail(Long qtLineDetail) {
            this.qtLineDetail = qtLineDetail;
            return this;
        }

        public QTResignTrialBuilder qtType(Long qtType) {
            this.qtType = qtType;
            return this;
        }

        public QTResignTrialBuilder qtNumber(String qtNumber) {
            this.qtNumber = qtNumber;
            return this;
        }

        public QTResignTrialBuilder org(Long org) {
            this.org = org;
            return this;
        }

        public QTResignTrialBuilder attFile(Long attFile) {
            this.attFile = attFile;
            return this;
        }

        public QTResignTrialBuilder attFileBo(Long attFileBo) {
            this.attFileBo = attFileBo;
            return this;
        }

        public QTResignTrialBuilder dpMode(String dpMode) {
            this.dpMode = dpMode;
            return this;
        }

        public QTResignTrialBuilder usableValue(BigDecimal usableValue) {
            this.usableValue = usableValue;
            return this;
        }

        public QTResignTrialBuilder departValue(BigDecimal departValue) {
            this.departValue = departValue;
            return this;
        }

        public QTResignTrialBuilder pastValue(BigDecimal pastValue) {
            this.pastValue = pastValue;
            return this;
        }

        /**
         * Records the message and marks failure in one step; even a null message marks failure,
         * because the flag is set without looking at the argument.
         */
        public QTResignTrialBuilder errorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
            this.isSuccess = false;
            return this;
        }

        /**
         * Copies every field, including the success flag and dpMode, into a new instance; a field
         * never set stays null, and the values are shared by reference with the builder.
         */
        public QTResignTrial build() {
            QTResignTrial qTResignTrial = new QTResignTrial();
            qTResignTrial.qtLineDetail = this.qtLineDetail;
            qTResignTrial.qtType = this.qtType;
            qTResignTrial.qtNumber = this.qtNumber;
            qTResignTrial.org = this.org;
            qTResignTrial.attFile = this.attFile;
            qTResignTrial.attFileBo = this.attFileBo;
            qTResignTrial.usableValue = this.usableValue;
            qTResignTrial.departValue = this.departValue;
            qTResignTrial.pastValue = this.pastValue;
            qTResignTrial.errorMsg = this.errorMsg;
            qTResignTrial.isSuccess = this.isSuccess;
            qTResignTrial.dpMode = this.dpMode;
            return qTResignTrial;
        }
    }

    public Long getQtLineDetail() {
        return qtLineDetail;
    }

    public Long getQtType() {
        return qtType;
    }

    public Long getOrg() {
        return org;
    }

    public Long getAttFile() {
        return attFile;
    }

    public Long getAttFileBo() {
        return attFileBo;
    }

    public BigDecimal getUsableValue() {
        return usableValue;
    }

    public BigDecimal getDepartValue() {
        return departValue;
    }

    public void setQtLineDetail(Long qtLineDetail) {
        this.qtLineDetail = qtLineDetail;
    }

    public void setQtType(Long qtType) {
        this.qtType = qtType;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public void setAttFile(Long attFile) {
        this.attFile = attFile;
    }

    public void setAttFileBo(Long attFileBo) {
        this.attFileBo = attFileBo;
    }

    public void setUsableValue(BigDecimal usableValue) {
        this.usableValue = usableValue;
    }

    public void setDepartValue(BigDecimal departValue) {
        this.departValue = departValue;
    }

    public BigDecimal getPastValue() {
        return pastValue;
    }

    public void setPastValue(BigDecimal pastValue) {
        this.pastValue = pastValue;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getDpMode() {
        return dpMode;
    }

    public void setDpMode(String dpMode) {
        this.dpMode = dpMode;
    }

    /**
     * Only replaces the text; the success flag keeps whatever value it had.
     */
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * The only way to change the flag on an already built instance.
     */
    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getQtNumber() {
        return qtNumber;
    }

    public void setQtNumber(String qtNumber) {
        this.qtNumber = qtNumber;
    }
}
