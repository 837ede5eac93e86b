/*
 * Tests the stop-attendance validator service. It loads a validator config of ordered steps from
 * the store, runs the enabled steps over file rows, and collects errors per file boid and tips per
 * row index in a ValidateResult. Each test saves a validator through one of the saveValidator
 * overloads, builds rows with file and passes a parameter map. Besides excludeFileBoIdSet, the
 * lock and period steps read frozeAllInfoMap, perAttPeriod, isAdd and lastBoAttStateInfoMap from
 * the map. A missing entry a step needs surfaces as a KDBizException with the generic validation
 * message.
 */
package kd.wtc.wtp.business.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.business.validator.step.file.AttFileLockToValidateStep;
import kd.wtc.wtp.business.validator.step.stopatt.AttFileStopAttPeriodValidateStep;
import kd.wtc.wtp.business.validator.step.stopatt.StopDateAfterHaveBillDataValidateStep;
import kd.wtc.wtp.business.validator.step.stopatt.StopLabRelValidateStep;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.constants.attfile.ValidateConst;

class AttFileStopAttOpValidatorServiceTest {

    /**
     * Expected both as the error of a row whose employment has not ended and as the tip for its
     * row index.
     */
    private static final String NOT_ENDED = "该人员未用工终止，不允许停止考勤。";

    private final AttFileStopAttOpValidatorService service = new AttFileStopAttOpValidatorService();
    private final HRBaseServiceHelper files = new HRBaseServiceHelper("wtp_attfilebase");

    @BeforeEach
    void clearStore() {
        MemoryStore.clear();
    }

    @Test
    void stopNeedsEndedEmploymentAndABsedAfterIt() throws ParseException {
        // Saves four steps with the validator enabled, the VA bill step among them disabled.
        saveValidator(true);
        // Employee 1 left on 2023-06-30; employee 2 has no depart date, so the employment is still
        // running.
        stage(1L, "2023-06-30");
        stage(2L, null);
        // Boid 11 starts on the depart date, boid 12 belongs to the still-employed person, boid 13
        // starts the day after, and boid 14 is excluded below.
        List<DynamicObject> rows = Arrays.asList(file(11L, 1L, "2023-06-30"), file(12L, 2L, "2023-07-01"),
                file(13L, 1L, "2023-07-01"), file(14L, 2L, "2023-07-01"));

        ValidateResult result = service.validate(rows, excluding(14L));

        // A bsed equal to the depart date is refused: the stop must fall strictly after the
        // employment end.
        assertEquals(Collections.singleton("停止考勤的生效日期只能晚于用工结束日期2023-06-30。"), result.getErrMsgMap().get(11L));
        assertEquals(Collections.singleton(NOT_ENDED), result.getErrMsgMap().get(12L));
        // A row that passes keeps an empty error set instead of having no entry.
        assertEquals(Collections.emptySet(), result.getErrMsgMap().get(13L));
        // Tips are keyed by row position, so index 1 is boid 12.
        assertEquals(Collections.singleton(NOT_ENDED), result.getErrTipsMap().get(1));
        // An excluded boid gets no entry at all.
        assertFalse(result.getErrMsgMap().containsKey(14L));
        assertFalse(result.getCustomMap().containsKey("labrelstatusprd_stop"));
        assertTrue(service.needToValidBillData());
        List<DynamicObject> billSteps = service.getAllBillValidateStep();
        // Of the two bill steps only the OT one is enabled, and it alone is returned.
        assertEquals(1, billSteps.size());
        assertEquals((long) ValidateConst.OT_BILL_VALIDATESTEP_ID, billSteps.get(0).getLong("id"));
    }

    @Test
    void noEnabledValidatorLeavesTheRowsUnchecked() throws ParseException {
        saveValidator(false);
        List<DynamicObject> rows = Collections.singletonList(file(11L, 1L, "2023-06-30"));

        // With the validator disabled no step runs, and every row is returned as successful.
        ValidateResult result = service.validate(rows, excluding());

        assertTrue(result.getErrMsgMap().isEmpty());
        assertEquals(rows, result.getSuccessDataList());
        assertFalse(service.needToValidBillData());
    }

    @Test
    void aFailingStepGivesTheValidationError() throws ParseException {
        saveValidator(true);
        List<DynamicObject> rows = Collections.singletonList(file(11L, 1L, "2023-06-30"));

        // The map lacks excludeFileBoIdSet, so validation fails as a whole instead of per row.
        KDBizException error = assertThrows(KDBizException.class, () -> service.validate(rows, new HashMap<>()));

        assertEquals("校验异常", error.getMessage());
    }

    @Test
    void lockedDatesRefuseAnEffectiveDateUpToLockToAndAStopInsideTheLockedPeriod() throws ParseException {
        // The lock-to step runs first, then the locked-period step.
        saveValidator(AttFileLockToValidateStep.class.getName(), AttFileStopAttPeriodValidateStep.class.getName());
        List<DynamicObject> rows = Arrays.asList(file(11L, 1L, "2030-01-20"), file(12L, 2L, "2030-02-01"));
        // Both files are locked to 2030-01-31 and have a January 2030 period. Boid 11 starts on
        // 2030-01-20, on or before the lock, and inside that period, so it gets both tips. Boid 12
        // starts 2030-02-01, after both.
        stateAndLockedPeriod(11L);
        stateAndLockedPeriod(12L);
        Map<String, Object> param = excluding();
        // Both maps are built from the saved data and keyed by file boid, which is how the steps
        // look them up.
        param.put("frozeAllInfoMap", AttStateInfoService.getInstance().queryAttStateInfoByBoid(Arrays.asList(11L, 12L)).stream()
                .collect(Collectors.toMap(AttStateInfoBO::getFileBoid, Function.identity())));
        PerAttPeriodQueryParam periodQuery = new PerAttPeriodQueryParam();
        periodQuery.setAttFileBoIdSet(new HashSet<>(Arrays.asList(11L, 12L)));
        param.put("perAttPeriod", PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodEntity(periodQuery).stream()
                .collect(Collectors.groupingBy(PerAttPeriod::getFileBoId)));

        ValidateResult result = service.validate(rows, param);

        assertEquals(new HashSet<>(Arrays.asList("生效日期只能晚于该人员的已锁定至2030-01-31。", "停止考勤日期所在人员考勤期间为锁定状态，请先解锁再操作。")),
                result.getErrTipsMap().get(0));
        // Boid 12 passes and gets an empty set; with no tip for index 1 either.
        assertEquals(Collections.emptySet(), result.getErrMsgMap().get(12L));
        assertFalse(result.getErrTipsMap().containsKey(1));
    }

    @Test
    void onAddTheLockIsTheEmployeesAndAStopWithoutStateFailsTheValidation() throws ParseException {
        saveValidator(AttFileLockToValidateStep.class.getName(), AttFileStopAttPeriodValidateStep.class.getName());
        List<DynamicObject> rows = Collections.singletonList(file(11L, 1L, "2030-01-31"));
        Map<String, Object> param = excluding();
        // With isAdd, the lock is read from lastBoAttStateInfoMap, keyed by the row's employee id
        // 1. The message names the file start date instead of the effective date.
        param.put("isAdd", Boolean.TRUE);
        param.put("lastBoAttStateInfoMap", Collections.singletonMap(1L, stateAndLockedPeriod(5L)));
        param.put("frozeAllInfoMap", Collections.singletonMap(11L, stateAndLockedPeriod(11L)));
        param.put("perAttPeriod", Collections.emptyMap());

        assertEquals(Collections.singleton("档案开始日期只能晚于该人员的已锁定至2030-01-31。"), service.validate(rows, param).getErrMsgMap().get(11L));

        // Emptying frozeAllInfoMap leaves the period step without the file's state, so validation
        // throws.
        param.put("frozeAllInfoMap", Collections.emptyMap());
        assertEquals("校验异常", assertThrows(KDBizException.class, () -> service.validate(rows, param)).getMessage());
    }

    /**
     * Numbers the steps 1, 2, … in the order given and enables every entry.
     */
    private void saveValidator(String... stepClassNames) {
        HRBaseServiceHelper validators = new HRBaseServiceHelper("wtp_validator");
        DynamicObject validator = validators.generateEmptyDynamicObject();
        validator.set("id", 2077717913682324480L);
        validator.set("enable", true);
        for (int i = 0; i < stepClassNames.length; i++) {
            DynamicObject entry = validator.getDynamicObjectCollection("entryentity").addNew();
            entry.set("validatestep", step(i + 1, stepClassNames[i]));
            entry.set("entryenable", true);
        }
        validators.saveOne(validator);
    }

    /**
     * The file's state, locked to 2030-01-31, and its person period of January 2030.
     */
    private static AttStateInfoBO stateAndLockedPeriod(long boid) throws ParseException {
        DynamicObject state = new HRBaseServiceHelper("wtp_attstateinfo").generateEmptyDynamicObject();
        state.set("fileboid", boid);
        state.set("lockto", date("2030-01-31"));
        new HRBaseServiceHelper("wtp_attstateinfo").save(state);
        DynamicObject period = new HRBaseServiceHelper("wtp_perattperiod").generateEmptyDynamicObject();
        period.set("fileboid", boid);
        period.set("begindate", date("2030-01-01"));
        period.set("enddate", date("2030-01-31"));
        new HRBaseServiceHelper("wtp_perattperiod").save(period);
        // Read back through AttStateInfoService so the map values are AttStateInfoBO objects built
        // from the saved row.
        return AttStateInfoService.getInstance().queryAttStateInfoByBoid(Collections.singletonList(boid)).get(0);
    }

    private void saveValidator(boolean enable) {
        // Step ids are 0, the bill-type id, and the OT and VA bill-step ids; the OT and VA class
        // names are given as plain strings.
        DynamicObject labRel = step(0L, StopLabRelValidateStep.class.getName());
        DynamicObject billType = step(ValidateConst.BILL_VALIDATETYPE_ID, StopDateAfterHaveBillDataValidateStep.class.getName());
        DynamicObject otBill = step(ValidateConst.OT_BILL_VALIDATESTEP_ID, "kd.wtc.wtp.business.validator.step.stopatt.AttFileExistOtBillValidateStep");
        DynamicObject vaBill = step(ValidateConst.VA_BILL_VALIDATESTEP_ID, "kd.wtc.wtp.business.validator.step.stopatt.AttFileExistVaBillValidateStep");
        HRBaseServiceHelper validators = new HRBaseServiceHelper("wtp_validator");
        DynamicObject validator = validators.generateEmptyDynamicObject();
        validator.set("id", 2077717913682324480L);
        validator.set("enable", enable);
        for (DynamicObject step : new DynamicObject[]{labRel, billType, otBill, vaBill}) {
            DynamicObject entry = validator.getDynamicObjectCollection("entryentity").addNew();
            entry.set("validatestep", step);
            // Only the VA bill step is saved disabled, which keeps it out of
            // getAllBillValidateStep.
            entry.set("entryenable", step != vaBill);
        }
        validators.saveOne(validator);
    }

    private static DynamicObject step(long id, String className) {
        HRBaseServiceHelper steps = new HRBaseServiceHelper("wtp_validatestep");
        DynamicObject step = steps.generateEmptyDynamicObject();
        step.set("id", id);
        step.set("stepclassname", className);
        return steps.saveOne(step);
    }

    private static void stage(long employeeId, String departDate) throws ParseException {
        HRBaseServiceHelper stages = new HRBaseServiceHelper("hrpi_empentrel");
        DynamicObject stage = stages.generateEmptyDynamicObject();
        stage.set("employee", employeeId);
        stage.set("entrydate", date("2020-01-01"));
        // A null depart date marks employment that has not ended.
        stage.set("departdate", departDate == null ? null : date(departDate));
        stages.saveOne(stage);
    }

    private DynamicObject file(long boid, long employeeId, String bsed) throws ParseException {
        HRBaseServiceHelper tags = new HRBaseServiceHelper("wtp_atttag");
        DynamicObject tag = tags.generateEmptyDynamicObject();
        // Each file gets its own newly saved tag with attendstatus "2".
        tag.set("attendstatus", "2");
        DynamicObject file = files.generateEmptyDynamicObject();
        file.set("boid", boid);
        file.set("employee", employeeId);
        // The start date is fixed at 2021-01-01, before every bsed used here.
        file.set("startdate", date("2021-01-01"));
        file.set("bsed", date(bsed));
        file.set("atttag", tags.saveOne(tag));
        return files.saveOne(file);
    }

    private static Map<String, Object> excluding(Long... boids) {
        Map<String, Object> param = new HashMap<>();
        // Even with no boids the key holds an empty set, unlike the bare map in
        // aFailingStepGivesTheValidationError.
        param.put("excludeFileBoIdSet", new HashSet<>(Arrays.asList(boids)));
        return param;
    }

    private static Date date(String text) throws ParseException {
        // Parses to midnight in the default time zone, matching dates saved the same way.
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }
}
