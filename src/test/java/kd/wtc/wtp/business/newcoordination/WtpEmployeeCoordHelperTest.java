/*
 * Tests two static lookups of WtpEmployeeCoordHelper against a cleared store. The first builds a
 * map from rule field alias to full property path out of the hrcs_coordbizobject with id
 * COORD_OBJECT. The second finds the org id of a position-org relation.
 */
package kd.wtc.wtp.business.newcoordination;

import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class WtpEmployeeCoordHelperTest {

    @BeforeEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void eachRuleFieldOfTheAttendanceObjectIsKeyedByItsAliasAndNamedByItsFullPath() {
        HRBaseServiceHelper objects = new HRBaseServiceHelper("hrcs_coordbizobject");
        DynamicObject object = objects.generateEmptyDynamicObject();
        object.set("id", CoordTestData.COORD_OBJECT);
        DynamicObject group = object.getDynamicObjectCollection("fieldgroupentry").addNew();
        // Alias g1 becomes the suffix of each plain field key in this group, and the group's
        // basedata names the entity that prefixes each path.
        group.set("alias", "g1");
        HRBaseServiceHelper bizObjects = new HRBaseServiceHelper("hrcs_bizobject");
        group.set("basedata", bizObjects.loadSingle(save("hrcs_bizobject", "number", "wtp_attfilebase")));
        DynamicObject org = group.getDynamicObjectCollection("fieldentry").addNew();
        org.set("fieldnumber", "org");
        // A field of type dynamicobject gets ".id" appended to its path. The text field that
        // follows does not.
        org.set("fieldtype", "dynamicobject");
        DynamicObject name = group.getDynamicObjectCollection("fieldentry").addNew();
        name.set("fieldnumber", "name");
        name.set("fieldtype", "text");
        DynamicObject fieldGroup = group.getDynamicObjectCollection("fieldentry").addNew();
        // A field-group entry takes its own alias fg. Each name in realfields becomes a key:
        // employee maps to wtp_attfilebase.employee.id, while nosuchfield gets no entry and the
        // group entry itself gets no key.
        fieldGroup.set("isfieldgroup", true);
        fieldGroup.set("fieldnumber", "wtp_attfilebase");
        fieldGroup.set("fieldalias", "fg");
        fieldGroup.set("realfields", "employee,nosuchfield");
        objects.save(object);

        // Keys are the field number, "_" and the alias. For example, field org in group g1 gives
        // "org_g1" mapped to "wtp_attfilebase.org.id".
        Map<String, String> expected = new HashMap<>();
        expected.put("org_g1", "wtp_attfilebase.org.id");
        expected.put("name_g1", "wtp_attfilebase.name");
        expected.put("employee_fg", "wtp_attfilebase.employee.id");
        assertEquals(expected, WtpEmployeeCoordHelper.getFieldToFullKeyMap());
    }

    @Test
    void theOrgOfAnAdminOrgIsItsHrBusinessUnitAndZeroWithoutOne() {
        CoordTestData.employment("Ann", 501L, 7L, date(2024, 1, 1));
        // 501 is the relation that employment created with business unit 7.
        assertEquals(7L, WtpEmployeeCoordHelper.getOrgIdByEmpPosOrgRel(501L));
        // An id with no relation gives 0 rather than an exception.
        assertEquals(0L, WtpEmployeeCoordHelper.getOrgIdByEmpPosOrgRel(599L));
    }
}
