/*
 * Mutable carrier that every validation step reads and writes in place. It holds the input rows,
 * the rows still counted as successful, parameters from the caller, and message maps. The message
 * maps are keyed either by a data id or by a row position. All maps start as concurrent hash maps.
 */
package kd.wtc.wtp.business.validator;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;

/**
 * <h1>校验结果封装类</h1>
 **/
public class ValidateResult implements Serializable {
    /**
     * 待校验的数据
     */
    private List<DynamicObject> checkDataList;
    /**
     * 成功的数据
     */
    private List<DynamicObject> successDataList;

    /**
     * The no-argument constructor leaves both lists null; only the maps get their field defaults.
     */
    public ValidateResult() {
    }

    /**
     * Field initializers run before this body, so customMap first gets its default map and is then
     * replaced by the argument, which may be null.
     */
    public ValidateResult(List<DynamicObject> checkDataList, Map<String, Object> customMap) {
        this.checkDataList = checkDataList;
        this.customMap = customMap;
        // The success list starts as the very same list object as the check list, so every row
        // counts as passed until a step changes it. Removing elements in place therefore also
        // changes the check list.
        this.successDataList = checkDataList;//初始默认所有数据校验通过
    }

    /**
     * 补充参数
     * 比如:单据的标识,单据名称
     */
    private Map<String, Object> customMap = new NullableConcurrentHashMap();

    //警告信息
    private Map<Long, Set<String>> warmMsgMap = new NullableConcurrentHashMap(10);
    //错误信息
    private Map<Long, Set<String>> errMsgMap = new NullableConcurrentHashMap(10);

    /**
     * 存在的业务单据
     * 例如：考勤档案停止考勤校验-存在单据
     */
    private Map<Long, Set<String>> existBillMap = new NullableConcurrentHashMap(10);

    //按数据行号的警告提示
    private Map<Integer, Set<String>> warmTipsMap =   new NullableConcurrentHashMap(16);

    //按数据行号的错误提示
    private Map<Integer, Set<String>> errTipsMap =   new NullableConcurrentHashMap(16);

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

    public List<DynamicObject> getSuccessDataList() {
        return successDataList;
    }

    public void setSuccessDataList(List<DynamicObject> successDataList) {
        this.successDataList = successDataList;
    }

    public Map<Long, Set<String>> getErrMsgMap() {
        return errMsgMap;
    }

    public void setErrMsgMap(Map<Long, Set<String>> errMsgMap) {
        this.errMsgMap = errMsgMap;
    }

    public Map<Integer, Set<String>> getErrTipsMap() {
        return errTipsMap;
    }

    public void setErrTipsMap(Map<Integer, Set<String>> errTipsMap) {
        this.errTipsMap = errTipsMap;
    }

    public Map<Long, Set<String>> getWarmMsgMap() {
        return warmMsgMap;
    }

    public void setWarmMsgMap(Map<Long, Set<String>> warmMsgMap) {
        this.warmMsgMap = warmMsgMap;
    }

    public Map<Integer, Set<String>> getWarmTipsMap() {
        return warmTipsMap;
    }

    public void setWarmTipsMap(Map<Integer, Set<String>> warmTipsMap) {
        this.warmTipsMap = warmTipsMap;
    }

    public Map<Long, Set<String>> getExistBillMap() {
        return existBillMap;
    }
}
