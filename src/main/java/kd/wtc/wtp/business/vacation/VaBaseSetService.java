/*
 * Loads one fixed scene-rule configuration record and flattens its two levels of entries into a
 * map from field id to a display label. Each outer entry row gives a group name, and its sub-entry
 * rows give the fields under that group. A label is the group name, a hyphen, then the field's
 * display name. The map is rebuilt on every call and nothing is cached.
 */
package kd.wtc.wtp.business.vacation;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class VaBaseSetService {
    private static final Log LOG = LogFactory.getLog(VaBaseSetService.class);
    /**
     * This helper is bound to the "wtbd_scenerulecfg" entity and serves only to load the single
     * record below.
     */
    private static final HRBaseServiceHelper WTBD_SCENERULECFG_HELPER = new HRBaseServiceHelper("wtbd_scenerulecfg");

    /**
     * <p>解析请假场景规则设置,返回字段id - 字段名称</p>
     *
     * @return java.util.Map<java.lang.String, kd.bos.dataentity.entity.LocaleString>
     */
    public Map<String, LocaleString> parseVaSceneRule() {
        Map<String, LocaleString> resMap = Maps.newHashMapWithExpectedSize(16);
        DynamicObject vaSceneRule = WTBD_SCENERULECFG_HELPER.loadSingle(1807898543386553344L);
        // A missing record gives an empty map rather than null, so callers can iterate the result
        // directly.
        if (vaSceneRule == null) {
            return resMap;
        }
        DynamicObjectCollection entryList = vaSceneRule.getDynamicObjectCollection("entryentity");
        for (DynamicObject entryDyn : entryList) {
            String inputGroupName = entryDyn.getString("inputname");
            DynamicObjectCollection subEntryEntity = entryDyn.getDynamicObjectCollection("subentryentity");
            for (DynamicObject subEntry : subEntryEntity) {
                LocaleString displayLocaleString = new LocaleString();
                ILocaleString displayName = subEntry.getLocaleString("fielddisplayname");
                DynamicObject retrievalItem = subEntry.getDynamicObject("fieldid");
                // A sub-row that lacks either a display name or a linked field adds nothing to the
                // map.
                if (displayName != null && retrievalItem != null) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("解析员工信息校验字段：displayName:{}, retrievalItem:{}", displayName, WTCSerializationUtils.toJsonString(retrievalItem));
                    }
                    // When the configured display name has no text for the current locale, the
                    // linked field's own name is used instead. For example, group "Basic" with a
                    // blank display name and field name "Phone" gives "Basic-Phone".
                    if (displayName.isEmpty() || WTCStringUtils.isEmpty(displayName.getLocaleValue())) {
                        displayName = retrievalItem.getLocaleString("name");
                    }
                    // Only the current locale value is copied into the new LocaleString, so each
                    // label holds a single language.
                    displayLocaleString.setLocaleValue(inputGroupName + "-" + displayName.getLocaleValue());
                    String retrievalItemId = retrievalItem.getString("id");
                    String itemValue = retrievalItemId;
                    // Keys are field ids as strings, so a field listed twice, even under different
                    // groups, keeps only the label from the last row read.
                    resMap.put(itemValue, displayLocaleString);
                }
            }
        }
        return resMap;
    }
}
