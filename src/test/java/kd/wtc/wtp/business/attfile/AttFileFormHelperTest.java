/*
 * Tests smaller form helpers of AttFileFormUtils against an empty in-memory store and memory
 * views. These cover marking a file as managed, refreshing an embedded header, sorting versions,
 * and filling import rows from the file's org. They also cover trimming export headers, keeping
 * audited base data, copying file dates onto schedules, and naming submit operations.
 */
package kd.wtc.wtp.business.attfile;

import static kd.wtc.wtp.business.attfile.AttFileTestData.FILES;
import static kd.wtc.wtp.business.attfile.AttFileTestData.MAX;
import static kd.wtc.wtp.business.attfile.AttFileTestData.file;
import static kd.wtc.wtp.business.attfile.AttFileTestData.save;
import static kd.wtc.wtp.business.attperiod.PeriodTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MemoryFormView;
import kd.bos.form.control.embedform.EmbedForm;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;
import kd.hr.impt.common.dto.ImportBillData;

class AttFileFormHelperTest {

    @BeforeEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void theFileFormMarksManagementRefreshesItsHeaderAndSortsVersions() {
        DynamicObject file = FILES.generateEmptyDynamicObject();
        file.set("adminorg", 1L);
        file.set("affiliateadminorg", 2L);
        // With admin org 1 and affiliated admin org 2, the call sets ismanaged to TRUE on the
        // object behind the model.
        AttFileFormUtils.setIsManaged("adminorg", new AbstractFormDataModel(file) {
        });
        assertEquals(Boolean.TRUE, file.get("ismanaged"));

        MemoryFormView child = new MemoryFormView(new FormShowParameter(), null);
        // Declares that form wtp_attfile has an embed control "header" over child. openFileHeader
        // can then reach child, and the one operation recorded there is refresh.
        MemoryFormView.declareControl("wtp_attfile", "header", () -> new EmbedForm("header", child));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtp_attfile");
        AttFileFormUtils.openFileHeader(new MemoryFormView(parameter, null), 1L, 2L, "header");
        assertEquals(Collections.singletonList("refresh"), child.getOperations());

        List<DynamicObject> versions = new ArrayList<>(Arrays.asList(version(date(2024, 5, 1)), version(date(2024, 1, 1))));
        // With false, the two versions end in ascending bsed order, 2024-01-01 first.
        AttFileFormUtils.sortAttFileList(versions, "bsed", false);
        assertEquals(date(2024, 1, 1), versions.get(0).getDate("bsed"));
    }

    @Test
    void importsGetTheFileOrgAndExportsAndBaseDataAreTrimmed() {
        // The file's org is saved with number ORG1, which the import row should receive.
        long boId = file(1L, save("bos_org", "number", "ORG1"), date(2024, 1, 1), 1L);
        JSONObject row = new JSONObject();
        // The import row names the file only by its number "F" plus the boid. The reset adds the
        // file's org number to the same JSON object.
        row.put("attfileid", new JSONObject(Collections.singletonMap("number", "F" + boId)));
        ImportBillData data = new ImportBillData(new JSONObject(Collections.singletonMap("wtp_attfilews", row)), "wtp_attfilews");
        AttFileFormUtils.resetImportOpAndScheduleOrgID(Collections.singletonList(data));
        assertEquals("ORG1", ((JSONObject) row.get("org")).get("number"));

        ExportHeaderWriterFormat header = new ExportHeaderWriterFormat("wtp_attfilewsX");
        header.getFields().put("org", "org");
        header.getNext().add(new ExportHeaderWriterFormat("next"));
        // The header's form id ends in the suffix X. After the reset, its fields are empty and the
        // following header starts at column 2.
        AttFileFormUtils.resetExportFields(Collections.singletonList(header), "X");
        assertTrue(header.getFields().isEmpty());
        assertEquals(2, header.getNext().get(0).getStartColNumber());

        HRBaseServiceHelper plans = new HRBaseServiceHelper("wtp_attplan");
        DynamicObject audited = plans.generateEmptyDynamicObject();
        audited.set("status", "C");
        DynamicObject draft = plans.generateEmptyDynamicObject();
        draft.set("status", "A");
        // Of the two plans, only the one with status C is kept.
        assertEquals(1, AttFileFormUtils.filterAuditedBaseData(new DynamicObject[]{audited, draft}).length);

        DynamicObject schedule = new HRBaseServiceHelper("wtp_attfilews").generateEmptyDynamicObject();
        schedule.set("attfileid", boId);
        // The schedule points at the file and receives the file's start 2024-01-01 and its end
        // MAX.
        AttFileFormUtils.resetBaseScheduleDate(new Object[]{schedule});
        assertEquals(date(2024, 1, 1), schedule.getDate("startdate"));
        assertEquals(MAX, schedule.getDate("enddate"));
        Map<String, String> submitOps = new HashMap<>();
        // The key is wtp_attfilews followed by the suffix, mapped to the save operation.
        AttFileFormUtils.resetSubmitOPs(submitOps, "_sch");
        assertEquals("save", submitOps.get("wtp_attfilews_sch"));
    }

    private static DynamicObject version(java.util.Date bsed) {
        DynamicObject version = FILES.generateEmptyDynamicObject();
        version.set("bsed", bsed);
        return version;
    }
}
