/*
 * Tests how the event service prepares and logs file events for an operation. Setup saves three
 * discard definitions: a preset one naming the Extension class, an enabled custom one without a
 * class, and a disabled one. initEventMainModel builds main and sub models from the enabled
 * definitions, and startEventAndSubEvent writes them to the event and sub-event logs. The update
 * methods then write the status of individual models back to those logs.
 */
package kd.wtc.wtp.business.attfile.event;

import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtp.business.attfile.IAttFileDiscardExpandService;
import kd.wtc.wtp.common.enums.event.EventStatusEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.file.event.AttFileEventInitModel;
import kd.wtc.wtp.common.model.file.event.AttFileEventSubModel;

public class AttFileEventServiceImplTest {

    private final AttFileEventServiceImpl service = AttFileEventServiceImpl.getInstance();

    /**
     * A discard extension that a preset definition names.
     */
    public static class Extension implements IAttFileDiscardExpandService {
        @Override
        public void discard(List<Long> fileBoIds) {
        }
    }

    @BeforeEach
    void seedDefinitions() {
        MemoryStore.clear();
        // Only the first two definitions are enabled, so the model below holds two sub-model keys
        // and the off definition never appears.
        save("wtp_attfileeventinfo", "operatetype", "discard", "subeventtype", "sync", "enable", true,
                "issyspreset", true, "classname", Extension.class.getName());
        save("wtp_attfileeventinfo", "operatetype", "discard", "subeventtype", "custom", "enable", true);
        save("wtp_attfileeventinfo", "operatetype", "discard", "subeventtype", "off", "enable", false);
    }

    @Test
    void anOperationLogsOneEventPerFileAndOneSubEventPerDefinitionAndRecordsHowTheyEnd() {
        // Two file ids and two enabled definitions give two main events and four sub-events once
        // the events are started.
        AttFileEventInitModel<IAttFileDiscardExpandService> model =
                service.initEventMainModel(Arrays.asList(7L, 8L), "discard", IAttFileDiscardExpandService.class);
        assertEquals(2, model.getSubModelMap().size());
        // A handler instance is created only for the definition that has a classname; the custom
        // one keeps a null handler.
        assertNotNull(model.getEventInfoModelMap().get("sync").getT());
        assertNull(model.getEventInfoModelMap().get("custom").getT());

        service.startEventAndSubEvent(model);
        HRBaseServiceHelper events = new HRBaseServiceHelper("wtp_attfileeventlog");
        HRBaseServiceHelper subEvents = new HRBaseServiceHelper("wtp_attfilesubeventlog");
        assertEquals(2, events.count("wtp_attfileeventlog", null));
        assertEquals(4, subEvents.count("wtp_attfilesubeventlog", null));

        // Only the first main model and the second sync sub-model change status, so the assertions
        // can tell updated rows from untouched ones.
        model.getMainModelList().get(0).setEventStatusEnum(EventStatusEnum.SUCCESS);
        service.updateMainEventStatus(model.getMainModelList());
        AttFileEventSubModel sub = model.getSubModelMap().get("sync").get(1);
        sub.setEventStatusEnum(EventStatusEnum.FAIL);
        service.updateSubEventStatus(Collections.singletonList(sub));

        DynamicObject done = events.loadSingle(model.getMainModelList().get(0).getId());
        assertEquals(EventStatusEnum.SUCCESS.getCode(), done.getString("status"));
        // The successful main event gets an end time, while the other main event stays in
        // TOBE_EXECUTED and the failed sub-event below has no end time.
        assertNotNull(done.getDate("endtime"));
        assertEquals(EventStatusEnum.TOBE_EXECUTED.getCode(),
                events.loadSingle(model.getMainModelList().get(1).getId()).getString("status"));
        DynamicObject failed = subEvents.loadSingle(sub.getId());
        assertEquals(EventStatusEnum.FAIL.getCode(), failed.getString("status"));
        assertNull(failed.getDate("endtime"));
    }

    @Test
    void anOperationWithoutDefinitionsOrFilesPreparesNothingAndAnUnknownHandlerFails() {
        // An operation type with no definitions leaves the main model list null, and an empty file
        // list leaves the sub-model map null.
        assertNull(service.initEventMainModel(Collections.singletonList(7L), "adjust", Object.class).getMainModelList());
        assertNull(service.initEventMainModel(Collections.emptyList(), "discard", Object.class).getSubModelMap());
        // A class name that cannot be loaded is reported as a KDBizException with the
        // file-discard-failed message.
        KDBizException error = assertThrows(KDBizException.class,
                () -> service.getClsInstance(Object.class, "no.such.Handler"));
        assertEquals(AttFileKDString.fileDiscardFail(), error.getMessage());
        assertTrue(service.getClsInstance(Object.class, Extension.class.getName()) instanceof Extension);
    }
}
