/*
 * The bills looked up for attendance files: the application, service and method that answer for
 * each, and its name.
 */
package kd.wtc.wtp.enums.attfile;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum AttFileStopAttBillQueryEnum {

    /**
     * Each constant carries the app id and the service interface name that query its bill kind.
     * The last argument only numbers its resource key.
     */
    SIGNCARD("wtpm", "ISignCardService", "原始卡", 0),
    OT("wtom", "IOtBillService", "加班单", 1),
    VA("wtabm", "IVaBillService", "休假单", 2),
    TP("wtam", "ITpBillService", "出差单", 3),
    AD("wtpm", "ISignCardBillService", "补签单", 4),
    BATCH_VA("wtabm", "IVaBatchBillService", "批量休假单", 5),
    BATCH_TP("wtam", "ITpBatchBillService", "批量出差单", 6),
    BATCH_OT("wtom", "IOtBatchBillService", "批量加班单", 7);

    private final String appId;
    private final String serviceName;
    private final MultiLangEnumBridge description;

    AttFileStopAttBillQueryEnum(String appId, String serviceName, String description, int index) {
        this.appId = appId;
        this.serviceName = serviceName;
        // The resource key is built from the index. For example, AD with index 4 gets
        // AttFileStopAttBillQueryEnum_4, so the indices must stay unique.
        this.description = new MultiLangEnumBridge(description, "AttFileStopAttBillQueryEnum_" + index,
                "wtc-wtp-business");
    }

    public String getAppId() {
        return appId;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * Every constant answers through this same method name; only the app and the service differ.
     */
    public String getMethodName() {
        return "queryRealTimeByDutyDate";
    }

    public MultiLangEnumBridge getDescription() {
        return description;
    }
}
