/*
 * Reads and writes fields of detail lines held in an Object array, where each element is a Map
 * from field name to value. getRetrievalItemArrLineDetailValue first normalizes the array: Map
 * elements are used as they are, and String elements are parsed as JSON objects into maps. It then
 * checks the row index and field name and converts Boolean values to "Y" or "N". Every failure is
 * reported as a KDBizException with a localized message. setArrayMapValue builds or extends such
 * an array so that a given row exists and sets one key in that row's map.
 */
package kd.wtc.wtp.business.cumulate.formula;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.util.WTCMaps;

public final class RetrievalItemArrUtils {
    private final static Log LOG = LogFactory.getLog(RetrievalItemArrUtils.class);
    /**
     * Returns null for a null or empty array. Only element 0 is inspected: if it is a Map, the
     * array is returned unchanged. If it is a String, every element's toString() is parsed as a
     * JSON object and converted into a map in a new array. Any exception, including the
     * IllegalArgumentExceptions thrown here and JSON parse errors, is logged and rethrown as one
     * KDBizException carrying the original message.
     */
    private static Object[] getRealLineArr(Object[] objArr) {
        try {
            if (objArr == null || objArr.length == 0) {
                return null;
            }
            Class c = objArr.getClass().getComponentType();

            if (c == null){
                throw new IllegalArgumentException("illegal input type");
            }
            if (objArr[0] instanceof Map){
                return objArr;
            }
            // String is final, so this test passes only when the first element is exactly a
            // String.
            if (!objArr[0].getClass().isAssignableFrom(String.class)){
                throw new IllegalArgumentException("llegal input type:"+ objArr[0].getClass().getName());
            }
            Object[] res = new HashMap[objArr.length];
            for (int i = 0; i < objArr.length; i++) {
                JSONObject jsonObject = JSONObject.parseObject(objArr[i].toString());
                Map<String, Object> resultMap = WTCMaps.JsonToMap(jsonObject);
                res[i] = resultMap;
            }
            return res;
        } catch (Exception exp) {
            LOG.warn("RetrievalItemArrUtils getRealLineArr fail:lineArr={}", objArr);
            throw new KDBizException(
                    ResManager.loadKDString(
                            "数组参数不符合规范：{0}",
                            "RetrievalItemArrUtils_1", "wtc-wtp-business",
                            exp.getMessage()));
        }
    }


    /**
     * Normalizing comes first, so an array that cannot be parsed fails before the row index is
     * checked. The checks then run in order: null row, negative row, empty array, row past the
     * end, and a first element that is not a Map. For example, a row of 3 in an array of length 3
     * is rejected with both numbers in the message.
     */
    public static Object getRetrievalItemArrLineDetailValue(Object[] lineArr, Integer rowNum, String fieldName) {
        lineArr = getRealLineArr(lineArr);
        if (rowNum == null) {
            LOG.warn("RetrievalItemArrUtils getRetrievalItemArrLineDetailValue fail:rowNum is null");
            throw new KDBizException(
                    ResManager.loadKDString(
                            "所读取的行数不得为空。",
                            "RetrievalItemArrUtils_2", "wtc-wtp-business",
                            rowNum));
        }
        if (rowNum < 0) {
            LOG.warn("RetrievalItemArrUtils getRetrievalItemArrLineDetailValue fail:rowNum < 0,rowNum={}", rowNum);
            throw new KDBizException(
                    ResManager.loadKDString(
                            "函数传入的行数值（{0}）应大于或等于0。",
                            "RetrievalItemArrUtils_3", "wtc-wtp-business",
                            rowNum));
        }
        if (lineArr == null || lineArr.length == 0) {
            LOG.warn("RetrievalItemArrUtils getRetrievalItemArrLineDetailValue fail:lineArr isEmpty");
            throw new KDBizException(
                    ResManager.loadKDString(
                            "没有可读取的数据。",
                            "RetrievalItemArrUtils_4", "wtc-wtp-business"));
        }
        if (rowNum >= lineArr.length) {
            LOG.warn("RetrievalItemArrUtils getRetrievalItemArrLineDetailValue fail:rowNum >= lineArr.length," +
                            "rowNum={},lineArr.length={}", rowNum,lineArr.length);
            throw new KDBizException(ResManager.loadKDString(
                    "所读取的行数值（{0}）超出最大值（{1}）。",
                    "RetrievalItemArrUtils_5", "wtc-wtp-business",
                    rowNum,lineArr.length));
        }
        if (!(lineArr[0] instanceof Map)) {
            LOG.warn("RetrievalItemArrUtils getRetrievalItemArrLineDetailValue fail:!(lineArr[0] instanceof Map," +
                            "lineArr={}", lineArr[0].getClass().getName());
            throw new KDBizException(ResManager.loadKDString(
                    "传入函数的参数错误，应传入map数组。",
                    "RetrievalItemArrUtils_6", "wtc-wtp-business"));
        }
        // Only element 0 was checked for type, so the row taken here is cast on the assumption
        // that every element is a Map.
        Map<String, Object> line = (Map<String, Object>) lineArr[rowNum];
        // containsKey separates a missing field, which is an error, from a field present with a
        // null value, which is returned as null.
        if (!line.containsKey(fieldName)) {
            LOG.warn("RetrievalItemArrUtils getRetrievalItemArrLineDetailValue fail:!line.containsKey(fieldName)," +
                    "line={},fieldName={}", line,fieldName);
            throw new KDBizException(ResManager.loadKDString(
                    "读取失败，不存在字段：{0}。",
                    "RetrievalItemArrUtils_7", "wtc-wtp-business",
                    fieldName));
        }
        Object fieldValue = line.get(fieldName);

        // Boolean values are returned as "Y" for true and "N" for false; all other values are
        // returned unchanged.
        if (fieldValue instanceof Boolean){
            if ((boolean)fieldValue){
                fieldValue = "Y";
            } else {
                fieldValue = "N";
            }
        }

        return fieldValue;
    }

    /**
     * Ensures the array has at least index + 1 slots, then puts key and value into the map at
     * index and returns the array, which may be a new one. A longer input array is kept and
     * changed in place. A shorter one is copied into a new array, e.g. length 2 with index 4 gives
     * length 5. Every null slot becomes an empty HashMap, and existing elements must be Maps.
     */
    public static Object[] setArrayMapValue(Object[] mapArray, Integer index, String key, Object value) {
        if (mapArray == null){
            mapArray = new Object[index + 1];
        } else {
            Object[] newArr = new Object[index + 1];
            if (mapArray.length < newArr.length){
                System.arraycopy(mapArray, 0, newArr, 0, mapArray.length);
                mapArray = newArr;
            }
        }
        for (int i = 0; i < mapArray.length; i++) {
            if (mapArray[i] == null) {
                mapArray[i] = new HashMap<>();
            }
        }
        ((Map) mapArray[index]).put(key, value);
        return mapArray;
    }

}
