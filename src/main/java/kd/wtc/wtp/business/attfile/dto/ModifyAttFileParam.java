/*
 * Pairs the archive entities to modify with the main business-object id found by an earlier query.
 * It is built only through of, which forwards to the private constructor. Setters let either value
 * be replaced later.
 */
package kd.wtc.wtp.business.attfile.dto;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 修改档案信息参数
 *
 */
public class ModifyAttFileParam {
    /**
     * 业务实体
     */
    private DynamicObject[] fileEntities;

    /**
     * 查询后主数据业务实体ID
     */
    private Long mainBoId;

    public static ModifyAttFileParam of(DynamicObject[] fileEntities, Long mainBoId) {
        return new ModifyAttFileParam(fileEntities, mainBoId);
    }

    private ModifyAttFileParam(DynamicObject[] fileEntities, Long mainBoId) {

        this.fileEntities = fileEntities;
        this.mainBoId = mainBoId;
    }

    public DynamicObject[] getFileEntities() {
        return fileEntities;
    }

    public void setFileEntities(DynamicObject[] fileEntities) {
        this.fileEntities = fileEntities;
    }

    public Long getMainBoId() {
        return mainBoId;
    }

    public void setMainBoId(Long mainBoId) {
        this.mainBoId = mainBoId;
    }
}
