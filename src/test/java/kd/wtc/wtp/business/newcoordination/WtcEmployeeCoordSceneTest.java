/*
 * Drives coordination from stored change records, through the event plugin and the scheduled task,
 * to verify bills and attendance data. Setup seeds tags, the scene, a code rule that numbers
 * wtp_empcoordverifbill with prefix "VB-", and relation 501 from 2024-06-01. record saves an
 * hpfs_chgrecord for that relation with one extra field. The entry test follows one event to a
 * numbered bill that failed at the licence check. The task test checks which records are marked
 * unsupported in their rule parameter and which get bills that need no handling.
 */
package kd.wtc.wtp.business.newcoordination;

import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static kd.wtc.wtp.business.attfile.AttFileTestData.tags;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static kd.wtc.wtp.business.newcoordination.CoordTestData.BILLS;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.attfile.AttFileTestData;
import kd.wtc.wtp.constants.coordination.CoordinationConst;

class WtcEmployeeCoordSceneTest {

    private DynamicObject relation;

    @BeforeEach
    void seedSceneAndEmployee() {
        MemoryStore.clear();
        tags();
        CoordTestData.scene();
        save("bos_coderule", "bizobject", "wtp_empcoordverifbill", "prefix", "VB-");
        relation = CoordTestData.employment("Ann", 501L, 7L, date(2024, 6, 1));
    }

    @Test
    void anEntryEventGeneratesANumberedVerifyBillWhoseFileAddStopsAtTheLicence() {
        // The saved period is loaded and attached to the record as "period_g1", the period field
        // of alias g1.
        long period = save("wtp_attperiod", "number", "P1");
        record(900L, CoordinationConst.ENTRY_EVENT, true, "period_g1", new HRBaseServiceHelper("wtp_attperiod").loadSingle(period));

        // The event carries id 900, the same id as the record saved above.
        new WtcEmployeeCoordEventServicePlugin().handleEvent(new KDBizEvent(900L));

        DynamicObject bill = BILLS.loadDynamicObjectArray(null)[0];
        // The code rule's first number is "VB-1".
        assertEquals("VB-1", bill.getString("billno"));
        // The bill itself records the failure: dealresult "2" and the licence message.
        assertEquals("2", bill.getString("dealresult"));
        assertEquals("许可校验未通过：没有可用的考勤人员许可。", bill.getString("message"));
        // Neither a file nor a file period is stored, because the add stopped at the licence.
        assertEquals(0, AttFileTestData.FILES.loadDynamicObjectArray(null).length);
        assertEquals(0, new HRBaseServiceHelper("wtp_attfileperiod").loadDynamicObjectArray(null).length);
        // The coordination change record is saved with status "1" even though the bill failed.
        assertEquals("1", new HRBaseServiceHelper("hrcs_coordchgrecord").loadDynamicObjectArray(null)[0].getString("status"));
    }

    @Test
    void theTaskMarksUnsupportedChangesAndBillsThatNeedNoHandling() {
        // A modify event on object type hrpi_pernontsprop is expected to be refused as
        // unsupported.
        long modify = record(0L, CoordinationConst.MODIFY_EVENT, true, "chgobjecttype", objectType("hrpi_pernontsprop"));
        // A part-time event is also unsupported.
        long partTime = record(0L, CoordinationConst.PART_TIME_EVENT, true, "group", "I");
        // These three records are expected to get bills that need no handling: a non-primary
        // entry, an unknown event 9999, and a transfer in the rollback group "9990_S".
        long notPrimary = record(0L, CoordinationConst.ENTRY_EVENT, false, "group", "I");
        long otherEvent = record(0L, 9999L, true, "group", "I");
        long transferToRollBack = record(0L, CoordinationConst.TRANSFER_EVENT, true, "group", "9990_S");

        // The task runs with an empty parameter map over the records stored above.
        new WtcEmployeeCoordTask().execute(RequestContext.get(), Collections.emptyMap());

        // An unsupported record gets a failmessage on its wtp_empcoordruleparam row and no bill.
        assertEquals("unsupported chgbjecttype for hrpi_pernontsprop", ruleParam(modify).getString("failmessage"));
        assertEquals("unsupported chgevent for " + CoordinationConst.PART_TIME_EVENT, ruleParam(partTime).getString("failmessage"));
        // Three bills exist, one each for the three records that are not unsupported.
        assertEquals(3, BILLS.loadDynamicObjectArray(null).length);
        for (long record : new long[]{notPrimary, otherEvent, transferToRollBack}) {
            // A bill is linked to its source record through coordruleparam.chgrecordid.
            DynamicObject bill = BILLS.loadDynamicObjectArray(new QFilter("coordruleparam.chgrecordid", "=", record).toArray())[0];
            // dealway "0" together with dealresult "0" is what these records are expected to get.
            assertEquals("0", bill.getString("dealway"));
            assertEquals("0", bill.getString("dealresult"));
        }
        // None of the five records creates a file.
        assertEquals(0, AttFileTestData.FILES.loadDynamicObjectArray(null).length);
    }

    /**
     * Every record copies employee, assignment and relation id from the seeded relation and takes
     * effect on 2024-06-01. Only the event, the change event, the primary flag and one extra
     * key/value pair vary.
     */
    private long record(long event, long chgEvent, boolean primary, String key, Object value) {
        return save("hpfs_chgrecord", "event", event, "employee", relation.getLong("employee"), "assignment",
                relation.getLong("assignment"), "empposorgrel", relation.getLong("id"), "effecttime", date(2024, 6, 1),
                "chgcategory", CoordTestData.category(chgEvent), "isprimary", primary, key, value);
    }

    private static DynamicObject objectType(String number) {
        // The type is saved and the saved object is returned, so the record refers to a stored
        // object type.
        HRBaseServiceHelper types = new HRBaseServiceHelper("hrcs_chgobjecttype");
        DynamicObject type = types.generateEmptyDynamicObject();
        type.set("number", number);
        return types.saveOne(type);
    }

    private static DynamicObject ruleParam(long record) {
        // Index 0 throws if the record has no rule parameter, which would mean the task never
        // handled it.
        return new HRBaseServiceHelper("wtp_empcoordruleparam").loadDynamicObjectArray(
                new QFilter("chgrecordid", "=", record).toArray())[0];
    }
}
