/*
 * The events prepared for an operation before they are saved: the main events, the sub-events per
 * sub-event type, and the definitions per sub-event type.
 */
package kd.wtc.wtp.common.model.file.event;

import java.util.List;
import java.util.Map;

public class AttFileEventInitModel<T> {

    private List<AttFileAttFileEventMainModel> mainModelList;
    private Map<String, List<AttFileEventSubModel>> subModelMap;
    private Map<String, AttFileEventInfoModel<T>> eventInfoModelMap;

    public List<AttFileAttFileEventMainModel> getMainModelList() {
        return mainModelList;
    }

    public void setMainModelList(List<AttFileAttFileEventMainModel> mainModelList) {
        this.mainModelList = mainModelList;
    }

    public Map<String, List<AttFileEventSubModel>> getSubModelMap() {
        return subModelMap;
    }

    public void setSubModelMap(Map<String, List<AttFileEventSubModel>> subModelMap) {
        this.subModelMap = subModelMap;
    }

    public Map<String, AttFileEventInfoModel<T>> getEventInfoModelMap() {
        return eventInfoModelMap;
    }

    public void setEventInfoModelMap(Map<String, AttFileEventInfoModel<T>> eventInfoModelMap) {
        this.eventInfoModelMap = eventInfoModelMap;
    }
}
