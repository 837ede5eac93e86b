/*
 * Runs one discard extension for the files being discarded, on a pool thread, and records the end
 * of its sub-events: SUCCESS and TRUE when the extension returns, FAIL and FALSE when it throws.
 */
package kd.wtc.wtp.business.attfile.event;

import java.util.List;
import java.util.concurrent.Callable;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.wtc.wtp.business.attfile.IAttFileDiscardExpandService;
import kd.wtc.wtp.common.enums.event.EventStatusEnum;
import kd.wtc.wtp.common.model.file.event.AttFileEventSubModel;

public class AttFileDiscardEventCallable implements Callable<Boolean> {

    private static final Log LOG = LogFactory.getLog(AttFileDiscardEventCallable.class);

    private final List<Long> fileBoIds;
    private final IAttFileDiscardExpandService service;
    private final List<AttFileEventSubModel> subModelList;

    public AttFileDiscardEventCallable(List<Long> fileBoIds, IAttFileDiscardExpandService service,
                                       List<AttFileEventSubModel> subModelList) {
        this.fileBoIds = fileBoIds;
        this.service = service;
        this.subModelList = subModelList;
    }

    @Override
    public Boolean call() {
        boolean success = true;
        try {
            service.discard(fileBoIds);
        } catch (Exception exception) {
            LOG.error("AttFileDiscardEventCallable.call err", exception);
            success = false;
        }
        EventStatusEnum status = success ? EventStatusEnum.SUCCESS : EventStatusEnum.FAIL;
        subModelList.forEach(subModel -> subModel.setEventStatusEnum(status));
        AttFileEventServiceImpl.getInstance().updateSubEventStatus(subModelList);
        return success;
    }
}
