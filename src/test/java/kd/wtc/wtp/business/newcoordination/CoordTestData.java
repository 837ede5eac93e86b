package kd.wtc.wtp.business.newcoordination;

import static kd.wtc.wtp.business.attfile.AttFileTestData.MAX;
import static kd.wtc.wtp.business.attfile.AttFileTestData.save;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.predata.hbss.PreDataBizType;
import kd.wtc.wtbs.common.predata.hbss.PreDataOtClassify;

/**
 * Saves what the coordination tests share: the scene's host configuration, employees with their
 * assignment and position relation under an admin org of an HR business unit, change categories
 * and verify bills.
 */
public final class CoordTestData {

    public static final HRBaseServiceHelper BILLS = new HRBaseServiceHelper("wtp_empcoordverifbill");
    public static final long COORD_OBJECT = 2215967708082604032L;

    private CoordTestData() {
    }

    /**
     * The scene's job, its service and business, and its one coordination object, the attendance
     * file, whose field group "g1" maps the bill's period field.
     */
    public static void scene() {
        save("sch_job", "number", "wtp_WtcEmployeeCoordTask_SKDJ_S", "taskclassname", WtcEmployeeCoordTask.class.getName());
        save("hrcs_coordscene", "number", "wtp_empcoordination", "service", WtcEmployeeCoordService.class.getName(),
                "bizservice", WtcEmployeeCoordBizService.class.getName(), "verifbill", "wtp_empcoordverifbill");
        HRBaseServiceHelper objects = new HRBaseServiceHelper("hrcs_coordbizobject");
        DynamicObject object = objects.generateEmptyDynamicObject();
        object.set("id", COORD_OBJECT);
        object.set("number", "wtp_attfilebase");
        object.set("scene", "wtp_empcoordination");
        DynamicObject group = object.getDynamicObjectCollection("fieldgroupentry").addNew();
        group.set("groupnumber", "wtp_attfileperiod");
        group.set("alias", "g1");
        group.getDynamicObjectCollection("fieldentry").addNew().set("fieldnumber", "period");
        objects.save(object);
    }

    /**
     * An employee (its boid is its id) with a primary assignment and a position relation; returns
     * the relation.
     */
    public static DynamicObject employment(String name, long adminOrg, long org, Date start) {
        HRBaseServiceHelper employees = new HRBaseServiceHelper("hrpi_employee");
        DynamicObject employee = employees.generateEmptyDynamicObject();
        employee.set("name", name);
        employee.set("empnumber", name);
        long id = employees.save(employee).getLong("id");
        employee.set("boid", id);
        employees.save(employee);
        long assignment = save("hrpi_assignment", "employee", id, "orgtype", PreDataOtClassify.OTCLASSIFY_ADMINORG);
        return relation(id, assignment, adminOrg, org, start);
    }

    /**
     * A further position relation of the employee's assignment from the start under the admin
     * org, which exists from then, and whose HR business unit is the org.
     */
    public static DynamicObject relation(long employee, long assignment, long adminOrg, long org, Date start) {
        save("hrcs_hrbu", "adminorg", adminOrg, "businesstype", PreDataBizType.PD_104010L, "hrbu", org);
        save("haos_adminorghr", "boid", adminOrg, "bsed", start, "bsled", MAX);
        long relation = save("hrpi_empposorgrel", "employee", employee, "assignment", assignment, "adminorg", adminOrg,
                "isprimary", true, "startdate", start, "enddate", MAX);
        return new HRBaseServiceHelper("hrpi_empposorgrel").loadSingle(relation);
    }

    public static long category(long event) {
        return save("hpfs_chgcategory", "chgevent", event);
    }

    /**
     * A verify bill of the group for the relation's employee and the change category, effective
     * on the date, with its rule parameter.
     */
    public static DynamicObject bill(String group, DynamicObject relation, long category, Date effect) {
        DynamicObject param = new HRBaseServiceHelper("wtp_empcoordruleparam").generateEmptyDynamicObject();
        param.set("employee", relation.getLong("employee"));
        param.set("assignment", relation.getLong("assignment"));
        param.set("chgcategory_z", category);
        param.set("effecttime_z", effect);
        DynamicObject bill = BILLS.generateEmptyDynamicObject();
        bill.set("group", group);
        bill.set("employeev", relation.getLong("employee"));
        bill.set("empposorgrel", relation.getLong("id"));
        bill.set("bsed_r51", effect);
        bill.set("coordruleparam", param);
        return BILLS.saveOne(bill);
    }
}
