/*
 * Stand-in for the kernel's factory of its stores.
 */
package oracle.iam.platform.kernel.impl;

import oracle.iam.platform.kernel.dao.OrchestrationDao;

public final class KernelObjFactory {

    private static final KernelObjFactory INSTANCE = new KernelObjFactory();

    private final OrchestrationDao orchestrationDao = new OrchestrationDao();

    private KernelObjFactory() {
    }

    public static KernelObjFactory getInstance() {
        return INSTANCE;
    }

    public OrchestrationDao getOrchestrationDao() {
        return orchestrationDao;
    }
}
