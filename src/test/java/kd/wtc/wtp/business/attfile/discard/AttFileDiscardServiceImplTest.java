/*
 * Tests the attendance-file discard service against an in-memory store that each test seeds with
 * one employee and two on-job files, one starting 2023-01-01 and one 2024-01-01. The tests call
 * discardAttFileHandler or checkDiscardFile with a one-id check model. They then read back the
 * stored usablestatus of files, the datastatus of confirmation records and the status in the
 * sub-event log. An extension is registered by saving a wtp_attfileeventinfo row whose classname
 * names an IAttFileDiscardExpandService implementation, so the accepting and refusing cases differ
 * only in that class.
 */
package kd.wtc.wtp.business.attfile.discard;

import static kd.wtc.wtp.business.attfile.AttFileTestData.FILES;
import static kd.wtc.wtp.business.attfile.AttFileTestData.employee;
import static kd.wtc.wtp.business.attfile.AttFileTestData.file;
import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static kd.wtc.wtp.business.attfile.AttFileTestData.tags;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtp.business.attfile.IAttFileDiscardExpandService;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;
import kd.wtc.wtp.business.attfile.event.AttFileEventServiceImplTest;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.file.AttFileDiscardCheckModel;

class AttFileDiscardServiceImplTest {

    private final AttFileDiscardServiceImpl service = AttFileDiscardServiceImpl.getInstance();
    /**
     * Ids returned by the helpers for the seeded employee and its two files. earlier starts on
     * 2023-01-01 and latest on 2024-01-01, and only latest passes the discard checks below.
     */
    private long employee;
    private long earlier;
    private long latest;

    /**
     * A discard extension that refuses.
     */
    public static class Refusing implements IAttFileDiscardExpandService {
        @Override
        public void discard(List<Long> fileBoIds) {
            // The handler treats this throw as a refusal: the test expects an empty result, the
            // file left at usablestatus 0 and the sub-event log at status C.
            throw new IllegalStateException("refused");
        }
    }

    @BeforeEach
    void seedTwoFiles() {
        // The store is static and shared, so clearing it first keeps rows and ids from other tests
        // out of this one.
        MemoryStore.clear();
        tags();
        employee = employee(100L);
        earlier = file(employee, 1L, date(2023, 1, 1), PreDataAttend.PD_ON_JOB);
        latest = file(employee, 2L, date(2024, 1, 1), PreDataAttend.PD_ON_JOB);
    }

    @Test
    void discardingAFileMarksItAndItsConfirmationsDiscarded() {
        // A confirmation record in datastatus 1 pointing at latest; after the discard it is
        // expected to read 3.
        long record = save("wtam_attconrecord", "attfile", latest, "datastatus", "1");

        assertEquals(Collections.singletonList(latest), service.discardAttFileHandler(model(latest)));

        // Only the discarded file changes: latest moves to -1 while earlier keeps 0.
        assertEquals("-1", FILES.loadSingle(latest).getString("usablestatus"));
        assertEquals("0", FILES.loadSingle(earlier).getString("usablestatus"));
        assertEquals("3", new HRBaseServiceHelper("wtam_attconrecord").loadSingle(record).getString("datastatus"));
    }

    @Test
    void anAcceptingExtensionLetsTheDiscardGoAheadAndItsIdsComeBack() {
        // The registered Extension has an empty discard method, so the discard goes ahead and
        // returns the same ids as with no extension.
        save("wtp_attfileeventinfo", "operatetype", "discard", "subeventtype", "ext", "enable", true,
                "issyspreset", true, "classname", AttFileEventServiceImplTest.Extension.class.getName());
        assertEquals(Collections.singletonList(latest), service.discardAttFileHandler(model(latest)));
        assertEquals("-1", FILES.loadSingle(latest).getString("usablestatus"));
    }

    @Test
    void aRefusingExtensionKeepsTheFileAndTheLastFileOfAPersonReleasesTheSeat() {
        save("wtp_attfileeventinfo", "operatetype", "discard", "subeventtype", "ext", "enable", true,
                "issyspreset", true, "classname", Refusing.class.getName());
        // While the person still has another file, the refusal yields an empty id list rather than
        // an exception.
        assertEquals(Collections.emptyList(), service.discardAttFileHandler(model(latest)));
        assertEquals("0", FILES.loadSingle(latest).getString("usablestatus"));
        assertEquals("C", new HRBaseServiceHelper("wtp_attfilesubeventlog").loadDynamicObjectArray(null)[0].getString("status"));

        // Second scenario: a fresh store holding a single file for a different employee.
        MemoryStore.clear();
        long only = file(employee(200L), 1L, date(2024, 1, 1), PreDataAttend.PD_ON_JOB);
        // Here the refusal surfaces as a KDBizException with the licence-check message, and the
        // assertion below still expects the file marked -1.
        KDBizException refused = assertThrows(KDBizException.class, () -> service.discardAttFileHandler(model(only)));
        assertEquals("许可校验未通过：没有可用的考勤人员许可。", refused.getMessage());
        assertEquals("-1", FILES.loadSingle(only).getString("usablestatus"));
    }

    @Test
    void onlyTheLatestUndiscardedFileMayBeDiscardedAndTheResumedFileIsChecked() {
        // An in-memory copy of earlier is marked -1 but not saved, so the fileDiscarded message
        // for that id can only come from the objects passed to checkDiscardFile.
        DynamicObject discarded = FILES.loadSingle(earlier);
        discarded.set("usablestatus", "-1");
        Map<Long, List<String>> result = service.checkDiscardFile(Arrays.asList(discarded, FILES.loadSingle(latest)),
                model(latest), OperateOption.create());
        assertEquals(Collections.singletonList(AttFileKDString.fileDiscarded()), result.get(earlier));

        // Discarding earlier while latest is still usable is refused with discardLastFile, naming
        // latest as F plus its id.
        result = service.checkDiscardFile(Collections.singletonList(FILES.loadSingle(earlier)), model(earlier),
                OperateOption.create());
        assertEquals(Collections.singletonList(AttFileKDString.discardLastFile("F" + latest)), result.get(earlier));

        // Gives earlier a lock-to date, an open-ended personal period on entry 9 starting
        // 2024-06-01, and pushed pay attendance data for entry 9; these rows are what the three
        // warnings below are expected from.
        save("wtp_attstateinfo", "fileboid", earlier, "lockto", date(2024, 6, 30));
        save("wtp_perattperiod", "fileboid", earlier, "attperiodentry", 9L, "begindate", date(2024, 6, 1),
                "enddate", date(2999, 12, 31));
        save("wtis_payattdata", "attfile", earlier, "attperiod", 9L);
        Map<Long, List<String>> messages = new HashMap<>();
        Map<Long, List<String>> topTips = new HashMap<>();
        // Maps latest to the earlier file it would resume. messages and topTips are filled in
        // place, keyed by latest.
        service.samePersonOtherBoProcessNew(Collections.singletonMap(latest, earlier),
                Collections.singletonMap(latest, FILES.loadSingle(latest)), messages, topTips);
        // Messages are separated by standalone newline elements, not by newlines inside the texts.
        assertEquals(Arrays.asList(AttFileKDString.discardNormalAtt1(), "\n", AttFileKDString.discardAttPeriodLock(), "\n",
                AttFileKDString.discardAttPushMsg()), messages.get(latest));
        assertEquals(AttFileKDString.discardBaseMsg2("F" + earlier), topTips.get(latest).get(0));
    }

    @Test
    void discardingTheLatestFileWarnsOfThePreviousFilesLockedAndPushedPeriod() {
        // The same three rows as above, but here checkDiscardFile alone has to find the previous
        // file of latest.
        save("wtp_attstateinfo", "fileboid", earlier, "lockto", date(2024, 6, 30));
        save("wtp_perattperiod", "fileboid", earlier, "attperiodentry", 9L, "begindate", date(2024, 6, 1),
                "enddate", date(2999, 12, 31));
        save("wtis_payattdata", "attfile", earlier, "attperiod", 9L);
        assertEquals(Arrays.asList(AttFileKDString.discardNormalAtt1(), "\n", AttFileKDString.discardAttPeriodLock(), "\n",
                AttFileKDString.discardAttPushMsg()), service.checkDiscardFile(Collections.singletonList(FILES.loadSingle(latest)),
                model(latest), OperateOption.create()).get(latest));
    }

    /**
     * Builds a check model for a single file id with a fresh operate option.
     */
    private static AttFileDiscardCheckModel model(long boId) {
        AttFileDiscardCheckModel model = new AttFileDiscardCheckModel();
        model.setFileBoIds(Collections.singletonList(boId));
        model.setOption(OperateOption.create());
        return model;
    }
}
