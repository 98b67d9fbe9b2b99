/*
 * Stand-in for the kernel's store of processes: the events of a process are the steps that the
 * kernel (the OrchestrationEngine service) recorded for it, in order.
 */
package oracle.iam.platform.kernel.dao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.OrchestrationStep;

public class OrchestrationDao {

    public Iterator<OrchEvent> findAllEvents(long processId) {
        List<OrchEvent> events = new ArrayList<OrchEvent>();
        for (OrchestrationStep step : Platform.getService(OrchestrationEngine.class).getStatus(processId)) {
            events.add(new OrchEvent(step.getStatus().name(), step.getResult()));
        }
        return events.iterator();
    }
}
