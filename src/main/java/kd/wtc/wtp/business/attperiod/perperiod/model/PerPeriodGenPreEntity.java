/*
 * The data that person period generation reads for a batch of attendance files, prepared before
 * it runs: per file boid the cached task error code, the attendance state, the existing periods
 * keyed by their unique key, the file versions and the period schedules in date order; per
 * schedule id the entries of its period; the names of period entries; the permitted file version
 * ids (null: no permission check); the system parameters; and whether the lock date and the checks
 * are ignored. Every map is mutable, and generation edits the existing periods in place.
 */
package kd.wtc.wtp.business.attperiod.perperiod.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.wtp.model.perattperiod.PerAttPeriodSysParamVo;
import kd.wtc.wtp.business.attperiod.task.model.PerPeriodEntity;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

public class PerPeriodGenPreEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<Long, String> existsAttFileMap = new HashMap<>(16);
    private final Map<Long, AttStateInfoBO> attStateInfoMap = new HashMap<>(16);
    private final Map<Long, Map<String, PerPeriodEntity>> existPeriodEntryListMap = new HashMap<>(16);
    private final Map<Long, List<AttFileVersionEntity>> attFileVersionMap = new HashMap<>(16);
    private final Map<Long, List<PeriodFileSchEntity>> periodFileSchListMap = new HashMap<>(16);
    private final Map<Long, List<PeriodEntryEntity>> periodEntryListMap = new HashMap<>(16);
    private final Map<Long, String> periodEntryNameMap = new HashMap<>(16);
    private Set<Long> hasPerFileId;
    private PerAttPeriodSysParamVo perAttPeriodSysParams;
    private boolean ignoreLockTo;
    private boolean ignoreCheck;

    public Map<Long, String> getExistsAttFileMap() {
        return existsAttFileMap;
    }

    public Map<Long, AttStateInfoBO> getAttStateInfoMap() {
        return attStateInfoMap;
    }

    public Map<Long, Map<String, PerPeriodEntity>> getExistPeriodEntryListMap() {
        return existPeriodEntryListMap;
    }

    public Map<Long, List<AttFileVersionEntity>> getAttFileVersionMap() {
        return attFileVersionMap;
    }

    public Map<Long, List<PeriodFileSchEntity>> getPeriodFileSchListMap() {
        return periodFileSchListMap;
    }

    public Map<Long, List<PeriodEntryEntity>> getPeriodEntryListMap() {
        return periodEntryListMap;
    }

    public Map<Long, String> getPeriodEntryNameMap() {
        return periodEntryNameMap;
    }

    public Set<Long> getHasPerFileId() {
        return hasPerFileId;
    }

    public PerAttPeriodSysParamVo getPerAttPeriodSysParams() {
        return perAttPeriodSysParams;
    }

    public void setPerAttPeriodSysParams(PerAttPeriodSysParamVo perAttPeriodSysParams) {
        this.perAttPeriodSysParams = perAttPeriodSysParams;
    }

    public boolean isIgnoreLockTo() {
        return ignoreLockTo;
    }

    public void setIgnoreLockTo(boolean ignoreLockTo) {
        this.ignoreLockTo = ignoreLockTo;
    }

    public boolean isIgnoreCheck() {
        return ignoreCheck;
    }

    public void setIgnoreCheck(boolean ignoreCheck) {
        this.ignoreCheck = ignoreCheck;
    }
}
