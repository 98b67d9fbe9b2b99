/*
 * Stand-in for the kernel's base of orchestration targets that name their own default action
 * handler and previewer.
 */
package oracle.iam.platform.kernel.vo;

import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.spi.EntityPreviewer;

public abstract class AbstractOrchestrationTarget implements OrchestrationTarget {

    public abstract Object[] getAllExisting();

    public abstract Class<? extends ActionHandler> getDefaultActionHandler();

    public abstract Class<? extends EntityPreviewer> getDefaultPreviewer();
}
