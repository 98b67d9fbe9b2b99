/*
 * Stand-in for the kernel's conditional handler: asked before it runs whether it applies.
 */
package oracle.iam.platform.kernel.spi;

import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;

public interface ConditionalEventHandler {

    boolean isApplicable(AbstractGenericOrchestration orchestration);
}
