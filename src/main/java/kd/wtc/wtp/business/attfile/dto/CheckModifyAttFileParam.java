/*
 * Bundles the records to check for a modify operation with a string-keyed map of extra values that
 * a particular check needs. The of factory builds it. Both fields also have setters, so one holder
 * can be refilled after creation.
 */
package kd.wtc.wtp.business.attfile.dto;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 校验业务入口参数
 *
 */
public class CheckModifyAttFileParam {

    /**
     * 校验数据
     */
    private List<DynamicObject> checkDataList;

    /**
     * 自定义特有参数
     */
    private Map<String, Object> customMap;

    /**
     * Stores both references as given. A null map is not replaced with an empty one, so code that
     * reads getCustomMap must allow for null.
     */
    private CheckModifyAttFileParam(List<DynamicObject> checkDataList, Map<String, Object> customMap) {
        this.checkDataList = checkDataList;
        this.customMap = customMap;
    }

    public static CheckModifyAttFileParam of(List<DynamicObject> checkDataList, Map<String, Object> customMap){
        return new CheckModifyAttFileParam(checkDataList, customMap);
    }

    public List<DynamicObject> getCheckDataList() {
        return checkDataList;
    }

    public void setCheckDataList(List<DynamicObject> checkDataList) {
        this.checkDataList = checkDataList;
    }

    public Map<String, Object> getCustomMap() {
        return customMap;
    }

    public void setCustomMap(Map<String, Object> customMap) {
        this.customMap = customMap;
    }
}
