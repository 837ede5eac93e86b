/*
 * Carries the inputs of an add-archive step: the entities to save, the main business-object id
 * found by a query, and the operate option. It also holds two values filled in later, a saved flag
 * and a list of revise events. The factory and the constructor set only the first three fields.
 * The flag starts false, and the event list stays null until its setter is called.
 */
package kd.wtc.wtp.business.attfile.dto;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.AccmtRecordReviseEvent;

/**
 * 添加档案参数
 *
 */
public class AddAttFileParam {

    /**
     * 需要保存的业务实体
     */
    private DynamicObject[] saveEntities;

    /**
     * 查询后主数据业务实体ID
     */
    private Long mainBoId;

    /**
     * 操作参数
     */
    private OperateOption option;
    /**
     * 是否执行了保存操作
     */
    private boolean saved = false;


    /**
     * 异步更新参数对象
     */

    private List<AccmtRecordReviseEvent> accmtRecordReviseEvents;

    /**
     * Same as calling the public constructor. There are no checks, so null arguments are stored as
     * given.
     */
    public static AddAttFileParam of(DynamicObject[] saveEntities, Long mainBoId, OperateOption option) {
        return new AddAttFileParam(saveEntities, mainBoId, option);
    }

    public AddAttFileParam(DynamicObject[] saveEntities, Long mainBoId, OperateOption option) {
        this.saveEntities = saveEntities;
        this.mainBoId = mainBoId;
        this.option = option;
    }

    public DynamicObject[] getSaveEntities() {
        return saveEntities;
    }

    public void setSaveEntities(DynamicObject[] saveEntities) {
        this.saveEntities = saveEntities;
    }

    public Long getMainBoId() {
        return mainBoId;
    }

    public void setMainBoId(Long mainBoId) {
        this.mainBoId = mainBoId;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public boolean isSaved() {
        return saved;
    }

    /**
     * Nothing in this class sets the flag; the caller must set it once a save has run.
     */
    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public List<AccmtRecordReviseEvent> getAccmtRecordReviseEvents() {
        return accmtRecordReviseEvents;
    }

    public void setAccmtRecordReviseEvents(List<AccmtRecordReviseEvent> accmtRecordReviseEvents) {
        this.accmtRecordReviseEvents = accmtRecordReviseEvents;
    }
}
