// Stand-in for the attendance base module's quota line-detail numbering: numbers in sequence.
package kd.wtc.wtbs.business.quota;

import java.util.concurrent.atomic.AtomicLong;

public class QTlineDetailNumberService {

    private static final QTlineDetailNumberService INSTANCE = new QTlineDetailNumberService();

    private final AtomicLong sequence = new AtomicLong();

    public static QTlineDetailNumberService getInstance() {
        return INSTANCE;
    }

    public String[] genBatchNum(int count) {
        String[] numbers = new String[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = String.format("QT%08d", sequence.incrementAndGet());
        }
        return numbers;
    }
}
