/*
 * One attendance-file version whose records are re-aligned: the version, its file, and the
 * timelines of the company, administrative organisation, position and job that the records'
 * organisation versions are taken from.
 */
package kd.wtc.wtp.common.model.file;

import java.io.Serializable;

import kd.wtc.wtbs.business.model.attendperson.AdminOrg;
import kd.wtc.wtbs.business.model.attendperson.Company;
import kd.wtc.wtbs.business.model.attendperson.Job;
import kd.wtc.wtbs.business.model.attendperson.Position;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;

/**
 * Only versionId and boId survive Java serialization. The four timelines are transient and come
 * back null after deserialization, so the receiving side must set them again before reading
 * organisation versions from them.
 */
public class AttFileAdjustModel implements Serializable {

    private Long versionId;
    private Long boId;
    /**
     * Each timeline is set on its own. Nothing here checks that the four timelines cover the same
     * dates or belong to the file named by boId.
     */
    private transient TimeSeqBo<Company> companyModel;
    private transient TimeSeqBo<AdminOrg> adminOrgModel;
    private transient TimeSeqBo<Position> positionModel;
    private transient TimeSeqBo<Job> jobModel;

    public Long getVersionId() {
        return versionId;
    }

    public void setVersionId(Long versionId) {
        this.versionId = versionId;
    }

    /**
     * This is the file's boid, whereas versionId names the one version being re-aligned, and
     * several models may share a boId.
     */
    public Long getBoId() {
        return boId;
    }

    public void setBoId(Long boId) {
        this.boId = boId;
    }

    public TimeSeqBo<Company> getCompanyModel() {
        return companyModel;
    }

    public void setCompanyModel(TimeSeqBo<Company> companyModel) {
        this.companyModel = companyModel;
    }

    public TimeSeqBo<AdminOrg> getAdminOrgModel() {
        return adminOrgModel;
    }

    public void setAdminOrgModel(TimeSeqBo<AdminOrg> adminOrgModel) {
        this.adminOrgModel = adminOrgModel;
    }

    public TimeSeqBo<Position> getPositionModel() {
        return positionModel;
    }

    public void setPositionModel(TimeSeqBo<Position> positionModel) {
        this.positionModel = positionModel;
    }

    public TimeSeqBo<Job> getJobModel() {
        return jobModel;
    }

    public void setJobModel(TimeSeqBo<Job> jobModel) {
        this.jobModel = jobModel;
    }
}
