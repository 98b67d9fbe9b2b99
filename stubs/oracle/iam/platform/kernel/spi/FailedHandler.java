/*
 * Stand-in for the kernel's failed-stage handler, run when a handler of the process fails.
 */
package oracle.iam.platform.kernel.spi;

import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.FailedEventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public interface FailedHandler extends EventHandler {

    FailedEventResult execute(long processId, long eventId, Orchestration orchestration);

    FailedEventResult execute(long processId, long eventId, BulkOrchestration orchestration);

    boolean cancel(long processId, long eventId);
}
