/*
 * Stand-in for the kernel's default action of a relation target. Named by relation targets only:
 * every relation operation here registers its own action handler, so the kernel never runs it.
 */
package oracle.iam.platform.kernel.impl;

import oracle.iam.platform.kernel.spi.ActionHandler;

public abstract class RelationDefaultActionHandler implements ActionHandler {
}
