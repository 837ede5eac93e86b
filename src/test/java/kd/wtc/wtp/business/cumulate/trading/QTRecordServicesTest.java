/*
 * Tests the record services that persist carry-down, issue, adjustment and parental-leave grant
 * records. Each test builds model objects and saves them through the service. It reads them back
 * through the service's own queries or a raw HRBaseServiceHelper on the entity, and checks what a
 * second save or a delete changes.
 */
package kd.wtc.wtp.business.cumulate.trading;

import static kd.wtc.wtp.business.cumulate.trading.QTTestData.day;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.cumulate.trading.model.InstallmentPeriod;
import kd.wtc.wtp.business.cumulate.trading.model.ParentalLeaveGrantRecord;
import kd.wtc.wtp.business.cumulate.trading.model.QTCarryDownRecord;
import kd.wtc.wtp.business.cumulate.trading.model.QTIssueRecord;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailAjRecord;

class QTRecordServicesTest {

    @BeforeEach
    void clearStore() {
        MemoryStore.clear();
    }

    @Test
    void carryDownRecordsAreSavedReadByDetailAndDeleted() {
        QTCarryDownRecord record = new QTCarryDownRecord();
        record.setQtlineDetailId(100L);
        record.setCarryMethod("C");
        record.setPastValueId(5L);
        QTCarryRecordDBService service = QTCarryRecordDBService.getInstance();
        service.saveRecord(Collections.singletonList(record));

        List<QTCarryDownRecord> read = service.getQTCarryDownRecordList(new QFilter("qtlinedetail", "=", 100L));
        assertEquals("C", read.get(0).getCarryMethod());
        assertEquals(5L, read.get(0).getPastValueId());
        // A null filter returns an empty list, not every record.
        assertTrue(service.getQTCarryDownRecordList(null).isEmpty());
        // Deleting by line detail id removes the record saved for detail 100.
        service.deleteByLineDetailId(Collections.singleton(100L));
        assertTrue(service.getQTCarryDownRecordList(new QFilter("qtlinedetail", "=", 100L)).isEmpty());
    }

    @Test
    void issueRecordsReplacedByANewOneLoseEffect() {
        QTIssueRecordDBService service = QTIssueRecordDBService.getInstance();
        // The first save inserts a record with business status 0, and its generated id is read
        // back from the raw entity.
        service.saveRecord(Collections.singletonList(issue(null, "4")));
        HRBaseServiceHelper issues = new HRBaseServiceHelper("wtte_issuerecord");
        long oldId = issues.queryOriginalArray("id", null)[0].getLong("id");

        // The old id is saved again together with a new record for the same detail. The old one
        // gets status 1 and keeps its own value of 4. The new record with 6 stays at status 0, and
        // its installment period becomes an entry row with the issue day.
        service.saveRecord(Arrays.asList(issue(oldId, "4"), issue(null, "6")));

        DynamicObject old = issues.loadSingle(oldId);
        assertEquals("1", old.getString("busstatus"));
        assertEquals(new BigDecimal("4"), old.getBigDecimal("ownvalue"));
        DynamicObject added = issues.loadDynamicObject(new QFilter("ownvalue", "=", 6));
        assertEquals("0", added.getString("busstatus"));
        assertEquals(day(5), added.getDynamicObjectCollection("entryentity").get(0).getDate("issueday"));
    }

    @Test
    void adjustmentRecordsAreInsertedOrUpdatedWithTheirModifiedDetails() {
        QTLineDetailAjRecordDBService service = QTLineDetailAjRecordDBService.getInstance();
        QTLineDetailAjRecord record = new QTLineDetailAjRecord();
        record.setLineDetailId(100L);
        record.setOwnValue(new BigDecimal("3"));
        record.setDetailMdfyIds(Arrays.asList(3L, 8L));
        // The first save inserts the record with two modified-detail rows, for ids 3 and 8.
        service.saveOrUpdateRecord(Collections.singletonList(record));
        QTLineDetailAjRecord read = service.getQTLineDetailAjRecordList(new QFilter("qtlinedetail", "=", 100L)).get(0);

        read.setMdfyValue(BigDecimal.ONE);
        read.setDetailMdfyIds(Collections.singletonList(3L));
        // The read record now has an id, so saving it updates that row. The modified value becomes
        // 1, the own value of 3 is kept and the modified-detail rows are cut to the single id 3.
        service.saveOrUpdateRecord(Collections.singletonList(read));

        DynamicObject stored = service.getQTLineDetailAjRecordByQtLineId(100L);
        assertEquals(read.getId(), (Long) stored.getLong("id"));
        assertEquals(BigDecimal.ONE, stored.getBigDecimal("mdfyvalue"));
        assertEquals(new BigDecimal("3"), stored.getBigDecimal("ownvalue"));
        assertEquals(1, stored.getDynamicObjectCollection("detailmdfy").size());
    }

    @Test
    void parentalLeaveGrantsAreKeptPerFileAndBirthAndVoided() {
        HRBaseServiceHelper files = new HRBaseServiceHelper("wtp_attfilebase");
        DynamicObject file = files.generateEmptyDynamicObject();
        // The file is saved with boid 7, the file bo id that the grants use.
        file.set("id", 7L);
        file.set("boid", 7L);
        files.save(file);
        // Two grants share period 1 and one has period 2, all for file 7 and birth info 55.
        ParentalLeaveGrantRecordService.saveRecord(Arrays.asList(grant(1), grant(1), grant(2)));
        assertTrue(ParentalLeaveGrantRecordService.existsDuplicateRecord(7L, 55L, 1));

        List<ParentalLeaveGrantRecord> records = ParentalLeaveGrantRecordService
                .queryByFileBoAndBirthInfoIds(Collections.singleton(55L), Collections.singleton(7L), null).get("7_55");
        assertEquals(3, records.size());
        // Grant 1 covers days 1 to 2 and grant 2 covers days 2 to 3, and both touch the range from
        // day 1 to day 2, so the query returns birth info 55.
        assertEquals(Collections.singleton(55L), ParentalLeaveGrantRecordService
                .queryFileBoAndBirthInfoIdsByDateRange(Collections.singleton(7L), day(1), day(2), null));
        ParentalLeaveGrantRecordService.markInvalidByIds(Collections.singleton(records.get(0).getId()));
        assertFalse(ParentalLeaveGrantRecordService.existsDuplicateRecord(7L, 55L, 1));

        ParentalLeaveGrantRecord moved = records.get(2);
        moved.setLineDetailId(100L);
        // Saving a grant that already has an id updates it, so the query by line detail 100 finds
        // it with its period number.
        ParentalLeaveGrantRecordService.saveRecord(Collections.singletonList(moved));
        assertEquals(moved.getPeriodNum(), ParentalLeaveGrantRecordService.queryByLineDetailIds(
                Collections.singleton(100L)).get(100L).get(0).getPeriodNum());
    }

    /**
     * Builds an issue record for detail 100 with one installment period that issues the whole own
     * value on day 5.
     */
    private static QTIssueRecord issue(Long id, String ownValue) {
        InstallmentPeriod period = new InstallmentPeriod();
        period.setIssueQuota(new BigDecimal(ownValue));
        period.setIssueDate(day(5));
        QTIssueRecord record = new QTIssueRecord();
        record.setId(id);
        record.setQtDetailId(100L);
        record.setOwnValue(new BigDecimal(ownValue));
        record.setBusStatus("0");
        record.getInstallmentPeriods().add(period);
        return record;
    }

    private static ParentalLeaveGrantRecord grant(int periodNum) {
        ParentalLeaveGrantRecord record = new ParentalLeaveGrantRecord();
        record.setAttFileBoId(7L);
        record.setBirthInfoId(55L);
        record.setPeriodNum(periodNum);
        // Generation runs from day n to day n + 1, so each period number gives its own window.
        record.setGenStartDate(day(periodNum));
        record.setGenEndDate(day(periodNum + 1));
        record.setStatus("published");
        return record;
    }
}
