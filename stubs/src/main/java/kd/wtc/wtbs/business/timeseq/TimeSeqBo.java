// Stand-in for the attendance base module's timeline: versions, each valid over a closed range of
// days.
package kd.wtc.wtbs.business.timeseq;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class TimeSeqBo<T> {

    private final List<Object[]> versions = new ArrayList<>();

    public TimeSeqBo<T> add(LocalDate start, LocalDate end, T version) {
        versions.add(new Object[]{start, end, version});
        return this;
    }

    /**
     * The version whose range holds the date; null when none does.
     */
    @SuppressWarnings("unchecked")
    public T getVersionByDate(LocalDate date) {
        for (Object[] version : versions) {
            if (date != null && !date.isBefore((LocalDate) version[0]) && !date.isAfter((LocalDate) version[1])) {
                return (T) version[2];
            }
        }
        return null;
    }
}
