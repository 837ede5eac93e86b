/*
 * Tests AttStateInfoService, which keeps each attendance file's accounting state: the
 * allow-reaccount, freeze, lock, storage, account and exception dates. Before each test a file
 * numbered F1 is saved with a boid equal to its id, and initAttStateInfo creates its state with an
 * allow-reaccount date of 1 Jan 2030. The tests then change that state through the service and
 * read it back through queryAttStateInfoByBoid, with config and history rows checked in the first
 * test.
 */
package kd.wtc.wtp.business.attstateinfo;

import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoInitModel;
import kd.wtc.wtp.common.model.attstateinfo.FrozenBO;

class AttStateInfoServiceTest {

    private final AttStateInfoService service = AttStateInfoService.getInstance();
    private final HRBaseServiceHelper files = new HRBaseServiceHelper("wtp_attfilebase");
    private long fileBoId;

    @BeforeEach
    void seedFileAndState() {
        MemoryStore.clear();
        DynamicObject file = files.generateEmptyDynamicObject();
        file.set("number", "F1");
        // The file is saved twice: the first save yields the id, and the second stores that id as
        // its boid, which the service keys state on.
        fileBoId = files.save(file).getLong("id");
        file.set("boid", fileBoId);
        files.save(file);
        AttStateInfoInitModel model = new AttStateInfoInitModel();
        model.setFileBoId(fileBoId);
        model.setAllowReAccountTime(date(2030, 1, 1));
        service.initAttStateInfo(Collections.singletonList(model));
    }

    @Test
    void initCreatesTheStateAndConfigAndAllowReAccountKeepsTheConfigOnNull() {
        AttStateInfoBO state = state();
        assertEquals(date(2030, 1, 1), state.getAllowReaccountTime());
        assertEquals(state.getId(), files.loadSingle(fileBoId).getLong("wtteinfo"));
        assertEquals("F1", files.loadSingle(fileBoId).getString("number"));
        HRBaseServiceHelper configs = new HRBaseServiceHelper("wtp_attinfoconf");
        assertEquals("C", configs.loadDynamicObject(new QFilter("fileboid", "=", fileBoId)).getString("status"));

        service.updateAllowReAccount(dates(null));

        assertNull(state().getAllowReaccountTime());
        assertEquals(date(2030, 1, 1), configs.loadDynamicObject(new QFilter("fileboid", "=", fileBoId)).getDate("allowreaccounttime"));
        assertEquals(2, new HRBaseServiceHelper("wtp_attinfoconfhis").count("wtp_attinfoconfhis", null));
    }

    @Test
    void freezingStorageLockAccountAndExceptionDatesChangeTheState() {
        FrozenBO frozen = new FrozenBO();
        frozen.setFileBoid(fileBoId);
        frozen.setStart(date(2030, 1, 1));
        frozen.setEnd(date(2030, 1, 31));
        service.frozen(Collections.singletonList(frozen));
        assertEquals(date(2030, 1, 31), service.queryFrozenRange(Collections.singletonList(fileBoId)).get(fileBoId).getEnd());
        assertTrue(service.hasAnyOneFrozen());
        service.unfrozen(Collections.singletonList(frozen));
        assertFalse(service.hasAnyOneFrozen());
        service.frozen(Collections.singletonList(frozen));

        service.lockTo(dates(date(2030, 3, 31)));
        service.storageTo(dates(date(2030, 6, 30)));
        AttStateInfoBO state = state();
        assertEquals(date(2030, 6, 30), state.getLockTo());
        assertNull(state.getFronzenEnDate());
        assertFalse(service.hasAnyOneFrozen());

        service.unstorageTo(dates(date(2030, 5, 31)));
        service.accountTo(dates(date(2030, 4, 30)));
        Map<String, Object> exception = new HashMap<>();
        exception.put("isinfoexc", Boolean.TRUE);
        exception.put("excstartdate", date(2030, 2, 1));
        service.updateExcInfo(Collections.singletonMap(fileBoId, exception), Collections.singletonList(fileBoId));
        state = state();
        assertEquals(date(2030, 5, 31), state.getStorageTo());
        assertEquals(date(2030, 4, 30), state.getAccountTo());
        assertTrue(state.isInfoExc());
        assertEquals(date(2030, 2, 1), state.getExcStartDate());

        // An empty exception map is expected to clear both the exception flag and the account date
        // on the stored row.
        service.updateExcInfoAndAccountTo(Collections.singletonMap(fileBoId, new HashMap<>()), Collections.singletonList(fileBoId));
        List<DynamicObject> rows = service.queryAttStateInfo(Collections.singleton(fileBoId));
        assertFalse(rows.get(0).getBoolean("isinfoexc"));
        assertNull(rows.get(0).getDate("accountto"));
    }

    private AttStateInfoBO state() {
        // Only one boid is queried, so the first entry is this file's state.
        return service.queryAttStateInfoByBoid(Collections.singletonList(fileBoId)).get(0);
    }

    /**
     * Maps the file's boid to the given date, which may be null, as the allow-reaccount test
     * passes.
     */
    private Map<Long, Date> dates(Date date) {
        Map<Long, Date> dates = new HashMap<>();
        dates.put(fileBoId, date);
        return dates;
    }
}
