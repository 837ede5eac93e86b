// Stand-in for the other applications' services that the attendance module calls, done on the
// store. Bills of a bill service are the rows of app + "_" + the service's name without "I" and
// "Service" (wtabm_vabill, wtom_otbatchbill, ...): a bill names its file under attfile (a raw sign
// card under attfilebo, a batch bill on each entryentity row), and carries billno, billstatus,
// isinvalid, applytype and its dates (startdate and enddate; a sign card its signdate). Pushed pay
// data are wtis_payattdata rows (attfile, attperiod), settlement rows wtte_settleinfo (attfile, org),
// roster syncs are kept as wts_rostersync rows, work schedule days are wtbd_workscheduleentryq rows
// (fid, workdate, shift) of wtbd_shift shifts (startminute, endminute from the day's start), and
// HR business units are hrcs_hrbu rows (adminorg, businesstype, hrbu).
package kd.wtc.wtbs.business.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.bill.BillQueryParam;
import kd.wtc.wtbs.common.bill.BusiTripBatchBillQueryParam;
import kd.wtc.wtbs.common.bill.BusitripBillQueryParam;
import kd.wtc.wtbs.common.bill.OtBatchBillQueryParam;
import kd.wtc.wtbs.common.bill.OtBillQueryParam;
import kd.wtc.wtbs.common.bill.VaBatchBillQueryParam;
import kd.wtc.wtbs.common.bill.VaBillQueryParam;

final class RemoteServices {

    private RemoteServices() {
    }

    @SuppressWarnings("unchecked")
    static Object invoke(String appId, String serviceName, String methodName, Object[] params) {
        String name = appId + "." + serviceName + "." + methodName;
        switch (name) {
            case "wtpm.ISignCardService.querySignCards":
                return signCards((Set<Long>) params[0]);
            case "wts.IScheduleService.isShiftPeriodOverlap":
                return shiftPeriodOverlap((List<Map<String, Object>>) params[0]);
            case "wts.IScheduleService.syncRosterByAttFile":
                // Only the second argument is read here. Each request map is saved as a
                // wts_rostersync row, and the call reports TRUE whatever the requests hold, rather
                // than syncing any roster.
                return syncRoster((List<Map<String, String>>) params[1]);
            case "wtis.IPayAttDataService.queryPushData":
                // The second argument is not read here. Pay data are filtered only by file and,
                // when the third argument is not null, by period.
                return pushData((Collection<Long>) params[0], (Collection<Long>) params[2]);
            case "wtte.ISettleInfoService.updateSettleInfo":
                // This only sets org on the stored wtte_settleinfo rows of the files and always
                // returns null.
                updateSettleInfo((Set<Long>) params[0], (Long) params[1]);
                return null;
            case "hrcs.IHRCSStrategyService.getHrBuByBusinessType":
                return hrBusinessUnits((Map<Long, Set<Long>>) params[0]);
            default:
                if (("defaultQuery".equals(methodName) || "queryRealTimeByDutyDate".equals(methodName)
                        || "queryBill".equals(methodName)) && params.length == 1 && params[0] instanceof BillQueryParam) {
                    return bills(appId + "_" + serviceName.substring(1, serviceName.length() - "Service".length())
                            .toLowerCase(), (BillQueryParam) params[0]);
                }
                throw WTCServiceHelper.unreachable(appId, serviceName, methodName);
        }
    }

    private static List<DynamicObject> signCards(Set<Long> attFileBoIds) {
        return MemoryStore.load("wtpm_signcard", new QFilter("attfilebo", "in", attFileBoIds).toArray(), "id", 0);
    }

    /**
     * The bills matching the query; a batch query takes the criteria it lacks (and the apply types)
     * from its single-bill query.
     */
    private static List<DynamicObject> bills(String entity, BillQueryParam param) {
        BillQueryParam single = single(param);
        boolean signCard = "wtpm_signcard".equals(entity);
        Set<Long> boIds = param.getAttFileBoIdSet() != null ? param.getAttFileBoIdSet() : single.getAttFileBoIdSet();
        List<BillQueryParam.BillQueryDateRangeParam> ranges = param.getBillQueryDateRangeParamList() != null
                ? param.getBillQueryDateRangeParamList() : single.getBillQueryDateRangeParamList();
        Date start = param.getStartDate() != null ? param.getStartDate() : single.getStartDate();
        Date end = param.getEndDate() != null ? param.getEndDate() : single.getEndDate();
        Boolean invalid = param.getInvalid() != null ? param.getInvalid() : single.getInvalid();
        Set<String> statuses = param.getBillStatusSet() != null ? param.getBillStatusSet() : single.getBillStatusSet();
        Map<Boolean, Set<String>> changeStatuses = param.getBillChangeStatusMap() != null
                ? param.getBillChangeStatusMap() : single.getBillChangeStatusMap();
        List<String> applyTypes = applyTypes(single);
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject bill : MemoryStore.load(entity, null, "id", 0)) {
            boolean billInvalid = bill.getBoolean("isinvalid");
            String status = bill.getString("billstatus");
            if ((invalid != null && invalid != billInvalid)
                    || (statuses != null && !statuses.isEmpty() && !signCard && !statuses.contains(status))
                    || (changeStatuses != null && !signCard
                    && !changeStatuses.getOrDefault(billInvalid, new java.util.HashSet<>()).contains(status))
                    || (applyTypes != null && !applyTypes.contains(bill.getString("applytype")))) {
                continue;
            }
            Date billStart = bill.getDate(signCard ? "signdate" : "startdate");
            Date billEnd = bill.getDate(signCard ? "signdate" : "enddate");
            if ((start != null && billEnd != null && billEnd.before(start))
                    || (end != null && billStart != null && billStart.after(end))) {
                continue;
            }
            boolean matched = false;
            for (DynamicObject row : fileRows(bill, signCard)) {
                long boId = row.getLong(signCard ? "attfilebo" : "attfile");
                if (boIds != null && !boIds.contains(boId)) {
                    continue;
                }
                matched = ranges == null || ranges.stream().anyMatch(range -> range.getAttFileBoId() == boId
                        && (billEnd == null || !billEnd.before(range.getStartDate()))
                        && (billStart == null || !billStart.after(range.getEndDate())));
                if (matched) {
                    break;
                }
            }
            if (matched) {
                result.add(bill);
            }
        }
        return result;
    }

    private static BillQueryParam single(BillQueryParam param) {
        BillQueryParam single = null;
        if (param instanceof VaBatchBillQueryParam) {
            single = ((VaBatchBillQueryParam) param).getSingleQueryParam();
        } else if (param instanceof BusiTripBatchBillQueryParam) {
            single = ((BusiTripBatchBillQueryParam) param).getSingleQueryParam();
        } else if (param instanceof OtBatchBillQueryParam) {
            single = ((OtBatchBillQueryParam) param).getSingleQueryParam();
        }
        return single == null ? param : single;
    }

    private static List<String> applyTypes(BillQueryParam param) {
        if (param instanceof VaBillQueryParam) {
            return ((VaBillQueryParam) param).getApplyTypeVal();
        }
        if (param instanceof BusitripBillQueryParam) {
            return ((BusitripBillQueryParam) param).getApplyTypeVal();
        }
        return param instanceof OtBillQueryParam ? ((OtBillQueryParam) param).getApplyTypeVal() : null;
    }

    /**
     * The rows that name the bill's files: its entry rows for a batch bill, else the bill.
     */
    private static List<DynamicObject> fileRows(DynamicObject bill, boolean signCard) {
        if (!signCard && bill.getValues().get("entryentity") != null) {
            return new ArrayList<>(bill.getDynamicObjectCollection("entryentity"));
        }
        List<DynamicObject> rows = new ArrayList<>();
        rows.add(bill);
        return rows;
    }

    /**
     * Per query: whether the shift of the first day's work schedule runs into the second day's
     * shift of the other work schedule.
     */
    private static Map<String, Boolean> shiftPeriodOverlap(List<Map<String, Object>> queries) {
        Map<String, Boolean> result = new HashMap<>();
        for (Map<String, Object> query : queries) {
            DynamicObject first = shift((Long) query.get("startDateWorkScheduleId"), (Date) query.get("startDate"));
            DynamicObject second = shift((Long) query.get("endDateWorkScheduleId"), (Date) query.get("endDate"));
            result.put((String) query.get("bizKey"), first != null && second != null
                    && first.getInt("endminute") > 24 * 60 + second.getInt("startminute"));
        }
        return result;
    }

    private static DynamicObject shift(Long workScheduleId, Date day) {
        List<DynamicObject> days = MemoryStore.load("wtbd_workscheduleentryq", new QFilter[]{
                new QFilter("fid", "=", workScheduleId), new QFilter("workdate", "=", day)}, null, 1);
        return days.isEmpty() ? null : new HRBaseServiceHelper("wtbd_shift").loadSingle(days.get(0).getLong("shift"));
    }

    private static Boolean syncRoster(List<Map<String, String>> requests) {
        HRBaseServiceHelper syncs = new HRBaseServiceHelper("wts_rostersync");
        for (Map<String, String> request : requests) {
            DynamicObject sync = syncs.generateEmptyDynamicObject();
            request.forEach(sync::set);
            syncs.save(sync);
        }
        return Boolean.TRUE;
    }

    /**
     * The pushed pay data of the files (in the periods, when given), per file.
     */
    private static Map<Long, List<DynamicObject>> pushData(Collection<Long> attFileBoIds, Collection<Long> periodIds) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("attfile", "in", attFileBoIds));
        if (periodIds != null) {
            filters.add(new QFilter("attperiod", "in", periodIds));
        }
        return MemoryStore.load("wtis_payattdata", filters.toArray(new QFilter[0]), "id", 0).stream()
                .collect(Collectors.groupingBy(row -> row.getLong("attfile")));
    }

    private static void updateSettleInfo(Set<Long> attFileBoIds, Long orgId) {
        HRBaseServiceHelper settles = new HRBaseServiceHelper("wtte_settleinfo");
        DynamicObject[] rows = settles.loadDynamicObjectArray(new QFilter("attfile", "in", attFileBoIds).toArray());
        for (DynamicObject row : rows) {
            row.set("org", orgId);
        }
        settles.save(rows);
    }

    /**
     * The HR business unit of each admin org for its business types.
     */
    private static List<Map<String, Long>> hrBusinessUnits(Map<Long, Set<Long>> orgBusinessTypes) {
        List<Map<String, Long>> result = new ArrayList<>();
        orgBusinessTypes.forEach((adminOrg, businessTypes) -> {
            for (DynamicObject row : MemoryStore.load("hrcs_hrbu", new QFilter[]{new QFilter("adminorg", "=", adminOrg),
                    new QFilter("businesstype", "in", businessTypes)}, "id", 0)) {
                Map<String, Long> unit = new HashMap<>();
                unit.put("adminOrgId", adminOrg);
                unit.put("hrBuId", row.getLong("hrbu"));
                result.add(unit);
            }
        });
        return result;
    }
}
