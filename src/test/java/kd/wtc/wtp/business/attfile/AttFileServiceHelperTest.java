/*
 * Tests the attendance-file service helper against an in-memory store that each test empties
 * first. One test saves attendance-info rows and reads back quota earliest dates, both per
 * employee and per file. The other builds a filter container and checks that the employee-group
 * filter keeps only the group whose business field is the authorised one.
 */
package kd.wtc.wtp.business.attfile;

import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.MemoryStore;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboItem;
import kd.wtc.wtbs.common.predata.hbss.PreDataBizType;

class AttFileServiceHelperTest {

    private final AttFileServiceHelper helper = AttFileServiceHelper.getInstance();

    @BeforeEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void theLatestAttInfoOfEachFileGivesItsQuotaEarliestDate() {
        // File 10 has two info rows. The one created on 2024-02-01 is the later, so its quota
        // earliest date of 2024-03-01 is expected over 2024-01-01.
        save("wtp_attinfo", "attfile", 10L, "employee", 1L, "qtearliestdate", date(2024, 1, 1), "createtime", date(2024, 1, 1));
        save("wtp_attinfo", "attfile", 10L, "employee", 1L, "qtearliestdate", date(2024, 3, 1), "createtime", date(2024, 2, 1));
        save("wtp_attinfo", "attfile", 20L, "employee", 2L, "qtearliestdate", date(2024, 5, 1), "createtime", date(2024, 1, 1));

        assertEquals(Collections.singletonMap(1L, Collections.singletonMap(10L, date(2024, 3, 1))),
                helper.queryQuotaEarliestDateByEmployeeBoId(Collections.singletonList(1L)));
        // The query asks for employees 1 and 2 but only file 20. The result is keyed by file id
        // and carries the two listed fields.
        assertEquals(date(2024, 5, 1), helper.queryAttInfoDyMap(Arrays.asList(1L, 2L), Collections.singletonList(20L),
                "attfile,qtearliestdate").get(20L).getDate("qtearliestdate"));
    }

    @Test
    void theEmployeeGroupFilterDropsGroupsOutsideTheAuthorisedBusinessField() {
        long authorised = save("hbss_empgroup", "bussinessfield", PreDataBizType.PD_104010L);
        long other = save("hbss_empgroup", "bussinessfield", 9L);
        FilterContainerInitArgs args = new FilterContainerInitArgs();
        CommonBaseDataFilterColumn column = new CommonBaseDataFilterColumn("empgroup.name");
        column.getComboItems().add(new ComboItem(String.valueOf(authorised)));
        column.getComboItems().add(new ComboItem(String.valueOf(other)));
        // A column with another name comes before the group column, so the group column is not the
        // first one the helper meets.
        args.getCommonFilterColumns().add(new FilterColumn("org.name"));
        args.getCommonFilterColumns().add(column);

        helper.empGroupFilterContainer(args, "empgroup.name");

        // Only the combo item of the group saved with business field PD_104010L remains; the group
        // with field 9 is removed from the column's items.
        assertEquals(Collections.singletonList(String.valueOf(authorised)),
                column.getComboItems().stream().map(ComboItem::getValue).collect(Collectors.toList()));
    }
}
