/*
 * Keeps a mobile form's per-bill checkbox fields and its selectedbill text field in step, in both
 * directions, and reuses one page id per attendance item when opening that item's form. Each
 * checkbox field is named dynamicap plus the lower-cased bill number.
 */
package kd.wtc.wtp.business.mobile;

import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class MobileSchemaHelper {

    private MobileSchemaHelper(){

    }

    public static MobileSchemaHelper getInstance() {
        // The nested holder class creates the single instance when getInstance first touches it.
        return MobileSchemaHelper.Instance.INSTANCE;
    }

    private static class Instance {

        private static final MobileSchemaHelper INSTANCE = new MobileSchemaHelper();

    }

    public void setDataToSelectBill(IFormView view) {
        String selectedBillCacheStr = view.getPageCache().get("page_cache_selectedbill");
        if (WTCStringUtils.isEmpty(selectedBillCacheStr)) {
            return;
        }
        List<Map<String,Object>> billMapList = (List<Map<String,Object>>) SerializationUtils.fromJsonString(selectedBillCacheStr,List.class);
        StringBuilder result = new StringBuilder(10);
        // Each checked bill number gets a trailing comma and the joined text gets a leading one:
        // with A01 and B02 checked, selectedbill becomes ",A01,B02,".
        for (Map<String,Object> billMap : billMapList) {
            String number = (String)billMap.get("number");
            String key = "dynamicap" + number.toLowerCase();
            boolean value = (boolean)view.getModel().getValue(key);
            if(value) {
                result.append(number).append(",");
            }
        }
        if(result.length()>0) {
            String data = "," + result;
            view.getModel().setValue("selectedbill", data);
            view.setVisible(Boolean.FALSE, new String[]{"selectedbill"});
        }
        else{
            // With nothing checked the field is cleared and shown; it is hidden whenever some bill
            // is selected.
            view.getModel().setValue("selectedbill",null);
            view.setVisible(Boolean.TRUE, new String[]{"selectedbill"});
        }
    }

    public void setSelectBillToData(IFormView view){
        String selectBills = (String)view.getModel().getValue("selectedbill");
        if(HRStringUtils.isEmpty(selectBills)){
            return;
        }
        // Splitting ",A01,B02," gives an empty first element and drops the trailing empty one;
        // empty elements and numbers without a matching checkbox field are skipped.
        String[] bills = selectBills.split(",");
        for(String bill:bills){
            String key = "dynamicap" + bill.toLowerCase();
            if(HRStringUtils.isNotEmpty(bill) && view.getModel().getDataEntity().containsProperty(key)){
                view.getModel().setValue(key,true);
            }
        }
    }

    public void cacheAttItemPageId(long attItemId,BillShowParameter showParameter,IFormView view) {
        WTCPageCache wtcPageCache = new WTCPageCache(view);
        String pageId = (String) wtcPageCache.get(String.valueOf(attItemId), String.class);
        if (HRStringUtils.isNotEmpty(pageId)) {
            showParameter.setPageId(pageId);
        }
        // A cached page id is set before showing so the same page is reused; on first open, the id
        // assigned by showForm is cached under the item id afterwards.
        view.showForm(showParameter);
        if (HRStringUtils.isEmpty(pageId)) {
            wtcPageCache.put(String.valueOf(attItemId), showParameter.getPageId());
        }
    }

}
