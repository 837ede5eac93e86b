// Stand-in for the host platform's business event service: a plug-in subscribed to events is
// handed each event it receives.
package kd.bos.bec.api;

import kd.bos.bec.model.KDBizEvent;

public interface IEventServicePlugin {

    Object handleEvent(KDBizEvent evt);
}
