/*
 * Tests parseVaSceneRule, which reads one scene rule from wtbd_scenerulecfg and labels each
 * referenced field id with "group-display name". The first test saves a rule with one group and
 * three sub-rows, covering the display-name override, the fall-back to the field's own name and a
 * sub-row without a field. The second test expects an empty map from an empty store.
 */
package kd.wtc.wtp.business.vacation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class VaBaseSetServiceTest {

    private final HRBaseServiceHelper rules = new HRBaseServiceHelper("wtbd_scenerulecfg");
    private final HRBaseServiceHelper fields = new HRBaseServiceHelper("wtbd_scenefieldcfg");

    @BeforeEach
    void clearStore() {
        MemoryStore.clear();
    }

    @Test
    void labelsEachFieldOfTheLeaveSceneRuleWithItsGroup() {
        DynamicObject phone = field("Phone");
        DynamicObject mail = field("Mail");
        DynamicObject rule = rules.generateEmptyDynamicObject();
        rule.set("id", 1807898543386553344L);
        DynamicObject group = rule.getDynamicObjectCollection("entryentity").addNew();
        group.set("inputname", "Basic");
        DynamicObject shown = group.getDynamicObjectCollection("subentryentity").addNew();
        // Phone has a display name, so its label is expected to be "Basic-Mobile".
        shown.set("fieldid", phone);
        shown.set("fielddisplayname", new LocaleString("Mobile"));
        // Mail has no display name, so the field's own name is used, giving "Basic-Mail".
        group.getDynamicObjectCollection("subentryentity").addNew().set("fieldid", mail);
        // This sub-row has a display name but no field, so it adds no key to the result.
        group.getDynamicObjectCollection("subentryentity").addNew().set("fielddisplayname", new LocaleString("None"));
        rules.save(rule);

        Map<String, LocaleString> labels = new VaBaseSetService().parseVaSceneRule();

        Map<String, LocaleString> expected = new HashMap<>();
        expected.put(phone.getString("id"), new LocaleString("Basic-Mobile"));
        expected.put(mail.getString("id"), new LocaleString("Basic-Mail"));
        // Keys are the field ids as strings.
        assertEquals(expected, labels);
    }

    @Test
    void noLeaveSceneRuleGivesNoLabels() {
        assertEquals(Collections.emptyMap(), new VaBaseSetService().parseVaSceneRule());
    }

    private DynamicObject field(String name) {
        DynamicObject field = fields.generateEmptyDynamicObject();
        field.set("name", name);
        // The saved object is returned so its id can serve as the expected key.
        return fields.save(field);
    }
}
