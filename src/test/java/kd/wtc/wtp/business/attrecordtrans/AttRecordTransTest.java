/*
 * Tests the attendance record transfer service and its metadata helper. The behaviours covered are
 * parsing field metadata of an entity, loading a stored configuration as a TransConfVO, generating
 * metadata from a configuration, and assigning split-table suffixes. Each test starts from a
 * cleared MemoryStore holding one attendance item and one configuration, TRANS1. TRANS1 has a main
 * entry for attfile with suffix a, a second main entry naming a property that does not exist, and
 * one item entry mapping that item to the overtime property with suffix a.
 */
package kd.wtc.wtp.business.attrecordtrans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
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
import kd.wtc.wtbs.business.meta.MetadataGenerateService;
import kd.wtc.wtbs.common.meta.MetadataGenParam;
import kd.wtc.wtbs.common.meta.MetadataGenResult;
import kd.wtc.wtbs.common.meta.vo.FieldParam;
import kd.wtc.wtp.common.attrecordtrans.TransConfVO;

class AttRecordTransTest {

    private final HRBaseServiceHelper confs = new HRBaseServiceHelper("wtp_attrecordtransconf");
    private DynamicObject conf;

    @BeforeEach
    void seedConfig() {
        MemoryStore.clear();
        HRBaseServiceHelper items = new HRBaseServiceHelper("wtbd_attitem");
        DynamicObject item = items.generateEmptyDynamicObject();
        item.set("name", "加班");
        items.save(item);
        conf = confs.generateEmptyDynamicObject();
        conf.set("number", "TRANS1");
        conf.set("transtype", "A");
        conf.set("releasestatus", "A");
        DynamicObject main = conf.getDynamicObjectCollection("mainentry").addNew();
        main.set("mainproperty", "attfile");
        main.set("mainreleasestatus", "A");
        main.set("mainsuffix", "a");
        // This row's property does not exist. The generation test expects only two fields, so the
        // row must be skipped rather than produce a field.
        conf.getDynamicObjectCollection("mainentry").addNew().set("mainproperty", "nosuchfield");
        DynamicObject itemRow = conf.getDynamicObjectCollection("itementry").addNew();
        itemRow.set("attitem", item);
        itemRow.set("property", "overtime");
        itemRow.set("suffix", "a");
        confs.save(conf);
    }

    @Test
    void readsFieldMetadataAndTheStoredConfiguration() {
        // Collectors.toMap throws IllegalStateException on a duplicate key, so this also relies on
        // each parsed field key being unique.
        Map<String, AttRecordTransService.FieldMeta> fields = AttRecordTransService.getInstance()
                .parseMetadataFields("wtte_attrecordbase").stream()
                .collect(Collectors.toMap(AttRecordTransService.FieldMeta::getKey, Function.identity()));
        // Text fields are expected to report their declared length, 200 for remark. Decimal fields
        // are expected to report a length of 23.
        assertEquals(200, fields.get("remark").getLength());
        assertEquals("String", fields.get("remark").getType());
        assertEquals("remark", fields.get("remark").getName());
        assertEquals("BigDecimal", fields.get("attitemvalue").getType());
        assertEquals(23, fields.get("attitemvalue").getLength());

        TransConfVO vo = AttRecordTransService.getInstance().queryTransConfById(conf.getLong("id")).get();
        assertEquals("TRANS1", vo.getNumber());
        assertEquals("attfile", vo.getMainEntryList().get(0).getProperty());
        assertEquals("加班", vo.getItemEntryList().get(0).getName());
        assertEquals("a", vo.getItemEntryList().get(0).getSuffix());
        // An id with no stored configuration yields an empty Optional instead of an exception.
        assertFalse(AttRecordTransService.getInstance().queryTransConfById(-1L).isPresent());
    }

    @Test
    void generatesMetadataFromTheMainFieldsAndItems() {
        // The parameters built for generation are read back as the last entry
        // MetadataGenerateService recorded, which is this call's.
        MetadataGenResult result = AttRecordTransGenMetadataHelper.genMetadata(confs.loadSingle(conf.getLong("id")));
        assertTrue(result.isSuccess());
        MetadataGenParam param = MetadataGenerateService.getGenerated().get(MetadataGenerateService.getGenerated().size() - 1);
        assertEquals("TRANS1", param.getBaseParam().getMetadataNumber());
        assertEquals(Collections.singleton("a"), param.getBaseParam().getSuffixes());
        List<FieldParam> fields = param.getFieldParamList();
        assertEquals(2, fields.size());
        assertEquals("wtp_attfilebase", fields.get(0).getBasedataNumber());
        // Field indexes start at 1000 for the main field and rise to 1001 for the item. The item's
        // table field is "isv_" followed by the item's property.
        assertEquals(1000, fields.get(0).getIndex());
        assertEquals("a", fields.get(0).getFieldRule().getSuffix());
        assertEquals("加班", fields.get(1).getName());
        assertEquals("isv_overtime", fields.get(1).getTableField());
        assertEquals("a", fields.get(1).getFieldRule().getSuffix());
        assertEquals(1001, fields.get(1).getIndex());

        // Only the in-memory configuration changes. With an unknown transfer type the main fields
        // cannot be resolved, and the result carries just that single message.
        conf.set("transtype", "X");
        assertEquals(Collections.singletonList("无法解析转存主信息字段。"), AttRecordTransGenMetadataHelper.genMetadata(conf).getMsgList());
    }

    @Test
    void assignsUnpublishedRowsToTheFirstSplitTableWithRoom() {
        // Adds 500 rows with release status B and an empty suffix. After assignment, the first
        // main row and the item row are still expected to read suffix a.
        for (int i = 0; i < 500; i++) {
            DynamicObject published = conf.getDynamicObjectCollection("mainentry").addNew();
            published.set("mainsuffix", "");
            published.set("mainreleasestatus", "B");
        }

        AttRecordTransGenMetadataHelper.assignSplitTableSuffix(conf);

        assertEquals("a", conf.getDynamicObjectCollection("mainentry").get(0).getString("mainsuffix"));
        assertEquals("a", conf.getDynamicObjectCollection("itementry").get(0).getString("suffix"));
        // assertThrows also accepts subclasses, so comparing getClass pins the exception to
        // exactly KDBizException.
        assertSame(KDBizException.class, assertThrows(KDBizException.class,
                () -> AttRecordTransGenMetadataHelper.assignSplitTableSuffix(null)).getClass());
        assertEquals("isv_wtte_", AttRecordTransGenMetadataHelper.getNumberPrefix());
    }
}
