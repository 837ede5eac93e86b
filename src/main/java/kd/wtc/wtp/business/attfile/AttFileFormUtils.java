/*
 * Static helpers behind the attendance file forms. They cover field linkage and card rules, data
 * and org permission filters, effective-date coverage checks, and warnings about business data
 * left after attendance stops. They also build the discard confirmation pages and handle revising
 * a file's effective date, which shifts schedule start dates and all file versions inside one
 * transaction, plus the checks that precede that revision. The class keeps no state of its own;
 * every method reads what it needs through the query services. Revision callers must put the new
 * bsed and startdate on the in-memory file object before calling attFileReviseSyncSchedule,
 * because the stored versions it reloads still hold the old dates.
 */
package kd.wtc.wtp.business.attfile;

import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.embedform.EmbedForm;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;
import kd.hr.impt.common.dto.ImportBillData;
import kd.wtc.wtbs.business.auth.IWTCDataPermissionService;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.person.WTCEmployeeQuerySupport;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.DataBaseValidatorService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.bill.OpenBillListParam;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.his.ReviseLog;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.proxy.Joiner;
import kd.wtc.wtbs.common.util.third.tuple.Pair;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.business.newcoordination.helper.CoordinationHelper;
import kd.wtc.wtp.business.utils.ViewUtils;
import kd.wtc.wtp.business.validator.ValidateResult;
import kd.wtc.wtp.common.constants.MuTableTuple;
import kd.wtc.wtp.common.enums.FileCheckBusDataEnum;
import kd.wtc.wtp.common.enums.FileGroupEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * Utility holder with only static members; the logger is the only static field, and no method
 * keeps data between calls.
 */
public class AttFileFormUtils {
	/**
	 * Private constructor so the utility class is never instantiated.
	 */
	private AttFileFormUtils() {
	}
	/**
	 * Written to only from the failure path of attFileReviseSyncSchedule, before the exception is
	 * rethrown as a business error.
	 */
	private static final Log LOG = LogFactory.getLog(AttFileFormUtils.class);

	/**
	 * <p>联动设置isManaged</p>
	 *
	 * @Param: [name, model]
	 * @Return: void
	 */
	public static void setIsManaged(String name, IDataModel model) {
		// Any other changed field name is ignored, so callers can forward every property change
		// here without filtering.
		if ("adminorg".equals(name) || "affiliateadminorg".equals(name)) {
			DynamicObject entity = model.getDataEntity();
			Long adminOrgId = entity.getLong("adminorg.id");
			Long affiliateAdminOrgId = entity.getLong("affiliateadminorg.id");
			// ismanaged becomes true exactly when the two org ids differ, e.g. adminorg 100 with
			// affiliateadminorg 200 gives true, and 100 with 100 gives false.
			model.setValue("ismanaged", !affiliateAdminOrgId.equals(adminOrgId));
		}
	}

	/**
	 * <p>获取考勤卡是否必填</p>
	 *
	 * @param mode 考勤方式
	 * @return boolean 是否必填，true为必填
	 */
	public static boolean getCardIsMustInput(String mode) {
		// A null or empty attendance mode never makes the card required.
		if (HRStringUtils.isEmpty(mode)) {
			return false;
		}
		// Every non-empty mode other than the NO_CARD code requires a card, including codes this
		// enum does not define.
		return !AttModeEnum.NO_CARD.getCode().equals(mode);
	}

	/**
	 * <p>校验是否具有操作权限</p>
	 * @Param: [startDate,endDate,haveAuthFileList]
	 * @Return: String
	 */
	public static String checkIfHavaAuth(Date startDate, Date endDate, List<DynamicObject> haveAuthFileList) {
		// With no authorised version at all, the caller gets the "no authority on any version"
		// text rather than a range-specific one.
		if (WTCCollections.isEmpty(haveAuthFileList)) {
			return AttFileKDString.getNonAttFileAnyVersionDateRangeAuth();
		}
		// Sorting ascending by bsed puts neighbouring versions next to each other, which the merge
		// step relies on; note the caller's list is reordered in place.
		sortAttFileList(haveAuthFileList, "bsed", false);
		// Each authorised version becomes a mutable (bsed, bsled) pair so merged ranges can extend
		// their end date.
		List<MuTableTuple<Date, Date>> dateRangeList = haveAuthFileList.stream().map(dy -> new MuTableTuple<>(dy.getDate("bsed"), dy.getDate("bsled"))).collect(Collectors.toList());
		mergeDateRangeList(dateRangeList);
		// The requested range must fit inside one merged range. Versions covering days 1–10 and
		// 11–20 merge into 1–20, so a request for days 5–15 passes; with a gap between them the
		// same request fails.
		if (!checkIfHaveAuth(dateRangeList, startDate, endDate)) {
			return AttFileKDString.getNonAttFileVersionDateRangeAuth(new Object[]{WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate), WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate)});
		}
		// A null return means the user is authorised; any non-null value is the message to show.
		return null;
	}

	/**
	 * Both bounds are inclusive and compared in milliseconds, so time-of-day parts of the dates
	 * take part in the test.
	 */
	private static boolean checkIfHaveAuth(List<MuTableTuple<Date, Date>> dateRangeList, Date beginDate, Date endDate) {
		for (MuTableTuple<Date, Date> dateRange : dateRangeList) {
			if (beginDate.getTime() >= dateRange.getKey().getTime() && endDate.getTime() <= dateRange.getValue().getTime()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks backwards so that removing element i+1 never shifts an index still to be visited, and
	 * a chain of contiguous ranges collapses into its earliest member. Trace:
	 * [1–10],[11–20],[21–30]: at i=1 the third is absorbed giving 11–30, at i=0 the second is
	 * absorbed giving 1–30.
	 */
	private static void mergeDateRangeList(List<MuTableTuple<Date, Date>> dateRangeList) {
		if (WTCCollections.isNotEmpty(dateRangeList)) {
			//合并掉日期可以连起来的日期区间
			for (int i = dateRangeList.size() - 1; i >= 0; i--) {
				MuTableTuple<Date, Date> dateRange = dateRangeList.get(i);
				// The last range has no successor, so it is only ever a merge target, never a
				// merger.
				if (i < dateRangeList.size() - 1) {
					MuTableTuple<Date, Date> afterDateRange = dateRangeList.get(i + 1);
					// Ranges are joined only when the next one starts exactly one day after this
					// one ends, compared by exact millisecond value; overlapping or gapped ranges
					// stay separate.
					if ((WTCDateUtils.addDays(dateRange.getValue(), 1)).getTime() == afterDateRange.getKey().getTime()) {
						// The later range is dropped after its end date has been copied into the
						// earlier one, so the list shrinks as merges happen.
						dateRangeList.remove(afterDateRange);
						dateRange.setValue(afterDateRange.getValue());
					}
				}
			}
		}
	}

	/**
	 * Builds, per file boid, a warning text naming which kinds of business data still exist after
	 * the file's start date; an empty modifiable map means nothing to warn about, either because
	 * the tag needs no check or no data was found.
	 */
	public static Map<Long, String> checkHasBusinessData(List<DynamicObject> attFiles, long attTagId) {
		// One tag id governs the whole batch, so either every file is checked or none is.
		boolean needCheck = needCheckBillBusinessData(attTagId);
		if (!needCheck) {
			return WTCCollections.modifiableEmptyMap();
		}
		// Result is keyed by file boid, then by data-type key such as vaBillData, each holding the
		// matching records.
		Map<Long, Map<String, List<DynamicObject>>> attFileBusinessData = AttFileCheckService.getInstance().getAttFileBusinessData(attFiles, false);
		// Passing true folds batch bill counts into their single-bill keys, so batch leave bills
		// are reported as leave bills here.
		Map<Long, Map<String, Integer>> businessDataCountMap = AttFileFormUtils.getBusinessDataCountMap(attFileBusinessData, true);
		if (WTCCollections.isEmpty(businessDataCountMap)) {
			return WTCCollections.modifiableEmptyMap();
		}
		Map<Long, String> attFileTipsMap = Maps.newHashMapWithExpectedSize(businessDataCountMap.size());
		// Localised labels and the template are loaded once before the loop instead of per file.
		String punctuation = ResManager.loadKDString("、", "AttFileHelper_17", "wtc-wtp-business", new Object[]{});
		String signCardStr = ResManager.loadKDString("原始卡", "AttFileHelper_23", "wtc-wtp-business", new Object[]{});
		String vaStr = ResManager.loadKDString("休假单", "AttFileHelper_14", "wtc-wtp-business", new Object[]{});
		String tpStr = ResManager.loadKDString("{0}单", "AttFileHelper_15", "wtc-wtp-business", new Object[]{BillTypeEnum.EVECTIONBILL.getBillName()});
		String otStr = ResManager.loadKDString("加班单", "AttFileHelper_16", "wtc-wtp-business", new Object[]{});
		String adStr = ResManager.loadKDString("补签单", "AttFileHelper_24", "wtc-wtp-business", new Object[]{});
		// In this template {0} is filled with the formatted bsed and {1} with the joined list of
		// data kinds.
		String tips = ResManager.loadKDString("该员工自{0}停止考勤后仍存在{1}，导致信息异常。", "AttFileHelper_12", "wtc-wtp-business", new Object[]{});
		// Indexes the input versions by boid; if two inputs share a boid, the later one in the
		// list wins.
		Map<Long, DynamicObject> attFileBoIdMap = attFiles.stream().collect(Collectors.toMap(item -> item.getLong("boid"),
				Function.identity(),
				(oldValue, newValue) -> newValue));
		// The formatter uses the user's date pattern with the system time zone, so the shown date
		// matches the system calendar day rather than the user's zone.
		SimpleDateFormat userSimpleDateFormat = WTCInteDateUtil.getUserSimpleDateFormat();
		userSimpleDateFormat.setTimeZone(WTCInteDateUtil.getSysTimeZone().getTimeZone());
		for (Map.Entry<Long, Map<String, Integer>> entry : businessDataCountMap.entrySet()) {
			// dataCountMap是排序的
			Map<String, Integer> dataCountMap = entry.getValue();
			Long attFileBoId = entry.getKey();
			DynamicObject attFileDy = attFileBoIdMap.get(attFileBoId);
			// Boids returned by the check service that have no matching input version are skipped
			// rather than reported.
			if (attFileDy == null) {
				continue;
			}
			List<String> tipsMsgList = new ArrayList<>(10);
			// The order of these five checks fixes the order of the kinds in the message: sign
			// cards, leave, business trip, overtime, supplement. Only positive counts add a label.
			if (dataCountMap.containsKey("signCardData") && dataCountMap.get("signCardData") > 0) {
				tipsMsgList.add(signCardStr);
			}
			if (dataCountMap.containsKey("vaBillData") && dataCountMap.get("vaBillData") > 0) {
				tipsMsgList.add(vaStr);
			}
			if (dataCountMap.containsKey("tpBillData") && dataCountMap.get("tpBillData") > 0) {
				tipsMsgList.add(tpStr);
			}
			if (dataCountMap.containsKey("otBillData") && dataCountMap.get("otBillData") > 0) {
				tipsMsgList.add(otStr);
			}
			if (dataCountMap.containsKey("supBillData") && dataCountMap.get("supBillData") > 0) {
				tipsMsgList.add(adStr);
			}
			// If none of the five kinds has a positive count, the file gets no entry at all.
			if (WTCCollections.isNotEmpty(tipsMsgList)) {
				// Example: counts signCardData 2 and otBillData 1 give the two labels joined by
				// the localised separator, with sign cards first.
				String join = Joiner.on(punctuation).join(tipsMsgList);
				// 取历史档案的开始日期
				Date bsed = attFileDy.getDate("bsed");
				String bsedStr = userSimpleDateFormat.format(bsed);
				String tipsMsg = MessageFormat.format(tips, bsedStr, join);
				attFileTipsMap.put(attFileBoId, tipsMsg);
			}
		}
		return attFileTipsMap;
	}

	// 检查档案是否有业务数据
	public static void checkAttFileHasBusinessData(ValidateResult validateResult, String billType, String billName) {
		// Only rows that already passed earlier validation are checked for business data.
		List<DynamicObject> successDataList = validateResult.getSuccessDataList();
		if (WTCCollections.isEmpty(successDataList)) {
			return;
		}
		// Grouping by tag lets needCheckBillBusinessData run once per tag instead of once per row.
		Map<Long, List<DynamicObject>> attTagMap = successDataList.stream().collect(Collectors.groupingBy(item -> WTCDynamicObjectUtils.getBaseDataId(item, "atttag")));
		List<DynamicObject> attFiles = new ArrayList<>(successDataList.size());
		for (Map.Entry<Long, List<DynamicObject>> entry : attTagMap.entrySet()) {
			// Rows whose tag needs no check are dropped entirely and never queried.
			boolean needCheck = AttFileFormUtils.needCheckBillBusinessData(entry.getKey());
			if (needCheck) {
				attFiles.addAll(entry.getValue());
			}
		}
		// 任意类型存在业务数据则认为档案有业务数据
		Map<Long, Map<String, List<DynamicObject>>> attFileBusinessData = AttFileCheckService.getInstance().queryBillData(attFiles, billType, false);
		Map<Long, Map<String, Integer>> result = AttFileFormUtils.getBusinessDataCountMap(attFileBusinessData, true);
		// The result map belongs to validateResult and is updated in place, merging with entries
		// already there.
		Map<Long, Set<String>> existBillMap = validateResult.getExistBillMap();
		// 排除参数中指定的档案
		Map<String, Object> param = validateResult.getCustomMap();
		// A missing key yields null, which the isNotEmpty test below treats like an empty set.
		Set<Long> excludeFileBoIdSet = (Set<Long>) param.get("excludeFileBoIdSet");
		// 合并校验信息
		for (Map.Entry<Long, Map<String, Integer>> entry : result.entrySet()) {
			Map<String, Integer> value = entry.getValue();
			Long fileBoId = entry.getKey();
			if (WTCCollections.isNotEmpty(excludeFileBoIdSet) && excludeFileBoIdSet.contains(fileBoId)) {
				continue;
			}
			// getBusinessDataCountMap creates a map for every boid even when all its lists are
			// empty, so an empty value here means no bills and the file is not flagged.
			if (WTCCollections.isNotEmpty(value)) {
				// A file can collect several bill names across calls; adding the same name twice
				// has no effect because it is a set.
				existBillMap.computeIfAbsent(fileBoId, k -> new HashSet<>(1)).add(billName);
			}
		}
	}

	/**
	 * The leave tag is always checked; the shift tag is checked only when the cached wtp parameter
	 * attfilecheck is true; every other tag never is.
	 */
	public static boolean needCheckBillBusinessData(long baseDataId) {
		if (PreDataAttend.PD_LEAVE.longValue() == baseDataId) {
			return true;
		}
		if (PreDataAttend.PD_SHIFT.longValue() == baseDataId) {
			Object attFileCheck = SystemParamQueryUtil.loadAppParameterFromCache("attfilecheck", "wtp");
			// An unset parameter counts as false.
			return attFileCheck != null && (boolean) attFileCheck;
		}
		return false;
	}

	/**
	 * <p>重新组织生效日期的qFilter</p>
	 *
	 * @Param: [startDateStr, endDateStr, iterator, dateQFilter, qFilter]
	 * @Return: QFilter
	 */
	public static QFilter resetDateQFilter(String startDateStr, String endDateStr, Iterator<QFilter> iterator, QFilter dateQFilter, QFilter qFilter) {
		// Pulls the bsed conditions out of qFilter and its nests, turns each into the always-true
		// condition id >= 0, and returns a replacement date filter built from the earliest and
		// latest bsed values found.
		Date startTime = null;
		Date endTime = null;
		// The nested filters are gathered first and the root appended afterwards, so a bsed
		// condition at either level is seen.
		List<QFilter> qFilterList = qFilter.getNests(true).stream().map(QFilter.QFilterNest::getFilter).collect(Collectors.toList());
		qFilterList.add(qFilter);
		for(QFilter filter : qFilterList) {
			if ("bsed".equals(filter.getProperty())) {
				Object value = filter.getValue();
				if (value instanceof Date) {
					Date date = (Date) value;
					// The first date becomes the start; each later one either becomes the end or,
					// when earlier than the start, pushes the old start into the end. Trace:
					// values D2 then D1 with D1 < D2 give start D1 and end D2.
					if (startTime == null) {
						startTime = (Date) value;
					} else {
						if (startTime.compareTo(date) > 0) {
							endTime = startTime;
							startTime = date;
						} else {
							endTime = date;
						}
					}
				}
				//将生效日期条件重置为恒真条件id>=0
				filter.__setProperty("id");
				filter.__setCP(">=");
				filter.__setValue(0);
			}
		}
		// With fewer than two Date values null is returned, yet the bsed conditions have already
		// been neutralised at this point.
		return (startTime == null || endTime == null) ? null :
				WTCHisServiceHelper.getDateQFilter(startTime, endTime, startDateStr, endDateStr);
	}

	/**
	 * 通过 职员set id 查询档案集合
	 *
	 * @param employeeIdSet:职员set id
	 * @return 档案集合
	 */
	public static List<DynamicObject> queryAttListByPersonIdSet(Set<Long> employeeIdSet) {
		// The ids are copied into a new set, so the query parameter does not share the caller's
		// set.
		AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
		attFileQueryParam.setEmployeeSetIds(new HashSet<>(employeeIdSet));
		attFileQueryParam.setBeCurrent(null);
		// The authority check is switched off, so the result is not narrowed by the current user's
		// permissions.
		attFileQueryParam.setAuthCheck(Boolean.FALSE);
		return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
	}

	/**
	 * <p>按照生效日期排序</p>
	 *
	 * @param attFileList 待处理的List
	 * @param reverse     true表示由近到远
	 * @return void
	 */
	public static void sortAttFileList(List<DynamicObject> attFileList, String sortBy, boolean reverse) {
		// Sorts in place; reverse true puts the latest date first. Every element needs a non-null
		// value in sortBy, since the natural-order comparator cannot compare null.
		if (reverse) {
			attFileList.sort(Comparator.comparing((Function<DynamicObject, Date>)
					dynamicObject -> dynamicObject.getDate(sortBy)).reversed());
		} else {
			attFileList.sort(Comparator.comparing(dynamicObject -> dynamicObject.getDate(sortBy)));
		}
	}

	/**
	 * 信息维护列表的过滤条件
	 *
	 * @param formView   主页面视图
	 * @param listSource 列表来源
	 * @param fromId     实体标识
	 * @param appId      应用标识
	 * @return list
	 */
	public static List<QFilter> getScheduleListFilter(IFormView formView, Object listSource, String fromId, String appId) {
		// Returns either no filter or the single data-permission rule for the user on the org
		// field; the list exists so callers can append more filters.
		List<QFilter> dateFileters = Lists.newArrayListWithExpectedSize(2);
		IWTCDataPermissionService permissionService = WTCDataPermissionServiceImpl.getInstance();
		// The rule is looked up for the given app and form with a fixed permission item id and no
		// extra parameters.
		QFilter dataPermisQFilter = permissionService.getDataRule(RequestContext.get().getCurrUserId(),
				appId, fromId, "org", "47150e89000000ac", Collections.emptyMap());
		if (dataPermisQFilter != null) {
			dateFileters.add(dataPermisQFilter);
		}
		return dateFileters;
	}

	// 校验档案保存时考勤卡号是否合法
	// entityDyList 待保存的根据卡号取数的表的动态.
	// cardCheckErrMap 保存所有卡号报错的结果
	public static void checkCard(List<DynamicObject> entityDyList, Map<String, String> cardCheckErrMap, boolean entityIsFile, boolean isAdd) {
		// Row errors go into cardCheckErrMap keyed by the row index as a string, so the caller can
		// attach them to the right row.
		if (CollectionUtils.isEmpty(entityDyList)) {
			return;
		}
		int size = entityDyList.size();
		// 收集所有填写的卡号, 检测是否存在重复
		Set<String> cardSet = Sets.newHashSetWithExpectedSize(size);
		Map<String, Long> paramCard = Maps.newHashMapWithExpectedSize(size);
		Map<String, Boolean> cardMustInput = Maps.newHashMapWithExpectedSize(size);
		Map<String, String> cardIndexMap = Maps.newHashMapWithExpectedSize(size);
		// The helper finds repeats inside the batch and runs the per-card format check; the second
		// checkCard repeats the format check and then looks for the same cards held by other
		// persons in stored schedules.
		checkCardHelper(entityDyList, cardSet, entityIsFile, paramCard, cardMustInput, cardIndexMap, cardCheckErrMap);
		// 校验卡号
		checkCard(paramCard, cardMustInput, isAdd, cardIndexMap, cardCheckErrMap);
	}

	// cardSet 用于判断传进来的卡号是否重复
	private static void checkCardHelper(List<DynamicObject> entityDyList, Set<String> cardSet, boolean entityIsFile,
			Map<String, Long> paramCard, Map<String, Boolean> cardMustInput, Map<String, String> cardIndexMap,
			Map<String, String> cardCheckErrMap) {
		// Rows with a blank card are skipped, so they are neither checked for repeats nor
		// validated.
		for (int i = 0; i < entityDyList.size(); i++) {
			DynamicObject entityDy = entityDyList.get(i);
			String card = entityDy.getString("card");
			if (!HRStringUtils.isNotEmpty(card)) {
				continue;
			}
			// On a repeat within the batch the error goes to the index of the earlier row, since
			// cardIndexMap still holds it; the index is then overwritten, so with rows 0 and 3
			// sharing a card the error lands on "0" and later errors for that card on "3".
			if (cardSet.contains(card)) {
				cardCheckErrMap.put(cardIndexMap.get(card),
						ResManager.loadKDString("请核对您填写的考勤卡号，与其他考勤人员的数据存在重复。", "AttFileHelper_18", "wtc-wtp-business", new Object[]{}));
			}
			cardIndexMap.put(card, String.valueOf(i));
			cardSet.add(card);
			Long employeeId;
			// File rows hold the employee directly, while schedule rows reach it through their
			// attfileid reference.
			if (entityIsFile) {
				employeeId = entityDy.getLong("employee.id");
			} else {
				employeeId = entityDy.getLong("attfileid.employee.id");
			}
			// For a card repeated in the batch, the last row's employee is the one used in later
			// checks.
			paramCard.put(card, employeeId);
			// Property names are read per row, so one batch may mix entity types with and without
			// a mode field.
			List<String> propertiesList = entityDy.getDataEntityType().getProperties().stream().map(IMetadata::getName).collect(Collectors.toList());
			// 实体没有mode字段时, 不设置必填标识
			if (propertiesList.contains("mode")) {
				cardMustInput.put(card, getCardIsMustInput(entityDy.getString("mode")));
			} else {
				// A null flag tells the validator that the required state is unknown for this
				// entity.
				cardMustInput.put(card, null);
			}
		}
		// 校验卡号是否合法
		for (String cardStr : paramCard.keySet()) {
			String msg = DataBaseValidatorService.checkCard(cardStr, cardMustInput.get(cardStr));
			if (HRStringUtils.isNotEmpty(msg) && cardIndexMap != null && cardCheckErrMap != null) {
				cardCheckErrMap.put(cardIndexMap.get(cardStr), msg);
			}
		}
	}

	/**
	 * Page mode: with no index maps, the first error found is returned directly.
	 */
	public static String checkCardPage(Map<String, Long> paramCard, Map<String, Boolean> cardMustInput, boolean isAdd) {
		return checkCard(paramCard, cardMustInput, isAdd, null, null);
	}

	/**
	 * Runs a format check per card, then a cross-person repeat check against stored card
	 * schedules. In collect mode (both maps non-null) errors accumulate per row index, and the
	 * return is errMsg only if a repeat was found, so format errors alone still return "". In page
	 * mode the first message is returned.
	 */
	public static String checkCard(Map<String, Long> paramCard, Map<String, Boolean> cardMustInput, boolean isAdd,
			Map<String, String> cardIndexMap, Map<String, String> cardCheckErrMap) {
		// 校验卡号是否合法
		for (String cardStr : paramCard.keySet()) {
			String msg = DataBaseValidatorService.checkCard(cardStr, cardMustInput.get(cardStr));
			if (HRStringUtils.isNotEmpty(msg)) {
				if (cardIndexMap != null && cardCheckErrMap != null) {
					cardCheckErrMap.put(cardIndexMap.get(cardStr), msg);
				} else {
					return msg;
				}
			}
		}
		String errMsg = ResManager.loadKDString("请核对您填写的考勤卡号，与其他考勤人员的数据存在重复。",
				"AttFileHelper_18", "wtc-wtp-business", new Object[]{});
		AttFileScheduleQueryParam attFileScheduleQueryParam = new AttFileScheduleQueryParam();
		attFileScheduleQueryParam.setLoad(Boolean.FALSE);
		String employeeIdStr = "attfileid.employee.id";
		// Loads the card field with ids, dates and the employee id so each stored schedule can be
		// traced back to a person.
		String properties = WTCStringUtils.joinStr(new String[]{
				AttFileScheduleConfig.CARD.getKey(),
				",", "id, attfileid,attfileid.id,attfilevid, startdate, enddate", ",", employeeIdStr});
		attFileScheduleQueryParam.setProperties(properties);
		// One query fetches every stored schedule that uses any of the submitted cards.
		attFileScheduleQueryParam.setqFilter(new QFilter("card", "in", paramCard.keySet()));
		Map<Long, List<DynamicObject>> longListMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(AttFileScheduleConfig.CARD, attFileScheduleQueryParam);
		// No stored schedule uses these cards, so nothing can be repeated.
		if (CollectionUtils.isEmpty(longListMap)) {
			return "";
		}
		// Employees from stored schedules and from submitted rows are resolved together in one
		// query.
		Set<Long> employeeIds = longListMap.values().stream().flatMap(dy -> dy.stream().map(dy2 -> dy2.getLong(employeeIdStr))).collect(Collectors.toSet());
		// Zero ids come from rows without an employee and are left out of the lookup.
		Set<Long> currentSet = paramCard.values().stream().filter(dy -> dy != 0L).collect(Collectors.toSet());
		if (!CollectionUtils.isEmpty(currentSet)) {
			employeeIds.addAll(currentSet);
		}
		Map<String, List<DynamicObject>> cardAndScheduleDyMap = longListMap.values().stream().flatMap(Collection::stream)
				.collect(Collectors.toList()).stream().collect(Collectors.groupingBy(file -> file.getString("card")));
		// Employees are mapped to their global person, so two employee records of the same person
		// are not reported as a repeat.
		Map<Long, DynamicObject> employeePersonIndexDyMap = WTCEmployeeQuerySupport.queryEmployeeByIds(employeeIds, "id,globalperson");
		if (CollectionUtils.isEmpty(employeePersonIndexDyMap)) {
			return "";
		}
		boolean hasIsRepeat = false;
		// 维护人员id和人员主档id的map
		Map<Long, Long> employeeIdAndPersonIndexIdMap = employeePersonIndexDyMap.values().stream().collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("globalperson"), (o1, o2) -> o1));
		for (Map.Entry<String, Long> paramCardEntry : paramCard.entrySet()) {
			boolean isRepeat = checkIfRepeat(employeeIdAndPersonIndexIdMap, paramCardEntry, cardAndScheduleDyMap);
			if (isRepeat) {
				if (cardIndexMap != null && cardCheckErrMap != null) {
					hasIsRepeat = true;
					String indexStr = cardIndexMap.get(paramCardEntry.getKey());
					if (WTCStringUtils.isNotEmpty(indexStr)) {
						cardCheckErrMap.put(indexStr, errMsg);
					}
				} else {
					return errMsg;
				}
			}
		}
		// In collect mode the shared repeat message is also returned, so the caller knows at least
		// one row failed.
		if (hasIsRepeat) {
			return errMsg;
		}
		return "";
	}

	/**
	 * A card counts as repeated when any stored schedule using it belongs to an employee resolved
	 * to a different global person. Example: submitter employee 11 resolves to P1; a schedule of
	 * employee 22 also resolving to P1 is fine, while one resolving to P2 is a repeat. Schedules
	 * whose employee cannot be resolved are ignored.
	 */
	private static boolean checkIfRepeat(Map<Long, Long> employeeIdAndPersonIndexIdMap, Map.Entry<String, Long> entries, Map<String, List<DynamicObject>> cardAndScheduleDyMap) {
		Long employeeId = entries.getValue();
		String cardStr = entries.getKey();
		if (HRStringUtils.isEmpty(cardStr)) {
			return false;
		}
		List<DynamicObject> scheduleDyList = cardAndScheduleDyMap.get(cardStr);
		if (WTCCollections.isEmpty(scheduleDyList)) {
			return false;
		}
		// If the submitter cannot be resolved this is null, and any resolved schedule owner then
		// counts as a different person.
		Long currentDataBasePersonIndexId = employeeIdAndPersonIndexIdMap.get(employeeId);
		for (DynamicObject scheduleDy : scheduleDyList) {
			long schEmployeeId = scheduleDy.getLong("attfileid.employee.id");
			Long attPersonIndexId = employeeIdAndPersonIndexIdMap.get(schEmployeeId);
			if (attPersonIndexId != null && !Objects.equals(currentDataBasePersonIndexId, attPersonIndexId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds an org filter for the file F7: the app and form from custom parameters are used when
	 * both are present, otherwise the parent view's.
	 */
	public static void addOrgQFilter(List<QFilter> qFilters, FormShowParameter formShowParameter, IFormView parentView) {
		Map<String, Object> customParams = formShowParameter.getCustomParams();
		Object fileF7AppId = customParams.get("fileF7AppId");
		Object fileF7FormId = customParams.get("fileF7FormId");
		// 确定俩模型参数都有，才能确认是在F7使用此方法
		if (fileF7AppId != null && fileF7FormId != null) {
			// 使用自定义参数中的appId和formId
			qFilters.add(getAttFileF7OrgFilter(String.valueOf(fileF7AppId), String.valueOf(fileF7FormId)));
		} else {
			// 取父页面的appId和formId
			MainEntityType dataEntityType = parentView != null ? MetadataServiceHelper.getDataEntityType(parentView.getEntityId()): null;
			if (dataEntityType != null && HRStringUtils.isNotEmpty(dataEntityType.getMainOrg())) {
				qFilters.add(getAttFileF7OrgFilter(parentView.getFormShowParameter().getAppId(),
						parentView.getEntityId()));
			}
		}
	}

	/**
	 * 获取列表或子页面F7的组织条件
	 *
	 * @param appId   应用标识
	 * @param formId  实体标识(列表/子页面标识)
	 * @return 组织过滤条件，无需过滤时为null
	 */
	public static QFilter getAttFileF7OrgFilter(String appId, String formId) {
		// An org-in filter is returned only when the user lacks all-org permission and the
		// permitted org list is non-empty; otherwise null.
		HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(
				RequestContext.get().getCurrUserId(), appId, formId, "47150e89000000ac");
		if (hasPermOrgResult != null && !hasPermOrgResult.hasAllOrgPerm()) {
			if (!hasPermOrgResult.getHasPermOrgs().isEmpty()) {
				return new QFilter("org", "in", hasPermOrgResult.getHasPermOrgs());
			}
		}
		return null;
	}

	/**
	 * <p>档案页面显示时的权限过滤条件</p>
	 *
	 * @Param: [formView]
	 * @Return: List<QFilter>
	 */
	public static List<QFilter> getAuthQFilter(IFormView formView) {
		// Builds the list filters for the file page: a data-permission rule, then an org
		// restriction, both applied through the attfilevid reference.
		List<QFilter> qFilters = Lists.newArrayList();
		//1.数据权限qFilter
		String permItemId = "47150e89000000ac";
		long userId = RequestContext.get().getCurrUserId();
		String entityNum = FileGroupEnum.ATT.getFilePageId();
		// Falls back to the wtam app when the opened form carries no app id.
		String appId = getAttFileCtrlRightAppId(formView);
		// The data rule is fetched with the app's metadata id, not its number.
		QFilter permQFilter = WTCDataPermissionServiceImpl.getInstance().getDataRule(userId, AppMetadataCache.getAppInfo(appId).getId(), entityNum, permItemId, new HashMap(1));
		if (permQFilter != null) {
			String property = permQFilter.getProperty();
			// The root property and every nested property get the attfilevid prefix, e.g. org
			// becomes attfilevid.org, so the rule applies through the version reference of the
			// queried entity.
			permQFilter.__setProperty(WTCStringUtils.joinOnDot(new String[]{"attfilevid", property}));
			List<QFilter.QFilterNest> nests = permQFilter.getNests(true);
			for (QFilter.QFilterNest nest : nests) {
				nest.getFilter().__setProperty(WTCStringUtils.joinOnDot(new String[]{"attfilevid", nest.getFilter().getProperty()}));
			}
		}
		qFilters.add(permQFilter);
		//2.组织权限qFilter
		HasPermOrgResult allPermOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs(appId, entityNum);
		// The org filter is added only for users without all-org permission who have at least one
		// permitted org.
		if (allPermOrgs != null && !allPermOrgs.hasAllOrgPerm() && !allPermOrgs.getHasPermOrgs().isEmpty()) {
			qFilters.add(new QFilter("attfilevid.org", "in", allPermOrgs.getHasPermOrgs()));
		}
		return qFilters;
	}

	private static String getAttFileCtrlRightAppId(IFormView formView) {
		String appId = StringUtils.isEmpty(formView.getFormShowParameter().getAppId()) ? "wtam" :
				formView.getFormShowParameter().getAppId();
		return appId;
	}

	/**
	 * Every schedule page id with the suffix is mapped to the save operation, overwriting earlier
	 * entries for the same key.
	 */
	public static void resetSubmitOPs(Map<String, String> submitOPs, String scheduleStr) {
		AttFileScheduleConfig[] values = AttFileScheduleConfig.values();
		for (AttFileScheduleConfig value : values) {
			String opStr = "save";
			submitOPs.put(value.getPageNumber() + scheduleStr, opStr);
		}
	}

	/**
	 * For imported rows of schedule pages, sets each row's org to the org number of the referenced
	 * current file, so the user does not have to supply it.
	 */
	public static void resetImportOpAndScheduleOrgID(List<ImportBillData> billDatas) {
		List<String> allPageId = AttFileScheduleConfig.getAllPageNumber();
		//获取排班引入的相关数据
		List<ImportBillData> scheduleImportDataList = billDatas.stream().filter(importBillData -> allPageId.contains(importBillData.getMainEntityId())).collect(Collectors.toList());
		if (scheduleImportDataList.size() == 0) {
			return;
		}
		// Each data value is treated as a JSON object; a row whose attfileid lacks a number yields
		// the text "null" through String.valueOf.
		Set<String> attFileNumbers = scheduleImportDataList.stream().flatMap(importBillData -> importBillData.getData().values().stream())
				.filter(value -> ((JSONObject) value).containsKey("attfileid"))
				.map(value -> String.valueOf(((JSONObject) ((JSONObject) value).get("attfileid")).get("number")))
				.collect(Collectors.toSet());
		if(attFileNumbers.isEmpty()) {
			return;
		}
		// Searches current versions with usable status 0 or -1, so discarded files still supply
		// their org.
		AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
		attFileQueryParam.setBeCurrent(Boolean.TRUE);
		attFileQueryParam.setSetFileNumber(attFileNumbers);
		attFileQueryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
		attFileQueryParam.setProperties("number, org.number");
		List<DynamicObject> attFileDyList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
		//根据档案编号获取档案的组织编码
		Map<String, String> attFileOrgMap = attFileDyList.stream().filter(dy -> Objects.nonNull(dy.getString("org.number")))
				.collect(Collectors.toMap(attFileDy -> attFileDy.getString("number"), attFileDy -> attFileDy.getString("org.number"), (a, b) -> a));

		//为每个引入的排班的组织字段赋值
		for (ImportBillData importBillData : billDatas) {
			// Only batches from the schedule list are updated; other batches are left unchanged.
			if (!scheduleImportDataList.contains(importBillData)) {
				continue;
			}
			Collection<Object> values = importBillData.getData().values();
			for (Object value : values) {
				if (((JSONObject) value).containsKey("attfileid")) {
					String attFileNumber = String.valueOf(((JSONObject) ((JSONObject) value).get("attfileid")).get("number"));
					String orgNumber = attFileOrgMap.get(attFileNumber);
					// Rows whose file was not found keep whatever org they already had.
					if (HRStringUtils.isNotEmpty(orgNumber)) {
						JSONObject jsonObject = new JSONObject();
						// The org is written as a reference object holding only its number,
						// matching the shape of attfileid.
						jsonObject.put("number", orgNumber);
						((JSONObject) value).put("org", jsonObject);
					}
				}
			}
		}
	}

	/**
	 * For schedule entities, removes the org column from the export header and moves every
	 * following header two columns right; the page id is compared after removing replaceStr from
	 * the entity name.
	 */
	public static void resetExportFields(List<ExportHeaderWriterFormat> headerWriterFormats, String replaceStr) {
		List<String> allPageId = AttFileScheduleConfig.getAllPageNumber();
		headerWriterFormats.forEach(x -> {
			if (!allPageId.contains(x.getEnityName().replace(replaceStr, ""))) {
				return;
			}
			x.getProperties().remove("org");
			x.getFields().remove("org");
			if (kd.bos.util.CollectionUtils.isNotEmpty(x.getNext())) {
				x.getNext().forEach(n -> {
					n.setStartColNumber(n.getStartColNumber() + 2);
				});
			}
		});
	}

	//过滤掉未审核或者停用的档案的基础资料
	public static DynamicObject[] filterAuditedBaseData(DynamicObject[] dyArray) {
		List<DynamicObject> list = new ArrayList<>();
		for (DynamicObject dy : dyArray) {
			DataEntityPropertyCollection properties = dy.getDataEntityType().getProperties();
			if ((!properties.containsKey("status") || "C".equals(dy.getString("status"))) && (!properties.containsKey("enable") || "1".equals(dy.getString("enable")))) {
				list.add(dy);
			}
		}
		return list.toArray(new DynamicObject[0]);
	}

	/**
	 * Returns the discarded message only when the version exists with usable status -1; a null or
	 * zero id, a missing version, or any other status gives "".
	 */
	public static String checkAttFileIsDiscard(Long attFileId) {
		if (attFileId == null || attFileId == 0) {
			return "";
		}
		// Usable status 0 and -1 are both searched, so a discarded version can still be found and
		// reported.
		AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
		attFileQueryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
		attFileQueryParam.setProperties("usablestatus");
		attFileQueryParam.setqFilter(new QFilter("id", "=", attFileId));
		DynamicObject dy = AttFileQueryServiceImpl.getInstance().queryOneAttFiles(attFileQueryParam);
		if (dy != null && "-1".equals(dy.get("usablestatus"))) {
			return ResManager.loadKDString("档案已废弃，无法操作。", "AttFileHelper_19", "wtc-wtp-business", new Object[]{});
		}
		return "";
	}

	/**
	 * For time-history schedule rows whose file has no stored schedule yet, sets startdate to the
	 * current file version's start date and enddate to the maximum end date. The config is taken
	 * from the first row's entity, so all rows must share one entity; non-DynamicObject elements
	 * are ignored.
	 */
	public static void resetBaseScheduleDate(Object[] dynamicObjects) {
		List<DynamicObject> handleSchDyList = Arrays.stream(dynamicObjects).filter(object -> object instanceof DynamicObject)
				.map(object -> (DynamicObject) object).collect(Collectors.toList());
		if (handleSchDyList.size() == 0) {
			return;
		}
		AttFileScheduleConfig scheduleEnum = AttFileScheduleConfig.getAttFileScheduleEnumByPageId(handleSchDyList.get(0).getDataEntityType().getName());
		if (scheduleEnum == null) {
			return;
		}
		Set<Long> attFileIdSet = handleSchDyList.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid")).collect(Collectors.toSet());
		AttFileScheduleQueryParam attFileScheduleQueryParam = new AttFileScheduleQueryParam();
		attFileScheduleQueryParam.setFileBoIdSet(attFileIdSet);
		attFileScheduleQueryParam.setProperties("id,attfileid");
		// Stored schedules keyed by file boid; a file present here already has a schedule and is
		// left untouched.
		Map<Long, List<DynamicObject>> schDyMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(scheduleEnum, attFileScheduleQueryParam);
		// Only time-history rows for files without any stored schedule go on to be reset.
		List<Object> dys = handleSchDyList.stream().filter(dy -> AttFileScheduleConfig.getIsTimeHisByPageNumber(dy.getDataEntityType().getName()))
				.filter(dy -> !schDyMap.containsKey(WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid"))).collect(Collectors.toList());
		if (dys.size() == 0) {
			return;
		}
		// Current file versions keyed by boid supply the start dates.
		Map<Long, DynamicObject> attFileMap = getAttFileDate(dys);
		if (attFileMap.size() == 0) {
			return;
		}
		// Iterates the original array so the rows are updated in place for the caller.
		for (Object object : dynamicObjects) {
			if (dys.contains(object)) {
				DynamicObject dy = (DynamicObject) object;
				DynamicObject attFileDy = attFileMap.get(WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid"));
				dy.set("startdate", attFileDy.getDate("startdate"));
				// 最大日期
				dy.set("enddate", WTCDateUtils.getMaxEndDate());
			}
		}
	}

	/**
	 * Looks up current versions of the referenced files, keyed by boid, keeping the first when
	 * duplicates occur.
	 */
	private static Map<Long, DynamicObject> getAttFileDate(List<Object> dys) {
		Set<Long> attFileIdSet = dys.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId((DynamicObject) dy, "attfileid")).collect(Collectors.toSet());
		AttFileQueryParam queryParam = new AttFileQueryParam(false);
		queryParam.setProperties("boid, startdate, enddate");
		queryParam.setSetBoIds(attFileIdSet);
		queryParam.setBeCurrent(Boolean.TRUE);
		List<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
		return attFileDys.stream().collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> dy, (a, b) -> a));
	}

	/**
	 * Returns {"success": {boid: ""}}, marking every given boid as succeeded with an empty
	 * message; repeated boids collapse into one entry.
	 */
	public static Map<String, Map<Long, String>> processingDiscardReturnResults(List<Long> fileBoIds) {
		Map<Long, String> map = Maps.newHashMapWithExpectedSize(fileBoIds.size());
		for (Long fileBoId : fileBoIds) {
			map.put(fileBoId, "");
		}
		Map<String, Map<Long, String>> resultMap = Maps.newHashMapWithExpectedSize(1);
		resultMap.put("success", map);
		return resultMap;
	}

	/**
	 * 档案维护-档案修订-历史修订记录
	 */
	public static List<ReviseLog> obtainReviseRecordByBoId(long attFileId) {
		// Loads every version of the file in any history status, not just the current one, so
		// revise logs of all versions are returned.
		AttFileQueryParam param = new AttFileQueryParam(false);
		param.setProperties("id,boid");
		param.setBoId(attFileId);
		HashSet<String> set = Sets.newHashSet(WTCCommonHisService.getAllDataStatus());
		param.setHisStatus(set);
		param.setBeCurrent(Boolean.FALSE);
		List<DynamicObject> dynamicObjectList = AttFileQueryServiceImpl.getInstance().queryAttFiles(param);
		if (!CollectionUtils.isEmpty(dynamicObjectList)) {
			List<Long> fvIds = dynamicObjectList.stream().mapToLong(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "id")).boxed().collect(Collectors.toList());
			// Revise logs are read for all version ids together, for the modify operation of
			// wtp_attfilebase.
			return WTCCommonHisService.queryReviseLogs("wtp_attfilebase", fvIds, "modify", false);
		}
		// An empty list is returned when no version exists.
		return new ArrayList<>(0);
	}

	public static void genShowDiscardConfirmPageByBusinessData(List<DynamicObject> dataEntities, Map<Long, List<String>> resultMsgMap,
															   List<Long> boIdList, IFormPlugin plugin, IFormView view, long rollbackId) {
		// Same as the newer method with an empty top-tips map.
		genShowDiscardConfirmPageByBusinessDataNew(dataEntities, resultMsgMap, boIdList, plugin, view, rollbackId, new HashMap<>());
	}

	/**
	 * Chooses between the modal detail page wtp_discardconfirmm and a simple OK/Cancel box; the
	 * modal page is used when business data, warnings or top tips exist, or whenever the rollback
	 * is a terminate rollback, in which case no business data is checked.
	 */
	public static void genShowDiscardConfirmPageByBusinessDataNew(List<DynamicObject> dataEntities, Map<Long, List<String>> resultMsgMap,
																  List<Long> boIdList, IFormPlugin plugin, IFormView view, long rollbackId,
																  Map<Long, List<String>> topTipsMap) {
		String formId = "wtp_discardconfirms";
		// Stays empty for terminate rollbacks because the block below is skipped.
		Map<String, Integer> checkDataMap = Maps.newHashMapWithExpectedSize(16);
		if (!CoordinationHelper.getInstance().isTerminateRollBack(rollbackId)) {
			// Business data of all boids is collected, and adjustment-bill data is added into the
			// same map.
			Map<String, List<DynamicObject>> checkDataMapBill = AttFileCheckService.getInstance().getCheckDataMap(boIdList);
			AttFileCheckService.getInstance().setSwsBillData(checkDataMapBill, new HashSet<>(boIdList));
			// false keeps batch bill counts under their own keys instead of folding them.
			checkDataMap = AttFileFormUtils.getCheckMap(checkDataMapBill, false);
			// Pushed attendance data from the wtis service is counted under attPushData.
			Map<Long, List<DynamicObject>> attPushData = (Map<Long, List<DynamicObject>>) WTCServiceHelper.invokeBizService("wtc", "wtis", "IPayAttDataService", "queryPushData", new Object[]{boIdList, "id", null});
			if (WTCCollections.isNotEmpty(attPushData)) {
				List<DynamicObject> collect = attPushData.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
				checkDataMap.put("attPushData", collect.size());
			}


			// Once any positive count appears nodata stays false, so the loop ends on the modal
			// page id; all-zero counts keep the simple form.
			if (!CollectionUtils.isEmpty(checkDataMap)) {
				boolean nodata = true;
				for (Map.Entry<String, Integer> entry : checkDataMap.entrySet()) {
					if (entry.getValue() != null && entry.getValue() > 0) {
						nodata = false;
					}
					formId = nodata ? "wtp_discardconfirms" : "wtp_discardconfirmm";
				}
			}
			// Warnings or top tips for the first boid alone also force the modal page, even
			// without business data.
			if (WTCCollections.isNotEmpty(resultMsgMap.get(boIdList.get(0))) ||
					WTCCollections.isNotEmpty(topTipsMap.get(boIdList.get(0)))) {
				formId = "wtp_discardconfirmm";
			}
		}
		if ("wtp_discardconfirmm".equals(formId) || CoordinationHelper.getInstance().isTerminateRollBack(rollbackId)) {
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId(formId);
			parameter.getOpenStyle().setShowType(ShowType.Modal);
			parameter.setCustomParam("checkDataMap", checkDataMap);
			parameter.setCustomParam("discard_bo", boIdList);
			// Name and number default to blank and are overwritten from the first entity when the
			// list is non-empty.
			parameter.setCustomParam("person.name", "");
			parameter.setCustomParam("number", "");
			WTCCollectionIndexUtil.getEleFromList(dataEntities, 0).ifPresent(ele -> {
				parameter.setCustomParam("person.name", ele.getString("textname"));
				parameter.setCustomParam("number", ele.getString("number"));
			});
			// Requires at least one entity: get(0) is read directly here.
			parameter.setCustomParam("person.id", WTCDynamicObjectUtils.getBaseDataId(dataEntities.get(0), "employee.id"));
			// The rollback id is passed as a string so the page can tell which coordination case
			// opened it.
			parameter.setCustomParam("coordinationType", String.valueOf(rollbackId));
			if (!CollectionUtils.isEmpty(topTipsMap.get(boIdList.get(0)))) {
				parameter.setCustomParam("toptipssupple", topTipsMap.get(boIdList.get(0)));
			}
			if (!CollectionUtils.isEmpty(resultMsgMap.get(boIdList.get(0)))) {
				parameter.setCustomParam("warntext", resultMsgMap.get(boIdList.get(0)));
			}
			List<String> resultMsgList = resultMsgMap.get(boIdList.get(0));
			int resultMsgSize = resultMsgList == null ? 0 : resultMsgList.size();
			// Each counted data kind becomes one row on the page, which drives the height.
			int entrySize = checkDataMap.size();
			int addHigh = 0;
			// Entry rollbacks get 50px extra height.
			if (CoordinationHelper.getInstance().isEntryRollBack(rollbackId)) {
				addHigh += 50;
			}
			resetBusiFormSize(resultMsgSize, entrySize, parameter, addHigh);
			// Closing the page calls back into the plugin with action id discard.
			parameter.setCloseCallBack(new CloseCallBack(plugin, "discard"));
			view.showForm(parameter);
		} else {
			// Simple confirm path: only reached when the page chosen above is wtp_discardconfirms
			// and the rollback is not a terminate rollback.
			String text = "";
			AtomicReference<String> personName = new AtomicReference<>("");
			AtomicReference<String> number = new AtomicReference<>("");
			WTCCollectionIndexUtil.getEleFromList(dataEntities, 0).ifPresent(ele -> {
				personName.set(ele.getString("textname"));
				number.set(ele.getString("number"));
			});
			// For an entry rollback with an effect time, the text lists the employee's current
			// file numbers whose range runs from that time to the maximum end date; if none are
			// found the text stays "".
			Pair<Boolean, Date> pair = CoordinationHelper.getInstance().getEntryRollBackWithEffectTime(rollbackId);
			if (null != pair && pair.getKey()) {
				Long employeeId = dataEntities.stream().map(dataEntity -> dataEntity.getLong("employee.id")).findFirst().orElse(null);
				if (employeeId != null) {
					AttFileQueryParam queryParam = new AttFileQueryParam(false);
					queryParam.setBeCurrent(Boolean.TRUE);
					queryParam.setProperties("number");
					queryParam.setEmployeeId(employeeId);
					if (null != pair.getValue()) {
						queryParam.setStartDate(pair.getValue());
						queryParam.setEndDate(WTCHisServiceHelper.getMaxEndDate());
					}
					List<DynamicObject> dys = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
					Set<String> numberList = dys.stream().map(dy -> dy.getString("number")).collect(Collectors.toSet());
					if (WTCCollections.isNotEmpty(numberList)) {
						String join = WTCStringUtils.join(new ArrayList<>(numberList), "、");
						text = AttFileKDString.discardNormalAttBaseByCoordinationM(personName.get(), join);
					}
				}
			} else {
				// Otherwise the standard discard text for the person and number is followed by the
				// confirm question.
				text = AttFileKDString.discardNormalAttBase(personName.get(), number.get()) + AttFileKDString.discardConfirm();
			}
			view.showConfirm(text, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("wtp_discardconfirms"));
		}
	}

	/**
	 * Height = 200 + addHigh, +100 when any entries exist, +40 per entry, plus message extra: 2–3
	 * gives +100, 4 gives +140, 5–6 gives +160, 7 gives +180, others none. Example: 3 entries, 4
	 * messages, addHigh 50 gives 250+100+120+140 = 610px; width is always 554px.
	 */
	private static void resetBusiFormSize(int resultMsgSize, int entrySize, FormShowParameter parameter, int addHigh) {
		OpenStyle style = new OpenStyle();
		StyleCss cssValue = new StyleCss();
		int highBase = 200 + addHigh;
		if (entrySize > 0) {
			highBase += 100;
		}
		highBase += 40 * entrySize;
		if (resultMsgSize >= 2 && resultMsgSize < 4) {
			highBase += 100;
		} else if (resultMsgSize == 4) {
			highBase += 140;
		} else if (resultMsgSize >= 5 && resultMsgSize < 7) {
			highBase += 160;
		} else if (resultMsgSize == 7) {
			highBase += 180;
		}
		cssValue.setWidth("554px");
		cssValue.setHeight(highBase + "px");
		style.setInlineStyleCss(cssValue);
		style.setShowType(ShowType.Modal);
		parameter.setOpenStyle(style);
	}

	/**
	 * Joins the distinct current file numbers of the employee, limited to boIdSet when it is
	 * given, with "、"; plugin "M" selects the M message variant and any other value the S variant;
	 * "" when no file is found.
	 */
	public static String getDiscardPageTopTipsByCoordination(Long personId, String personName, String plugin, Set<Long> boIdSet) {
		AttFileQueryParam queryParam = new AttFileQueryParam(false);
		queryParam.setEmployeeId(personId);
		queryParam.setBeCurrent(true);
		if (kd.bos.util.CollectionUtils.isNotEmpty(boIdSet)) {
			queryParam.setSetBoIds(boIdSet);
		}
		queryParam.setProperties("number");
		List<DynamicObject> dys = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
		if (kd.bos.util.CollectionUtils.isNotEmpty(dys)) {
			String[] attFileNumberArray = dys.stream().map(dy -> dy.getString("number")).distinct().toArray(String[]::new);
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < attFileNumberArray.length; i++) {
				String numberStr = attFileNumberArray[i];
				if (i != 0) {
					stringBuilder.append("、");
				}
				stringBuilder.append(numberStr);
			}
			if ("M".equals(plugin)) {
				return AttFileKDString.discardNormalAttBaseByCoordinationM(personName, stringBuilder.toString());
			}
			return AttFileKDString.discardNormalAttBaseByCoordinationS(personName, stringBuilder.toString());
		}
		return "";
	}

	/**
	 * Logs the card and the base data ids of tag, dependency, group and workplace under the given
	 * tip; a null object logs nothing.
	 */
	public static void logAttFileField(DynamicObject dyLog, String tips, Log log) {
		if (dyLog == null) {
			return;
		}
		log.info("att file field log {}, card{},atttag{},dependency{},empgroup{},workplace{}",
				tips, dyLog.getString("card"), WTCDynamicObjectUtils.getBaseDataId(dyLog, "atttag"),
				WTCDynamicObjectUtils.getBaseDataId(dyLog, "dependency"), WTCDynamicObjectUtils.getBaseDataId(dyLog, "empgroup"),
				WTCDynamicObjectUtils.getBaseDataId(dyLog, "workplace"));
	}

	// 转换成校验map
	public static Map<String, Integer> getCheckMap(Map<String, List<DynamicObject>> checkDataMapBill, boolean isSumBatch) {
		Map<String, Integer> checkDataMap = new LinkedHashMap<>(checkDataMapBill.size());
		if (WTCCollections.isNotEmpty(checkDataMapBill)) {
			checkDataMapBill.forEach((k, v) -> {
				if (WTCCollections.isNotEmpty(v) && v.size() > 0) {
					checkDataMap.put(k, v.size());
				}
			});
		}
		// With isSumBatch, batch keys are folded in: vaBillData 2 plus batchVaBillData 3 gives
		// vaBillData 5 and the batch key is removed. If only the batch key existed, vaBillData is
		// newly added at the end of the order.
		if (isSumBatch) {
			Integer batchVaBillDataSize = checkDataMap.get("batchVaBillData");
			if (batchVaBillDataSize != null) {
				checkDataMap.remove("batchVaBillData");
				checkDataMap.merge("vaBillData", batchVaBillDataSize, Integer::sum);
			}
			Integer batchTpBillDataSize = checkDataMap.get("batchTpBillData");
			if (batchTpBillDataSize != null) {
				checkDataMap.remove("batchTpBillData");
				checkDataMap.merge("tpBillData", batchTpBillDataSize, Integer::sum);
			}
			Integer batchOtBillDataSize = checkDataMap.get("batchOtBillData");
			if (batchOtBillDataSize != null) {
				checkDataMap.remove("batchOtBillData");
				checkDataMap.merge("otBillData", batchOtBillDataSize, Integer::sum);
			}
		}
		return checkDataMap;
	}

	/**
	 * Per-boid version of getCheckMap; every boid gets a map even when all its lists are empty, so
	 * callers must check each value for emptiness.
	 */
	public static Map<Long, Map<String, Integer>> getBusinessDataCountMap(Map<Long, Map<String, List<DynamicObject>>> businessDataMap, boolean isSumBatch) {
		Map<Long, Map<String, Integer>> businessDataCountMap = new LinkedHashMap<>(businessDataMap.size());
		if (WTCCollections.isNotEmpty(businessDataMap)) {
			businessDataMap.forEach((attFileBoId, value) -> {
				Map<String, Integer> businessTypeCountMap = businessDataCountMap.computeIfAbsent(attFileBoId, item -> new LinkedHashMap<>());
				value.forEach((type, v) -> {
					if (WTCCollections.isNotEmpty(v)) {
						businessTypeCountMap.put(type, v.size());
					}
				});
			});
		}
		// The same folding as getCheckMap, applied to each boid's map separately.
		if (isSumBatch) {
			businessDataCountMap.forEach((attFileBoId, value) -> {
				Integer batchVaCount = value.get("batchVaBillData");
				if (batchVaCount != null) {
					value.remove("batchVaBillData");
					value.merge("vaBillData", batchVaCount, Integer::sum);
				}
				Integer batchTpCount = value.get("batchTpBillData");
				if (batchTpCount != null) {
					value.remove("batchTpBillData");
					value.merge("tpBillData", batchTpCount, Integer::sum);
				}
				Integer batchOtCount = value.get("batchOtBillData");
				if (batchOtCount != null) {
					value.remove("batchOtBillData");
					value.merge("otBillData", batchOtCount, Integer::sum);
				}
			});
		}
		return businessDataCountMap;
	}

	/**
	 * 判断停止考勤档案与当前档案的考勤状态是否不同
	 * @param dataEntity 停止考勤时的档案
	 * @return true 档案为停止考勤状态且查询到的档案考勤状态与之不同
	 * 		   false 其他情况
	 */
	public static boolean isStopAttendance(DynamicObject dataEntity) {
		//此处dataEntity中atttag.attendstatus是停止考勤时的档案考勤状态
		String attStatus = dataEntity.getString("atttag.attendstatus");
		// True only when the given entity carries the stop status and the stored file with the
		// same boid now shows a different status; a missing stored file gives false.
		if (AttStatusEnum.ATT_STOP.getCode().equals(attStatus)) {
			long boId = dataEntity.getLong("boid");
			DynamicObject existsFileDy = AttFileQueryServiceImpl.getInstance().queryOneAttFile("atttag.attendstatus", boId);
			if (existsFileDy != null) {
				return !attStatus.equals(existsFileDy.getString("atttag.attendstatus"));
			}
		}
		return false;
	}

	public static void jumpToCheckDataPage(String fileCheckBusDataType, List<Long> fileBoIdList,
										   Date startDate, Date endDate, List<String> billNoList,
										   IFormView view, String operaKey) {
		// An unknown code gives a null enum, and then no page is opened.
		FileCheckBusDataEnum fileCheckBusDataEnum = FileCheckBusDataEnum.getEnumByCode(fileCheckBusDataType);
		if (WTCCollections.isEmpty(fileBoIdList)) {
			return;
		}
		if (startDate != null) {
			// The list starts one day before the given date, e.g. a stop date D is shown from D-1.
			startDate = WTCDateUtils.getYesterday(startDate);
		}
		if (fileCheckBusDataEnum != null) {
			ListShowParameter listShowParameter = null;
			switch (fileCheckBusDataEnum) {
				case OT:
					// For overtime, leave and trip, changebill opens the single-bill list and
					// changebatchbill the batch list; any other operation key opens nothing.
					if ("changebill".equals(operaKey)) {
						listShowParameter = getBillListParamByStopAtt(startDate, endDate, billNoList, BillTypeEnum.OVERTIMEBILL, fileBoIdList);
					} else if ("changebatchbill".equals(operaKey)) {
						listShowParameter = getBillListParamByStopAtt(startDate, endDate, billNoList, BillTypeEnum.OVERTIMEBILLBATCH, fileBoIdList);
					}
					break;
				case VA:
					if ("changebill".equals(operaKey)) {
						listShowParameter = getBillListParamByStopAtt(startDate, endDate, billNoList, BillTypeEnum.VACATIONBILL, fileBoIdList);
					} else if ("changebatchbill".equals(operaKey)) {
						listShowParameter = getBillListParamByStopAtt(startDate, endDate, billNoList, BillTypeEnum.VACATIONBILLBATCH, fileBoIdList);
					}
					break;
				case BUS:
					if ("changebill".equals(operaKey)) {
						listShowParameter = getBillListParamByStopAtt(startDate, endDate, billNoList, BillTypeEnum.EVECTIONBILL, fileBoIdList);
					} else if ("changebatchbill".equals(operaKey)) {
						listShowParameter = getBillListParamByStopAtt(startDate, endDate, billNoList, BillTypeEnum.EVECTIONBILLBATCH, fileBoIdList);
					}
					break;
				case SUP:
					// Supplement bills ignore the operation key.
					listShowParameter = getBillListParamByStopAtt(startDate, endDate, billNoList, BillTypeEnum.SUPPLEMENTBILL, fileBoIdList);
					break;
				// Sign cards open their own list in a new main tab with dates serialised as JSON;
				// listShowParameter stays null, so showForm below is skipped.
				case SIGN_CARD: {
					Map<String, Object> param = Maps.newHashMapWithExpectedSize(16);
					param.put("attFileBoIdList", fileBoIdList);
					param.put("startdate", JSONObject.toJSONString(startDate));
					param.put("enddate", JSONObject.toJSONString(endDate));
					ViewUtils.jumpSignCardListView(param, view, ShowType.MainNewTabPage);
					break;
				}
				// Adjustment bills are opened under the wtam app instead of the default.
				case SWS:
					listShowParameter = getBillListParamByStopAtt(startDate, endDate, billNoList, BillTypeEnum.ADJUSTMENTBILL, fileBoIdList);
					listShowParameter.setAppId("wtam");
					break;
				default:
					break;
			}
			if (listShowParameter!= null) {
				view.showForm(listShowParameter);
			}
		}
	}

	/**
	 * Opens a bill list for the given bill type and files, preloaded with bill numbers and dates,
	 * marked with the stop-attfile source, rights checked under wtam, and not limited by bill
	 * status.
	 */
	private static ListShowParameter getBillListParamByStopAtt(Date startDate, Date endDate, List<String> billNoList, BillTypeEnum adjustmentbill, List<Long> objects) {
		ListShowParameter listShowParameter;
		OpenBillListParam openBillListParam = new OpenBillListParam(adjustmentbill, BillApplyTypeEnum.OTHER, objects);
		openBillListParam.setInitBillNo(billNoList);
		openBillListParam.setStartDate(startDate);
		openBillListParam.setEndDate(endDate);
		openBillListParam.setOpenSource("OPEN_SOURCE_STOP_ATTFILE");
		openBillListParam.setCheckRightAppId("wtam");
		openBillListParam.setLimitedBillStatus(false);
		listShowParameter = BillCommonService.openBillList(openBillListParam);
		return listShowParameter;
	}

	/**
	* @Description: 档案修订同步更新时间历史排班数据
	* @Param [attFileDys, noTimeHisRevise] noTimeHisRevise : true 更新不带时间历史属性的排班数据
	* @return void
	*/
	public static void attFileReviseSyncSchedule(List<DynamicObject> attFileDys, boolean noTimeHisRevise, Map<String, Object> extParam) {
		Set<Long> attFileBoIds = attFileDys.stream().map(dy -> dy.getLong("boid")).collect(Collectors.toSet());
		// Attendance state info keyed by file boid, keeping the first when duplicates occur.
		Map<Long, AttStateInfoBO> attStateInfoBOMap = AttStateInfoService.getInstance().queryAttStateInfoByBoid(new ArrayList<>(attFileBoIds)).stream()
				.collect(Collectors.toMap(AttStateInfoBO::getFileBoid, Function.identity(), (a, b) -> a));
		AttFileQueryParam attFileQueryParam = new AttFileQueryParam(true);
		attFileQueryParam.setAuthCheck(Boolean.FALSE);
		attFileQueryParam.setSetBoIds(attFileBoIds);
		attFileQueryParam.setAttStatus(null);
		// All stored versions grouped by boid; these still hold the old dates used for the range
		// test.
		Map<Long, List<DynamicObject>> existFileMap = AttFileQueryServiceImpl.getInstance()
				.queryAttFiles(attFileQueryParam)
				.stream().collect(Collectors.groupingBy(d -> d.getLong("boid")));
		Map<Long, DynamicObject> attFileMap = attFileDys.stream().collect(Collectors.toMap(dy -> dy.getLong("boid"), Function.identity(), (a, b) -> a));
		// Everything below runs under one transaction handle; any exception marks it for rollback,
		// is logged and is rethrown as a business error, so schedule and file updates commit or
		// fail together.
		try (TXHandle tx = TX.required()) {
			try {
				for (AttFileScheduleConfig scheduleEnum : AttFileScheduleConfig.values()) {
					List<DynamicObject> needReviseList = new ArrayList<>(attFileBoIds.size());
					AttFileScheduleQueryParam attFileScheduleQueryParam = new AttFileScheduleQueryParam();
					attFileScheduleQueryParam.setFileBoIdSet(attFileBoIds);
					attFileScheduleQueryParam.setLoad(Boolean.TRUE);
					// Non-time-history configs are queried regardless of current version, and are
					// skipped entirely unless noTimeHisRevise is true.
					if (!scheduleEnum.isTimeHis()) {
						// 不带时间历史属性的排班数据如果不更新则直接跳过
						attFileScheduleQueryParam.setIgnoreIsCurrentVersion(true);
						if (!noTimeHisRevise) {
							continue;
						}
					}
					Map<Long, List<DynamicObject>> fileScheduleListMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(scheduleEnum, attFileScheduleQueryParam);
					if (!WTCCollections.isEmpty(fileScheduleListMap)) {
						for (Map.Entry<Long, List<DynamicObject>> entry : fileScheduleListMap.entrySet()) {
							List<DynamicObject> entryList = entry.getValue();
							// Rows are sorted ascending by the config's own start date field so
							// the earliest row is the one compared.
							entryList.sort(Comparator.comparing(dynamicObject -> dynamicObject.getDate(AttFileScheduleConfig.getDateStrByPageNumber(true, scheduleEnum.getPageNumber()))));
							Optional<DynamicObject> eleFromList = WTCCollectionIndexUtil.getEleFromList(entryList, 0);
							if (eleFromList.isPresent()) {
								DynamicObject scheduleDy = eleFromList.get();
								DynamicObject attFileDy = attFileMap.get(entry.getKey());
								long boId = attFileDy.getLong("boid");
								long id = attFileDy.getLong("id");
								// The stored versions for the boid are assumed to exist; the
								// revised version is matched by id.
								Optional<DynamicObject> any = existFileMap.get(boId).stream().filter(d -> d.getLong("id") == id).findAny();
								if (any.isPresent()) {
									Date existFileStartDate = any.get().getDate("bsed");
									Date schStartDate = scheduleDy.getDate(AttFileScheduleConfig.getDateStrByPageNumber(true, scheduleEnum.getPageNumber()));
									Date schEndDate = scheduleDy.getDate(AttFileScheduleConfig.getDateStrByPageNumber(false, scheduleEnum.getPageNumber()));
									// The range test is inclusive: when the stored bsed equals the
									// schedule's start date, as it does for a schedule created
									// with the file, the start date moves to the revised date.
									if (schStartDate != null && schEndDate != null && existFileStartDate.compareTo(schStartDate) >= 0 && existFileStartDate.compareTo(schEndDate) <= 0) {
										scheduleDy.set(AttFileScheduleConfig.getDateStrByPageNumber(true, scheduleEnum.getPageNumber()), attFileDy.getDate("startdate"));
										// Time-history configs revise only the earliest row;
										// others give every row of that file the new start date.
										if (scheduleEnum.isTimeHis()) {
											needReviseList.add(scheduleDy);
										} else {
											List<DynamicObject> updateList = entryList.stream().collect(Collectors.toList());
											for (DynamicObject dynamicObject : updateList) {
												dynamicObject.set(AttFileScheduleConfig.getDateStrByPageNumber(true, scheduleEnum.getPageNumber()), attFileDy.getDate("startdate"));
											}
											needReviseList.addAll(updateList);
										}
									}
								}
							}
						}
						// Revisions are submitted once per config, after all files have been
						// processed.
						DynamicObject[] needRevise = new DynamicObject[needReviseList.size()];
						needReviseList.toArray(needRevise);
						AttFileServiceImpl.getInstance().attFileRevise(needRevise, scheduleEnum);
					}
				}

				Map<Long, Date> allowReAccountMap = Maps.newHashMapWithExpectedSize(existFileMap.size());
				// 更新档案
				for (Map.Entry<Long, List<DynamicObject>> entries : existFileMap.entrySet()) {
					Long fileBoId = entries.getKey();
					DynamicObject reviseFile = attFileMap.get(fileBoId);
					Date revisingFileDate = reviseFile.getDate("bsed");
					for (DynamicObject dynamicObject : entries.getValue()) {
						// Only the revised version gets a new bsed, but every stored version of
						// the file gets startdate and firstbsed set to the revised date.
						if (dynamicObject.getLong("id") == reviseFile.getLong("id")) {
							AttStateInfoBO attStateInfoBO = attStateInfoBOMap.get(fileBoId);
							if (attStateInfoBO != null) {
								Date allowReaccountTime = attStateInfoBO.getAllowReaccountTime();
								// The allow-reaccount time is moved only when it equals the
								// revised version's old bsed exactly; e.g. both on day 10 with a
								// revision to day 5 records day 5 for that boid.
								if (allowReaccountTime.compareTo(dynamicObject.getDate("bsed")) == 0) {
									// 只更新修订的那个日期为原允许算考勤日期的档案
									allowReAccountMap.put(fileBoId, revisingFileDate);
								}
							}
							dynamicObject.set("bsed", revisingFileDate);
						}
						dynamicObject.set("startdate", revisingFileDate);
						dynamicObject.set("firstbsed", revisingFileDate);
					}
				}
				// All versions of all files are saved in one call.
				AttFileServiceImpl.getInstance().reviseBsedAttFileAndUpdateBo(existFileMap.values().stream().flatMap(Collection::stream).toArray(DynamicObject[]::new));
				AttStateInfoService.getInstance().updateAllowReAccount(allowReAccountMap);
			} catch (Exception exception) {
				tx.markRollback();
				LOG.warn("AttFileFormUtils.attFileReviseSyncSchedule error", exception);
				throw new KDBizException(ResManager.loadKDString("修订生效日期失败，请稍后再试或联系系统管理员。", "AttFileHelper_1", "wtc-wtbs-business", new Object[0]));
			}
		}
	}

	/**
	* @Description: 档案修订生效日期时校验业务排班数据是否完整
	* @Param [verifyMap, extParam]
	* @return 按档案boid分组的排班校验提示
	*/
	public static Map<Long, Map<AttFileScheduleConfig, String>> attFileScheduleReviseVerify(Map<Long, Date> verifyMap, Map<String, Object> extParam) {
		if (HRMapUtils.isEmpty(verifyMap)) {
			return null;
		}
		Map<Long,Map<AttFileScheduleConfig, String>> verifyMsg = new HashMap<>(verifyMap.size());
		Set<Long> attFileBoIds = verifyMap.keySet();
		AttFileQueryParam attFileQueryParam = new AttFileQueryParam(true);
		attFileQueryParam.setAuthCheck(Boolean.FALSE);
		attFileQueryParam.setSetBoIds(attFileBoIds);
		Map<Long, List<DynamicObject>> existFileMap = AttFileQueryServiceImpl.getInstance()
				.queryAttFiles(attFileQueryParam)
				.stream().collect(Collectors.groupingBy(d -> d.getLong("boid")));
		Map<Long, Long> attFileMap = (Map<Long, Long>) extParam.get("attFileMap");
		for (AttFileScheduleConfig scheduleEnum : AttFileScheduleConfig.values()) {
			//只处理不带时间历史属性的排班
			if (scheduleEnum.isTimeHis()) continue;
			List<DynamicObject> scheduleList = new ArrayList<>(attFileBoIds.size());
			AttFileScheduleQueryParam attFileScheduleQueryParam = new AttFileScheduleQueryParam();
			attFileScheduleQueryParam.setFileBoIdSet(attFileBoIds);
			attFileScheduleQueryParam.setLoad(Boolean.TRUE);
			Map<Long, List<DynamicObject>> fileScheduleListMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(scheduleEnum, attFileScheduleQueryParam);
			// Configs with no schedules for these files are skipped.
			if (WTCCollections.isEmpty(fileScheduleListMap)) continue;
			for (Map.Entry<Long, List<DynamicObject>> entry : fileScheduleListMap.entrySet()) {
				List<DynamicObject> entryList = entry.getValue();
				// Only the earliest schedule row per file, by startdate, is checked.
				entryList.sort(Comparator.comparing(dynamicObject -> dynamicObject.getDate("startdate")));
				scheduleList.add(entryList.get(0));
			}
			//校验档案生效日期是否早于排班基础资料的最早生效日期
			String entityNumber = scheduleEnum.getPlanKey();
			//跳过部分不需要校验的数据
			if (HRStringUtils.isEmpty(entityNumber)) continue;
			else {
				String planProperties = scheduleEnum.getKey() + ".id";
				//通过当前排班实体的id获取排班基础资料的id
				Set<Long> planKey = scheduleList.stream().map(dy -> dy.getLong(planProperties)).collect(Collectors.toSet());
				HRBaseServiceHelper planHelper = new HRBaseServiceHelper(entityNumber);
				// All valid versions are searched, not only the current one, so the earliest bsed
				// across versions is found.
				QFilter planqFilter = WTCHisServiceHelper.dataStatusValidQFilter().and(WTCHisServiceHelper.isCurrentVersion(false))
						.and(new QFilter("boid", "in", planKey));
				DynamicObject[] planDys = planHelper.query("id,boid,bsed,name",new QFilter[]{planqFilter});
				//对当前基础资料进行分组
				Map<Long, List<DynamicObject>> planMap = Arrays.stream(planDys).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
				//寻找最小生效日期的再次分组返回map
				Map<Long,DynamicObject> planEntryMap = new HashMap<>(attFileBoIds.size());
				for (Map.Entry<Long,List<DynamicObject>> planEntry : planMap.entrySet()) {
					List<DynamicObject> planEntryList = planEntry.getValue();
					// The earliest version per plan boid supplies the bsed and name used in the
					// tip.
					planEntryList.sort(Comparator.comparing(dynamicObject -> dynamicObject.getDate("bsed")));
					planEntryMap.put(planEntry.getKey(),planEntryList.get(0));
				}
				for (DynamicObject scheduleDy : scheduleList) {
					//确定档案生效日期是否在排班范围之内
					long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(scheduleDy, "attfileid");
					// Every boid in verifyMap must have an entry in attFileMap; the value is
					// unboxed directly.
					long attFileId = attFileMap.get(attFileBoId);
					Optional<DynamicObject> any = existFileMap.get(attFileBoId).stream().filter(d -> d.getLong("id") == attFileId).findAny();
					if (any.isPresent()) {
						Date existFileStartDate = any.get().getDate("bsed");
						Date schStartDate = scheduleDy.getDate(AttFileScheduleConfig.getDateStrByPageNumber(true, scheduleEnum.getPageNumber()));
						Date schEndDate = scheduleDy.getDate(AttFileScheduleConfig.getDateStrByPageNumber(false, scheduleEnum.getPageNumber()));
						// Same inclusive range test as the revise step, so only schedules that
						// will actually move are verified.
						if (schStartDate != null && schEndDate != null && !existFileStartDate.before(schStartDate) && !existFileStartDate.after(schEndDate)) {
							long planId = scheduleDy.getLong(planProperties);
							Date attFileStartDate = verifyMap.get(WTCDynamicObjectUtils.getBaseDataId(scheduleDy, "attfileid"));
							Date bsed = planEntryMap.get(planId).getDate("bsed");
							String name = planEntryMap.get(planId).getString("name");
							// Example: new date day 1, plan's earliest bsed day 3 gives a tip
							// naming the schedule, the plan and the bsed formatted as yyyy-MM-dd.
							if (attFileStartDate.before(bsed)) {
								String msg = AttFileKDString.planReviseVerifyTips(scheduleEnum.getScheduleName(), name, WTCDateUtils.date2Str(bsed, "yyyy-MM-dd"));
								Map<AttFileScheduleConfig,String> msgMap = verifyMsg.get(WTCDynamicObjectUtils.getBaseDataId(scheduleDy, "attfileid"));
								// Each file keeps one map with at most one message per config.
								if (HRMapUtils.isEmpty(msgMap)) {msgMap = new HashMap<>(4);}
								msgMap.put(scheduleEnum, msg);
								verifyMsg.put(WTCDynamicObjectUtils.getBaseDataId(scheduleDy, "attfileid"), msgMap);
							}
						}
					}
				}
			}
		}
		return verifyMsg;
	}

	/**
	* @Description: 档案修订生效日期校验周期、工作日历是否完整
	* @Param [verifyMap, extParam]
	* @return 按档案boid分组的排班校验提示
	*/
	public static Map<Long, Map<AttFileScheduleConfig, String>> attFileTimeHisScheduleReviseVerify(
			Map<Long, Date> verifyMap, Map<String, Object> extParam) {
		if (HRMapUtils.isEmpty(verifyMap)) {
			return null;
		}
		Map<Long, Map<AttFileScheduleConfig, String>> verifyMsg = new HashMap<>(verifyMap.size());
		Set<Long> attFileBoIds = verifyMap.keySet();
		// 校验工作日历和考勤周期是否覆盖修订后的生效日期
		QFilter qFilter = new QFilter("attfileid", "in", attFileBoIds);
		List<String> timeHisScheduleList = AttFileScheduleConfig.getPageNumbers(true);
		Map<String, AttFileScheduleConfig> configMap = Arrays.stream(AttFileScheduleConfig.values())
				.collect(Collectors.toMap(AttFileScheduleConfig::getPageNumber, item -> item, (v1, v2) -> v2));
		for (String schedule : timeHisScheduleList) {
			AttFileScheduleConfig scheduleEnum = configMap.get(schedule);
			if (scheduleEnum == null) {
				continue;
			}
			HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(schedule);
			// Full objects are loaded so the referenced ws and period names and ids can be read.
			DynamicObject[] scheduleDys = serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
			Map<Long, List<DynamicObject>> scheduleMap = Arrays.stream(scheduleDys)
					.collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid")));
			Map<Long, DynamicObject> firstScheduleMap = new HashMap<>(attFileBoIds.size());
			for (Map.Entry<Long, List<DynamicObject>> entry : scheduleMap.entrySet()) {
				List<DynamicObject> entryList = entry.getValue();
				entryList.sort(Comparator.comparing(dynamicObject -> dynamicObject.getDate("startdate")));
				firstScheduleMap.put(entry.getKey(), entryList.get(0));
			}
			for (Map.Entry<Long, DynamicObject> firstScheduleEntry : firstScheduleMap.entrySet()) {
				Date attFileStartDate = verifyMap.get(firstScheduleEntry.getKey());
				DynamicObject scheduleDy = firstScheduleEntry.getValue();
				Date scheduleStartDate = scheduleDy.getDate("startdate");
				// 档案生效日期不早于排班开始日期时无需校验
				if (!attFileStartDate.before(scheduleStartDate)) {
					continue;
				}
				String name = scheduleDy.getString(scheduleEnum.getKey() + ".name");
				if (AttFileScheduleConfig.WS.equals(scheduleEnum)) {
					// 针对工作日历，通过档案生效日期和排班数据生效日期满足两个 >= 和 <= 的工作日历分录数量来判断
					HRBaseServiceHelper workScheduleEntryHelper = HRBaseServiceHelper.create("wtbd_workscheduleentryq");
					QFilter wsqFilter = new QFilter("fid", "=", scheduleDy.getLong("ws.id"))
							.and("workdate", "<=", scheduleStartDate)
							.and("workdate", ">=", attFileStartDate);
					DynamicObject[] entryList = workScheduleEntryHelper.loadDynamicObjectArray(new QFilter[]{wsqFilter});
					// The count must equal daysBetween plus one. Example: new date day 1 and
					// schedule start day 5 give 4 + 1 = 5 required entries; fewer or more entries
					// produce the tip.
					int daysBetween = WTCDateUtils.daysBetween(attFileStartDate, scheduleStartDate) + 1;
					if (entryList.length == 0 || entryList.length != daysBetween) {
						String msg = AttFileKDString.wsReviseVerifyTips(name,
								WTCDateUtils.date2Str(attFileStartDate, "yyyy-MM-dd"),
								WTCDateUtils.date2Str(scheduleStartDate, "yyyy-MM-dd"));
						Map<AttFileScheduleConfig, String> msgMap = verifyMsg.get(firstScheduleEntry.getKey());
						if (HRMapUtils.isEmpty(msgMap)) {
							msgMap = new HashMap<>(4);
						}
						msgMap.put(AttFileScheduleConfig.WS, msg);
						verifyMsg.put(firstScheduleEntry.getKey(), msgMap);
					}
				}
				// A schedule is never both WS and PERIOD, so at most one of these two branches
				// runs for a row.
				if (AttFileScheduleConfig.PERIOD.equals(scheduleEnum)) {
					// 针对考勤周期，判断档案生效日期是否早于周期分录的最早开始日期
					HRBaseServiceHelper periodHelper = HRBaseServiceHelper.create("wtp_attperiodentry");
					QFilter periodqFilter = new QFilter("masterid", "=", scheduleDy.getLong("period.id"));
					DynamicObject[] periodEntryDys = periodHelper.loadDynamicObjectArray(new QFilter[]{periodqFilter});
					// A period with no entries at all always produces the tip.
					if (null == periodEntryDys || periodEntryDys.length == 0) {
						String msg = AttFileKDString.periodReviseVerifyTips(name,
								WTCDateUtils.date2Str(attFileStartDate, "yyyy-MM-dd"),
								WTCDateUtils.date2Str(scheduleStartDate, "yyyy-MM-dd"));
						Map<AttFileScheduleConfig, String> msgMap = verifyMsg.get(firstScheduleEntry.getKey());
						if (HRMapUtils.isEmpty(msgMap)) {
							msgMap = new HashMap<>(4);
						}
						msgMap.put(AttFileScheduleConfig.PERIOD, msg);
						verifyMsg.put(firstScheduleEntry.getKey(), msgMap);
					} else {
						List<DynamicObject> periodEntryList = Arrays.asList(periodEntryDys);
						// 根据分录的开始日期排序
						periodEntryList.sort(Comparator.comparing(periodEntry -> periodEntry.getDate("begindate")));
						DynamicObject firstPeriodEntry = periodEntryList.get(0);
						// The tip appears only when the earliest entry begins strictly after the
						// new date; the same day is fine.
						if (firstPeriodEntry.getDate("begindate").after(attFileStartDate)) {
							String msg = AttFileKDString.periodReviseVerifyTips(name,
									WTCDateUtils.date2Str(attFileStartDate, "yyyy-MM-dd"),
									WTCDateUtils.date2Str(scheduleStartDate, "yyyy-MM-dd"));
							Map<AttFileScheduleConfig, String> msgMap = verifyMsg.get(firstScheduleEntry.getKey());
							if (HRMapUtils.isEmpty(msgMap)) {
								msgMap = new HashMap<>(4);
							}
							msgMap.put(AttFileScheduleConfig.PERIOD, msg);
							verifyMsg.put(firstScheduleEntry.getKey(), msgMap);
						}
					}
				}
			}
		}
		return verifyMsg;
	}

	/**
	 * Returns true at the first config with any schedule for these files, and false when none has
	 * one; the query parameter is reused for every config.
	 */
	public static boolean existScheduleData(Set<Long> attFileBoIds) {
		AttFileScheduleQueryParam attFileScheduleQueryParam = new AttFileScheduleQueryParam();
		attFileScheduleQueryParam.setFileBoIdSet(attFileBoIds);
		attFileScheduleQueryParam.setProperties("id");
		for (AttFileScheduleConfig scheduleEnum : AttFileScheduleConfig.values()) {
			Map<Long, List<DynamicObject>> fileScheduleListMap = AttFileScheduleServiceImpl.getInstance()
					.queryAttFileSchedule(scheduleEnum, attFileScheduleQueryParam);
			if (WTCCollections.isNotEmpty(fileScheduleListMap)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 档案修订生效日期后的保存逻辑
	 *
	 * @param attFileId 档案id
	 * @param startDate 修订后的生效日期
	 * @param syncPlan  是否同步不带时间历史属性的排班数据
	 */
	public static void saveReviseInfo(Long attFileId, Date startDate, boolean syncPlan) {
		// 将档案的生效日期与开始日期更新为修订后的生效日期，并同步排班数据
		AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
		// Usable status 0 and -1 are both searched, so a discarded file is found and then rejected
		// with its own message.
		attFileQueryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
		attFileQueryParam.setqFilter(new QFilter("id", "=", attFileId));
		DynamicObject fileDy = AttFileQueryServiceImpl.getInstance().queryOneAttFiles(attFileQueryParam);
		if (fileDy == null) {
			throw new KDBizException(ResManager.loadKDString("档案已删除，无法操作。",
					"AttFileHelper_26", "wtc-wtp-business", new Object[]{}));
		}
		if ("-1".equals(fileDy.get("usablestatus"))) {
			throw new KDBizException(ResManager.loadKDString("档案已废弃，无法操作。",
					"AttFileHelper_19", "wtc-wtp-business", new Object[]{}));
		}
		// These in-memory changes are what the sync reads as the revised dates, while the stored
		// version keeps the old bsed for its range test.
		fileDy.set("bsed", startDate);
		fileDy.set("startdate", startDate);
		attFileReviseSyncSchedule(Collections.singletonList(fileDy), syncPlan, null);
	}

	/**
	 * 刷新目标嵌入控件中的子页面
	 *
	 * @param iFormView 当前页面
	 * @param targetKey 嵌入控件标识
	 */
	public static void openFileHeader(IFormView iFormView, Long empPosOrgRelId, Long fileId, String targetKey) {
		Control control = iFormView.getControl(targetKey);
		if (control instanceof EmbedForm) {
			EmbedForm embedForm = (EmbedForm) control;
			IFormView childFormView = embedForm.getChildFormView(true);
			if (childFormView != null) {
				childFormView.invokeOperation("refresh");
				iFormView.sendFormAction(childFormView);
			}
		}
	}
}
