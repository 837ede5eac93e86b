/*
 * Checks the attendance card rules in AttFileFormUtils. checkCard fills an error map keyed by row
 * index: a card already held on another person's file or repeated within the batch gets one tip,
 * and a card that is not made of letters and digits gets another. checkCardPage returns the tip
 * for a page, and getCardIsMustInput says whether a card must be filled.
 */
package kd.wtc.wtp.business.attfile;

import static kd.wtc.wtp.business.attfile.AttFileTestData.FILES;
import static kd.wtc.wtp.business.attfile.AttFileTestData.employee;
import static kd.wtc.wtp.business.attfile.AttFileTestData.file;
import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;

class AttFileCardTest {

    private static final String REPEATED = "请核对您填写的考勤卡号，与其他考勤人员的数据存在重复。";

    @Test
    void aCardOfAnotherPersonARepeatedCardAndABadCardAreRefused() {
        MemoryStore.clear();
        long owner = file(employee(1L), 1L, date(2024, 1, 1), 1L);
        save("wtp_attfilecard", "card", "C1", "attfileid", owner, "startdate", date(2024, 1, 1));
        long other = employee(2L);
        Map<String, String> errors = new HashMap<>();

        // Row 0 reuses C1 from the first person's file and rows 1 and 2 share C2. Rows 0 and 1 are
        // expected to get the repeat tip, and row 3, C-3, the format tip.
        AttFileFormUtils.checkCard(Arrays.asList(row(other, "C1"), row(other, "C2"), row(other, "C2"), row(other, "C-3")),
                errors, true, true);

        assertEquals(REPEATED, errors.get("0"));
        assertEquals(REPEATED, errors.get("1"));
        assertEquals("考勤卡号只能由不超过30位的字母和数字组成。", errors.get("3"));
        // C1 checked against its own owner's employee gives an empty tip, while an empty card that
        // must be filled gives the fill-in tip.
        assertEquals("", AttFileFormUtils.checkCardPage(Collections.singletonMap("C1",
                FILES.loadSingle(owner).getLong("employee")), Collections.singletonMap("C1", true), false));
        assertEquals("请填写考勤卡号。", AttFileFormUtils.checkCardPage(Collections.singletonMap("", other),
                Collections.singletonMap("", true), true));
        assertTrue(AttFileFormUtils.getCardIsMustInput("1"));
        assertFalse(AttFileFormUtils.getCardIsMustInput("2"));
    }

    private static DynamicObject row(long employee, String card) {
        DynamicObject row = FILES.generateEmptyDynamicObject();
        row.set("employee", employee);
        row.set("card", card);
        return row;
    }
}
