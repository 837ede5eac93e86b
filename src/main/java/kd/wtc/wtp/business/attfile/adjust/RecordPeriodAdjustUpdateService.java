/*
 * Binds the adjust template to the period total entity wtte_atttotalbase. Each record's
 * organisation versions are resolved against its period end date, and records are selected by both
 * file version id and file id.
 */
package kd.wtc.wtp.business.attfile.adjust;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RecordPeriodAdjustUpdateService extends AbstractAttFileAdjustUpdateStrategy {

	/** 查询属性集合 */
	private static final String selectProperties = "attfilevid,companyvid,departmentvid,positionvid,jobvid,perperiodenddate";

	/** 单例模式 */
	private static class SingletonInstance {
		/**
		 * Holder-class singleton: the instance is created on the first getInstance call, and JVM
		 * class initialisation makes that creation thread-safe.
		 */
		private static final RecordPeriodAdjustUpdateService SINGLETON = new RecordPeriodAdjustUpdateService();
	}

	/**
	 * One helper instance is shared by every call, since the singleton holds no other state.
	 */
	private static final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_atttotalbase");

	public static RecordPeriodAdjustUpdateService getInstance() {
		return RecordPeriodAdjustUpdateService.SingletonInstance.SINGLETON;
	}

	@Override
	public String getSelectProperties() {
		return selectProperties;
	}

	@Override
	public String getAttFileVidNumber() {
		return "attfilevid";
	}

	@Override
	public String getCompanyVidNumber() {
		return "companyvid";
	}

	@Override
	public String getDepartmentVidNumber() {
		return "departmentvid";
	}

	@Override
	public String getPositionVidNumber() {
		return "positionvid";
	}

	@Override
	public String getJobVidNumber() {
		return "jobvid";
	}

	@Override
	public String getOwnDateNumber() {
		// perperiodenddate serves as the own date, so a period total takes the organisation
		// versions valid on the last day of its period.
		return "perperiodenddate";
	}

	@Override
	public QFilter[] getQFilters(List<Long> attFileVidList, List<Long> attFileBidList) {
		// Two filters are returned, one on file version id and one on file id, built from the
		// lists adjustUpdate collected from the models.
		QFilter[] filters = new QFilter[2];
		filters[0] = new QFilter("attfilevid", "in", attFileVidList);
		filters[1] = new QFilter("attfileid", "in", attFileBidList);
		return filters;
	}

	@Override
	public HRBaseServiceHelper getServiceHelper() {
		return serviceHelper;
	}

}
