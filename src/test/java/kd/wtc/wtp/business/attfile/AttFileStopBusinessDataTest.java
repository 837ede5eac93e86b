/*
 * Tests how AttFileFormUtils and the stop-attendance validator report bills that fall after a file
 * stops attending. Each test loads the current row of an on-job file and, in memory only, changes
 * it to the left tag from 2024-06-01. The store holds a sign card on 2024-06-03 and overtime bills
 * on 2024-06-05 and 2024-05-05. The expected messages name the stop date and the kinds of bill
 * found.
 */
package kd.wtc.wtp.business.attfile;

import static kd.wtc.wtp.business.attfile.AttFileTestData.FILES;
import static kd.wtc.wtp.business.attfile.AttFileTestData.employee;
import static kd.wtc.wtp.business.attfile.AttFileTestData.file;
import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static kd.wtc.wtp.business.attfile.AttFileTestData.tags;
import static kd.wtc.wtp.business.attfile.AttFileTestData.validator;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;
import kd.wtc.wtp.business.validator.AttFileStopAttOpValidatorService;
import kd.wtc.wtp.business.validator.step.stopatt.AttFileExistOtBillValidateStep;
import kd.wtc.wtp.constants.attfile.ValidateConst;

class AttFileStopBusinessDataTest {

    /**
     * Expected message for a file that has both a sign card and an overtime bill after the
     * 2024-06-01 stop.
     */
    private static final String TIP = "该员工自2024-06-01停止考勤后仍存在原始卡、加班单，导致信息异常。";
    private DynamicObject stopping;

    @BeforeEach
    void seedStoppingFileWithBills() {
        MemoryStore.clear();
        tags();
        long boId = file(employee(100L), 1L, date(2024, 1, 1), PreDataAttend.PD_ON_JOB);
        stopping = FILES.loadSingle(boId);
        stopping.set("bsed", date(2024, 6, 1));
        stopping.set("atttag", PreDataAttend.PD_LEAVE);
        save("wtpm_signcard", "attfilebo", boId, "signdate", date(2024, 6, 3));
        save("wtom_otbill", "attfile", boId, "billstatus", "C", "startdate", date(2024, 6, 5), "enddate", date(2024, 6, 5));
        save("wtom_otbill", "attfile", boId, "billstatus", "C", "startdate", date(2024, 5, 5), "enddate", date(2024, 5, 5));
    }

    @Test
    void billsAfterAStopAreReportedForLeavingAndForShiftingOutWhenTheParameterAsks() {
        List<DynamicObject> files = Collections.singletonList(stopping);
        assertEquals(TIP, AttFileFormUtils.checkHasBusinessData(files, PreDataAttend.PD_LEAVE).get(stopping.getLong("boid")));
        // Shifting out reports nothing while the attfilecheck parameter is unset.
        assertTrue(AttFileFormUtils.checkHasBusinessData(files, PreDataAttend.PD_SHIFT).isEmpty());

        // Saving the wtp parameter for the request's org turns the check on for the shift tag.
        save("bos_appparam", "appid", "wtp", "org", RequestContext.get().getOrgId(), "paramkey", "attfilecheck",
                "paramvalue", true);
        assertEquals(TIP, AttFileFormUtils.checkHasBusinessData(files, PreDataAttend.PD_SHIFT).get(stopping.getLong("boid")));
        assertTrue(AttFileFormUtils.isStopAttendance(stopping));
        // The stored row still carries the on-job tag, so only the changed in-memory copy counts
        // as stopping.
        assertFalse(AttFileFormUtils.isStopAttendance(FILES.loadSingle(stopping.getLong("boid"))));
    }

    @Test
    void theStopValidationNamesTheBillsLeftAfterTheStop() {
        // Registers one enabled validator whose only enabled step is the overtime-bill step. The
        // message therefore lists overtime bills but not the sign card.
        validator(2077717913682324480L, ValidateConst.OT_BILL_VALIDATESTEP_ID, AttFileExistOtBillValidateStep.class.getName());

        assertEquals(Collections.singleton("该员工自2024-06-01停止考勤后仍存在加班单，导致信息异常。"),
                new AttFileStopAttOpValidatorService().validate(Collections.singletonList(stopping), new HashMap<>())
                        .getErrMsgMap().get(stopping.getLong("boid")));
    }
}
