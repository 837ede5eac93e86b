// Stand-in for the attendance base module's bill constants: the statuses of bills being audited
// (submitted, auditing) and of bills on their way (also audited).
package kd.wtc.wtbs.common.constants;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public interface WTCBillConstans {

    Collection<String> AUDITING_STATUS = Collections.unmodifiableList(Arrays.asList("B", "D"));

    Collection<String> AUDIT_IN_WAY_STATUS = Collections.unmodifiableList(Arrays.asList("B", "C", "D"));
}
