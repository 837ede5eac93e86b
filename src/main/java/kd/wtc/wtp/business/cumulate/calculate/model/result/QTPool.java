/*
 * The quota line details of one person.
 */
package kd.wtc.wtp.business.cumulate.calculate.model.result;

import java.util.List;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * Holds one person's details, identified by the attendance file id set through setAttFileBoId;
 * lineDetailList stays null until setLineDetailList is called, so readers of a fresh pool must
 * expect null.
 */
public class QTPool {

    private Long attFileBoId;
    private List<QTLineDetail> lineDetailList;

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public List<QTLineDetail> getLineDetailList() {
        return lineDetailList;
    }

    public void setLineDetailList(List<QTLineDetail> lineDetailList) {
        this.lineDetailList = lineDetailList;
    }
}
