// Stand-in for the attendance base module's schedules of one employee to transfer, in order.
package kd.wtc.wtbs.common.transfer.model;

import java.util.LinkedList;

public class EmployeeScheduleModel {

    private final LinkedList<AttFileScheduleModel> attFileScheduleLinked = new LinkedList<>();

    public EmployeeScheduleModel(Long employeeId) {
    }

    public void addSchedule(AttFileScheduleModel schedule) {
        attFileScheduleLinked.add(schedule);
    }

    public LinkedList<AttFileScheduleModel> getAttFileScheduleLinked() {
        return attFileScheduleLinked;
    }
}
