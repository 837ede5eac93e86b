package kd.wtc.wtp.business.attfile;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;

/**
 * Saves the attendance files, employees and tags that the attendance-file tests share. A file is
 * a current row (its id is the boid) and one version over the same dates.
 */
public final class AttFileTestData {

    public static final HRBaseServiceHelper FILES = new HRBaseServiceHelper("wtp_attfilebase");
    public static final Date MAX = WTCHisServiceHelper.getMaxEndDate();

    private AttFileTestData() {
    }

    public static long save(String entity, Object... keyValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return helper.save(row).getLong("id");
    }

    public static long tag(long id, String attendStatus) {
        return save("wtbd_attendtag", "id", id, "attendstatus", attendStatus);
    }

    /**
     * The preset tags: on the job (attending), shifted out and left (both stopped).
     */
    public static void tags() {
        tag(PreDataAttend.PD_ON_JOB, "1");
        tag(PreDataAttend.PD_SHIFT, "2");
        tag(PreDataAttend.PD_LEAVE, "2");
    }

    public static long employee(long globalPerson) {
        return save("hrpi_employee", "globalperson", globalPerson, "name", "E" + globalPerson);
    }

    /**
     * A file of the employee in the org from start on, with the tag; returns its boid.
     */
    public static long file(long employee, long org, Date start, long tag) {
        DynamicObject current = FILES.generateEmptyDynamicObject();
        fill(current, employee, org, start, tag);
        long boId = FILES.save(current).getLong("id");
        current.set("boid", boId);
        current.set("number", "F" + boId);
        current.set("iscurrentversion", Boolean.TRUE);
        DynamicObject version = FILES.generateEmptyDynamicObject();
        fill(version, employee, org, start, tag);
        version.set("boid", boId);
        version.set("number", "F" + boId);
        version.set("iscurrentversion", Boolean.FALSE);
        version.set("hisversion", "V" + boId);
        current.set("sourcevid", FILES.save(version).getLong("id"));
        FILES.save(current);
        return boId;
    }

    /**
     * An enabled validator record whose one enabled step is the class (under the step id, if any).
     */
    public static void validator(long validatorId, Long stepId, String stepClassName) {
        HRBaseServiceHelper steps = new HRBaseServiceHelper("wtp_validatestep");
        DynamicObject step = steps.generateEmptyDynamicObject();
        step.set("id", stepId);
        step.set("stepclassname", stepClassName);
        HRBaseServiceHelper validators = new HRBaseServiceHelper("wtp_validator");
        DynamicObject validator = validators.generateEmptyDynamicObject();
        validator.set("id", validatorId);
        validator.set("enable", true);
        DynamicObject entry = validator.getDynamicObjectCollection("entryentity").addNew();
        entry.set("validatestep", steps.saveOne(step));
        entry.set("entryenable", true);
        validators.saveOne(validator);
    }

    /**
     * The version rows of the file.
     */
    public static DynamicObject[] versions(long boId) {
        return FILES.loadDynamicObjectArray(new kd.bos.orm.query.QFilter[]{
                new kd.bos.orm.query.QFilter("boid", "=", boId),
                new kd.bos.orm.query.QFilter("iscurrentversion", "=", Boolean.FALSE)}, "bsed");
    }

    private static void fill(DynamicObject file, long employee, long org, Date start, long tag) {
        file.set("employee", employee);
        file.set("org", org);
        file.set("atttag", tag);
        file.set("startdate", start);
        file.set("enddate", MAX);
        file.set("bsed", start);
        file.set("bsled", MAX);
        file.set("firstbsed", start);
        file.set("usablestatus", "0");
        file.set("datastatus", "1");
    }
}
