/*
 * Two static helpers work through a passed form view and keep no state of their own. One opens the
 * sign-card bill list as a page tied to the calling view. The other clears the business-changed
 * flag on chosen fields in every row of an entry, so that those values do not count as user edits.
 */
package kd.wtc.wtp.business.utils;

import java.util.Map;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.wtc.wtbs.common.util.WTCCollections;

public class ViewUtils {
    private static final String PARAM = "param";


    /**
     * 打开签卡单列表界面
     *
     */
    public static void jumpSignCardListView(Map<String, Object> customParamMap, IFormView view, ShowType showType){
        // A null view leaves nothing to open the list from, so the call does nothing.
        if (null == view) {
            return;
        }

        ListShowParameter parameter = new ListShowParameter();
        parameter.getOpenStyle().setShowType(showType);
        parameter.setBillFormId("wtpm_signcard");
        // Custom parameters go under the "param" key only when the map is non-empty, so for a null
        // or empty map the list gets no such key.
        if (!HRMapUtils.isEmpty(customParamMap)) {
            parameter.setCustomParam(PARAM, customParamMap);
        }

        // The page id comes from the caller's page id, so opening the list again from the same
        // view reuses the same id.
        parameter.setPageId(view.getPageId() + "wtpm_signcard");
        parameter.setHasRight(false);
        parameter.setAppId("wtpm");
        view.showForm(parameter);
    }

    /**
     * 批量设置指定分录中的指定字段未变更
     */
    public static void setEntryFieldNotChanged(final IFormView view, final String entryNumber, final String[] fieldNumberArr) {
        final DynamicObject dataEntity = view.getModel().getDataEntity(Boolean.TRUE);
        final DynamicObjectCollection entryColl = dataEntity.getDynamicObjectCollection(entryNumber);
        // A missing or empty entry leaves no rows to reset.
        if (WTCCollections.isEmpty(entryColl)) {
            return;
        }
        final DataEntityPropertyCollection entryProps = entryColl.getDynamicObjectType().getProperties();
        for (DynamicObject entryDy : entryColl) {
            final DataEntityState entityState = entryDy.getDataEntityState();
            for (String fieldNumber : fieldNumberArr) {
                // Field numbers that the entry type does not define are skipped, not reported.
                if (entryProps.containsKey(fieldNumber) && null != entryProps.get(fieldNumber)) {
                    final IDataEntityProperty entryField = entryProps.get(fieldNumber);
                    // The flag is set by the property's ordinal on each row, so fields {"a","b"}
                    // over three rows make six calls.
                    entityState.setBizChanged(entryField.getOrdinal(), Boolean.FALSE);
                }
            }
        }
    }
}
