/*
 * The event log of attendance-file operations: prepare the main events and sub-events of an
 * operation, save them, create the handlers of the definitions, and write the states they end in.
 */
package kd.wtc.wtp.business.attfile.event;

import java.util.List;

import kd.wtc.wtp.common.model.file.event.AttFileAttFileEventMainModel;
import kd.wtc.wtp.common.model.file.event.AttFileEventInitModel;
import kd.wtc.wtp.common.model.file.event.AttFileEventSubModel;

public interface IAttFileEventService {

    <T> AttFileEventInitModel<T> initEventMainModel(List<Long> entityIdList, String eventSign, Class<T> claType);

    <T> void startEventAndSubEvent(AttFileEventInitModel<T> attFileEventInitModel);

    <T> T getClsInstance(Class<T> claType, String className);

    void updateSubEventStatus(List<AttFileEventSubModel> subModelList);

    void updateMainEventStatus(List<AttFileAttFileEventMainModel> mainModelList);
}
