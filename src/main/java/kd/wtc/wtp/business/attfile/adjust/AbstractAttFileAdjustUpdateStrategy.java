/*
 * Brings the company, department, position and job version ids stored on attendance records back
 * in line with the organisational timelines carried by a batch of adjust models. adjustUpdate is
 * the fixed driver. It builds filters from the models' version and file ids and queries the
 * subclass's entity. For each record it resolves every dimension against the version valid on the
 * record's own date, then saves only the rows it changed. Subclasses supply the entity through
 * getServiceHelper, plus the field names, select list and filters, so one loop serves several
 * record tables.
 */
package kd.wtc.wtp.business.attfile.adjust;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.model.attendperson.AdminOrg;
import kd.wtc.wtbs.business.model.attendperson.Company;
import kd.wtc.wtbs.business.model.attendperson.Job;
import kd.wtc.wtbs.business.model.attendperson.Position;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.common.model.file.AttFileAdjustModel;

public abstract class AbstractAttFileAdjustUpdateStrategy {

	private static final Log LOG = LogFactory.getLog(AbstractAttFileAdjustUpdateStrategy.class);

	/**
	 * 获取查询属性集合
	 *
	 * @return 结果
	 */
	public abstract String getSelectProperties();

	/**
	 * 获取考勤档案版本ID编码
	 *
	 * @return 结果
	 */
	public abstract String getAttFileVidNumber();

	/**
	 * 获取公司版本ID编码
	 *
	 * @return 结果
	 */
	public abstract String getCompanyVidNumber();

	/**
	 * 获取部门版本ID编码
	 *
	 * @return 结果
	 */
	public abstract String getDepartmentVidNumber();

	/**
	 * 获取岗位版本ID编码
	 *
	 * @return 结果
	 */
	public abstract String getPositionVidNumber();

	/**
	 * 获取职位版本ID编码
	 *
	 * @return 结果
	 */
	public abstract String getJobVidNumber();

	/**
	 * 获取归属日期编码
	 *
	 * @return 结果
	 */
	public abstract String getOwnDateNumber();

	/**
	 * 获取查询条件
	 *
	 * @param attFileVidList 考勤档案-版本ID
	 * @param attFileBidList 考勤档案-主ID
	 * @return 结果
	 */
	public abstract QFilter[] getQFilters(List<Long> attFileVidList, List<Long> attFileBidList);

	/**
	 * 获取ServiceHelper
	 *
	 * @return 结果
	 */
	public abstract HRBaseServiceHelper getServiceHelper();

	/**
	 * 更新方法
	 *
	 * @param attFileAdjustModels 参数
	 */
	public void adjustUpdate(List<AttFileAdjustModel> attFileAdjustModels) {

		// The whole list is serialised only when debug is on. IgnoreErrorGetter lets fastjson skip
		// a getter that throws, so logging cannot abort the update.
		if (LOG.isDebugEnabled()) {
			LOG.debug("adjustUpdate attFileAdjustModels : {}", JSON.toJSONString(attFileAdjustModels, SerializerFeature.IgnoreErrorGetter));
		}
		// The version and file id lists feed getQFilters. The map is keyed by version id so each
		// queried record can find its model; if two models share a version id, the later one
		// replaces the earlier.
		List<Long> attFileVidList = Lists.newArrayListWithExpectedSize(attFileAdjustModels.size());
		List<Long> attFileBidList = Lists.newArrayListWithExpectedSize(attFileAdjustModels.size());
		Map<Long, AttFileAdjustModel> vidToAttFileAdjustModelMap = Maps.newHashMapWithExpectedSize(attFileAdjustModels.size());
		for (AttFileAdjustModel attFileAdjustModel : attFileAdjustModels) {
			attFileVidList.add(attFileAdjustModel.getVersionId());
			attFileBidList.add(attFileAdjustModel.getBoId());
			vidToAttFileAdjustModelMap.put(attFileAdjustModel.getVersionId(), attFileAdjustModel);
		}
		LOG.info("adjustUpdate attFileVidList : {}", attFileVidList);
		// The query may return records whose file version is not a key in the map. Such records
		// are skipped below and never saved.
		DynamicObject[] dynamicObjects = this.getServiceHelper().query(getSelectProperties(), getQFilters(attFileVidList, attFileBidList));
		List<DynamicObject> updateList = new ArrayList<>(16);
		for (DynamicObject dynamicObject : dynamicObjects) {
			// The ".id" suffix reads the primary key of the referenced base-data object rather
			// than the object itself.
			long attFileVid = dynamicObject.getLong(getAttFileVidNumber() + ".id");
			Date ownDate = dynamicObject.getDate(getOwnDateNumber());
			long oldCompanyVid = dynamicObject.getLong(getCompanyVidNumber() + ".id");
			long oldDepartmentVid = dynamicObject.getLong(getDepartmentVidNumber() + ".id");
			long oldPositionVid = dynamicObject.getLong(getPositionVidNumber() + ".id");
			long oldJobVid = dynamicObject.getLong(getJobVidNumber() + ".id");
			AttFileAdjustModel attFileAdjustModel = vidToAttFileAdjustModelMap.get(attFileVid);
			if (attFileAdjustModel == null) {
				continue;
			}
			boolean needUpdate = false;
			// The record's own date picks which version of each timeline applies. For example, if
			// the stored company vid is 100 and the version valid on that date has id 101, the
			// field becomes 101 and the row is marked for saving.
			LocalDate localDate = WTCDateUtils.toLocalDate(ownDate);
			TimeSeqBo<Company> companyModel = attFileAdjustModel.getCompanyModel();
			// Each dimension has three outcomes. With no timeline, or no version on that date, the
			// field is cleared and the row marked, even if it was already empty. With a matching
			// id, nothing changes. With a different id, the field is overwritten. Department,
			// position and job repeat the same pattern.
			if (companyModel != null) {
				Company company = companyModel.getVersionByDate(localDate);
				if (company != null) {
					long newCompanyVid = company.getId();
					if (oldCompanyVid != newCompanyVid) {
						dynamicObject.set(getCompanyVidNumber(), newCompanyVid);
						needUpdate = true;
					}
				} else {
					dynamicObject.set(getCompanyVidNumber(), null);
					needUpdate = true;
				}
			} else {
				dynamicObject.set(getCompanyVidNumber(), null);
				needUpdate = true;
			}
			TimeSeqBo<AdminOrg> adminOrgModel = attFileAdjustModel.getAdminOrgModel();
			if (adminOrgModel != null) {
				AdminOrg department = adminOrgModel.getVersionByDate(localDate);
				if (department != null) {
					long newDepartmentVid = department.getId();
					if (oldDepartmentVid != newDepartmentVid) {
						dynamicObject.set(getDepartmentVidNumber(), newDepartmentVid);
						needUpdate = true;
					}
				} else {
					dynamicObject.set(getDepartmentVidNumber(), null);
					needUpdate = true;
				}
			} else {
				dynamicObject.set(getDepartmentVidNumber(), null);
				needUpdate = true;
			}
			TimeSeqBo<Position> positionModel = attFileAdjustModel.getPositionModel();
			if (positionModel != null) {
				Position position = positionModel.getVersionByDate(localDate);
				if (position != null) {
					long newPositionVid = position.getId();
					if (oldPositionVid != newPositionVid) {
						dynamicObject.set(getPositionVidNumber(), newPositionVid);
						needUpdate = true;
					}
				} else {
					dynamicObject.set(getPositionVidNumber(), null);
					needUpdate = true;
				}
			} else {
				dynamicObject.set(getPositionVidNumber(), null);
				needUpdate = true;
			}
			TimeSeqBo<Job> jobModel = attFileAdjustModel.getJobModel();
			if (jobModel != null) {
				Job job = jobModel.getVersionByDate(localDate);
				if (job != null) {
					long newJobVid = job.getId();
					if (oldJobVid != newJobVid) {
						dynamicObject.set(getJobVidNumber(), newJobVid);
						needUpdate = true;
					}
				} else {
					dynamicObject.set(getJobVidNumber(), null);
					needUpdate = true;
				}
			} else {
				dynamicObject.set(getJobVidNumber(), null);
				needUpdate = true;
			}
			// Only rows with at least one change are collected, so unchanged records are not
			// rewritten.
			if (needUpdate) {
				updateList.add(dynamicObject);
			}
		}
		LOG.info("adjustUpdate update count :{}", updateList.size());
		// All changed rows are saved in one call after the loop; when nothing changed, the array
		// passed is empty.
		this.getServiceHelper().update(updateList.toArray(new DynamicObject[0]));
	}

}
