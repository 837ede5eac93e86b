/*
 * Tests CoordinationHelper on rollback verify bills, the ones in group "9990_S".
 * showAttDiscardPage decides whether to open a discard-confirmation page in a MemoryFormView and
 * what that page carries. checkDataForAutoRollBack decides whether a bill is checked for automatic
 * rollback. Setup clears the store, seeds tags, makes a fresh view and relation 501 from
 * 2024-01-01. rollBack builds a rollback bill for a given event and effective date.
 */
package kd.wtc.wtp.business.newcoordination.helper;

import static kd.wtc.wtp.business.attfile.AttFileTestData.FILES;
import static kd.wtc.wtp.business.attfile.AttFileTestData.file;
import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static kd.wtc.wtp.business.attfile.AttFileTestData.tags;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MemoryFormView;
import kd.bos.form.plugin.IFormPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;
import kd.wtc.wtbs.common.util.third.tuple.Pair;
import kd.wtc.wtp.business.newcoordination.CoordTestData;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.constants.coordination.CoordinationConst;

class CoordinationHelperTest {

    private final CoordinationHelper helper = CoordinationHelper.getInstance();
    /**
     * An empty plugin is enough because the helper only needs one to open pages from.
     */
    private final IFormPlugin plugin = new IFormPlugin() {
    };
    private MemoryFormView view;
    private DynamicObject relation;

    @BeforeEach
    void seedEmployee() {
        MemoryStore.clear();
        tags();
        view = new MemoryFormView(new FormShowParameter(), null);
        relation = CoordTestData.employment("Ann", 501L, 7L, date(2024, 1, 1));
    }

    @Test
    void anEntryRollBackWithBusinessDataOpensTheDetailedDiscardPageOfTheNewestFile() {
        long boId = file(relation.getLong("employee"), 7L, date(2024, 6, 1), PreDataAttend.PD_ON_JOB);
        // An overtime bill in status "C" that points at the file gives the file business data to
        // discard.
        save("wtom_otbill", "attfile", boId, "billstatus", "C", "applytype", "1");
        DynamicObject bill = rollBack(CoordinationConst.ENTRY_EVENT, date(2024, 6, 1));

        // true means a page was opened.
        assertTrue(helper.showAttDiscardPage(bill, plugin, view));

        // The file's boId is left in the page cache under "attfileid" for the opened page to use.
        assertEquals(String.valueOf(boId), view.getPageCache().get("attfileid"));
        FormShowParameter page = view.getShownForms().get(0);
        assertEquals("wtp_discardconfirmm", page.getFormId());
        // coordinationType carries the bill's id, not an event number.
        assertEquals(String.valueOf(bill.getLong("id")), page.getCustomParam("coordinationType"));
    }

    @Test
    void aTerminationRollBackWarnsOfTheLockedAndPushedPeriodOfTheFilesEnd() {
        // The employee's entry relation runs to 2999-12-31.
        save("hrpi_empentrel", "employee", relation.getLong("employee"), "entrydate", date(2024, 1, 1),
                "startdate", date(2024, 1, 1), "enddate", date(2999, 12, 31));
        // The file is created with leave status and its end is moved to 2024-08-31, inside the
        // August period.
        long boId = file(relation.getLong("employee"), 7L, date(2024, 1, 1), PreDataAttend.PD_LEAVE);
        DynamicObject current = FILES.loadSingle(boId);
        current.set("enddate", date(2024, 8, 31));
        FILES.save(current);
        // The period entry named "2024-08" is the name that appears in both warnings.
        HRBaseServiceHelper periods = new HRBaseServiceHelper("wtp_attperiod");
        DynamicObject period = periods.generateEmptyDynamicObject();
        DynamicObject august = period.getDynamicObjectCollection("attperiodentry").addNew();
        august.set("periodname", "2024-08");
        periods.save(period);
        // The file's own period for August contains the file's end date.
        save("wtp_perattperiod", "fileboid", boId, "attperiodentry", august.getLong("id"), "begindate", date(2024, 8, 1),
                "enddate", date(2024, 8, 31));
        // Locked up to 2024-08-15, inside the August period, which triggers the lock warning.
        save("wtp_attstateinfo", "fileboid", boId, "lockto", date(2024, 8, 15));
        // Payroll attendance data pushed for August triggers the push warning.
        save("wtis_payattdata", "attfile", boId, "attperiod", august.getLong("id"));

        assertTrue(helper.showAttDiscardPage(rollBack(CoordinationConst.TERMINATE_EVENT, date(2024, 9, 1)), plugin, view));

        // The warning text is an ordered list: a notice header, then the lock warning, then the
        // push warning, with "\n" between them.
        assertEquals(Arrays.asList(AttFileKDString.pleaseNotice(), "\n", AttFileKDString.rollbackAttPeriodLockCoordination("2024-08"),
                "\n", AttFileKDString.discardAttPushCoordinationMsg("2024-08")), view.getShownForms().get(0).getCustomParam("warntext"));
    }

    @Test
    void onlyEntryAndTerminationRollBacksWithADateAndFilesHaveAPage() {
        // A transfer rollback opens no page and returns false without an error.
        assertFalse(helper.showAttDiscardPage(rollBack(CoordinationConst.TRANSFER_EVENT, date(2024, 6, 1)), plugin, view));
        // An entry rollback with no date throws.
        KDBizException undated = assertThrows(KDBizException.class,
                () -> helper.showAttDiscardPage(rollBack(CoordinationConst.ENTRY_EVENT, null), plugin, view));
        assertEquals("当前核定单生效日期为空，无法执行变动操作。", undated.getMessage());
        // An entry rollback whose employee has no file fails with the noFile text.
        KDBizException noFile = assertThrows(KDBizException.class,
                () -> helper.showAttDiscardPage(rollBack(CoordinationConst.ENTRY_EVENT, date(2024, 6, 1)), plugin, view));
        assertEquals(AttFileKDString.noFile(), noFile.getMessage());
    }

    @Test
    void onlyAnAutomaticRollBackOfTheGroupIsCheckedAndATerminationPassesTheCheck() {
        file(relation.getLong("employee"), 7L, date(2024, 6, 1), PreDataAttend.PD_LEAVE);
        save("hrpi_empentrel", "employee", relation.getLong("employee"), "entrydate", date(2024, 1, 1),
                "startdate", date(2024, 1, 1), "enddate", date(2999, 12, 31));
        DynamicObject bill = rollBack(CoordinationConst.TERMINATE_EVENT, date(2024, 9, 1));
        // dealway "1" on a rollback-group bill makes it subject to the check.
        bill.set("dealway", "1");
        Pair<String, String> checked = helper.checkDataForAutoRollBack(bill);
        // A termination with a leave file and an open entry relation returns "3" with an empty
        // second value.
        assertEquals("3", checked.getKey());
        assertEquals("", checked.getValue());
        // In group "I" the bill is not a rollback, and the check returns null.
        bill.set("group", "I");
        assertNull(helper.checkDataForAutoRollBack(bill));
    }

    private DynamicObject rollBack(long event, Date effect) {
        // Every bill built here is in the rollback group "9990_S".
        return CoordTestData.bill("9990_S", relation, CoordTestData.category(event), effect);
    }
}
