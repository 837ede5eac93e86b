/*
 * One-off upgrade that rewrites the conditionfilter text on a fixed list of wtp_qtgenconfig entry
 * rows. process loads the parent records that own any listed entry. In each listed entry's filter
 * it replaces three old param key/value snippets with new ones that add a uniqueCode and a
 * retrievalWay. Only parents whose text actually changed are saved. getJobId and getScheduleId
 * give the base class fixed identifiers for this job.
 */
package kd.wtc.wtp.business.task.upgrade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;

public class QTGenConfigEntityUpgrade extends AbstractWtcTaskUpgrade {

    private static final Log LOG = LogFactory.getLog(QTGenConfigEntityUpgrade.class);

    /**
     * 定额取数配置长表
     */
    private final HRBaseServiceHelper QT_GEN_CONFIG_HELPER = new HRBaseServiceHelper("wtp_qtgenconfig");

    /**
     * 配置长表分录字段标识
     */
    private static final String ENTRY_ENTITY = "entryentity";

    /**
     * 配置长表分录条件过滤值字段
     */
    private static final String CONDITION_FILTER = "conditionfilter";

    /**
     * 修复的分录id
     */

    private static final Set<Long> ENTRY_IDS = new HashSet<>(Arrays.asList(
            1666857589259995136L,
            1666795097661999104L,
            1666860432066971648L,
            1666860432066971649L,
            1666860432066971650L ,
            1666791361334052864L,
            1666793478417385472L,
            1666793478417385473L ,
            1666867027979110400L,
            1666867027979110404L,
            1666869106323852288L,
            1666868628617792512L ,
            1667321603861668864L,
            1667321603861668865L,
            1667321603861668866L,
            1667321603861668867L,
            1667321603861668868L,
            1667321603861668869L,
            1667321603861668870L,
            1666831148099144705L,
            1666842301189688320L ,
            1666867027979110401L,
            1666867027979110402L ,
            1666867027979110403L
    ));


    /** 旧参数符号（替换源）及其对应的新参数符号 */
    private static final String OLD_WORKAGE = "\"param\":\"workage\"";
    /**
     * Each replacement turns one param pair into three pairs. No new snippet contains an old one
     * verbatim, so a second run finds nothing to replace and updates no record.
     */
    private static final String NEW_WORKAGE =
            "\"uniqueCode\":\"CT$A$A$3502_S\",\"param\":\"CT_1300_S.servicelen\",\"retrievalWay\":\"3\"";

    private static final String OLD_COMPANYAGE = "\"param\":\"companyage\"";
    private static final String NEW_COMPANYAGE =
            "\"uniqueCode\":\"CT$A$A$3501_S\",\"param\":\"CT_1300_S.entservicelen\",\"retrievalWay\":\"3\"";

    /**
     * The match includes both quotes, so "param":"age" does not hit "param":"companyage" or
     * "param":"workage". Because of this the order of the three replace calls does not change the
     * result.
     */
    private static final String OLD_AGE = "\"param\":\"age\"";
    private static final String NEW_AGE =
            "\"uniqueCode\":\"CT$A$A$3503_S\",\"param\":\"CT_1300_S.hrpi_employee.age\",\"retrievalWay\":\"3\"";

    @Override
    protected String getJobId() {
        // Fixed job identifier returned to AbstractWtcTaskUpgrade.
        return "QTGENCONF0001";
    }

    @Override
    protected String getScheduleId() {
        return "QTGENCONF0002";
    }

    @Override
    protected boolean process() {
        try {
            LOG.info("QTGenConfigEntityUpgrade.process start");
            // 1. 按分录id in查询需要升级的长表记录
            QFilter filter = new QFilter(ENTRY_ENTITY + ".id", "in", ENTRY_IDS);
            // The in filter on entryentity.id selects whole parent records, which come back with
            // all their entries, not only the listed ones.
            DynamicObject[] parentDys = QT_GEN_CONFIG_HELPER.loadDynamicObjectArray(new QFilter[]{filter});
            if (parentDys == null || parentDys.length == 0) {
                LOG.info("QTGenConfigEntityUpgrade: no records need update, skip.");
                return true;
            }

            // 2. 遍历长表的指定分录，替换条件过滤字段conditionfilter的值，并暂存其对应的长表
            List<DynamicObject> toUpdate = new ArrayList<>(parentDys.length);
            for (DynamicObject parentDy : parentDys) {
                DynamicObjectCollection entryColl = parentDy.getDynamicObjectCollection(ENTRY_ENTITY);
                if (entryColl == null || entryColl.isEmpty()) {
                    continue;
                }
                boolean parentChanged = false;
                for (DynamicObject entryDy : entryColl) {
                    Long entryId = entryDy.getLong("id");
                    // Needed because a loaded parent also carries entries outside ENTRY_IDS; those
                    // entries are left untouched.
                    if(!ENTRY_IDS.contains(entryId)){
                        continue;
                    }
                    String oldValue = entryDy.getString(CONDITION_FILTER);

                    // A null or empty filter has nothing to replace and is skipped.
                    if (oldValue == null || oldValue.isEmpty()) {
                        continue;
                    }
                    String newValue = oldValue
                            .replace(OLD_WORKAGE, NEW_WORKAGE)
                            .replace(OLD_COMPANYAGE, NEW_COMPANYAGE)
                            .replace(OLD_AGE, NEW_AGE);

                    // Setting only on a real change means a parent is queued just when at least
                    // one of its listed entries was rewritten.
                    if (!newValue.equals(oldValue)) {
                        entryDy.set(CONDITION_FILTER, newValue);
                        parentChanged = true;
                    }
                }
                if (parentChanged) {
                    toUpdate.add(parentDy);
                }
            }

            // 3. 更新有变化的长表记录
            if (!toUpdate.isEmpty()) {
                // All changed parents are saved in one update call. If none changed, no update is
                // issued and the method still returns true.
                QT_GEN_CONFIG_HELPER.update(toUpdate.toArray(new DynamicObject[0]));
            }
            LOG.info("QTGenConfigEntityUpgrade.process end, update {} records in total", toUpdate.size());
        } catch (KDException ex) {
            LOG.warn("QTGenConfigEntityUpgrade.process error", ex);
            throw new KDException(ex, new ErrorCode("QTGenConfigEntityUpgrade error",
                    ResManager.loadKDString("定额取数配置升级失败。", "QTGenConfigEntityUpgrade_1", "wtc-wtp-business",
                            new Object[0])));
        }
        return true;
    }

}
