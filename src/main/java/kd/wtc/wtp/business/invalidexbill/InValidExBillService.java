/*
 * Records invalid (exception) bills as wtp_invalidexbill entries, marks them handled, and decides
 * whether an operation may continue during attendance archive control. addExBills maps each DTO to
 * a new entry with handle status 0. markExBillHandled loads the matching entries and sets status 1
 * and the current user. Both then go through saveDys, which saves with permission checks switched
 * off and throws on failure. The archive check first reads a per-call flag and falls back to an
 * application parameter only when the archive gray-scale switch is on.
 */
package kd.wtc.wtp.business.invalidexbill;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.common.model.invalidexbill.InValidExBillDto;

/**
 * <p>
 *  失效单据获取方法
 */
public class InValidExBillService {
    private static final Log LOG = LogFactory.getLog(InValidExBillService.class);

    // 应用参数：是否允许在归档权控期间继续审核
    private static final String ALLOWAUDITINAC = "allowauditinac";

    /**
     * 根据参数保存失效的（异常）单据信息
     *
     * @param exBillDtos 单据信息
     * @return 保存结果
     */
    public OperationResult addExBills(List<InValidExBillDto> exBillDtos) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("UnValidExBillService.addExBills:{}", exBillDtos);
        }
        // An empty list returns null rather than a result, so callers must handle a missing
        // OperationResult.
        if (WTCCollections.isEmpty(exBillDtos)) {
            return null;
        }
        LOG.info("UnValidExBillService.addExBills:{}", exBillDtos.stream().map(InValidExBillDto::getBillid).collect(Collectors.toList()));
        // The exinfo property's metadata is read once, outside the loop, so its maximum text
        // length can cap every row.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("wtp_invalidexbill");
        DynamicProperty property = dataEntityType.getProperty("exinfo");
        List<DynamicObject> exBills = new ArrayList<>(exBillDtos.size());
        for (InValidExBillDto exBillDto : exBillDtos) {
            DynamicObject exBillDy = BusinessDataServiceHelper.newDynamicObject("wtp_invalidexbill");
            exBillDy.set("org", exBillDto.getOrgId());
            exBillDy.set("billno", exBillDto.getBillno());
            exBillDy.set("billtype", exBillDto.getBilltype());
            exBillDy.set("billid", exBillDto.getBillid());
            exBillDy.set("billentryid", exBillDto.getBillentryid());
            exBillDy.set("attfilebo", exBillDto.getAttfilebo());
            exBillDy.set("attfilevid", exBillDto.getAttfilevid());
            if (property instanceof TextProp && HRStringUtils.isNotEmpty(exBillDto.getExinfo())) {
                int maxLenth = ((TextProp) property).getMaxLenth();
                // Text longer than the limit is cut and ends in an ellipsis within the limit: with
                // a limit of 10 and 15 characters, the first 7 are kept plus "..." for 10 in all.
                // A limit of 0 disables cutting, and Math.max keeps the substring end non-negative
                // when the limit is below 3.
                exBillDy.set("exinfo", exBillDto.getExinfo().length() > maxLenth && maxLenth != 0
                        ? exBillDto.getExinfo().substring(0, Math.max(0, maxLenth - 3)) + "..." : exBillDto.getExinfo());
            }

            exBillDy.set("startdate", exBillDto.getStartdate());
            exBillDy.set("enddate", exBillDto.getEnddate());

            // New entries always start unhandled as 0; markExBillHandled is what later moves them
            // to 1.
            exBillDy.set("handlestatus", "0");
            exBills.add(exBillDy);
        }
        return saveDys(exBills.toArray(new DynamicObject[0]));
    }

    private OperationResult saveDys(DynamicObject[] exBills) {
        // 标识忽略权限
        OperateOption operateOption = OperateOption.create();
        // Both variables ask the save operation to skip the right check and the data-permission
        // check for these entries.
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        operateOption.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());

        OperationResult operationResult = new OperationServiceImpl().localInvokeOperation("save", exBills, operateOption);
        // A failed save is logged and turned into a KDBizException that carries the whole result,
        // so callers never get back an unsuccessful OperationResult.
        if (!operationResult.isSuccess()) {
            LOG.warn("markExBillHandled.save.fail:{}", operationResult);
            throw new KDBizException(String.format("save invalidExBill fail :%s", operationResult));
        }
        return operationResult;
    }


    /**
     * 根据参数更新失效的（异常）单据信息的处理状态信息
     *
     * @param billIds  单据ids
     * @param billType 单据类型
     * @return 保存结果
     */
    public OperationResult markExBillHandled(Collection<Long> billIds, String billType) {
        LOG.info("UnValidExBillService.markExBillHandled:{},{}", billType, billIds);

        HRBaseServiceHelper helper = HRBaseServiceHelper.create("wtp_invalidexbill");
        // Entries are matched by bill id and narrowed by bill type only when one is given; every
        // matching entry is updated, including ones already handled.
        QFilter qFilter = new QFilter("billid", "in", billIds);
        if (HRStringUtils.isNotEmpty(billType)) {
            qFilter.and(new QFilter("billtype", "=", billType));
        }
        DynamicObject[] exBillDys = helper.loadDynamicObjectArray(new QFilter[]{qFilter});
        for (DynamicObject exBillDy : exBillDys) {
            exBillDy.set("handlestatus", "1");
            exBillDy.set("handler", RequestContext.get().getCurrUserId());
        }
        return saveDys(exBillDys);
    }

    /**
     * 根据入参的参数map，判断是否允许在考勤归档期间 继续某类操作
     *
     * @param operateOption 校验参数
     * @return true允许， 否则不允许
     */
    @Deprecated
    public boolean isAllowAuditedInArchCtrl(OperateOption operateOption) {
        return isAllowAuditedInArchCtrl(operateOption.getVariables());
    }
    /**
     * 根据入参的参数map，判断是否允许在考勤归档期间 继续某类操作
     *
     * @param map 校验参数
     * @return true允许， 否则不允许
     */
    public boolean isAllowAuditedInArchCtrl(Map<String, String> map) {
        // A null map counts as "false"; only the value "true" under allowauditinac allows the
        // operation without reading any parameter.
        String allowAuditedInAc = map != null ? map.get(ALLOWAUDITINAC) : "false";
        if (StringUtils.equalsAny(allowAuditedInAc, new CharSequence[]{"true"})) {
            return true;
        }

        // When the gray-scale check reports archive control as off, the answer is false unless the
        // map already allowed the operation.
        if (!WTCGrayscaleUtils.isArchCtrlOpen()) {
            return false;
        }
        // 超管组织
        long orgId = SystemParamQueryUtil.getWTCRootOrg();
        String appId = AppMetadataCache.getAppInfo("wtte").getId();
        AppParam appParam = new AppParam(appId, orgId);
        // The parameter is read from the cache of the wtte application at the root organisation; a
        // missing or non-Boolean value yields false.
        Object enableKey = SystemParamServiceHelper.loadAppParameterFromCache(appParam, ALLOWAUDITINAC);
        Boolean isOpenKey = Boolean.FALSE;
        if (enableKey instanceof Boolean) {
            isOpenKey = (Boolean) enableKey;
        }
        return Boolean.TRUE.equals(isOpenKey);
    }


    /**
     * 实例化InValidExBillService 对象
     */
    private static final InValidExBillService INS = WTCAppContextHelper.getBean(InValidExBillService.class);

    /**
     * 获取InValidExBillService实例
     *
     * @return InValidExBillService实例
     */
    public static InValidExBillService getInstance() {
        // Returns the bean that was fetched from the application context once, when the class was
        // initialised.
        return INS;
    }
}
