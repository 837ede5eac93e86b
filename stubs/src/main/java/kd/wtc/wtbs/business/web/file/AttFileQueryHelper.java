// Stand-in for the attendance base module's attendance-file query helper: its carrier of one
// file's number and start and end dates.
package kd.wtc.wtbs.business.web.file;

import java.util.Date;

public class AttFileQueryHelper {

    public static class AttFileBo {

        private String attFileNumber;
        private Date startDate;
        private Date endDate;

        public void setAttFileNumber(String attFileNumber) {
            this.attFileNumber = attFileNumber;
        }

        public Date getStartDate() {
            return startDate;
        }

        public void setStartDate(Date startDate) {
            this.startDate = startDate;
        }

        public Date getEndDate() {
            return endDate;
        }

        public void setEndDate(Date endDate) {
            this.endDate = endDate;
        }
    }
}
