/*
 * Stand-in for the kernel's common shape of the pre- and post-process handlers.
 */
package oracle.iam.platform.kernel.spi;

import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public interface ProcessHandler extends EventHandler {

    EventResult execute(long processId, long eventId, Orchestration orchestration);

    BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration);

    void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration);

    boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration);
}
