/*
 * Stand-in for the kernel's default previewer of a target. Named by targets only: previewers are
 * registered, not run, here.
 */
package oracle.iam.platform.kernel.impl;

import oracle.iam.platform.kernel.spi.EntityPreviewer;

public abstract class DefaultEntityPreviewer implements EntityPreviewer {
}
