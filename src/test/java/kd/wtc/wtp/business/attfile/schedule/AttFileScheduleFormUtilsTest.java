/*
 * Tests the helpers that open schedule forms over the attendance-file list and the import
 * pre-service that fills in missing dates. A ListView over the wtp_attfileperiod list, opened with
 * an isHavePlan custom parameter, records each form it is asked to show. The tests then read the
 * shown parameters back in the order the forms were opened.
 */
package kd.wtc.wtp.business.attfile.schedule;

import static kd.wtc.wtp.business.attfile.AttFileTestData.FILES;
import static kd.wtc.wtp.business.attfile.AttFileTestData.file;
import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.plugin.BeforeValidateEventArgs;

class AttFileScheduleFormUtilsTest {

    private ListView list;

    @BeforeEach
    void openList() {
        MemoryStore.clear();
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtp_attfileperiod");
        // The add form is expected to carry this parameter over from the list.
        parameter.setCustomParam("isHavePlan", "1");
        list = new ListView(parameter);
    }

    @Test
    void addAndEditOpenTheScheduleFormOfTheListOverIt() {
        long boId = file(1L, 1L, date(2024, 1, 1), 1L);
        long row = save("wtp_attfileperiod", "attfileid", boId);

        // Add is shown first and edit second, matching indexes 0 and 1 read below.
        AttFileScheduleFormUtils.addOp(list, null, "true", null, boId);
        AttFileScheduleFormUtils.modifyOp(list, row);

        FormShowParameter added = list.getShownForms().get(0);
        assertEquals("wtp_attfileperiod", added.getFormId());
        assertEquals(list.getPageId(), added.getParentPageId());
        assertEquals(OperationStatus.ADDNEW, added.getStatus());
        assertEquals("true", added.getCustomParam("isAddNew"));
        assertEquals("1", added.getCustomParam("isHavePlan"));
        // The edit form is a bill form addressed by the row's primary key, with the file boid and
        // an editrule operation passed as custom parameters.
        BillShowParameter edited = (BillShowParameter) list.getShownForms().get(1);
        assertEquals(OperationStatus.EDIT, edited.getStatus());
        assertEquals(row, edited.getPkId());
        assertEquals(boId, (long) edited.getCustomParam("attfileid"));
        assertEquals("editrule", edited.getCustomParam("operation"));
        assertEquals(boId, AttFileScheduleFormUtils.queryAttFileDyByBoid(boId).getLong("id"));
    }

    @Test
    void anUpdateImportFillsTheDatesOfTheOnlyUsableFileOfTheEmployee() {
        long boId = file(1L, 1L, date(2024, 1, 1), 1L);
        // Gives every stored row of the file the employee number E1 so that the import can match
        // it by person number.
        for (DynamicObject row : FILES.loadDynamicObjectArray(new QFilter("boid", "=", boId).toArray())) {
            row.set("empnumber", "E1");
            FILES.save(row);
        }
        ImportBillData known = row("E1");
        ImportBillData unknown = row("E2");

        // In an updateandnew import, only the row whose person number E1 matches a file gets
        // dates: the start comes from the file's 2024-01-01 and the end is 2999-12-31. E2 matches
        // nothing and stays without a start date.
        new AttFileScheduleImportPreService().fillDateIfAbsent(
                new BeforeValidateEventArgs("updateandnew", Arrays.asList(known, unknown)));

        JSONObject filled = known.getData().getJSONObject("wtp_attfileperiod");
        assertEquals("2024-01-01", filled.getString("startdate"));
        assertEquals("2999-12-31", filled.getString("enddate"));
        assertFalse(unknown.getData().getJSONObject("wtp_attfileperiod").containsKey("startdate"));
    }

    /**
     * Nests the person number under the page id in the data, and passes the same page id as the
     * entity of the import row.
     */
    private static ImportBillData row(String personNumber) {
        JSONObject values = new JSONObject();
        values.put("personnumber", personNumber);
        JSONObject data = new JSONObject();
        data.put("wtp_attfileperiod", values);
        return new ImportBillData(data, "wtp_attfileperiod");
    }
}
