/*
 * Works out which persons need an attendance certificate added or removed when attendance files
 * are saved. Status "1" means effective and "2" means invalid. getAddCertDealId handles newly
 * added files. getUpdateCertDealId pairs each changed file with its old version and uses
 * CertDealWithStatus for both directions. Both methods load every file of the affected global
 * persons through CertService, and a certificate changes only when no other effective file
 * remains.
 */
package kd.wtc.wtp.business.attfile.cert;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtbs.business.person.WTCEmployeeQuerySupport;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 考勤状态 "1" 为生效，"2" 为无效
 */
public class AttFileCertService {


	/**
	 * 获取需要加证件的人员。
	 * 档案为生效，且该人员除本档案外没有其他生效的档案时，需要加证件。
	 * @param files 档案的查询结果
	 * @return 需要加证件的人员
	 */
	public static List<Long> getAddCertDealId(List<DynamicObject> files) {
		// The employee ids are mapped to global person ids because CertService queries files by
		// global person.
		Set<Long> personIds = files.stream().map(dyn->WTCDynamicObjectUtils.getBaseDataId(dyn,"employee"))
				.collect(Collectors.toSet());
		Map<Long, DynamicObject> employeeMap = WTCEmployeeQuerySupport.queryEmployeeByIds(personIds, "id,globalperson");
		Set<Long> globalPersonIds = employeeMap.values().stream().map(dy->dy.getLong("globalperson"))
				.collect(Collectors.toSet());
		List<DynamicObject> attFiles = CertService.getAttFileQueryRes(globalPersonIds,"id,boid,employee.id,atttag.attendstatus,startdate,enddate,bsed,bsled");
		// Files are grouped by employee id, so the lookup below finds only files under the same
		// employee id, not every file of the global person.
		Map<Long, List<DynamicObject>> id2Attfiles = attFiles.stream().collect(Collectors
				.groupingBy(dyn -> dyn.getLong("employee.id")));
		List<Long> needAddCert = new ArrayList<>(files.size());
		for (DynamicObject file : files) {
			String fileStatus = file.getString("atttag.attendstatus");
			// Only status "1" leads to an add. Status "2" and any other value are left out.
			if ("2".equals(fileStatus)) {
				continue;
			}
			if("1".equals(fileStatus)){
				Long personId = WTCDynamicObjectUtils.getBaseDataId(file, "employee");
				List<DynamicObject> dynsOfFile = id2Attfiles.get(personId);
				if(dynsOfFile == null || dynsOfFile.size() == 0){
					// 没有其他档案，直接添加
					needAddCert.add(personId);
				}else {
					// 判断此条档案的除了自己外的档案中是否有有效的
					List<DynamicObject> efftiveFiles = dynsOfFile.stream()
							.filter(attfile -> attfile.getLong("boid") != file.getLong("boid"))
							.filter(attfile -> HRStringUtils.equals("1",
									attfile.getString("atttag.attendstatus"))).collect(Collectors.toList());
					// Files are compared by boid, so versions of this same file never count.
					// Example: this file has boid 5, and another effective file with boid 7
					// exists, so the person is skipped; with only boid 5, the person is added.
					if (efftiveFiles.size() > 0) {
						continue;
					} else {
						needAddCert.add(personId);
					}
				}
			}
		}
		return needAddCert;

	}


	/**
	 * 获取影响证件处理的人，找到新档案对应的旧档案，比较新旧档案的考勤状态。
	 *        生效日期在当前日期之后的档案不处理；找不到旧档案时不处理。
	 *        旧档案无效、新档案生效：除旧档案外没有生效的档案时，需要加证件
	 *        旧档案生效、新档案无效：除旧档案外没有生效的档案时，需要删除证件
	 * @param files 新的档案
	 * @return 需要处理证件的人员，"add" 为加证件，"delete" 为删除证件
	 */
	public static Map<String, List<Long>> getUpdateCertDealId(List<DynamicObject> files) {
		// 查询人员的全部档案，比较新旧档案判断是否对证件有影响
		Set<Long> globalPersonIds = files.stream()
				.map(dyn -> WTCDynamicObjectUtils.getBaseDataId(dyn, "employee.globalperson"))
				.collect(Collectors.toSet());
		List<DynamicObject> attFiles = CertService.getAttFileQueryRes(globalPersonIds,"id,atttag.attendstatus,employee.globalperson,hisversion,startdate,enddate,bsed,bsled");
		Map<Long, List<DynamicObject>> id2AllFiles = attFiles.stream()
				.collect(Collectors.groupingBy(dyn->WTCDynamicObjectUtils.getBaseDataId(dyn,"employee.globalperson")));
		List<Long> needAddCert = new ArrayList<>(files.size());
		List<Long> needRelaseCert = new ArrayList<>(files.size());
		Date currDate = WTCDateUtils.getDayBegin();
		for (DynamicObject file : files) {
			// Files whose bsed is after the start of today are not processed.
			if (currDate.before(file.getDate("bsed"))) {
				continue;
			}
			Long globalPersonId = WTCDynamicObjectUtils.getBaseDataId(file, "employee.globalperson");
			List<DynamicObject> attpersons = id2AllFiles.get(globalPersonId);
			if(attpersons == null || attpersons.size() == 0){
				continue;
			}
			// The old file is found in one of two ways. A current version with an empty hisversion
			// takes its own sourcevid. Otherwise, the first queried file with the same hisversion
			// is used. 0 means none was found.
			long oldId = 0L;
			// 当前版本且hisversion为空
			if(file.getString("iscurrentversion").equals("true") &&
					HRStringUtils.isEmpty(file.getString("hisversion"))){
				// 取自身的sourcevid字段
				oldId = file.getLong("sourcevid");
			}else{
				// 按hisversion匹配旧档案
				List<DynamicObject> oldFiles = attpersons.stream()
						.filter(dyn -> dyn.getString("hisversion").equals(file.getString("hisversion"))).collect(Collectors.toList());
				if(oldFiles.size() > 0){
					oldId = oldFiles.get(0).getLong("id");
				}
			}
			if(oldId == 0) {
				// 找不到旧档案，不处理
				continue;
			}
			long finalOldId = oldId;
			List<DynamicObject> personsNotCurrent = attpersons.stream().filter(person -> person.getLong("id") != finalOldId).collect(Collectors.toList());
			long finalOldIdTemp = oldId;
			List<DynamicObject> res = attpersons.stream().filter(dyn -> dyn.getLong("id") ==finalOldIdTemp)
					.collect(Collectors.toList());
			// The old id must also be among the queried files; otherwise its status cannot be
			// compared.
			if(res.size() == 0){
				continue;
			}
			DynamicObject oldFile = res.get(0);
			// When the old and new statuses are equal, certificates are unaffected.
			if(HRStringUtils.equals(oldFile.getString("atttag.attendstatus"),file.getString("atttag.attendstatus"))){
				continue;
			}
			// The first call adds the person to the add list when the status goes "2" to "1". The
			// second adds them to the delete list when it goes "1" to "2". Other status pairs
			// match neither call.
			CertDealWithStatus(personsNotCurrent, needAddCert, file, globalPersonId, oldFile, "2", "1");
			CertDealWithStatus(personsNotCurrent, needRelaseCert, file, globalPersonId, oldFile, "1", "2");
		}
		// Both keys are always present, possibly with empty lists.
		Map<String,List<Long>> dealRes = Maps.newHashMapWithExpectedSize(2);
		dealRes.put("add",needAddCert);
		dealRes.put("delete", needRelaseCert);
		return dealRes;
	}


	/**
	 * Records personId only when both statuses match the expected pair and none of the remaining
	 * files is effective. Example: old "1", new "2", remaining statuses "2" and "2" give a count
	 * of 0, so the person is added; one remaining "1" blocks it.
	 */
	private static void CertDealWithStatus(List<DynamicObject> filesWithoutOld, List<Long> needDealCert,
			DynamicObject file, Long personId, DynamicObject oldFile,String expectedOldStatus,String expectedFileStatus) {
		if(expectedOldStatus.equals(oldFile.getString("atttag.attendstatus")) && expectedFileStatus
				.equals(file.getString("atttag.attendstatus"))){
			long size = filesWithoutOld.stream()
					.filter(dyn -> dyn.getString("atttag.attendstatus").equals("1")).count();
			if(size > 0 ){
				return;
			}
			needDealCert.add(personId);
		}
	}

}
