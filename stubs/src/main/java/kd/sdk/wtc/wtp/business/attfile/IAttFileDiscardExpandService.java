// Stand-in for the extension SDK's contract of a handler that runs when attendance files are
// discarded; a handler that throws fails the discard.
package kd.sdk.wtc.wtp.business.attfile;

import java.util.List;

public interface IAttFileDiscardExpandService {

    void discard(List<Long> fileBoIds);
}
